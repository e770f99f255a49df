package com.obnevo.bridges;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;

/**
 * An object of the UI tree with a place and size in screen pixels, which takes keys and touches.
 */
public class ScreenObject extends AngleObject {
	public float x, y, width, height;
	private boolean visible = true;

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		doDraw = true;
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	/**
	 * Offers the touch to the ScreenObject children, last added first, until one takes it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		AngleObject[] childs = mChilds;
		for (int i = childs.length - 1; i >= 0; i--)
			if (childs[i] instanceof ScreenObject && ((ScreenObject) childs[i]).onTouchEvent(event))
				return true;
		return false;
	}
}
