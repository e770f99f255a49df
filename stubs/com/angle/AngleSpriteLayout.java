package com.angle;

/**
 * Stand-in for the Angle engine's sprite layout (not rebuilt here): the size on screen and the
 * frames' place in a texture, which only the renderer, not rebuilt either, would read.
 */
public class AngleSpriteLayout {
	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, AngleTexture texture,
			int cropLeft, int cropTop, int cropWidth, int cropHeight, int frameCount, int frameColumns) {
	}
}
