/*
 * Mutable 2D point with float coordinates that converts to polar form and measures distances to
 * float or integer points. Setters and offset methods change the point in place and return it for
 * chaining, while the two-field set methods and getCopy run under the instance's own lock. Polar
 * conversions take the angle from Math.atan2, so it starts in the range -π..π.
 */
package com.norvevex.geometry;

public class PointF extends BasePoint {
    private float m_X;
    private float m_Y;

    public PointF() {
        this(0, 0);
    }

    public PointF(float x, float y) {
        m_X = x;
        m_Y = y;
    }

    public PointF(double x, double y) {
        m_X = (float) x;
        m_Y = (float) y;
    }

    public PointF(Point point) {
        m_X = point.getX();
        m_Y = point.getY();
    }

    public final float getX() {
        return m_X;
    }

    public final PointF setX(float x) {
        m_X = x;
        return this;
    }

    public final float getY() {
        return m_Y;
    }

    public final PointF setY(float y) {
        m_Y = y;
        return this;
    }

    /**
     * Locks on this point, the same monitor used by the other set overloads and getCopy; setX,
     * setY and offset take no lock.
     */
    public final void set(float x, float y) {
        synchronized (this) {
            m_X = x;
            m_Y = y;
        }
    }

    public final void set(PointF point) {
        synchronized (this) {
            m_X = point.m_X;
            m_Y = point.m_Y;
        }
    }

    public final void set(Point point) {
        synchronized (this) {
            m_X = point.getX();
            m_Y = point.getY();
        }
    }

    public final PointF getCopy() {
        synchronized (this) {
            return new PointF(m_X, m_Y);
        }
    }

    public final PointF offset(float dx, float dy) {
        m_X = m_X + dx;
        m_Y = m_Y + dy;
        return this;
    }

    public final PointF offset(PointF p) {
        m_X = m_X + p.getX();
        m_Y = m_Y + p.getY();
        return this;
    }

    public final PointF offset(Point p) {
        m_X = m_X + p.getX();
        m_Y = m_Y + p.getY();
        return this;
    }

    public final double getDistanceTo(PointF point) {
        return CartesianUtils.getDistance(m_X, m_Y, point.m_X, point.m_Y);
    }

    /**
     * Own coordinates are truncated toward zero before measuring, so (2.9, 0) is measured as (2,
     * 0).
     */
    public final int getDistanceTo(Point point) {
        return CartesianUtils.getDistance((int)m_X, (int)m_Y, point.getX(), point.getY());
    }

    public final PolarPoint toPolarPoint() {
        double dist = CartesianUtils.getDistance(0, 0, m_X, m_Y);
        double theta = Math.atan2(m_Y, m_X);
        return new PolarPoint(dist, theta);
    }

    /**
     * Unlike toPolarPoint, the angle goes straight into PolarVector, which stores it unchanged.
     */
    public final PolarVector toPolarVector() {
        double dist = CartesianUtils.getDistance(0, 0, m_X, m_Y);
        double theta = Math.atan2(m_Y, m_X);
        return new PolarVector(dist, theta);
    }

    /**
     * The angle is taken along the vector from center to this point, so center (1,1) and this
     * point (1,3) give theta π/2.
     */
    public final PolarPoint toPolarPoint(PointF center) {
        double dist = center.getDistanceTo(this);
        double theta = Math.atan2(m_Y - center.m_Y, m_X - center.m_X);
        return new PolarPoint(dist, theta);
    }

    public final PolarPoint toPolarPoint(Point center) {
        double dist = CartesianUtils.getDistance(m_X, m_Y, center.getX(), center.getY());
        double theta = Math.atan2(m_Y - center.getY(), m_X - center.getX());
        return new PolarPoint(dist, theta);
    }

    @Override
    public boolean equals(Object obj) {
        // Exact float comparison: 0.0f and -0.0f count as equal, and a NaN coordinate never
        // compares equal.
        return obj instanceof PointF && m_X == ((PointF) obj).m_X && m_Y == ((PointF) obj).m_Y;
    }

    @Override
    public Object clone() {
        return new PointF(m_X, m_Y);
    }

    @Override
    public String toString() {
        return String.format("(%.3f,%.3f)", m_X, m_Y);
    }

    @Override
    public int hashCode() {
        // Product of the coordinates truncated to int, e.g. (1.5, 2.5) hashes to 3.
        return (int) (m_X * m_Y);
    }
}
