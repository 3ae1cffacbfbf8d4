/*
 * Abstract shape contract. Subclasses supply vertices, center, area and containment tests.
 * Rotation is built on these by rotating the vertex array about the center or about a given pole.
 */
package com.norvevex.geometry;

public abstract class BaseShape extends BaseEntity {
	
	public abstract Point[] getVertexes();
	public abstract Point getCenter();
	public abstract int getArea();
	
	public abstract boolean contains(int x, int y);
	public abstract boolean contains(Point pnt);
	
	/**
	 * rotatePoints writes into the array getVertexes returns, so a subclass that returns its
	 * stored array is rotated in place.
	 */
	public final Point[] getRotatedVertexes(double amountRadians) {
		return CartesianUtils.rotatePoints(getVertexes(), amountRadians, getCenter());
	}
	public final Point[] getRotatedVertexes(double amountRadians, Point pole) {
		return CartesianUtils.rotatePoints(getVertexes(), amountRadians, pole);
	}
}
