package com.angle;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the Angle engine's font (not rebuilt here): the platform's default typeface at a
 * size, used to measure strings; its texture holds no glyphs.
 */
public class AngleFont {
	public AngleTexture mTexture;
	public int mHeight;
	final Paint mPaint = new Paint();

	public AngleFont(AngleTextureEngine textureEngine, float size) {
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(size);
		mHeight = (int) Math.ceil(mPaint.getFontSpacing());
		mTexture = textureEngine.createCustomTexture(new AngleTexture(textureEngine));
	}
}
