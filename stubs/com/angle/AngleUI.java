package com.angle;

import android.view.MotionEvent;

/**
 * Stand-in for the Angle engine (not rebuilt here): the root of the tree that the surface steps,
 * draws and hands its touches to.
 */
public class AngleUI extends AngleObject {
	public AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
