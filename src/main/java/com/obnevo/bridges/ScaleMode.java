package com.obnevo.bridges;

/**
 * Default lets the field pan and zoom; FixedScreen fits the level to the screen and keeps it there.
 */
public enum ScaleMode {
	Default,
	FixedScreen
}
