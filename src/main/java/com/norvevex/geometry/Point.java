/*
 * Mutable integer point. Setters and offset change it in place and return this for chaining. The
 * set overloads and getCopy lock on the point, while the getters, setX, setY and offset do not. It
 * measures distance and converts to polar form about the origin or another point. equals and
 * hashCode depend only on the two coordinates.
 */
package com.norvevex.geometry;

public class Point extends BasePoint {
	private int m_X, m_Y;
	
	public Point() {
		this(0, 0);
	}
	public Point(int x, int y) {
		m_X = x;
		m_Y = y;
	}
	/**
	 * Casting truncates toward zero: (2.7, -2.7) becomes (2, -2).
	 */
	public Point(PointF point) {
		m_X = (int)point.getX();
		m_Y = (int)point.getY();
	}
	
	public final int getX() {
		return m_X;
	}
	public final Point setX(int x) {
		m_X = x;
		return this;
	}
	
	public final int getY() {
		return m_Y;
	}
	public final Point setY(int y) {
		m_Y = y;
		return this;
	}
	
	public final void set(int x, int y) {
		synchronized (this) {
			m_X = x;
			m_Y = y;
		}
	}
	public final void set(Point point) {
		synchronized (this) {
			m_X = point.m_X;
			m_Y = point.m_Y;
		}
	}
	public final void set(PointF point) {
		synchronized (this) {
			m_X = (int)point.getX();
			m_Y = (int)point.getY();
		}
	}
	public final Point getCopy() {
		synchronized (this) {
			return new Point(m_X, m_Y);
		}
	}
	
	public final Point offset(int x, int y) {
		m_X += x;
		m_Y += y;
		return this;
	}
	/**
	 * Changes this point, not p; rotatePoints relies on this to shift rotated points back by the
	 * pole.
	 */
	public final Point offset(Point p) {
		m_X += p.getX();
		m_Y += p.getY();
		return this;
	}
	
	public final int getDistanceTo(Point point) {
		return CartesianUtils.getDistance(m_X, m_Y, point.m_X, point.m_Y);
	}
	
	public final PolarPoint toPolarPoint() {
		final double dist = CartesianUtils.getDistance(0.0, 0.0, m_X, m_Y);
		final double theta = Math.atan2(m_Y, m_X);
		return new PolarPoint(dist, theta);
	}
	/**
	 * Theta is the direction from `of` to this point, from atan2 in the range -π to π.
	 */
	public final PolarPoint toPolarPoint(final Point of) {
		final double dist = CartesianUtils.getDistance((double)of.m_X, of.m_Y, m_X, m_Y);
		final double theta = Math.atan2(m_Y-of.m_Y, m_X-of.m_X);
		return new PolarPoint(dist, theta);
	}
	
	@Override
	public boolean equals(Object o) {
		return (o instanceof Point) && (m_X == ((Point)o).m_X)
			&& (m_Y == ((Point)o).m_Y);
	}
	
	@Override
	public Object clone() {
		return new Point(m_X, m_Y);
	}
	
	@Override
	public String toString() {
		return String.format("(%d,%d)", m_X, m_Y);
	}
	
	@Override
	public int hashCode() {
		// Equal points hash equally, but (2,3), (3,2) and (1,6) all give 6, and any point on an
		// axis gives 0.
		return m_X * m_Y;
	}
}
