package com.angle;

/**
 * Stand-in for the Angle engine's rotating sprite (not rebuilt here): a frame of a layout at a
 * position and rotation; drawing it is the renderer's part.
 */
public class AngleRotatingSprite extends AngleObject {
	public AngleVector mPosition = new AngleVector();
	public float mRotation;
	public int mFrame;

	public AngleRotatingSprite(float x, float y, AngleSpriteLayout layout) {
		mPosition.set(x, y);
	}

	public void setFrame(int frame) {
		mFrame = frame;
	}
}
