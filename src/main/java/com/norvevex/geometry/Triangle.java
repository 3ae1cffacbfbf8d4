/*
 * Triangle shape whose overrides all return fixed values: zero area, null vertices and center, and
 * false from both contains methods whatever the point.
 */
package com.norvevex.geometry;

public class Triangle extends BaseShape {

    public Triangle() {
        super();
    }

    @Override
    public int getArea() {
        return 0;
    }

    @Override
    public Point[] getVertexes() {
        return null;
    }

    @Override
    public Point getCenter() {
        return null;
    }

    @Override
    public boolean contains(int x, int y) {
        return false;
    }

    @Override
    public boolean contains(Point pnt) {
        return false;
    }
}
