/*
 * Root UI layer for the game. It owns the field layout, a reusable dialog and the about panel, and
 * it routes key and touch input to them. Until the first frame it shows a centered loading image
 * that fades out over 1.5 seconds and then asks for level 1. Each step handles at most one pending
 * GameAction, and step and setAction both lock sync to read or change it.
 */
package com.obnevo.bridges;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleObject;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;

import javax.microedition.khronos.opengles.GL10;

public class BridgesUI extends AngleUI
{
	/**
	 * loadalpha is the loading image's alpha; while fadeouttime is above zero, step counts it down
	 * and copies it into loadalpha.
	 */
	float fadeouttime=0,loadalpha=1;
    /**
     * Crop rectangle for the loading image: draw turns it into a 256 by 256 quad by negating the
     * last value.
     */
    static final int [] name_crop = {
        0,256,
        256,-256};
	public BridgesUI(AngleSurfaceView view,AngleActivity act)
	{
		super(act);
		mGLSurfaceView = view;
		doDraw = false;
		audio  = (AudioManager) mActivity.getSystemService(Activity.AUDIO_SERVICE); 
		mField = new FieldLayout();
		mDialog = new Dialog(mGLSurfaceView, mActivity, this);
		mAboutDialog = new About (mGLSurfaceView,mActivity);
		Game.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		addObject(mField);
	}
	public FieldLayout mField = null;
	AngleSurfaceView mGLSurfaceView;
	Dialog mDialog = null;
	About  mAboutDialog = null;
	
	public boolean showWait = false;
	
	/**
	 * Volume keys and back are handled only while the field is attached. The first ScreenObject
	 * child decides the result of any other event, even if it does not consume it.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mField!=null&&mField.getParent()!=null)
		{
			if (event.getAction()==KeyEvent.ACTION_UP)
			{
				if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP)
				{
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);    
					return true;
				}
				if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);    
					return true;
				}
				if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
				{
					// Back closes the about panel if it is showing; otherwise it goes to the
					// current level.
					if (mAboutDialog.getParent()!=null)
						removeObject(mAboutDialog);
					else
					if (mField.mActualLevel!=null)
						mField.mActualLevel.back();
				}
			}
			// Releases of back and menu are consumed even when nothing handled them.
			if (event.getAction()==KeyEvent.ACTION_UP&&event.getKeyCode()==KeyEvent.KEYCODE_BACK || event.getAction()==KeyEvent.ACTION_UP&&event.getKeyCode()==KeyEvent.KEYCODE_MENU)
				return true;
		}
		for (AngleObject c:mChilds)
		{
			if (c instanceof ScreenObject)
				return ((ScreenObject)c).keyPressed(event);
		}
		return false;
	}
	
	boolean
		load_init = false;
	public boolean hasDraw()
	{
		// A redraw is needed if this layer, the wait indicator or any child asks for one.
		return doDraw || (ToolWait.mInstance!=null && ToolWait.mInstance.hasDraw())||super.hasDraw();  
	}
	boolean loadFonts = false;
	@Override
	public void draw(GL10 gl)
	{
		doDraw = false;
		if (!loadFonts)
		{
			long startTime = SystemClock.uptimeMillis();
			// Blocks the first frame until the main font texture has a GL texture id.
			while (Game.mainFont.mTexture.mHWTextureID<0)
				Game.mainFont.mTexture.linkToGL(gl);
			Log.d(Game.TAG,"Load Fonts : "+(SystemClock.uptimeMillis()-startTime));
			loadFonts = true;
		}
        super.draw(gl);
        if (Game.mLoadTexture != null) {
            G.bindTexture(Game.mLoadTexture, gl, GL10.GL_LINEAR);

            float w = name_crop[2];
            float h = -name_crop[3];
            gl.glColor4f(1,1,1,loadalpha);
            G.draw(gl, name_crop, AngleSurfaceView.roWidth / 2f - w / 2, AngleSurfaceView.roHeight / 2f - h / 2, w, h);
            doDraw = false;
        }
		// The fade only starts once the first frame has been drawn, so the loading image is seen
		// at full alpha first.
		if (!load_init)
		{
			load_init = true;
			fadeouttime = 1.5f;
		}
	}
	
	@Override
	public void surfaceChanged() {
		super.surfaceChanged();
	}
	
	@Override
	public AngleObject addObject(AngleObject obj) {
		// Flags each newly added object so it is drawn on the next frame.
		obj.doDraw = true;
		return super.addObject(obj);
	}
	public void loadLevel (int lvl)
	{
		mField.loadLevel(lvl, 0);
	}
	public void loadLevel (int lvl,int seed)
	{
		mField.loadLevel(lvl, seed);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (modal!=null)
			if (((ScreenObject)modal).onTouchEvent(event))
				return true;
		// Children are checked from last to first, so the most recently added one gets the touch
		// first.
		for (int i=mChilds.length-1;i>=0;i--)
		{
			if (mChilds[i]!=null&&mChilds[i] instanceof ScreenObject)
			{
				if (((ScreenObject)mChilds[i]).onTouchEvent(event))
					return true;
			}
		}
		return false;
	}
	public enum GameAction
	{
		None(0),
		LoadLevel(1),
		CloseLevel(2),
		FadeOut(3)
		
		;

		public int id=0;
		GameAction(int id_)
		{
			id = id_;
		}
	}
	private GameAction mSingleAction=GameAction.None;
	public final Object sync = new Object();
	public GameAction getAction()
	{
		return mSingleAction;
	}
	public void setAction(GameAction action)
	{
		synchronized (sync)
		{
			mSingleAction = action;
		}
	}
	private AudioManager audio;

	public int mNextLoadLevel;
	@Override
	public void step (float delta)
	{
		synchronized (sync)
		{
			// A null action is reset to None, and nothing else runs this step.
			if (mSingleAction==null)
			{
				mSingleAction = GameAction.None;
				super.step(delta);
				return;
			}
			// Showing the wait indicator takes a whole step, and the pending action stays queued
			// for the next one.
			if (showWait)
			{
				showWait = false;
				ToolWait.show();
				super.step(delta);
				return;
			}
			if (fadeouttime>0)
			{
				// With delta 0.5 the counter goes 1.0, 0.5, 0.0, and on the third step level 1 is
				// queued.
				fadeouttime-=delta;
				loadalpha = fadeouttime;
				doDraw = true;
				if (fadeouttime<=0)
				{
					mNextLoadLevel = 1;
					setAction(GameAction.LoadLevel);
				}
			}
			// While the game is not ready, any pending action is dropped, including one the fade
			// has just queued.
			if (!Game.Ready)
			{
				mSingleAction=GameAction.None;
				super.step(delta);
				return;
			}
			switch (mSingleAction)
			{
			case LoadLevel:
				mField.loadLevel(mNextLoadLevel, 0);
				ToolWait.hide();
				break;
			case CloseLevel:
				// The state is saved before the field is cleaned, and then level 0 is loaded.
				saveState();
				mField.clean();
				mField.loadLevel(0,0);
				ToolWait.hide();
				break;
			}
			mSingleAction=GameAction.None;
		}
		super.step(delta);
	}
	
	public void showDialog(boolean show, String title, String message, String lButton, String rButton, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2)
	{
		if (show)
		{
			// The dialog is detached before its data changes and then attached again with the new
			// content.
			removeObject(mDialog);
			mDialog.setData(title, message, lButton, rButton, l1, l2);
			addObject(mDialog);
		}
		else
			removeObject(mDialog);
	}
	public void destroy()
	{
		mField.destroy();
	}
	public void loadState()
	{
		mField.load();
	}
	public void saveState()
	{
		mField.save();
	}
}
