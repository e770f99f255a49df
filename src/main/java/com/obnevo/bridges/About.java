package com.obnevo.bridges;

import android.content.Context;

import com.angle.AngleSurfaceView;

/**
 * The About panel. BridgesUI creates it and closes it on Back; nothing in the game shows it.
 */
public class About extends ScreenObject {
	public About(AngleSurfaceView view, Context context) {
	}
}
