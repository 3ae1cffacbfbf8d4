/*
 * Shape subclass with no state; its members return constants: null vertices and center, area 0,
 * and false from both containment tests.
 */
package com.norvevex.geometry;

public class Circle extends BaseShape {

	@Override
	public Point[] getVertexes() {
		return null;
	}

	@Override
	public Point getCenter() {
		return null;
	}

	@Override
	public int getArea() {
		return 0;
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
