package com.angle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Angle engine (not rebuilt here): a node of the UI tree. Children are kept in a
 * copied array, so a child may add or remove objects while the tree is stepped or drawn.
 */
public class AngleObject {
	public AngleObject[] mChilds = new AngleObject[0];
	public AngleObject mParent;
	public AngleObject modal;
	public boolean doDraw;
	public boolean mDie;

	public AngleObject getParent() {
		return mParent;
	}

	public AngleObject addObject(AngleObject obj) {
		if (obj.mParent == this)
			return obj;
		AngleObject[] childs = new AngleObject[mChilds.length + 1];
		System.arraycopy(mChilds, 0, childs, 0, mChilds.length);
		childs[mChilds.length] = obj;
		mChilds = childs;
		obj.mParent = this;
		obj.mDie = false;
		obj.added();
		return obj;
	}

	public void removeObject(AngleObject obj) {
		if (obj == null || obj.mParent != this)
			return;
		obj.onDie();
		AngleObject[] childs = new AngleObject[mChilds.length - 1];
		int i = 0;
		for (AngleObject c : mChilds)
			if (c != obj)
				childs[i++] = c;
		mChilds = childs;
		obj.mParent = null;
		obj.mDie = true;
	}

	public void added() {
	}

	public void onDie() {
	}

	public boolean hasDraw() {
		for (AngleObject c : mChilds)
			if (c.hasDraw())
				return true;
		return doDraw;
	}

	public void step(float secondsElapsed) {
		for (AngleObject c : mChilds)
			c.step(secondsElapsed);
	}

	public void draw(GL10 gl) {
		for (AngleObject c : mChilds)
			c.draw(gl);
	}

	public void surfaceChanged() {
		for (AngleObject c : mChilds)
			c.surfaceChanged();
	}
}
