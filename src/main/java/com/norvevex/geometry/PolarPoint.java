/*
 * Mutable polar point whose given angle is passed through CartesianUtils.wrapAngle on
 * construction, set, setTheta and offset, while the radius is stored and added as given. It
 * converts back to integer or float Cartesian points and can bucket its angle into radix sectors.
 */
package com.norvevex.geometry;

public class PolarPoint extends BasePoint {
    private double m_R;
    private double m_Theta;

    public PolarPoint() {
        this(0d, 0d);
    }

    public PolarPoint(PolarVector vector) {
        this(vector.getR(), vector.getTheta());
    }

    public PolarPoint(double r, double theta) {
        m_R = r;
        m_Theta = 0;
        setTheta(theta);
    }

    public static final PolarPoint fromPoints(Point center, Point point) {
        return point.toPolarPoint(center);
    }

    public static final PolarPoint fromPoints(PointF center, PointF point) {
        return point.toPolarPoint(center);
    }

    public final double getR() {
        return m_R;
    }

    public final void setR(double r) {
        m_R = r;
    }

    public final PolarPoint offset(double dR, double dTheta) {
        m_R = m_R + dR;
        m_Theta = CartesianUtils.wrapAngle(m_Theta, dTheta);
        return this;
    }

    public final PolarPoint offset(PolarPoint point) {
        m_R = m_R + point.m_R;
        m_Theta = CartesianUtils.wrapAngle(m_Theta, point.m_Theta);
        return this;
    }

    public final double getTheta() {
        return m_Theta;
    }

    public final void setTheta(double theta) {
        m_Theta  = CartesianUtils.wrapAngle(theta, 0);
    }

    public final void set(double r, double theta) {
        synchronized (this) {
            m_R = r;
            setTheta(theta);
        }
    }

    public final void set(PolarPoint point) {
        synchronized (this) {
            m_R = point.m_R;
            setTheta(point.m_Theta);
        }
    }

    public PolarPoint getCopy() {
        synchronized (this) {
            return new PolarPoint(m_R, m_Theta);
        }
    }

    /**
     * Buckets the angle into radix equal sectors centred on multiples of 2π/radix by shifting it
     * half a sector forward and sending the last half sector back to 0; for radix 4 and theta π/2,
     * a becomes 3π/4 and the index is (int) 1.5 = 1, while theta 1.9π maps to 0.
     */
    public final int getThetaOfRadix(int radix) {
        double a =  m_Theta;
        double half = Math.PI / radix;
        double z = Math.PI * 2 - half;
        if (a >= z) {
            a -= z;
        } else {
            a += half;
        }
        return (int) ((a / (Math.PI * 2)) * radix);
    }

    /**
     * Each coordinate is truncated toward zero, so r 10 at theta π/3 gives about (5, 8.66) and
     * becomes (5, 8).
     */
    public final Point toPoint() {
        int x = (int) (m_R * Math.cos(m_Theta));
        int y = (int) (m_R * Math.sin(m_Theta));

        return new Point(x, y);
    }

    public final PointF toPointF() {
        double x = m_R * Math.cos(m_Theta);
        double y = m_R * Math.sin(m_Theta);

        return new PointF(x, y);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PolarPoint && m_R == ((PolarPoint) obj).m_R && m_Theta == ((PolarPoint) obj).m_Theta;
    }

    @Override
    public Object clone() {
        return new PolarPoint(m_R, m_Theta);
    }

    @Override
    public String toString() {
        return String.format("(R:%.3f T:%.3f)", m_R, m_Theta);
    }

    @Override
    public int hashCode() {
        // Truncated radius times the angle scaled by 100031 and truncated, so any radius of
        // magnitude below 1 hashes to 0.
        return ((int) m_R) * ((int) (m_Theta * 100031));
    }
}
