package com.obnevo.bridges;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obnevo.bridges.levels.BaseLevel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts Game as the launcher would and plays it: frames pass on the main looper's clock, touches
 * go to the window's views and keys to the activity.
 */
public class Play {
	public static ActivityController<Game> controller;

	public static Game start() {
		controller = Robolectric.buildActivity(Game.class).setup();
		return controller.get();
	}

	/** Starts Game and waits through the load image's fade until the main menu shows. */
	public static Game menu() {
		Game game = start();
		run(2);
		return game;
	}

	public static BaseLevel level() {
		return Game.mBridgesUI.mField.mActualLevel;
	}

	public static void run(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Hands one touch at screen pixels (x, y) to the window, as the finger would. */
	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		Game.Instance.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
		run(0.05f);
	}

	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Screen pixels of a point in the current level's units. */
	public static float screenX(float x) {
		return Game.mBridgesUI.mField.x + level().x + x * level().PixelsPerRow();
	}

	public static float screenY(float y) {
		return Game.mBridgesUI.mField.y + level().y + y * level().PixelsPerRow();
	}

	/** Taps a point given in the current level's units. */
	public static void tapLevel(float x, float y) {
		tap(screenX(x), screenY(y));
	}

	public static void key(int keyCode) {
		Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.05f);
	}
}
