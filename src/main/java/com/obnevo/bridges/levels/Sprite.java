/*
 * Draws one frame of a sprite sheet that is cut from a crop rectangle of a texture atlas, tinted
 * by r, g, b, a and placed at x, y plus shift, and animates position, scale and frame over time.
 * Callers start motion with moveTo, scaleTo or animate, then call step with elapsed time on each
 * tick and call draw on each frame. step reports whether anything changed. A static last-bound
 * texture id is shared by every sprite, so consecutive sprites on the same texture skip rebinding.
 */
package com.obnevo.bridges.levels;

import android.graphics.RectF;

import com.angle.AngleTexture;
import com.angle.AngleVector;
import com.obnevo.bridges.G;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.util.ISpriteTouch;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {

	protected static int hwLastTextureId = -1;

	public float mInitX, mInitY;
	
	public float x, y, w = 1, h = 1, ix = -1, iy = -1,
					shift_x, shift_y;

	RectF rect = new RectF();

	ISpriteTouch touchListener;
	
	public int id;
	
	int[] crop = null;

	int frame = 0;
	boolean lightRender = false;

	String name;

	BaseLevel owner;

	private float pivotX, pivotY;

	boolean moveTo = false;
	boolean scaleTo = false;
	float scaleToValue = 1.0f;
	float scaleFromValue = 1.0f;
	
	AngleVector moveToPos = new AngleVector();
	AngleVector moveFromPos = new AngleVector();
	float moveTime = 0.0f;
	float scaleTime = 0.0f;
	float moveTimeLeft;
	float scaleTimeLeft;

	/**
	 * Set by step when the last tick changed position, scale or frame. Levels read it to decide
	 * whether to redraw.
	 */
	boolean doDraw = false; 
	
	public float scale = 1.0f;

	float r = 1;
	float g = 1;
	float b = 1;
	float a = 1;

	int[][] frame_crops;
	int texture_id;

    /**
     * The field is static, so the atlas chosen for one sprite stays in place for the next one. A
     * texture_id other than 0, 1 or 2 draws with whatever the previous sprite chose.
     */
    static private AngleTexture txt = null;
	
	boolean isOverlay = false;
	
	private boolean clickable = true;

	private boolean visible = true;
	int rows, cols;
	
	int cacheIdx;

	float mTimePerFrame;
	float mTimeLeft;	
	int mAnimStartFrame, 
		mAnimEndFrame, 
		loop_times;
	boolean loop;
	
	public Sprite(int[] c, String n, int r, int cl, float wv, float hv, int ID, BaseLevel o) {
		this(c,n,r,cl,wv,hv,ID,0, o);
	}

	public Sprite(int[] c, String n, int r, int cl, float wv, float hv, int ID, int tid, BaseLevel o) {
		crop = c;
		name = n;
		rows = r;
		cols = cl;
		id = ID;
		owner = o;
		w = wv;
		h = hv;
		texture_id = tid;
		
		// Integer division truncates the tile size. tile_height is negated so that rows step back
		// from the far edge of the crop. For example, crop {10, 20, 120, 60} with 2 rows and 3
		// cols gives 40 by 30 tiles, with frame 1 at {50, 50, 40, 30} and frame 4 at {50, 20, 40,
		// 30}.
		int tile_width = crop[2] / cols;
		int tile_height = - crop[3] / rows;
		
		frame_crops = new int[r*cl][4];
		for (int y = 0; y < r; y++) {
			for (int x = 0; x < cl; x++) {
				frame_crops[y*cl+x] = new int[]{
						crop[0] + x*tile_width, 
						crop[1] + crop[3] + (y+1)*tile_height, 
							tile_width, 
							- tile_height};
			}
		}
		
		// The loop variables are out of scope here, so this uses the fields x and y, which are
		// still 0.
		rect.set(x, y, x + scale*w, y + scale*h);
	}
	
	public void draw(GL10 gl) {
		if (!visible)
			return;
		if (bindSpriteTexture(gl, false)){
			// Light rendering switches to additive blending for this one draw, and ordinary alpha
			// blending is restored right after it.
			if (lightRender)
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(r, g, b, a);
			if (frame < frame_crops.length)
				G.draw(gl, owner, 
					frame_crops[frame], 
					shift_x+x, 
					shift_y+y, 
					scale * w, 
					scale * h);
			if (lightRender)
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
		}
	}
	
	public void setVisible(boolean b){
		visible = b;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	/**
	 * Binds only when the chosen atlas differs from the one last bound, unless force is set.
	 * Returns false when the atlas is null.
	 */
	protected boolean bindSpriteTexture(GL10 gl, boolean force) {
		switch (texture_id) {
		case 0: txt = owner.mDataTexture; break;
		case 1: txt = Game.mRulesTexture; break;
		case 2: txt = Game.mMenuItemsTexture; break;
		}		
		if (txt != null &&
				( hwLastTextureId != txt.mHWTextureID || force )) {
			G.bindTexture(txt, gl, GL10.GL_LINEAR);
			hwLastTextureId = txt.mHWTextureID;
		}
		
		return txt != null;
	}
	
	public void color(float r, float g, float b, float a){
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	
	public boolean isBuzzy() {
		return moveTo || scaleTo || frame != mAnimEndFrame;
	}
	
	public boolean isMoving() {
		return moveTo || scaleTo;
	}
	
	public void moveDone(){}
	
	/**
	 * Hidden sprites are frozen, and their timers are left untouched.
	 */
	public boolean step(float t){
		if (!visible){
			return false;
		}
		doDraw = false;
		boolean stepRes = false;
		if (moveTo){
			moveTimeLeft -= t;
			// A duration of 0 snaps on the first step without dividing. moveDone runs for each
			// finished tween, so finishing a move and a scale on the same tick calls it twice.
			if (moveTimeLeft <= 0){
				x = moveToPos.mX;
				y = moveToPos.mY;
				moveTo = false;
				moveDone();
				stepRes = doDraw = true;
			}
			else{
				// Linear interpolation by elapsed fraction: with moveTime 2 and moveTimeLeft 0.5,
				// the sprite is 75% of the way to the target.
				x = moveFromPos.mX + 
								(moveToPos.mX - moveFromPos.mX)*(1-moveTimeLeft/moveTime);
				y = moveFromPos.mY + 
								(moveToPos.mY - moveFromPos.mY)*(1-moveTimeLeft/moveTime);
				stepRes = doDraw = true;
			}
		}
		
		if (scaleTo){
			scaleTimeLeft -= t;
			if (scaleTimeLeft <= 0){
				scale = scaleToValue;
				scaleTo = false;
				moveDone();
				stepRes = doDraw = true;
			}
			else{
				scale = scaleFromValue + 
								(scaleToValue - scaleFromValue)*(1-scaleTimeLeft/scaleTime);
				stepRes = doDraw = true;
			}
		}
		
		// Advances at most one frame per tick, however large t is, and counts down when the start
		// frame is above the end frame.
		if (frame != mAnimEndFrame){
			mTimeLeft -= t;
			if (mTimeLeft <= 0) {
				if (mAnimStartFrame > mAnimEndFrame)
					frame--;
				else
					frame++;
				mTimeLeft = mTimePerFrame;
				// Reaching the sheet size, frame 0 or the end frame settles on the end frame.
				// loop_times is decremented only when loop is false, so animate(2, 5, t, false, 1)
				// plays 2 to 5, restarts once, and then stops at 5.
				if (frame == rows*cols || frame == 0 || frame == mAnimEndFrame) {
					frame = mAnimEndFrame;
					if (loop || loop_times-- > 0) 
						frame = mAnimStartFrame;
				}
				stepRes = doDraw = true;
			}
		}
			
		return stepRes;
	}
	
	public void moveTo(float dx, float dy, float time) {
		moveTo = true;
		moveToPos.set(dx, dy);
		moveFromPos.set(x,y);
		moveTime = time;
		moveTimeLeft = time;
	}
	
	public void scaleTo(float scale, float time) {
		scaleTo = true;
		scaleToValue = scale;
		scaleFromValue = this.scale;
		scaleTime = time;
		scaleTimeLeft = time;
	}

    public void release() {
    }
	
	public String toString(){
		return name;
	}
	
	/**
	 * Position setters keep rect in step with the scaled size. Tweens and direct field writes do
	 * not update it.
	 */
	public void setPosition(float ix, float iy) {
		x = ix;
		y = iy;
		rect.set(x, y, x + w*scale, y + h*scale);
	}
	
	public void setBounds(float ix, float iy, float W, float H) {
		x = ix;
		y = iy;
		w = W;
		h = H;
		rect.set(x, y, x + w*scale, y + h*scale);
	}
	
	public float getHeight(){
		return h * scale;
	}
	
	public float getWidth(){
		return w * scale;
	}
	
	public Sprite clone(int newID) {
		return clone(newID, x, y);
	}

	public Sprite clone(int newID, float nx, float ny) {
		return clone(newID, nx, ny, true);
	}

	/**
	 * Copies tint, scale, light mode and initial position into a plain Sprite. Frame, animation,
	 * visibility and touch listener start fresh.
	 */
	public Sprite clone(int newID, float nx, float ny, boolean clickable) {
		Sprite ret = new Sprite(crop, name, rows, cols, w, h, newID, texture_id, owner);
		ret.setClickable(clickable);
		ret.x = nx;
		ret.y = ny;
		ret.a = a;
		ret.r = r;
		ret.g = g;
		ret.mInitX = mInitX;
		ret.mInitY = mInitY;
		ret.b = b;
		ret.lightRender = lightRender;
		ret.scale = scale;
		ret.rect.set(nx, ny, nx + w*scale, ny + h*scale);
		return ret;
	}

	public boolean onTouchEvent(int action, float x_px, float y_px, float dx, float dy, int key_id) {
		return touchListener != null ? 
				touchListener.onTouchEvent(action, x_px, y_px, dx, dy, key_id, this) : false;  
	}
	
	public void setFrame(int Frame) {
		// Also stops any running frame animation, because step advances only while frame differs
		// from the end frame.
		frame = mAnimEndFrame = Frame;
	}
	
	public void animate(int startFrame, int endFrame, float frameTime) {
		animate(startFrame, endFrame, frameTime, false, 0);
	}
	public void animate(int startFrame, int endFrame, float frameTime, boolean loop) {
		animate(startFrame, endFrame, frameTime, loop, 0);
	}
	public void animate(int startFrame, int endFrame, float frameTime, boolean loop, int loop_num) {
		mAnimStartFrame = startFrame;
		mAnimEndFrame = endFrame;
		mTimePerFrame = frameTime;
		mTimeLeft = mTimePerFrame;
		frame = mAnimStartFrame;
		loop_times = loop_num;
		this.loop = loop;
	}
	
	public boolean isClickable() {
		return clickable && visible;
	}
	
	public void setClickable(boolean value) {
		clickable = value;
	}
	
	public boolean contact(float x, float y) {
		return true;
	}
	
	public void setTouchListener(ISpriteTouch touch){
		touchListener = touch;
	}
	
	public void setScale(float s){
		scale = s;
	}

	public void doScaleCenter(float s) {
		scale = s;
		// The first call records the position as the unscaled anchor, and later calls scale about
		// the centre of the box there. For example, w 100, scale 0.5 and ix 10 give x = 50 - 25 +
		// 10 = 35.
		if (ix == -1) { ix = x; iy = y; }
		x = w/2 - w*scale/2 + ix;
		y = h/2 - h*scale/2 + iy;
	}

	public void setPivot(float x, float y) {
	}
}
