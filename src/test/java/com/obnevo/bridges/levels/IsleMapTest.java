/*
 * Tests the isle map that the menu's Start button opens, built from preferences written before
 * Start is tapped. openMap, isle and find reach the map and its sprites through the level's sprite
 * cache, and drawn records a sprite's texture draws through a proxy GL so that drawnAt can tell
 * which pieces appeared.
 */
package com.obnevo.bridges.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class IsleMapTest {
	/** Starts Game with the given "last_" preferences and goes from the main menu to the map. */
	static SelectLevel openMap(int... last) {
		// The game must exist before its preferences can be written, and the map built after Start
		// reads them; openMap(10, 9) stores last_0 = 10 and last_1 = 9.
		Game game = Play.menu();
		for (int d = 0; d < last.length; d++)
			game.getPreferences(Context.MODE_PRIVATE).edit().putInt("last_" + d, last[d]).commit();
		MainMenuTest.tapSprite(((StartGameLevel) Play.level()).mBtnStart);
		// 1.1 seconds outlasts the menu's fade-out, which MainMenuTest shows still running at 0.5
		// seconds.
		Play.run(1.1f);
		return (SelectLevel) Play.level();
	}

	static SelectLevel.IsleSprite isle(int diff) {
		for (Sprite s : Play.level().mSpriteCache)
			if (s instanceof SelectLevel.IsleSprite && ((SelectLevel.IsleSprite) s).diff == diff)
				return (SelectLevel.IsleSprite) s;
		// A missing isle gives null, so a test that reaches one fails with a NullPointerException.
		return null;
	}

	/**
	 * Returns the first match in cache order, so find(Sprite.class) gives whichever sprite comes
	 * first, which the sea test takes to be the sea.
	 */
	static <T> T find(Class<T> type) {
		for (Sprite s : Play.level().mSpriteCache)
			if (type.isInstance(s))
				return type.cast(s);
		return null;
	}

	@Test
	public void tapOnAnOpenIsleOpensItsPuzzleAndBackReturns() {
		// Ten solved on isle 0 opens isle 1, whose puzzle must have seed 1.
		openMap(10);
		assertEquals(View.GONE, Game.Instance.pv.getVisibility());
		MainMenuTest.tapSprite(isle(1));
		BridgesPuzzle puzzle = (BridgesPuzzle) Play.level();
		assertEquals(1, puzzle.mSeed);
		assertEquals(View.VISIBLE, Game.Instance.pv.getVisibility());

		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Play.level() instanceof SelectLevel);
		assertEquals(View.GONE, Game.Instance.pv.getVisibility());
	}

	@Test
	public void islesOpenWhenTheIsleBeforeHasTenSolved() {
		SelectLevel map = openMap(10, 9);
		// two rows in snake order: 0 1 2 on top, 5 4 3 below
		assertTrue(isle(0).x < isle(1).x && isle(1).x < isle(2).x);
		// The + 1 lets isle 3 sit right under isle 2, and a larger y is lower here.
		assertTrue(isle(3).x < isle(2).x + 1 && isle(5).x < isle(4).x && isle(3).y > isle(2).y);
		assertTrue(isle(0).enabled && isle(1).enabled);
		// With isle 1 at nine, below ten, every isle from 2 on stays closed at alpha 0.3, and a
		// tap on closed isle 2 keeps the same map.
		for (int d = 2; d < 6; d++) {
			assertFalse(isle(d).enabled);
			assertEquals(0.3f, isle(d).a, 0);
		}
		MainMenuTest.tapSprite(isle(2));
		assertSame(map, Play.level());
	}

	@Test
	public void progressBridgesStarsAndLabelsShowThePreferences() {
		Game game = Play.menu();
		// Isle 0 gets a visible right bridge, the label 4|100 and rank 2 from drank_0; isle 1,
		// with nothing stored, shows 0|100 and no right bridge.
		game.getPreferences(Context.MODE_PRIVATE).edit().putInt("last_0", 4).putFloat("drank_0", 2).commit();
		MainMenuTest.tapSprite(((StartGameLevel) Play.level()).mBtnStart);
		Play.run(1.1f);
		assertTrue(isle(0).b_rgt.isVisible());
		assertFalse(isle(1).b_rgt.isVisible());
		assertEquals("4|100", isle(0).text.mString);
		assertEquals(2, isle(0).rank, 0);
		assertEquals("0|100", isle(1).text.mString);
	}

	/** The screen x and width of each piece that the sprite draws. */
	static ArrayList<float[]> drawn(Sprite s) {
		// glDrawTexfOES takes x, y, z, width and height, so args 0 and 3 are screen x and width;
		// every call answers null, so the sprite must call no GL method that returns a primitive.
		final ArrayList<float[]> draws = new ArrayList<float[]>();
		s.draw((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11Ext.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("glDrawTexfOES"))
							draws.add(new float[] {(Float) args[0], (Float) args[3]});
						return null;
					}
				}));
		return draws;
	}

	static boolean drawnAt(ArrayList<float[]> draws, Sprite piece) {
		for (float[] d : draws)
			if (Math.abs(d[0] - Play.screenX(piece.x)) < 0.01 && Math.abs(d[1] - piece.getWidth() * Play.level().PixelsPerRow()) < 0.01)
				return true;
		return false;
	}

	@Test
	public void aPartFilledBridgeShowsTheEndItFillsFrom() {
		openMap(4);
		SelectLevel.BridgeSprite b = isle(0).b_rgt;
		// With four solved the bridge is partly filled and draws only its left end piece.
		ArrayList<float[]> draws = drawn(b);
		assertTrue(drawnAt(draws, b.br_h_lft));
		assertFalse(drawnAt(draws, b.br_h_rgt));
		// filled from the right-hand isle
		b.setCropPercent(-0.4f);
		draws = drawn(b);
		assertTrue(drawnAt(draws, b.br_h_rgt));
		assertFalse(drawnAt(draws, b.br_h_lft));
	}

	@Test
	public void seaDolphinsAndBirdsLiveAroundTheLastOpenIsle() {
		SelectLevel map = openMap(10);
		assertTrue(FieldLayout.sndSeagulls.isPlaying());
		Sprite sea = find(Sprite.class);
		int frame = sea.frame;
		Play.run(0.3f);
		assertNotEquals(frame, sea.frame);
		BirdSprite bird = find(BirdSprite.class);
		// With ten solved, isle 1 is the last open isle, and the bird must be inside the square of
		// side w at its corner; both axes are checked against w.
		assertTrue(bird.sx >= isle(1).x && bird.sx <= isle(1).x + isle(1).w);
		assertTrue(bird.sy >= isle(1).y && bird.sy <= isle(1).y + isle(1).w);
	}

	@Test
	public void backButtonAndBackKeyOpenTheMainMenu() {
		openMap();
		MainMenuTest.tapSprite(find(SelectLevel.RockButton.class));
		assertTrue(Play.level() instanceof StartGameLevel);

		MainMenuTest.tapSprite(((StartGameLevel) Play.level()).mBtnStart);
		Play.run(1.1f);
		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Play.level() instanceof StartGameLevel);
	}
}
