package com.obnevo.bridges;

/**
 * Told when a button is pressed: its id and the button, or null when no SButton sent it.
 */
public interface IPressButton {
	public void itemPressed(int id, SButton s);
}
