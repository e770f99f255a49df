package com.angle;

import android.app.Activity;

/**
 * Stand-in for the Angle engine (not rebuilt here): the activity that owns the engine's surface.
 */
public class AngleActivity extends Activity {
	public AngleSurfaceView mGLSurfaceView;
}
