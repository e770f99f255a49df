package com.angle;

import android.content.Context;

/**
 * Stand-in for the Angle engine's sound (the audio device is not rebuilt here): it keeps whether
 * the raw resource plays and at what volume; pause and stop both end the playing, as there is no
 * position in the sound to keep.
 */
public class AngleSound extends AngleObject {
	private boolean mPlaying;
	private float mVolume = 1;

	public AngleSound(Context context, int resourceId) {
	}

	public void play() {
		play(mVolume);
	}

	public void play(float volume) {
		mVolume = volume;
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public void stop() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}
