package com.obnevo.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.angle.AngleSurfaceView;
import com.obnevo.bridges.levels.StartGameLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStartTest {
	@Test
	public void loadImageFadesIntoTheMainMenu() {
		Play.start();
		assertEquals(800, AngleSurfaceView.roWidth);
		assertEquals(480, AngleSurfaceView.roHeight);
		Play.run(1);
		assertNull(Game.mBridgesUI.mField.mActualLevel);
		assertTrue(Game.mBridgesUI.loadalpha > 0);
		Play.run(1);
		assertTrue(Game.mBridgesUI.mField.mActualLevel instanceof StartGameLevel);
	}
}
