/*
 * Unit tests for the geometry classes. They cover Rectangle edges, containment, areas, ray-to-side
 * intersection, balloon outlines and rotation, and CartesianUtils angle wrapping, direction
 * mapping, point rotation and overlap. They also check conversions between Point, PointF,
 * PolarPoint and PolarVector. Expected values are worked by hand: doubles must match within E, and
 * rotated integer points within a distance of 1.
 */
package com.norvevex.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {
	/**
	 * Tolerance for comparing doubles.
	 */
	private static final double E = 1e-9;

	// Rectangle

	@Test
	public void rectangleWithNegativeWidthNormalisesEdgesAndCentre() {
		// Width -6 from x=10 spans x 4 to 10, giving left 4, right 10, centre (7,22) and area
		// 6×4=24; the vertices run top-left, top-right, bottom-right, bottom-left.
		Rectangle r = new Rectangle(10, 20, -6, 4);
		assertEquals(4, r.getLeft());
		assertEquals(10, r.getRight());
		assertEquals(20, r.getTop());
		assertEquals(24, r.getBottom());
		assertEquals(new Point(7, 22), r.getCenter());
		assertEquals(24, r.getArea());
		assertArrayEquals(new Point[] {new Point(4, 20), new Point(10, 20), new Point(10, 24), new Point(4, 24)},
				r.getVertexes());
	}

	@Test
	public void rectangleContainsItsEdges() {
		Rectangle r = new Rectangle(10, 20, -6, 4);
		// Points on the edges count as inside; x=11 and y=19 are one step outside.
		assertTrue(r.contains(4, 20));
		assertTrue(r.contains(new Point(10, 24)));
		assertFalse(r.contains(11, 24));
		assertFalse(r.contains(4, 19));
	}

	@Test
	public void rectangleIntersectionAndPerimeterViolation() {
		// The overlap is the 5×5 square from (5,5) to (10,10), whichever rectangle is the
		// receiver.
		assertEquals(25, new Rectangle(0, 0, 10, 10).getIntersectionArea(new Rectangle(5, 5, 10, 10)));
		assertEquals(25, new Rectangle(5, 5, 10, 10).getIntersectionArea(new Rectangle(0, 0, 10, 10)));
		Rectangle perimeter = new Rectangle(0, 0, 100, 100);
		// Each side's overflow strip is counted on its own: 3×5 on the left plus 10×2 above gives
		// 35, with the corner counted in both strips.
		assertEquals(35, new Rectangle(-3, -2, 10, 5).getPerimeterViolationArea(perimeter));
		assertEquals(5 * 4 + 10 * 6, new Rectangle(94, 101, 10, 5).getPerimeterViolationArea(perimeter));
		// A rectangle wholly inside the perimeter has no violation.
		assertEquals(0, new Rectangle(10, 10, 10, 5).getPerimeterViolationArea(perimeter));
	}

	@Test
	public void rayFromCentreMeetsTheSideItPointsTo() {
		Rectangle r = new Rectangle(0, 0, 100, 50);
		// Angle 0 meets the right side at mid-height, π/2 the side at y=50, π the left side and
		// 3π/2 the side at y=0; atan2(25,50) aims at the corner (100,50).
		assertEquals(new Point(100, 25), r.findRayFromCenterSideIntersection(0));
		assertEquals(new Point(50, 50), r.findRayFromCenterSideIntersection(Math.PI / 2));
		assertEquals(new Point(0, 25), r.findRayFromCenterSideIntersection(Math.PI));
		assertEquals(new Point(50, 0), r.findRayFromCenterSideIntersection(Math.PI * 1.5));
		assertEquals(new Point(100, 50), r.findRayFromCenterSideIntersection(Math.atan2(25, 50)));
	}

	@Test
	public void balloonIsOrderedByDescendingAngleWithTheLegAroundTheTarget() {
		// With the target to the right of a 100×50 box, the outline starts and ends on the right
		// side at y 21 and 29, runs around the corners by descending angle from the centre, and
		// closes at the target.
		Point[] balloon = new Rectangle(0, 0, 100, 50).vectorizeBalloon(new Point(200, 25), 0.2);
		assertArrayEquals(new Point[] {new Point(100, 21), new Point(100, 0), new Point(0, 0), new Point(0, 50),
				new Point(100, 50), new Point(100, 29), new Point(200, 25)}, balloon);
	}

	@Test
	public void rotatedVertexesTurnAboutTheCentre() {
		// A turn by π about the centre (5,5) sends each corner to the opposite one; rounding to
		// integers allows an error of 1.
		Point[] v = new Rectangle(0, 0, 10, 10).getRotatedVertexes(Math.PI);
		Point[] expected = {new Point(10, 10), new Point(0, 10), new Point(0, 0), new Point(10, 0)};
		for (int i = 0; i < 4; i++)
			assertTrue(v[i] + " for " + expected[i], v[i].getDistanceTo(expected[i]) <= 1);
		// A zero-height rectangle turned by π/2 about the origin maps (x,0) to (0,x), so its
		// vertices land at y 0 and 10 on x=0.
		assertArrayEquals(new Point[] {new Point(0, 0), new Point(0, 10), new Point(0, 10), new Point(0, 0)},
				new Rectangle(0, 0, 10, 0).getRotatedVertexes(Math.PI / 2, new Point(0, 0)));
	}

	// CartesianUtils

	@Test
	public void anglesWrapIntoOneTurnAndDistancesTakeTheShortWay() {
		// -π/2 wraps to 3π/2 when the second argument is 0.
		assertEquals(Math.PI * 1.5, CartesianUtils.wrapAngle(-Math.PI / 2, 0), E);
		assertEquals(Math.PI, CartesianUtils.wrapAngle(Math.PI * 2, Math.PI), E);
		// 0.1 and 2π−0.1 are 0.2 apart across zero; 0.5 and 4 are 3.5 apart directly, so the
		// shorter way, 2π−3.5 ≈ 2.78, is returned.
		assertEquals(0.2, CartesianUtils.angularDistance(0.1, Math.PI * 2 - 0.1), E);
		assertEquals(Math.PI * 2 - 3.5, CartesianUtils.angularDistance(0.5, 4), E);
	}

	@Test
	public void mapDirectionsConvertBothWays() {
		// Each direction must survive a round trip with 0.3 rad added, so each direction's range
		// reaches at least that far beyond its own angle.
		for (CartesianUtils.MapDirection d : CartesianUtils.MapDirection.values())
			assertEquals(d, CartesianUtils.angleToMapDirection(CartesianUtils.mapDirectionToAngle(d) + 0.3));
		assertEquals(Math.PI * 1.25, CartesianUtils.mapDirectionToAngle(CartesianUtils.MapDirection.SouthWest), E);
		assertEquals(CartesianUtils.MapDirection.East, CartesianUtils.angleToMapDirection(Math.PI * 2 - 0.1));
		// -3π/2 points the same way as π/2.
		assertEquals(CartesianUtils.MapDirection.North, CartesianUtils.angleToMapDirection(-Math.PI * 1.5));
	}

	@Test
	public void rotatePointsAboutAPole() {
		// Quarter turn about (5,5): the offset (5,0) becomes (0,5), giving (5,10), and (0,3)
		// becomes (-3,0), giving (2,5).
		Point[] p = CartesianUtils.rotatePoints(new Point[] {new Point(10, 5), new Point(5, 8)}, Math.PI / 2, new Point(5, 5));
		assertArrayEquals(new Point[] {new Point(5, 10), new Point(2, 5)}, p);
		// Half turn of (2,1) about (1,1) gives (0,1).
		PointF[] f = CartesianUtils.rotatePoints(new PointF[] {new PointF(2f, 1f)}, Math.PI, new PointF(1f, 1f));
		assertEquals(0f, f[0].getX(), 1e-6);
		assertEquals(1f, f[0].getY(), 1e-6);
	}

	@Test
	public void overlapAreaApartAndInside() {
		// Rectangles that lie apart have no overlap, in either argument order.
		assertEquals(0, CartesianUtils.overlapAreaWH(0, 0, 10, 10, 20, 20, 5, 5));
		assertEquals(0, CartesianUtils.overlapAreaWH(20, 0, 5, 5, 0, 0, 10, 10));
		// A 4×5 box inside a 10×10 one overlaps by its full area of 20, in either order.
		assertEquals(20, CartesianUtils.overlapAreaWH(0, 0, 10, 10, 2, 3, 4, 5));
		assertEquals(20, CartesianUtils.overlapAreaWH(2, 3, 4, 5, 0, 0, 10, 10));
	}

	// Polar and Cartesian conversions

	@Test
	public void polarAndCartesianConvert() {
		// The 3-4-5 triangle gives radius 5 and angle atan2(4,3), and converting back returns
		// (3,4).
		PolarPoint pp = new Point(3, 4).toPolarPoint();
		assertEquals(5, pp.getR(), E);
		assertEquals(Math.atan2(4, 3), pp.getTheta(), E);
		PointF back = pp.toPointF();
		assertEquals(3f, back.getX(), 1e-5);
		assertEquals(4f, back.getY(), 1e-5);
		assertEquals(new Point(0, 10), new PolarPoint(10, Math.PI / 2).toPoint());
		// A negative angle is normalised, so -π/2 is stored as 3π/2.
		assertEquals(Math.PI * 1.5, new PolarPoint(2, -Math.PI / 2).getTheta(), E);
		// Measured from (5,5), the point (5,15) lies 10 away at π/2.
		PolarPoint around = new Point(5, 15).toPolarPoint(new Point(5, 5));
		assertEquals(10, around.getR(), E);
		assertEquals(Math.PI / 2, around.getTheta(), E);
		// getThetaOfRadix(4) splits the turn into four sectors: π/2 gives 1, and just under 2π
		// gives 0, which fits rounding to the nearest sector with 4 wrapping to 0.
		assertEquals(1, new PolarPoint(1, Math.PI / 2).getThetaOfRadix(4));
		assertEquals(0, new PolarPoint(1, Math.PI * 2 - 0.1).getThetaOfRadix(4));
		// PolarVector keeps -π/2 for (0,-2), whereas PolarPoint normalised the same angle to 3π/2.
		PolarVector v = new PointF(0f, -2f).toPolarVector();
		assertEquals(-Math.PI / 2, v.getTheta(), E);
	}
}
