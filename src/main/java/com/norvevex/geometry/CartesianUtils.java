/*
 * Static 2D geometry helpers with angles in radians, counterclockwise from the positive x axis, so
 * East is 0 and North is π/2. They cover distances, wrapping angles into [0, 2π), the overlap area
 * of two rectangles, and mapping between angles and eight compass directions. Point arrays are
 * rotated in place by converting each point to polar form about a pole. vectorizeBalloon builds a
 * balloon outline from a rectangle and a target point by finding the leg's edges on the sides and
 * sorting all points by angle.
 */
package com.norvevex.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CartesianUtils {
	public final static double PI2 = Math.PI*2;
	
	public static enum MapDirection {
		North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
	}
	
	public final static int getDistance(int x1, int y1, int x2, int y2) {
		// The int version truncates; (0,0) to (1,1) is 1.414, giving 1.
		return (int)Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
	}
	public final static double getDistance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
	}
	
	public final static double wrapAngle(double angleRadians, double wrapAmountRadians) {
		double wrapped = angleRadians + wrapAmountRadians;
		// Java's % keeps the dividend's sign, so a negative remainder gets 2π added; -π/2 becomes
		// 3π/2.
		wrapped %= PI2;
		if (wrapped < 0) wrapped += PI2;
		return wrapped;
	}
	
	/**
	 * Rectangles are given as corner plus width and height, and each axis is handled apart. For
	 * x=0, w=10 and x1=5, w1=10, the second is at least as wide and starts later, so ow = 0+10-5 =
	 * 5.
	 */
	public final static int overlapAreaWH(int x, int y, int w, int h, int x1, int y1, int w1, int h1) {
		int ow, oh;
		if (w1 >= w) {
			if (x <= x1) ow = x+w-x1;
			else if (x+w >= x1+w1) ow = x1+w1-x;
			else ow = w;
		} else {
			if (x1 <= x) ow = x1+w1-x;
			else if (x1+w1 >= x+w) ow = x+w-x1;
			else ow = w1;
		}
		if (h1 >= h) {
			if (y <= y1) oh = y+h-y1;
			else if (y+h >= y1+h1) oh = y1+h1-y;
			else oh = h;
		} else {
			if (y1 <= y) oh = y1+h1-y;
			else if (y1+h1 >= y+h) oh = y+h-y1;
			else oh = h1;
		}
		
		// Disjoint ranges give a negative extent, which is clamped to 0 so the area is 0.
		if (ow < 0) ow = 0;
		if (oh < 0) oh = 0;
		return ow*oh;
	}
	
	public final static double mapDirectionToAngle(final MapDirection direction) {
		double angle = 0;
		// East has no case and keeps the initial 0.
		switch (direction) {
			case North:		angle = Math.PI/2; break;
			case NorthEast:	angle = Math.PI/4; break;
			case SouthEast:	angle = PI2-Math.PI/4; break;
			case South:		angle = PI2-Math.PI/2; break;
			case SouthWest:	angle = Math.PI*1.25; break;
			case West:		angle = Math.PI; break;
			case NorthWest:	angle = Math.PI*.75; break;
		}
		return angle;
	}
	public final static MapDirection angleToMapDirection(double angle) {
		// Each direction owns a π/4 sector centred on its angle. π/3 (about 0.33π) falls in
		// NorthEast. Angles from 1.875π up to 2π fall through to East.
		angle = wrapAngle(angle, 0);
		if (angle >= 0 && angle < Math.PI*.125)
			return MapDirection.East;
		else if (angle >= Math.PI*.125 && angle < Math.PI*.375)
			return MapDirection.NorthEast;
		else if (angle >= Math.PI*.375 && angle < Math.PI*.625)
			return MapDirection.North;
		else if (angle >= Math.PI*.625 && angle < Math.PI*.875)
			return MapDirection.NorthWest;
		else if (angle >= Math.PI*.875 && angle < Math.PI*1.125)
			return MapDirection.West;
		else if (angle >= Math.PI*1.125 && angle < Math.PI*1.375)
			return MapDirection.SouthWest;
		else if (angle >= Math.PI*1.375 && angle < Math.PI*1.625)
			return MapDirection.South;
		else if (angle >= Math.PI*1.625 && angle < Math.PI*1.875)
			return MapDirection.SouthEast;
		else
			return MapDirection.East;
	}
	
	public final static double angularDistance(double angle1, double angle2) {
		double angle1w = wrapAngle(angle1, 0);
		double angle2w = wrapAngle(angle2, 0);
		// Takes the shorter way round. Angles 0.1 and 2π-0.1 differ by 2π-0.2 raw, so 0.2 is
		// returned.
		double diff = (angle1w < angle2w) ? (angle2w - angle1w) : (angle1w - angle2w);
		return (diff < Math.PI) ? diff : (PI2-diff);
	}
	
	/**
	 * Each point is taken to polar form about the pole, its theta shifted, then converted back and
	 * offset by the pole. The array's elements are replaced with new points, and the same array is
	 * returned.
	 */
	public final static Point[] rotatePoints(final Point[] inOutPoints, double amountRadians, final Point pole) {
		final int cnt = inOutPoints.length;
		PolarPoint pp;
		for (int i = 0; i < cnt; i++) {
			pp = PolarPoint.fromPoints(pole, inOutPoints[i]);
			pp.setTheta(pp.getTheta()+amountRadians);
			inOutPoints[i] = pp.toPoint().offset(pole);
		}
		return inOutPoints;
	}
	
	/**
	 * Same as the Point overload, for float points and a float pole.
	 */
	public final static PointF[] rotatePoints(final PointF[] inOutPoints, double amountRadians, final PointF pole) {
		final int cnt = inOutPoints.length;
		PolarPoint pp;
		for (int i = 0; i < cnt; i++) {
			pp = PolarPoint.fromPoints(pole, inOutPoints[i]);
			pp.setTheta(pp.getTheta()+amountRadians);
			inOutPoints[i] = pp.toPointF().offset(pole);
		}
		return inOutPoints;
	}
	
	/**
	 * The result holds seven points: four corners, then the leg's start, tip and end.
	 */
	public final static Point[] vectorizeBalloon(Rectangle body, Point target, double legSweepRadians) {
		ArrayList<Point> result = new ArrayList<Point>();
		final Point center = body.getCenter();
		PolarPoint trg = PolarPoint.fromPoints(center, target);
		
		// where the leg's edges leave the rectangle's sides
		Point legStart = body.findRayFromCenterSideIntersection(wrapAngle(trg.getTheta(), -legSweepRadians/2));
		// With the target at angle 0 and a sweep of π/3, the edges leave at 11π/6 (wrapped from
		// -π/6) and π/6.
		Point legEnd = body.findRayFromCenterSideIntersection(wrapAngle(trg.getTheta(), legSweepRadians/2));
		
		// rectangle corners, then the leg
		result.add(new Point(body.getLeft(), body.getTop()));
		result.add(new Point(body.getRight(), body.getTop()));
		result.add(new Point(body.getRight(), body.getBottom()));
		result.add(new Point(body.getLeft(), body.getBottom()));
		result.add(legStart);
		result.add(target);
		result.add(legEnd);
		
		// order by descending angle around the center
		Collections.sort(result, new Comparator<Point>() {
			@Override
			public int compare(Point object1, Point object2) {
				final PolarPoint pp1 = object1.toPolarPoint(center);
				final PolarPoint pp2 = object2.toPolarPoint(center);
				return (pp1.getTheta() > pp2.getTheta()) ? -1 : 1;
			}
		});
		
		return result.toArray(new Point[0]);
	}
	
	public final static double chordLengthToAngle(int chord, int radius) {
		// Inverts chord = 2r·sin(θ/2). Chord 10 with radius 5 gives asin(1)·2 = π, and a chord
		// longer than 2r gives NaN from Math.asin.
		return Math.asin(chord/(radius*2.0))*2;
	}
}
