/*
 * Tests the main menu reached through Play.menu: its fade-in with music and an ad request, the
 * fade into the isle map after Start, the sound toggle kept in preferences, touch handling, and
 * leaving the game.
 */
package com.obnevo.bridges.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSound;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.Play;
import com.obnevo.bridges.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {
	static void tapSprite(Sprite s) {
		// Aims at the sprite's centre in level coordinates, not screen pixels.
		Play.tapLevel(s.x + s.getWidth() / 2, s.y + s.getHeight() / 2);
	}

	static boolean anyMusic() {
		for (AngleSound s : FieldLayout.bgMusic)
			if (s.isPlaying())
				return true;
		return false;
	}

	@Test
	public void menuFadesInWithMusicAndAnAdLater() {
		Play.menu();
		StartGameLevel menu = (StartGameLevel) Play.level();
		// The menu opens part-faded, with track 1 playing and one ad requested; two seconds later
		// the background and Start are at full alpha.
		assertTrue(menu.mBgSprite.a < 1);
		assertTrue(FieldLayout.bgMusic.get(1).isPlaying());
		assertEquals(1, Game.a.mRequested);
		Play.run(2);
		assertEquals(1, menu.mBgSprite.a, 0);
		assertEquals(1, menu.mBtnStart.a, 0);
	}

	@Test
	public void startFadesOutIntoTheIsleMap() {
		Play.menu();
		StartGameLevel menu = (StartGameLevel) Play.level();
		tapSprite(menu.mBtnStart);
		// Half a second in, the menu is still the level and still fading; 0.6 seconds more reach
		// the map, which hides the ad and plays track 0.
		Play.run(0.5f);
		assertTrue(menu.mBgSprite.a < 1);
		assertTrue(Play.level() == menu);
		Play.run(0.6f);
		assertTrue(Play.level() instanceof SelectLevel);
		assertTrue(Game.a.mHidden);
		assertTrue(FieldLayout.bgMusic.get(0).isPlaying());
	}

	@Test
	public void soundButtonFlipsThePreferenceAndTheMusic() {
		Game game = Play.menu();
		StartGameLevel menu = (StartGameLevel) Play.level();
		// Each tap flips Settings.USE_SOUND and the stored sound flag; the third tap leaves it
		// off, so the menu opened after finish reads it as off and plays nothing.
		tapSprite(menu.mBtnSettings);
		assertFalse(Settings.USE_SOUND);
		assertFalse(game.getPreferences(Context.MODE_PRIVATE).getBoolean("sound", true));
		assertFalse(anyMusic());
		// the on/off part of the button flips it too
		tapSprite(menu.mBtnSettings.soundSprite);
		assertTrue(Settings.USE_SOUND);
		assertTrue(FieldLayout.bgMusic.get(1).isPlaying());
		tapSprite(menu.mBtnSettings);
		game.finish();

		Play.menu();
		assertFalse(Settings.USE_SOUND);
		assertFalse(anyMusic());
	}

	@Test
	public void aReleaseOnAButtonIsReportedAsTaken() {
		Play.menu();
		Sprite s = ((StartGameLevel) Play.level()).mBtnSettings;
		// Drives the real touch path in screen coordinates; only the release's return value is
		// checked.
		float x = Play.screenX(s.x + s.getWidth() / 2), y = Play.screenY(s.y + s.getHeight() / 2);
		Game.mBridgesUI.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(Game.mBridgesUI.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
	}

	@Test
	public void exitAndBackFinishTheGame() {
		Game game = Play.menu();
		tapSprite(((StartGameLevel) Play.level()).mBtnExit);
		assertTrue(game.isFinishing());

		game = Play.menu();
		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
	}
}
