package com.angle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Angle engine's texture (not rebuilt here): linkToGL gives it a hardware id.
 */
public class AngleTexture {
	private static int sLastID = 0;
	public int mHWTextureID = -1;
	protected AngleTextureEngine mTextureEngine;

	public AngleTexture(AngleTextureEngine textureEngine) {
		mTextureEngine = textureEngine;
	}

	public void linkToGL(GL10 gl) {
		if (mHWTextureID <= 0)
			mHWTextureID = ++sLastID;
	}
}
