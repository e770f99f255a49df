/*
 * Menu button that shows frame 1 while held, plays a sound on release and keeps itself centred
 * across the screen, with an optional sound sprite placed to its right. A static flash position
 * shared by all buttons moves down the screen, and each button grows slightly as it passes.
 */
package com.obnevo.bridges.levels;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Settings;
import com.obnevo.bridges.util.ISpriteTouch;

import javax.microedition.khronos.opengles.GL10;

public class MenuButton extends Sprite {
	boolean pressed;
	Sprite soundSprite;
	
	private static float flashY = 0;
	
	private float wave_time;
	private float wave_value;
	

	public MenuButton(Sprite sprite, BaseLevel owner, int id, float x, float y, Sprite sound) {
		super(sprite.crop, sprite.name, sprite.rows, sprite.cols, sprite.w, sprite.h, id, sprite.texture_id,
				owner);
		this.x = x;
		this.y = y;
		setFrame(0);
		doDraw = true;
		lightRender = false;
		this.soundSprite = sound;
		// The owner holds the sound sprite; this class only sets its position, scale, alpha and
		// frame.
		if ( soundSprite != null ) this.owner.addSprite(soundSprite);
	}
	
	@Override
	public void setTouchListener(ISpriteTouch listener){
		if ( soundSprite != null ) soundSprite.setTouchListener(listener);
		super.setTouchListener(listener);
	}
	
	@Override
	public boolean onTouchEvent(int action, float fx, float fy, float sx, float sy, int points) {
		if (action == MotionEvent.ACTION_UP) {
			pressed = false;
			FieldLayout.play(FieldLayout.sndButtonWater);
		} else if (action == MotionEvent.ACTION_DOWN) {
			pressed = true;
		}
		
		doDraw = true;
		super.onTouchEvent(action, fx, fy, sx, sy, points);
		return true;
	}

	@Override
	public boolean step(float time) {
		if (!isVisible())
			return false;
		// the button at y == 500 drives the shared flash position
		if (y == 500){
			flashY += Math.random()*5+5;
			// The flash moves 5 to 10 units per step whatever the time, and once past the bottom
			// restarts between -4900 and 100.
			if (flashY > AngleSurfaceView.roHeight/AngleSurfaceView.rScaleX+300) flashY = (float) (100 - 5000*Math.random());
		}

		float distToFlash = Math.abs(flashY - y);
		// Scale is 1.1 when the flash is level with the button, 1.05 at 150 away and 1 from 300
		// on.
		if (distToFlash < 300) scale = (300 - distToFlash) / 3000 + 1;
		else scale = 1;
		
		float nw = w*scale;
		if ( soundSprite != null ) nw += soundSprite.w;
		// Centring adds the unscaled sound sprite width to the scaled button width.
		x = AngleSurfaceView.roWidth/2.0f/AngleSurfaceView.rScaleX - nw/2;
		doDraw = true;
		
		if ( soundSprite != null ) soundSprite.scale = scale;
		return doDraw || super.step(time);
	}

	@Override
	public void draw(GL10 gl) {
		if (!isVisible())
			return;

		bindSpriteTexture(gl, true);
		setFrame(pressed ? 1 : 0);
		
		if ( soundSprite != null ) {
			soundSprite.a = a;
			soundSprite.setPosition(x + getWidth(), y);
			if (Settings.USE_SOUND) {
				// Sound sprite frames add 1 when sound is on and 2 while pressed.
				soundSprite.setFrame(pressed ? 3 : 1);
			} else {
				soundSprite.setFrame(pressed ? 2 : 0);
			}
		}
		
		super.draw(gl);
	}
}
