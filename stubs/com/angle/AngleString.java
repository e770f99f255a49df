package com.angle;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Angle engine's text (not rebuilt here): it measures its text in its font and
 * wraps it at mDisplayWidth pixels (0 keeps each line whole); draw only binds the font and sets
 * the colour, as the renderer, which would also align it, is not rebuilt.
 */
public class AngleString {
	public AngleVector mPosition = new AngleVector();
	public String mString;
	public AngleFont mFont;
	public float mScale = 1;
	public int mDisplayWidth;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;

	public AngleString(AngleFont font, String text, int x, int y, int alignment) {
		mFont = font;
		mPosition.set(x, y);
		set(text);
	}

	public AngleString(AngleFont font, String text, int x, int y, int alignment, float red,
			float green, float blue, float alpha) {
		this(font, text, x, y, alignment);
		color(red, green, blue, alpha);
	}

	public void set(String text) {
		mString = text;
	}

	public void color(float red, float green, float blue, float alpha) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	/**
	 * The text's lines: its own line breaks, then words moved down while a line is wider than
	 * mDisplayWidth.
	 */
	private ArrayList<String> lines() {
		ArrayList<String> lines = new ArrayList<String>();
		if (mString == null)
			return lines;
		for (String paragraph : mString.split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String next = line.length() == 0 ? word : line + " " + word;
				if (mDisplayWidth > 0 && line.length() > 0 && measure(next) > mDisplayWidth) {
					lines.add(line);
					next = word;
				}
				line = next;
			}
			lines.add(line);
		}
		return lines;
	}

	private float measure(String line) {
		return mFont.mPaint.measureText(line) * mScale;
	}

	public float getWidth() {
		float width = 0;
		for (String line : lines())
			width = Math.max(width, measure(line));
		return width;
	}

	public float getHeight() {
		return lines().size() * getLineHeight();
	}

	public float getLineHeight() {
		return mFont.mHeight * mScale;
	}

	public void draw(GL10 gl) {
		mFont.mTexture.linkToGL(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mFont.mTexture.mHWTextureID);
		gl.glColor4f(mRed, mGreen, mBlue, mAlpha);
	}
}
