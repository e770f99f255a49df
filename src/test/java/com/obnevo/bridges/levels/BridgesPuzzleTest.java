/*
 * Opens puzzles through the isle map and plays them with touches, or calls link, solved and
 * startPuzzle directly. It checks island placement, bridge adding, doubling and removal, refused
 * moves, delete strokes, detection of a solved puzzle, and the "last_" and "drank_" progress
 * preferences. A solution line is the puzzle's second data line. In it, digits are islands, "0" is
 * open water, and "-", "=", "|" and "H" mark water under single or double horizontal and vertical
 * bridges.
 */
package com.obnevo.bridges.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.obnevo.bridges.DBUtil;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.HasWonDialog;
import com.obnevo.bridges.Play;
import com.obnevo.bridges.ScreenObject;
import com.obnevo.bridges.ToolWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BridgesPuzzleTest {
	/** Opens the puzzle of size d from the isle map, every isle open, d's count at last. */
	static BridgesPuzzle open(int d, int last) {
		IsleMapTest.openMap(10, 10, 10, 10, 10, 10);
		// The count is stored before the isle is tapped, because load starts the puzzle that
		// "last_" names.
		Game.Instance.getPreferences(Context.MODE_PRIVATE).edit().putInt("last_" + d, last).commit();
		MainMenuTest.tapSprite(IsleMapTest.isle(d));
		return (BridgesPuzzle) Play.level();
	}

	static void drag(BridgesPuzzle p, int r1, int c1, int r2, int c2) {
		// A press on the first island's centre and a release on the second; each touch is followed
		// by 50 ms of frames.
		Play.touch(MotionEvent.ACTION_DOWN, Play.screenX(p.cx(c1)), Play.screenY(p.cy(r1)));
		Play.touch(MotionEvent.ACTION_UP, Play.screenX(p.cx(c2)), Play.screenY(p.cy(r2)));
	}

	/**
	 * Returns the first visible child of the given type, or null.
	 */
	static Object shown(Class<? extends ScreenObject> type) {
		for (AngleObject o : Game.mBridgesUI.mChilds)
			if (type.isInstance(o) && ((ScreenObject) o).isVisible())
				return o;
		return null;
	}

	/** The bridges of a solution line: {r1, c1, r2, c2, count} for each pair of islands. */
	static ArrayList<int[]> solution(String line, int cols, int rows) {
		ArrayList<int[]> bridges = new ArrayList<int[]>();
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				// Each bridge is recorded only from its left or top island; water cells and bridge
				// marks are skipped here.
				if (!Character.isDigit(line.charAt(r * cols + c)) || line.charAt(r * cols + c) == '0')
					continue;
				if (c + 1 < cols && "-=".indexOf(line.charAt(r * cols + c + 1)) >= 0) {
					int e = c + 1;
					// Walks past the marks to the next digit. With "2-01" as one row this walks...
					// rather, with the row "1--2" it starts at column 1 and stops at column 3,
					// giving {r, 0, r, 3, 1}, and "=" would make the count 2.
					while (!Character.isDigit(line.charAt(r * cols + e)))
						e++;
					bridges.add(new int[] {r, c, r, e, line.charAt(r * cols + c + 1) == '-' ? 1 : 2});
				}
				if (r + 1 < rows && "|H".indexOf(line.charAt((r + 1) * cols + c)) >= 0) {
					int e = r + 1;
					while (!Character.isDigit(line.charAt(e * cols + c)))
						e++;
					bridges.add(new int[] {r, c, e, c, line.charAt((r + 1) * cols + c) == '|' ? 1 : 2});
				}
			}
		return bridges;
	}

	/** Plays puzzle n of size d's solution line as press-and-release touches. */
	static void replay(BridgesPuzzle p, int d, int n) {
		// Each bridge is dragged as many times as its count, so a double bridge takes two drags.
		for (int[] b : solution(DBUtil.getBridgePuzzles(d, n).split("\n")[1], p.cols, p.rows))
			for (int i = 0; i < b[4]; i++)
				drag(p, b[0], b[1], b[2], b[3]);
	}

	@Test
	public void aPuzzleOpensWithItsIslandsAndTheRules() {
		BridgesPuzzle p = open(0, 0);
		assertEquals(0, p.mPuzzle);
		String cells = DBUtil.getBridgePuzzles(0, 0).split("\n")[0];
		// Size 0's first puzzle has 6 rows and 7 columns.
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++) {
				int n = cells.charAt(r * 7 + c) - '0';
				assertEquals(n > 0, p.mIslands[r][c] != null);
				if (n > 0) {
					// Each island sprite is found at its cell's centre, and its label shows its
					// number.
					assertSame(p.mIslands[r][c], p.getSpriteByPos(p.cx(c), p.cy(r)));
					assertEquals("" + n, p.mLabels[r][c].mString);
				}
			}
		assertNotNull(shown(ToolWait.class));
		assertNull(open(1, 0).description());
	}

	@Test
	public void labelsFollowTheLevelsVerticalOffset() {
		BridgesPuzzle p = open(0, 0);
		float x = p.mLabels[0][0].mPosition.mX, y = p.mLabels[0][0].mPosition.mY;
		// After a frame, moving the level down by 40 moves the labels by 40 and leaves their x
		// alone.
		p.y += 40;
		Play.run(0.05f);
		assertEquals(x, p.mLabels[0][0].mPosition.mX, 0.01);
		assertEquals(y + 40, p.mLabels[0][0].mPosition.mY, 0.01);
	}

	@Test
	public void bridgeIsPlacedDoubledAndRemovedByTouches() {
		BridgesPuzzle p = open(0, 0);
		// Three drags between the same pair give one bridge, then two, then none, following link's
		// cycle.
		Play.touch(MotionEvent.ACTION_DOWN, Play.screenX(p.cx(0)), Play.screenY(p.cy(0)));
		assertSame(p.mIslands[0][0], p.mSelected);
		Play.touch(MotionEvent.ACTION_UP, Play.screenX(p.cx(3)), Play.screenY(p.cy(0)));
		assertNull(p.mSelected);
		assertEquals(1, p.mBridges.size());
		assertEquals(1, p.bridges(0, 0));
		assertTrue(FieldLayout.sndBridge.isPlaying());
		drag(p, 0, 3, 0, 0);
		assertEquals(2, p.bridges(0, 3));
		drag(p, 0, 0, 0, 3);
		assertTrue(p.mBridges.isEmpty());
	}

	@Test
	public void crossingBridgeIsRefused() {
		BridgesPuzzle p = open(0, 0);
		drag(p, 0, 3, 4, 3);
		// Stopping the error sound first makes isPlaying prove that the refused crossing drag
		// played it again.
		FieldLayout.sndExistError.stop();
		drag(p, 2, 0, 2, 6);
		assertEquals(1, p.mBridges.size());
		assertTrue(FieldLayout.sndExistError.isPlaying());
	}

	@Test
	public void deleteStrokeRemovesTheBridgeItCrosses() {
		BridgesPuzzle p = open(0, 0);
		drag(p, 0, 0, 0, 3);
		drag(p, 0, 3, 4, 3);
		// from water above the row 0 bridge to water below it, left of the column 3 bridge
		float x = Play.screenX(p.cx(1));
		Play.touch(MotionEvent.ACTION_DOWN, x, Play.screenY(p.cy(0) - p.mCell * 0.45f));
		// The press lands on water, so nothing is selected and the gesture acts as a delete
		// stroke; only the vertical bridge ending in row 4 remains.
		assertNull(p.mSelected);
		Play.touch(MotionEvent.ACTION_MOVE, x, Play.screenY(p.cy(1)));
		Play.touch(MotionEvent.ACTION_UP, x, Play.screenY(p.cy(1) + p.mCell * 0.3f));
		assertEquals(1, p.mBridges.size());
		assertEquals(4, p.mBridges.get(0).r2);
		assertTrue(FieldLayout.sndBoom.isPlaying());
	}

	@Test
	public void replayingTheSolutionSolvesItAndOpensTheNextPuzzle() {
		BridgesPuzzle p = open(0, 0);
		replay(p, 0, 0);
		assertNotNull(shown(HasWonDialog.class));
		SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		// last goes from 0 to 1, and drank becomes min(5, 5 * 1 / 10) = 0.5. After 3.1 seconds,
		// past WON_TIME's 3, puzzle 1 opens in the same level with no bridges.
		assertEquals(1, prefs.getInt("last_0", 0));
		assertEquals(0.5f, prefs.getFloat("drank_0", 0), 0);
		Play.run(3.1f);
		assertNull(shown(HasWonDialog.class));
		assertSame(p, Play.level());
		assertEquals(1, p.mPuzzle);
		assertTrue(p.mBridges.isEmpty());
	}

	@Test
	public void tenthSolvedPuzzleOpensTheNextIsle() {
		// The isle opens at puzzle 9. Solving it raises last to 10, so drank becomes min(5, 5 * 10
		// / 10) = 5, and Back shows isle 1 enabled.
		IsleMapTest.openMap(9);
		MainMenuTest.tapSprite(IsleMapTest.isle(0));
		BridgesPuzzle p = (BridgesPuzzle) Play.level();
		assertEquals(9, p.mPuzzle);
		replay(p, 0, 9);
		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(IsleMapTest.isle(1).enabled);
		assertEquals(5, Game.Instance.getPreferences(Context.MODE_PRIVATE).getFloat("drank_0", 0), 0);
	}

	@Test
	public void pastTheLastPuzzleItStartsAgainWithoutCounting() {
		// Puzzle 12 does not exist, so startPuzzle falls back to 0. Solving 0 does not match last,
		// so last stays 12, yet puzzle 1 still opens next.
		BridgesPuzzle p = open(0, 12);
		assertEquals(0, p.mPuzzle);
		replay(p, 0, 0);
		assertEquals(12, Game.Instance.getPreferences(Context.MODE_PRIVATE).getInt("last_0", 0));
		Play.run(3.1f);
		assertEquals(1, p.mPuzzle);
	}

	@Test
	public void ruleChecks() {
		BridgesPuzzle p = open(0, 0);
		// Swaps in a hand-made grid; link and solved read only mNumbers and the bridges. Diagonal
		// pairs and a pair with the same island both fail the row-or-column test, and (0, 2) lies
		// between (0, 0) and (0, 4).
		p.mNumbers = new int[6][7];
		p.mNumbers[0][0] = p.mNumbers[0][2] = p.mNumbers[0][4] = 1;
		p.mNumbers[2][0] = p.mNumbers[2][2] = 1;
		p.mNumbers[1][3] = p.mNumbers[4][3] = 1;
		// not in one row or column, or the same island
		assertFalse(p.link(0, 0, 2, 2));
		assertFalse(p.link(0, 0, 0, 0));
		// an island in between
		assertFalse(p.link(0, 0, 0, 4));
		// crossing
		assertTrue(p.link(1, 3, 4, 3));
		// This horizontal line would cross the vertical bridge at (2, 3). The two links after it
		// double the vertical bridge and then remove it.
		assertFalse(p.link(2, 2, 2, 6));
		assertTrue(p.link(1, 3, 4, 3));
		assertTrue(p.link(1, 3, 4, 3));
		assertTrue(p.mBridges.isEmpty());
		// counts: one bridge short, then exact but in two groups, then joined
		p.mNumbers[1][3] = p.mNumbers[4][3] = 0;
		p.mNumbers[0][2] = 2;
		p.mNumbers[2][2] = 2;
		assertTrue(p.link(0, 0, 0, 2));
		assertTrue(p.link(2, 0, 2, 2));
		p.mNumbers[0][4] = 0;
		// (0, 2) needs 2 but has 1, so the puzzle is unsolved. With the numbers set to 1, every
		// count matches but the islands form two groups. The final link joins both groups and
		// gives each middle island its 2.
		assertFalse(p.solved());
		p.mNumbers[0][2] = p.mNumbers[2][2] = 1;
		assertFalse(p.solved());
		p.mNumbers[0][2] = p.mNumbers[2][2] = 2;
		assertTrue(p.link(0, 2, 2, 2));
		assertTrue(p.solved());
	}

	@Test
	public void everySolutionLineSolvesItsPuzzle() {
		IsleMapTest.openMap();
		for (int d = 0; d < 6; d++) {
			Game.mBridgesUI.loadLevel(2, d);
			BridgesPuzzle p = (BridgesPuzzle) Play.level();
			// Every size holds exactly 12 puzzles, numbered 0 to 11.
			assertNotNull(DBUtil.getBridgePuzzles(d, 11));
			assertNull(DBUtil.getBridgePuzzles(d, 12));
			for (int n = 0; n < 12; n++) {
				p.startPuzzle(n);
				String[] lines = DBUtil.getBridgePuzzles(d, n).split("\n");
				assertEquals(p.cols * p.rows, lines[0].length());
				// Turning the bridge marks back into "0" must give the cell line, so the two lines
				// agree on every island.
				assertEquals(lines[0], lines[1].replaceAll("[-=|H]", "0"));
				for (int[] b : solution(lines[1], p.cols, p.rows)) {
					for (int i = 0; i < b[4]; i++)
						assertTrue(p.link(b[0], b[1], b[2], b[3]));
					// every water cell under the bridge is marked
					for (int r = b[0]; r <= b[2]; r++)
						for (int c = b[1]; c <= b[3]; c++)
							assertTrue(p.mNumbers[r][c] > 0 || "-=|H".indexOf(lines[1].charAt(r * p.cols + c)) >= 0);
				}
				// The message names the size and puzzle that failed.
				assertTrue(d + "/" + n, p.solved());
			}
		}
	}
}
