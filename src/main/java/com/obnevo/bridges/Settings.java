package com.obnevo.bridges;

public class Settings {
	/**
	 * Mirrors the "sound" preference; FieldLayout.play stays silent while it is false.
	 */
	public static boolean USE_SOUND = true;
}
