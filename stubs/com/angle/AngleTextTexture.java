package com.angle;

/**
 * Stand-in for the Angle engine's texture holding a rendered text (not rebuilt here): it measures
 * the text, wrapped at the given width, into mw by mh pixels.
 */
public class AngleTextTexture extends AngleTexture {
	public int mw, mh;

	public AngleTextTexture(AngleTextureEngine textureEngine, String text, float size, int width) {
		super(textureEngine);
		AngleFont font = new AngleFont(textureEngine, size);
		AngleString string = new AngleString(font, text, 0, 0, 1);
		string.mDisplayWidth = width;
		string.set(text);
		mw = (int) Math.ceil(string.getWidth());
		mh = (int) Math.ceil(string.getHeight());
	}
}
