/*
 * Integer axis-aligned rectangle stored as origin plus signed width and height; a negative width
 * or height extends left or up from the origin, and the edge getters normalise this with min and
 * max. Center, vertices and containment work from those normalised edges, while intersection area
 * and balloon shaping are handed to CartesianUtils. It also finds where a ray from its center
 * meets a side and scores how far it sticks out of a bounding rectangle.
 */
package com.norvevex.geometry;

import java.util.ArrayList;

public class Rectangle extends BaseShape {
    private int m_X;
    private int m_Y;
    private int m_W;
    private int m_H;

    public Rectangle() {
        super();
    }

    public Rectangle(int x, int y, int w, int h) {
        super();
        m_X = x;
        m_Y = y;
        m_W = w;
        m_H = h;
    }

    /**
     * Normalises two opposite corners: (5,2) and (1,8) give origin (1,2), width 4, height 6.
     */
    public Rectangle(Point p1, Point p2) {
        super();

        m_X = Math.min(p1.getX(), p2.getX());
        m_Y = Math.min(p1.getY(), p2.getY());
        m_W = Math.abs(p1.getX() - p2.getX());
        m_H = Math.abs(p1.getY() - p2.getY());
    }

    public int getX() {
        return m_X;
    }

    public Rectangle setX(int x) {
        m_X = x;
        return this;
    }

    public int getY() {
        return m_Y;
    }

    public Rectangle setY(int y) {
        m_Y = y;
        return this;
    }

    public int getW() {
        return m_W;
    }

    public Rectangle setW(int w) {
        m_W = w;
        return this;
    }

    public int getH() {
        return m_H;
    }

    public Rectangle setH(int h) {
        m_H = h;
        return this;
    }

    public Point getLocation() {
        return new Point(m_X, m_Y);
    }

    public Rectangle setLocation(Point loc) {
        m_X = loc.getX();
        m_Y = loc.getY();
        return this;
    }

    /**
     * With x 10 and width -4 the left edge is 6 and getRight is 10.
     */
    public int getLeft() {
        return Math.min(m_X, m_X + m_W);
    }

    public int getTop() {
        return Math.min(m_Y, m_Y + m_H);
    }

    public int getRight() {
        return Math.max(m_X, m_X + m_W);
    }

    public int getBottom() {
        return Math.max(m_Y, m_Y + m_H);
    }

    public Point getTopLeft() {
        return new Point(getLeft(), getTop());
    }

    public Point getBottomRight() {
        return new Point(getRight(), getBottom());
    }

    @Override
    public Point getCenter() {
        // Half sizes use integer division, so a width of 5 puts the center 2 from the left edge.
        return new Point(getLeft() + Math.abs(m_W/2), getTop() + Math.abs(m_H/2));
    }

    @Override
    public int getArea() {
        return Math.abs(m_W * m_H);
    }

    @Override
    public Point[] getVertexes() {
        // Corners run top-left, top-right, bottom-right, bottom-left.
        return new Point[] {
                new Point(getLeft(), getTop()),
                new Point(getRight(), getTop()),
                new Point(getRight(), getBottom()),
                new Point(getLeft(), getBottom())
        };
    }

    @Override
    public boolean contains(int x, int y) {
        // Edges are inclusive, so a point on the border counts as inside.
        return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
    }

    @Override
    public boolean contains(Point pnt) {
        return contains(pnt.getX(), pnt.getY());
    }

    public int getIntersectionArea(Rectangle other) {
        return CartesianUtils.overlapAreaWH(m_X, m_Y, m_W, m_H, other.m_X, other.m_Y, other.m_W, other.m_H);
    }

    /**
     * Horizontal overhang past either side is weighted by height and vertical overhang by width: a
     * 10x10 rectangle at (0,0) inside a perimeter whose left edge is 5 scores 5*10 = 50.
     */
    public int getPerimeterViolationArea(Rectangle perimeter) {
        int ix = 0;
        int iy = 0;

        if (getLeft() < perimeter.getLeft()) {
            ix += (perimeter.getLeft() - getLeft());
        }
        if (getRight() > perimeter.getRight()) {
            ix += (getRight() - perimeter.getRight());
        }

        if (getTop() < perimeter.getTop()) {
            iy += (perimeter.getTop() - getTop());
        }
        if (getBottom() > perimeter.getBottom()) {
            iy += (getBottom() - perimeter.getBottom());
        }

        return Math.abs(m_H) * ix + Math.abs(m_W) * iy;
    }

    /**
     * Returns the side crossing closest to the ray's far end, or (Integer.MAX_VALUE,
     * Integer.MAX_VALUE) when no candidate falls on a side.
     */
    public Point findRayFromCenterSideIntersection(double theta) {
        Point center = this.getCenter();
        // The larger side, at least 100, exceeds half the diagonal, so the ray's end lies outside
        // the rectangle.
        double rayLength = Math.abs((Math.abs(m_W) > Math.abs(m_H)) ? m_W : m_H);
        if (rayLength < 100) rayLength = 100;

        Point rayEndPoint = new PolarPoint(rayLength, theta).toPoint();
        // slope of the ray; a vertical ray is treated as slope 0
        double k = (rayEndPoint.getX() != 0) ? ((double) rayEndPoint.getY() / rayEndPoint.getX()) : 0d;

        int cx = center.getX();
        int cy = center.getY();
        int left = this.getLeft();
        int top = this.getTop();
        int right = this.getRight();
        int bottom = this.getBottom();

        ArrayList<Point> lst = new ArrayList<>();

        int x, y;
        // Each side yields one candidate on the line through the center with slope k, kept only
        // within that side's span; with k 0 the top and bottom candidates sit straight above and
        // below the center.
        x = cx + ((k != 0) ? (int)((top - cy) / k) : 0);
        y = top;
        if ((x >= left) && (x <= right)) lst.add(new Point(x, y));

        x = cx + ((k != 0) ? (int)((bottom - cy) / k) : 0);
        y = bottom;
        if ((x >= left) && (x <= right)) lst.add(new Point(x, y));

        x = right;
        y = cy + (int)((right - cx) * k);
        if ((y >= top) && (y <= bottom)) lst.add(new Point(x, y));

        x = left;
        y = cy + (int)((left - cx) * k);
        if ((y >= top) && (y <= bottom)) lst.add(new Point(x, y));

        Point minPoint = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        int minDistance = Integer.MAX_VALUE;
        // The end point was built around the origin, so it is offset by the center before
        // comparing; for a 200x100 rectangle at (0,0) and theta 0 the end becomes (300,50) and the
        // right-side candidate (200,50) is nearest.
        rayEndPoint.offset(cx, cy);
        for (Point p : lst) {
            int dst = p.getDistanceTo(rayEndPoint);
            if (dst < minDistance) {
                minPoint = p;
                minDistance = dst;
            }
        }

        return minPoint;
    }

    public Point[] vectorizeBalloon(Point target, double legSweep) {
        return CartesianUtils.vectorizeBalloon(this, target, legSweep);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Rectangle &&
                m_X == ((Rectangle) obj).m_X &&
                m_Y == ((Rectangle) obj).m_Y &&
                m_W == ((Rectangle) obj).m_W &&
                m_H == ((Rectangle) obj).m_H;
    }

    @Override
    public Object clone() {
        return new Rectangle(m_X, m_Y, m_W, m_H);
    }

    @Override
    public String toString() {
        return String.format("(%d,%d : %dx%d)", m_X, m_Y, m_W, m_H);
    }

    @Override
    public int hashCode() {
        return m_X * m_Y * m_W * m_H;
    }
}
