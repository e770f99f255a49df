package com.angle;

/**
 * Stand-in for the Angle engine's texture read from an image file (not rebuilt here).
 */
public class AngleBitmapTexture extends AngleTexture {
	public AngleBitmapTexture(AngleTextureEngine textureEngine, String path) {
		super(textureEngine);
	}
}
