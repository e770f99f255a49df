package com.angle;

/**
 * Stand-in for the Angle engine's texture engine (not rebuilt here): it hands out textures and
 * forgets deleted ones; nothing is uploaded to a GPU.
 */
public class AngleTextureEngine {
	public AngleTexture createTextureFromResourceId(int resourceId) {
		return new AngleTexture(this);
	}

	public AngleTexture createCustomTexture(AngleTexture texture) {
		return texture;
	}

	public void deleteTexture(AngleTexture texture) {
		if (texture != null)
			texture.mHWTextureID = -1;
	}
}
