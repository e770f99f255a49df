package com.angle;

/**
 * Stand-in for the Angle engine's 2D vector (not rebuilt here).
 */
public class AngleVector {
	public float mX, mY;

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}

	public float distance(float x, float y) {
		return distance(mX, mY, x, y);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}
}
