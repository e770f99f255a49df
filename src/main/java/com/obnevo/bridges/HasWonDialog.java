/*
 * Shows a single full-screen overlay with a darkened middle band and two centered lines of text
 * taken from string resources. show creates the instance and its text textures on first use, sets
 * an optional auto-hide time and adds the dialog to its parent object; hide removes it. The
 * mPressListener is notified once, with 0 when a touch ends and 1 when the auto-hide countdown
 * runs out, and it is cleared after either. step advances the countdowns only while the dialog is
 * visible.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleObject;
import com.angle.AngleSurfaceView;
import com.angle.AngleTextTexture;
import com.obnevo.bridges.levels.BaseLevel;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class HasWonDialog extends ScreenObject {
	/**
	 * Single shared instance; hide dereferences it, so show or init must run first.
	 */
	static HasWonDialog mInstance = null;
	IPressButton mPressListener;
	
	AngleSurfaceView mGLSurfaceView;
	Context mContext;
	AngleObject m_parent;
	static AngleFont mFont;
	static BaseLevel mOwner;
	static float mFontSize = 50.0f;
	AngleTextTexture	mTextTexture, mTextTexture2;
	
	
	int frame = 0;
	
	/**
	 * Remaining auto-hide time in the units of step's passed value; zero or less disables the
	 * countdown.
	 */
	float doHide = 0.0f;
	private float frameTime;
	/**
	 * Frame interval of 0.05 in the same units as passed, reloaded into frameTime on each frame
	 * advance.
	 */
	float fps = 50.0f/1000.0f;

	/**
	 * Crop rectangle with a negative height, so sampling runs downward from row 945 of the bound
	 * texture.
	 */
	int crop_bg[] = {5,945,8,-8};
	int crop_text[];
	
	
	int mWidth = 0;
	int mHeight = 0;
	
	boolean down = false;
	
	public HasWonDialog(AngleSurfaceView view, Context cnt, AngleObject p) {
		mContext = cnt;
		mGLSurfaceView = view;
		m_parent = p;
		setVisible(false);
	}
	
	@Override
	public boolean hasDraw() {
		return isVisible();
	}
	
	@Override
	public void draw(GL10 gl) {
		if (mTextTexture == null || mTextTexture2 == null || !isVisible()) {
			super.draw(gl);
			return;
		}
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// The band is a quarter of the screen height and centered vertically: with roHeight 480, h
		// is 120 and the band starts at y 180.
		float h = 0.25f * AngleSurfaceView.roHeight;
		G.draw(gl, crop_bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		// Under the blend function set above, each repeated pass of the same strip blends over the
		// previous one, so the band ends up denser than the full-screen layer.
		G.draw(gl, crop_bg, 0, AngleSurfaceView.roHeight / 2 - h / 2, AngleSurfaceView.roWidth, h);
		G.draw(gl, crop_bg, 0, AngleSurfaceView.roHeight / 2 - h / 2, AngleSurfaceView.roWidth, h);
		
		// The last strip is ten percent taller (132 for h 120, starting at 174) and extends
		// slightly past the band's edges.
		float nh = h * 1.1f;
		G.draw(gl, crop_bg, 0, AngleSurfaceView.roHeight / 2 - nh / 2, AngleSurfaceView.roWidth, nh);
		
		if (mTextTexture != null)	{
			G.bindTexture(mTextTexture, gl, GL11.GL_LINEAR);
			gl.glColor4f(1, 1, 1, 1);
			float text_x = (AngleSurfaceView.roWidth / 2.0f - mTextTexture.mw / 2.0f);
			float text_y = (AngleSurfaceView.roHeight  / 2 - h / 2 + 30 * AngleSurfaceView.rScaleY);
			// Starting the crop at row mh with a negative height flips the text texture vertically
			// so it appears upright on screen.
			crop_text = new int[] {0,mTextTexture.mh,mTextTexture.mw,-mTextTexture.mh};
			G.drawNoLow(gl, crop_text, text_x, text_y, mTextTexture.mw, mTextTexture.mh);
		}
		if (mTextTexture != null && mTextTexture2 != null)	{
			G.bindTexture(mTextTexture2, gl, GL11.GL_LINEAR);
			gl.glColor4f(1, 1, 1, 1);
			float text_x = (AngleSurfaceView.roWidth / 2.0f - mTextTexture2.mw / 2.0f);
			// The second line sits below the first: the band top, plus a scaled 30 margin, plus
			// the first text's height, plus another scaled 30 gap.
			float text_y = (AngleSurfaceView.roHeight  / 2 - h / 2 + 30 * AngleSurfaceView.rScaleY 
					+ mTextTexture.mh 
					+ 30 * AngleSurfaceView.rScaleY);
			crop_text = new int[] {0,mTextTexture2.mh,mTextTexture2.mw,-mTextTexture2.mh};
			G.drawNoLow(gl, crop_text, text_x, text_y, mTextTexture2.mw, mTextTexture2.mh);
		}
		doDraw = false;
		super.draw(gl);
	}

	@Override
	public void added() {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the visibility so a hidden dialog does not consume touches.
		boolean ok = isVisible();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			down = true;
		// When a listener is waiting, releasing a touch notifies it with 0 and clears it without
		// hiding. Otherwise, a press followed by a release hides the dialog.
		if (mPressListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			down = false;
			mPressListener.itemPressed(0, null);
			mPressListener = null;
		} else if (down && event.getAction() == MotionEvent.ACTION_UP) {
			down = false;
			hide();
		}
		return ok;
	}
	
	public static void init(AngleSurfaceView view, Context cnt, AngleObject parent) {
		mInstance = new HasWonDialog(view, cnt, parent);
	
		mFontSize = 75.0f * AngleSurfaceView.rScaleX;
		mInstance.mWidth = AngleSurfaceView.roWidth;
		mInstance.mHeight = AngleSurfaceView.roHeight;

		// Leaves a margin of 50 scaled units on each side: with roWidth 800 and rScaleX 1, the
		// text wraps at 700.
		int textWidth = (int) (mInstance.mWidth - 50 * AngleSurfaceView.rScaleX * 2);
		mInstance.mTextTexture = (AngleTextTexture) Game.Instance.mGLSurfaceView.getTextureEngine().createCustomTexture(
				new AngleTextTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Game.r.getString(R.string.gratz3), mFontSize, textWidth));

		mInstance.mTextTexture2 = (AngleTextTexture) Game.Instance.mGLSurfaceView.getTextureEngine().createCustomTexture(
				new AngleTextTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Game.r.getString(R.string.havefinish), mFontSize * 0.6f, textWidth));
	}
	
	public static void show(float time, BaseLevel o) {
		mOwner = o;
		if (mInstance == null)
			init(Game.Instance.mGLSurfaceView, Game.Instance, Game.mBridgesUI);
		// A time of 0, as passed by the no-argument show, starts no countdown, so the dialog stays
		// up until it is dismissed by touch.
		try {
			mInstance.doHide = time;
			mInstance.setVisible(true);
			mInstance.m_parent.addObject(mInstance);
		} catch (Exception e) {}
	}
	
	public static void show() {
		show(0.0f, null);
	}
	
	public static void hide() {
		mInstance.setVisible(false);
		mInstance.m_parent.removeObject(mInstance);
	}

	@Override
	public void step(float passed) {
		if (isVisible()) {
			frameTime -= passed;
			// frame counts 0 through 30 and then wraps to 0, advancing once per fps interval.
			if (frameTime <= 0) {
				frame++;
				if (frame == 31) frame = 0;
				frameTime = fps;
			}
			if (doHide > 0) {
				doHide -= passed;
				// When the countdown expires, the listener, if any, is notified with 1 before the
				// dialog is hidden, and the listener is cleared so it fires only once.
				if (doHide <= 0) {
					if (mPressListener != null) {
						mPressListener.itemPressed(1, null);
						mPressListener = null;
					}
					hide();
				}
			}
		}
		super.step(passed);
	}
	
}
