package com.obnevo.bridges;

import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleString;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text button. A press and release inside it calls itemPressed(id, this) on its listener. Each
 * step sizes it to its label plus the margin on each side. Every button of the game is a plain
 * one, so style, autoSize and toggle are taken as the callers pass them and not used.
 */
public class SButton extends ScreenObject {
	public AngleString aText;
	int mID;
	int mMargin;
	IPressButton mListener;
	boolean pressed;

	public SButton(int style, int id, String text, IPressButton listener, boolean autoSize, int margin, float textScale, AngleFont font, boolean toggle) {
		mID = id;
		mMargin = margin;
		mListener = listener;
		aText = new AngleString(font, text, 0, 0, 1);
		aText.setScale(textScale);
	}

	private boolean inside(MotionEvent event) {
		return event.getX() >= x && event.getX() <= x + width && event.getY() >= y && event.getY() <= y + height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isVisible())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = inside(event);
			return pressed;
		case MotionEvent.ACTION_MOVE:
			pressed = pressed && inside(event);
			return pressed;
		case MotionEvent.ACTION_UP:
			boolean click = pressed && inside(event);
			pressed = false;
			if (click)
				mListener.itemPressed(mID, this);
			return click;
		}
		return false;
	}

	@Override
	public void step(float secondsElapsed) {
		width = aText.getWidth() + mMargin * 8;
		height = aText.getHeight() + mMargin * 4;
		super.step(secondsElapsed);
	}

	@Override
	public void draw(GL10 gl) {
		if (!isVisible())
			return;
		// A pressed button is darker and its label moves down by one pixel.
		float shade = pressed ? 0.5f : 0.8f;
		Draw.square(gl, x, y, x + width, y + height, shade * 0.2f, shade * 0.5f, shade, 1);
		aText.mPosition.set(x + width / 2, y + height / 2 + aText.getHeight() / 2 + (pressed ? 1 : 0));
		aText.draw(gl);
		super.draw(gl);
	}
}
