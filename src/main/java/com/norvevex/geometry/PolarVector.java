/*
 * Mutable polar pair like PolarPoint but with no angle wrapping: the angle is stored, set and
 * summed exactly as given, so repeated offsets can carry it past 2π or below zero. It is not a
 * BasePoint and converts only to PointF; the two-field set methods and getCopy lock on the
 * instance.
 */
package com.norvevex.geometry;

public class PolarVector {
    private double m_R;
    private double m_Theta;

    public PolarVector() {
        this(0d, 0d);
    }

    public PolarVector(double r, double theta) {
        m_R = r;
        m_Theta = theta;
    }

    public PolarVector(PolarPoint point) {
        m_R = point.getR();
        m_Theta = point.getTheta();
    }

    public final double getR() {
        return m_R;
    }

    public final void setR(double r) {
        m_R = r;
    }

    /**
     * Adds component-wise, so offsetting (1, π/2) by (2, π) yields (3, 3π/2); this is not
     * Cartesian vector addition.
     */
    public final PolarVector offset(double dR, double dTheta) {
        m_R = m_R + dR;
        m_Theta = m_Theta + dTheta;
        return this;
    }

    public final PolarVector offset(PolarVector vector) {
        m_R = m_R + vector.m_R;
        m_Theta = m_Theta + vector.m_Theta;
        return this;
    }

    public final double getTheta() {
        return m_Theta;
    }

    public final void setTheta(double theta) {
        m_Theta  = theta;
    }

    public final void set(double r, double theta) {
        synchronized (this) {
            m_R = r;
            m_Theta = theta;
        }
    }

    public final void set(PolarVector vector) {
        synchronized (this) {
            m_R = vector.m_R;
            m_Theta = vector.m_Theta;
        }
    }

    public PolarVector getCopy() {
        synchronized (this) {
            return new PolarVector(m_R, m_Theta);
        }
    }

    public final PointF toPointF() {
        double x = m_R * Math.cos(m_Theta);
        double y = m_R * Math.sin(m_Theta);

        return new PointF(x, y);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PolarVector && m_R == ((PolarVector) obj).m_R && m_Theta == ((PolarVector) obj).m_Theta;
    }

    @Override
    public Object clone() {
        return new PolarVector(m_R, m_Theta);
    }

    @Override
    public String toString() {
        return String.format("(R:%.3f T:%.3f)", m_R, m_Theta);
    }

    @Override
    public int hashCode() {
        // Same formula as PolarPoint, so a vector and a point with equal fields hash alike
        // although they are never equal.
        return ((int) m_R) * ((int) (m_Theta * 100031));
    }
}
