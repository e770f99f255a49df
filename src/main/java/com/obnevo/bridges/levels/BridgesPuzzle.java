package com.obnevo.bridges.levels;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.angle.AngleString;
import com.obnevo.bridges.DBUtil;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.G;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.HasWonDialog;
import com.obnevo.bridges.R;
import com.obnevo.bridges.ScaleMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * The puzzles of one size (the seed, 0..5): islands on a grid, each with the number of bridges it
 * needs. Bridges run straight between two islands of a row or column, at most two a pair, never
 * across another bridge or over an island. A puzzle is solved when every island has its number
 * and all islands are joined into one group.
 */
public class BridgesPuzzle extends BaseLevel {
	static final float WON_TIME = 3;

	/** The island pressed while the finger is down, or null. */
	public Sprite mSelected;

	int cols, rows;
	/** Index of the open puzzle among the size's puzzles. */
	int mPuzzle;
	/** Number of each cell, 0 for water. */
	int[][] mNumbers;
	Sprite[][] mIslands;
	AngleString[][] mLabels;
	ArrayList<Bridge> mBridges = new ArrayList<Bridge>();
	Sprite mBg, mIsland, mBridgeH, mBridgeV;
	float mCell, mLeft, mTop;
	/** Time left until the next puzzle opens after a solved one. */
	float mNextTime;

	public BridgesPuzzle(int id, int seed, FieldLayout field, Properties props) {
		super(id, seed, 2, field, props);
	}

	/**
	 * One or two bridges between the islands at (r1, c1) and (r2, c2), which share a row or a
	 * column, r1 <= r2 and c1 <= c2. Its sprite runs between the islands' centres.
	 */
	class Bridge {
		int r1, c1, r2, c2, count = 1;
		Sprite sprite;

		Bridge(int r1, int c1, int r2, int c2) {
			this.r1 = r1;
			this.c1 = c1;
			this.r2 = r2;
			this.c2 = c2;
			float s = mIsland.scale;
			if (r1 == r2) {
				sprite = mBridgeH.clone(0, 0, 0, false);
				sprite.setBounds(cx(c1), cy(r1) - mBridgeH.h * s / 2, cx(c2) - cx(c1), mBridgeH.h * s);
			} else {
				sprite = mBridgeV.clone(0, 0, 0, false);
				sprite.setBounds(cx(c1) - mBridgeV.w * s / 2, cy(r1), mBridgeV.w * s, cy(r2) - cy(r1));
			}
		}

		boolean joins(int r, int c) {
			return r == r1 && c == c1 || r == r2 && c == c2;
		}

		boolean same(Bridge b) {
			return b.r1 == r1 && b.c1 == c1 && b.r2 == r2 && b.c2 == c2;
		}

		/**
		 * Whether the line from (x1, y1) to (x2, y2), in level units, crosses this bridge.
		 */
		boolean cut(float x1, float y1, float x2, float y2) {
			return cross(cx(c1), cy(r1), cx(c2), cy(r2), x1, y1, x2, y2);
		}
	}

	float cx(int c) {
		return mLeft + (c + 0.5f) * mCell;
	}

	float cy(int r) {
		return mTop + (r + 0.5f) * mCell;
	}

	/**
	 * Whether segments AB and CD cross at a point inside both; touching ends or lying on one line
	 * does not count.
	 */
	static boolean cross(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		return side(ax, ay, bx, by, cx, cy) * side(ax, ay, bx, by, dx, dy) < 0
				&& side(cx, cy, dx, dy, ax, ay) * side(cx, cy, dx, dy, bx, by) < 0;
	}

	private static float side(float ax, float ay, float bx, float by, float px, float py) {
		return Math.signum((bx - ax) * (py - ay) - (by - ay) * (px - ax));
	}

	@Override
	public boolean load() {
		if (super.load()) {
			reloadTextures();
			cols = DBUtil.getBridgePuzzleCols(mSeed);
			rows = DBUtil.getBridgePuzzleRows(mSeed);
			// The grid fills 90% of the level on its tighter side and is centred.
			mCell = Math.min(w * 0.9f / cols, h * 0.9f / rows);
			mLeft = (w - cols * mCell) / 2;
			mTop = (h - rows * mCell) / 2;
			mBg = getSpriteByName("bg");
			mIsland = getSpriteByName("island");
			mIsland.setScale(0.8f * mCell / mIsland.w);
			mBridgeH = getSpriteByName("bridge_h");
			mBridgeV = getSpriteByName("bridge_v");
			mNumbers = new int[rows][cols];
			mIslands = new Sprite[rows][cols];
			mLabels = new AngleString[rows][cols];
			startPuzzle(Game.Instance.getPreferences(Context.MODE_PRIVATE).getInt("last_" + mSeed, 0));

			SCALE_MODE = 1;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			Game.Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The pen view takes the touches while a puzzle is open
					Game.Instance.pv.setVisibility(View.VISIBLE);
				}
			});
			showHelp();
		}
		return true;
	}

	/**
	 * Opens puzzle n of this size, or the first one when there are fewer.
	 */
	void startPuzzle(int n) {
		String data = DBUtil.getBridgePuzzles(mSeed, n);
		if (data == null) {
			n = 0;
			data = DBUtil.getBridgePuzzles(mSeed, n);
		}
		mPuzzle = n;
		mNextTime = 0;
		mSelected = null;
		mBridges.clear();
		String cells = data.split("\n")[0];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				if (mIslands[r][c] != null)
					removeSprite(mIslands[r][c]);
				mIslands[r][c] = null;
				mNumbers[r][c] = cells.charAt(r * cols + c) - '0';
				if (mNumbers[r][c] > 0) {
					// The sprite's id is its cell, row by row.
					mIslands[r][c] = mIsland.clone(r * cols + c, mLeft + (c + 0.1f) * mCell, mTop + (r + 0.1f) * mCell);
					addSprite(mIslands[r][c]);
					mLabels[r][c] = new AngleString(Game.mainFont, "" + mNumbers[r][c], 0, 0, 1, 0, 0, 0, 1);
				}
			}
		doDraw = true;
	}

	int bridges(int r, int c) {
		int n = 0;
		for (Bridge b : mBridges)
			if (b.joins(r, c))
				n += b.count;
		return n;
	}

	/**
	 * Every island has its number of bridges, and the bridges join all islands.
	 */
	boolean solved() {
		ArrayList<Integer> group = new ArrayList<Integer>();
		int islands = 0;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (mNumbers[r][c] > 0) {
					islands++;
					if (bridges(r, c) != mNumbers[r][c])
						return false;
					if (group.isEmpty())
						group.add(r * cols + c);
				}
		for (int i = 0; i < group.size(); i++) {
			int r = group.get(i) / cols, c = group.get(i) % cols;
			for (Bridge b : mBridges)
				if (b.joins(r, c)) {
					int other = b.r1 == r && b.c1 == c ? b.r2 * cols + b.c2 : b.r1 * cols + b.c1;
					if (!group.contains(other))
						group.add(other);
				}
		}
		return group.size() == islands;
	}

	/**
	 * Adds a bridge between the islands at (r1, c1) and (r2, c2); a third one removes the pair's
	 * two. A move against the rules plays the error sound and changes nothing.
	 */
	boolean link(int r1, int c1, int r2, int c2) {
		Bridge b = new Bridge(Math.min(r1, r2), Math.min(c1, c2), Math.max(r1, r2), Math.max(c1, c2));
		boolean ok = (r1 == r2) != (c1 == c2);
		for (int r = b.r1; ok && r <= b.r2; r++)
			for (int c = b.c1; ok && c <= b.c2; c++)
				ok = mNumbers[r][c] == 0 || b.joins(r, c);
		for (Bridge o : mBridges)
			ok = ok && !b.cut(cx(o.c1), cy(o.r1), cx(o.c2), cy(o.r2));
		if (!ok) {
			FieldLayout.play(FieldLayout.sndExistError);
			return false;
		}
		Bridge old = null;
		for (Bridge o : mBridges)
			if (o.same(b))
				old = o;
		if (old == null)
			mBridges.add(b);
		else if (old.count == 1)
			old.count = 2;
		else
			mBridges.remove(old);
		FieldLayout.play(FieldLayout.sndBridge);
		changed();
		return true;
	}

	/**
	 * Removes every bridge that the stroke, given in screen pixels, crosses.
	 */
	public void checkDelete(ArrayList<Point> points) {
		boolean removed = false;
		float ppr = PixelsPerRow();
		for (int i = 1; i < points.size(); i++) {
			Point p1 = points.get(i - 1), p2 = points.get(i);
			for (Iterator<Bridge> it = mBridges.iterator(); it.hasNext();)
				if (it.next().cut((p1.x - x - mParent.x) / ppr, (p1.y - y - mParent.y) / ppr,
						(p2.x - x - mParent.x) / ppr, (p2.y - y - mParent.y) / ppr)) {
					it.remove();
					removed = true;
				}
		}
		if (removed) {
			FieldLayout.play(FieldLayout.sndBoom);
			changed();
		}
	}

	/**
	 * After a change of the bridges: a solved puzzle shows the won overlay, counts as solved when
	 * it was the next unsolved one, and the next puzzle opens after the overlay.
	 */
	private void changed() {
		doDraw = true;
		if (!solved())
			return;
		HasWonDialog.show(WON_TIME, this);
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		int last = p.getInt("last_" + mSeed, 0);
		if (mPuzzle == last)
			last++;
		p.edit().putInt("last_" + mSeed, last).putFloat("drank_" + mSeed, Math.min(5, 5f * last / 10)).commit();
		mNextTime = WON_TIME;
	}

	/**
	 * A press on an island selects it; the release on another island joins the two.
	 */
	@Override
	public boolean onTouchEvent(int evt, float cx, float cy, float x, float y, int count) {
		switch (evt) {
		case MotionEvent.ACTION_DOWN:
			mSelected = getSpriteByPos(cx, cy);
			break;
		case MotionEvent.ACTION_UP:
			Sprite target = getSpriteByPos(cx, cy);
			if (mSelected != null && target != null && target != mSelected)
				link(mSelected.id / cols, mSelected.id % cols, target.id / cols, target.id % cols);
			mSelected = null;
			break;
		}
		doDraw = true;
		return true;
	}

	@Override
	public void step(float seconds) {
		if (mNextTime > 0) {
			mNextTime -= seconds;
			if (mNextTime <= 0)
				startPuzzle(mPuzzle + 1);
		}
		super.step(seconds);
	}

	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		mBg.draw(gl);
		for (Bridge b : mBridges) {
			b.sprite.setFrame(b.count - 1);
			b.sprite.draw(gl);
		}
		// Island frames: 0 open, 1 pressed, 2 with all its bridges.
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (mIslands[r][c] != null)
					mIslands[r][c].setFrame(mIslands[r][c] == mSelected ? 1 : bridges(r, c) == mNumbers[r][c] ? 2 : 0);
		super.draw(gl);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (mIslands[r][c] != null)
					G.drawText(gl, mIslands[r][c], mLabels[r][c], 0.5f, this);
	}

	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.game_texture);
	}

	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		super.release();
	}

	@Override
	public void back() {
		Game.mBridgesUI.loadLevel(4);
	}
}
