package com.obnevo.bridges;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts Game as the launcher would and plays it: frames pass on the main looper's clock, and
 * touches go to a view as the window would hand them on.
 */
public class Play {
	public static ActivityController<Game> controller;

	public static Game start() {
		controller = Robolectric.buildActivity(Game.class).setup();
		return controller.get();
	}

	public static void run(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	public static boolean touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean taken = view.dispatchTouchEvent(e);
		e.recycle();
		run(0.05f);
		return taken;
	}

	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
}
