/*
 * Drives BridgesUI's overlays and the activity through Play, much as a user would. It checks that
 * the dialog is modal and movable, and that the help overlay and the won overlay close on their
 * timers or on a tap. It also covers volume and Back keys, pause, resume and destroy, and the
 * sound setting. The two listeners write the ids they receive into said, in call order, so each
 * assertion checks both which calls happened and their order.
 */
package com.obnevo.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.obnevo.bridges.levels.StartGameLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OverlaysTest {
	/**
	 * Compared as text, for example "[1, 0]" after two calls.
	 */
	final ArrayList<Integer> said = new ArrayList<Integer>();

	final IPressButton press = new IPressButton() {
		@Override
		public void itemPressed(int id, SButton s) {
			said.add(id);
		}
	};

	final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			said.add(which);
		}
	};

	/**
	 * Counts only direct children of the UI tree, so an overlay taken out of the tree counts as 0.
	 */
	static int count(Class<?> type) {
		int n = 0;
		for (AngleObject o : Game.mBridgesUI.mChilds)
			if (type.isInstance(o))
				n++;
		return n;
	}

	/**
	 * Taps the centre of the object, in screen pixels.
	 */
	static void tap(ScreenObject o) {
		Play.tap(o.x + o.width / 2, o.y + o.height / 2);
	}

	@Test
	public void dialogIsModalAndItsButtonsCallTheirListeners() {
		Play.menu();
		BridgesUI ui = Game.mBridgesUI;
		ui.showDialog(true, "Title", "A message", "Yes", "No", click, click);
		// Showing the dialog a second time still leaves only one dialog in the tree, and that
		// dialog is the modal object.
		ui.showDialog(true, "Title", "A message", "Yes", "No", click, click);
		Play.run(0.2f);
		assertEquals(1, count(Dialog.class));
		assertSame(ui.mDialog, ui.modal);
		// a tap beside the buttons moves nothing beneath and calls no listener
		Play.tap(Play.screenX(960), Play.screenY(575));
		Play.run(1.2f);
		assertTrue(Play.level() instanceof StartGameLevel);
		assertTrue(said.isEmpty());
		// a vertical drag moves the dialog
		float y = ui.mDialog.y;
		Play.touch(MotionEvent.ACTION_DOWN, ui.mDialog.x + 5, y + 5);
		Play.touch(MotionEvent.ACTION_MOVE, ui.mDialog.x + 5, y + 45);
		Play.touch(MotionEvent.ACTION_UP, ui.mDialog.x + 5, y + 45);
		// A 40-pixel drag moves the dialog down by exactly 40.
		assertEquals(y + 40, ui.mDialog.y, 0.01);
		Play.run(0.1f);
		// Tapping the second button closes the dialog and clears modal. Across this tap and the OK
		// tap below, said ends as "[1, 0]".
		tap((SButton) ui.mDialog.mChilds[1]);
		assertEquals(0, count(Dialog.class));
		assertNull(ui.modal);

		ui.showDialog(true, "Title", "One button", "OK", null, click, click);
		Play.run(0.1f);
		// With null as the second label, the dialog has a single button, centred within half a
		// pixel.
		assertEquals(1, ui.mDialog.mChilds.length);
		SButton ok = (SButton) ui.mDialog.mChilds[0];
		assertEquals(ui.mDialog.x + ui.mDialog.width / 2, ok.x + ok.width / 2, 0.5);
		tap(ok);
		assertEquals("[1, 0]", said.toString());

		ui.showDialog(true, "Title", "Closed unanswered", "OK", null, click, click);
		// Passing false closes a dialog that is still open.
		ui.showDialog(false, null, null, null, null, null, null);
		assertEquals(0, count(Dialog.class));
	}

	@Test
	public void toolWaitHidesAfterItsTimeOrTellsOfATap() {
		Play.menu();
		// With a time of 1, the overlay leaves the tree after 1.1 seconds and reports 1. With 0,
		// it stays until a tap, which reports 0.
		ToolWait.show("Some help", "Caption", 1, press);
		assertTrue(ToolWait.mInstance.isVisible());
		Play.run(1.1f);
		assertEquals(0, count(ToolWait.class));
		assertEquals("[1]", said.toString());

		ToolWait.show("Some help", "Caption", 0, press);
		Play.tap(400, 240);
		assertEquals("[1, 0]", said.toString());
		ToolWait.hide();
		assertFalse(ToolWait.mInstance.isVisible());
		assertEquals(0, count(ToolWait.class));
	}

	@Test
	public void wonOverlayHidesAfterItsTimeOrOnATap() {
		Play.menu();
		// With a time of 2, the overlay is gone after 2.1 seconds. Called with no arguments, it is
		// still visible after 3 seconds and closes on a tap.
		HasWonDialog.show(2, Play.level());
		assertEquals(1, count(HasWonDialog.class));
		assertTrue(HasWonDialog.mInstance.mTextTexture.mw > 0 && HasWonDialog.mInstance.mTextTexture2.mh > 0);
		Play.run(2.1f);
		assertEquals(0, count(HasWonDialog.class));

		HasWonDialog.show();
		Play.run(3);
		assertTrue(HasWonDialog.mInstance.isVisible());
		Play.tap(400, 240);
		assertFalse(HasWonDialog.mInstance.isVisible());
		assertEquals(0, count(HasWonDialog.class));
	}

	@Test
	public void keysChangeTheVolumeAndBackGoesToAboutFirst() {
		Game game = Play.menu();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume keys are consumed on release and move the music stream by one step each; Menu
		// is consumed as well.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));

		Game.mBridgesUI.addObject(Game.mBridgesUI.mAboutDialog);
		// The first Back only takes About out of the tree; the second finishes the activity.
		Play.key(KeyEvent.KEYCODE_BACK);
		assertNull(Game.mBridgesUI.mAboutDialog.getParent());
		assertFalse(game.isFinishing());
		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseResumeAndDestroy() {
		Play.menu();
		StartGameLevel menu = (StartGameLevel) Play.level();
		assertTrue(FieldLayout.bgMusic.get(1).isPlaying());
		// Pausing stops menu track 1 and resuming starts it again. Destroying releases the menu
		// texture, whose id drops below 0, and clears mLoadTexture.
		Play.controller.pause();
		assertTrue(Game.mPause);
		assertFalse(FieldLayout.bgMusic.get(1).isPlaying());
		Play.controller.resume();
		assertFalse(Game.mPause);
		assertTrue(FieldLayout.bgMusic.get(1).isPlaying());
		Play.controller.pause().stop().destroy();
		assertTrue(menu.mDataTexture.mHWTextureID < 0);
		assertNull(Game.mLoadTexture);
	}

	@Test
	public void soundsObeyTheSettingAndStopMusicStopsAll() {
		Play.menu();
		FieldLayout.play(FieldLayout.sndSeagulls);
		// stopMusic also stops sound effects.
		FieldLayout.stopMusic();
		assertFalse(FieldLayout.sndSeagulls.isPlaying());
		assertFalse(FieldLayout.bgMusic.get(1).isPlaying());
		// While USE_SOUND is false, neither play overload makes a sound.
		Settings.USE_SOUND = false;
		FieldLayout.play(FieldLayout.sndBridge);
		FieldLayout.play(FieldLayout.bgMusic.get(0), 0.5f);
		assertFalse(FieldLayout.sndBridge.isPlaying() || FieldLayout.bgMusic.get(0).isPlaying());
	}
}
