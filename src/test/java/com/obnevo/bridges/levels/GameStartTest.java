/*
 * Runs a cold start on an 800 by 480 landscape screen through two one-second runs: after the
 * first, only the loading texture exists and no level is set; after the second, the main menu is
 * the level and its sprites sit in its sprite cache.
 */
package com.obnevo.bridges.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.angle.AngleSurfaceView;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.Play;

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
		// mdpi is one pixel per dp, so the qualifiers give a surface of exactly 800 by 480 pixels.
		assertEquals(800, AngleSurfaceView.roWidth);
		assertEquals(480, AngleSurfaceView.roHeight);
		Play.run(1);
		assertNull(Play.level());
		assertNotNull(Game.mLoadTexture);
		Play.run(1);
		StartGameLevel menu = (StartGameLevel) Play.level();
		// Each sprite's cacheIdx must point back at that same sprite.
		for (Sprite s : new Sprite[] {menu.mBgSprite, menu.mBtnStart, menu.mBtnSettings, menu.mBtnExit})
			assertSame(s, menu.mSpriteCache[s.cacheIdx]);
		System.out.println("Game started at 800x480; level shown: " + menu.getClass().getSimpleName()
				+ " (the main menu: background, Start, Sound and Exit)");
	}
}
