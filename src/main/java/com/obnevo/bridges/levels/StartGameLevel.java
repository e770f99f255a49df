/*
 * Main menu level. load builds a background and three buttons and starts the menu music. step
 * fades the background in over two seconds, and after start is tapped it fades every sprite out
 * over one second before loading the next level. Touch releases exit, start the fade, or toggle
 * sound, which is saved in preferences.
 */
package com.obnevo.bridges.levels;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.G;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.R;
import com.obnevo.bridges.ScaleMode;
import com.obnevo.bridges.Settings;
import com.obnevo.bridges.util.ISpriteTouch;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class StartGameLevel extends BaseLevel implements ISpriteTouch{

	Sprite mBgSprite;
	MenuButton
		mBtnStart,
		mBtnExit, 
		mBtnSettings;
	private static float show_up_time = 2f;
	
	private float fadeTime = show_up_time, start_cooldown = 0;
	
	public StartGameLevel(int id, int seed, FieldLayout game, Properties Params) {
		super(id, seed, 1, game, Params);
	}

	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		super.draw(gl);
	}

	@Override
	public void step(float dt) {
		// Before load there is nothing to fade, so the base level steps alone.
		if (mBgSprite == null){
			super.step(dt);
			return;
		}
		if (fadeTime > 0){
			fadeTime -= dt;
			// Alpha ramps linearly: 0.5 s in, fadeTime is 1.5 and alpha is 0.25. The buttons are
			// snapped to full alpha only at the end.
			mBgSprite.a = 1 - fadeTime/show_up_time;
			if (fadeTime <= 0) {
				mBgSprite.a = 1;
				mBtnStart.a = 1;
				mBtnSettings.a = 1;
				mBtnExit.a = 1;
			}
			doDraw = true;
		}
		
		// The start button sets this to 1, so alpha equals the seconds left. It overrides the
		// fade-in value set above.
		if (start_cooldown > 0){
			start_cooldown -= dt;
			mBgSprite.a = start_cooldown;
			// StartButton draws with ca rather than a, so both are faded.
			for (int i = 0; i <= mSpriteMaxIndex; i++){
				if (mSpriteCache[i] != null){
					mSpriteCache[i].a = mBgSprite.a;
					mSpriteCache[i].lightRender = false;
					if (mSpriteCache[i] instanceof StartButton)
						((StartButton)mSpriteCache[i]).ca = mBgSprite.a;
				}
			}
			
			if (start_cooldown <= 0){
				mBgSprite.a = 0;
				FieldLayout.stopMusic();
				Game.mBridgesUI.loadLevel(4, 0);
				Game.a.hideAd();
				FieldLayout.play(FieldLayout.bgMusic.get(0));
			}
			doDraw = true;
			super.step(dt);
		} else {
			// Keeps redrawing while any cached sprite changed on its last step.
			if (!doDraw)
				for (int i = 0; i <= mSpriteMaxIndex; i++) {
					if (mSpriteCache[i] != null) {
						if (mSpriteCache[i].doDraw) {
							doDraw = true;
							break;
						}
					}
				}
			super.step(dt);
		}
	}
	
	@Override
	public boolean load() {
		if (super.load()) {
			
			mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.menu_texture);
			// This texture is static and is created only once. The level's own texture is
			// recreated on every load.
			if (Game.mMenuItemsTexture == null)
				Game.mMenuItemsTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.menu_items);
			
			fadeTime = show_up_time;
			start_cooldown = 0;
			
			mBgSprite = getSpriteByName("bg");
			mBgSprite.setClickable(false);
			mBgSprite.a = 0;
			mBgSprite.y = 0;
			addSprite(mBgSprite);
			
			mBtnStart = new MenuButton(getSpriteByName("mnu_game"), 
										this, 0, 
										700.7938f,
										500, 
										null);
			mBtnStart.setTouchListener(this);
			addSprite(mBtnStart);
			
			mBtnSettings = new MenuButton(getSpriteByName("mnu_settings"),
										  this, 0,
										  546.2f, 
										  680,
										  getSpriteByName("mnu_sound_on_off"));
			mBtnSettings.setTouchListener(this);
			addSprite(mBtnSettings);
			
			mBtnExit = new MenuButton(getSpriteByName("mnu_exit"), 
										this, 0, 
										763.9285f, 
										860, 
										null);
			mBtnExit.setTouchListener(this);
			addSprite(mBtnExit);
			
			SCALE_MODE = 1;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			
			FieldLayout.stopMusic();
			FieldLayout.play(FieldLayout.bgMusic.get(1), 0.4f);
		}

		// Runs, and returns true, even when the base load fails.
		Game.a.showAdLater(5, false);
		return true;
	}
	
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.menu_texture);
	}
	
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(Game.mLoadTexture);
		Game.mLoadTexture = null;
		super.release();
	}
	
	public void back() {
		Game.Instance.finish();
	}
	
	@Override
	public boolean onTouchEvent(int action, float x_px, float y_px, float dx, float dy,
			int key_id, Sprite s) {
		if (action == MotionEvent.ACTION_UP) {
			if (s == mBtnExit){
				Game.Instance.finish();
			} else if (s == mBtnStart){
				start_cooldown = 1;
			} else if (s == mBtnSettings || s == mBtnSettings.soundSprite){
				SharedPreferences preferences= Game.Instance.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor e =  preferences.edit();
				// A missing key counts as sound on, so the first toggle turns sound off. Both the
				// settings button and its sound sprite toggle it.
				boolean is_sound = !preferences.getBoolean("sound", true);
				e.putBoolean("sound", is_sound);
				e.commit();
				Settings.USE_SOUND = is_sound;
				
				if (!is_sound){
					FieldLayout.stopMusic();
				}
				else{
					FieldLayout.play(FieldLayout.bgMusic.get(1), 0.4f);
				}
				doDraw = true;
			}
		}
		return true;
	}
	
}
