package com.angle;

import android.content.Context;

/**
 * Stand-in for the Angle engine's sound (the audio device is not rebuilt here): it keeps whether
 * the raw resource plays, is paused or stopped, and at what volume.
 */
public class AngleSound extends AngleObject {
	public final int mResourceId;
	private boolean mPlaying, mPaused;
	private float mVolume = 1;

	public AngleSound(Context context, int resourceId) {
		mResourceId = resourceId;
	}

	public void play() {
		play(mVolume);
	}

	public void play(float volume) {
		mVolume = volume;
		mPlaying = true;
		mPaused = false;
	}

	public void pause() {
		mPaused = mPlaying;
		mPlaying = false;
	}

	public void stop() {
		mPlaying = false;
		mPaused = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}
