/*
 * Main menu screen with four buttons. Each step places the buttons against the current surface
 * size, and draw paints a full-screen background and a flash band beneath them. Presses arrive
 * through itemPressed, which can request a level load, finish the game or open About. showAbout
 * and hideAbout swap the dialog and the buttons in the object list, so only one set is shown at a
 * time.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen extends ScreenObject implements IPressButton, Runnable{
	SButton btnBrowse;
	SButton btnAbout;
	SButton btnExit;
	SButton btnSettings;
	private AngleSurfaceView mGLSurfaceView;
	
	private Context mContext;
	private int mMargin = 20;
	AngleString aRankPlace;
	int[] bFlash = {601,100,1,-100};
	float flashAlpha = 0;
	private float flashY=-100;
	About mAboutDialog;
	
	Thread mMessageThread = null;
	private volatile boolean interrupted;

	public SplashScreen(AngleSurfaceView glSurfaceView, Context context){
		mGLSurfaceView = glSurfaceView;
		mContext = context;
	}
	
	public void hideAbout(){
		removeObject(mAboutDialog);
		addObject(btnBrowse);
		addObject(btnAbout);
		addObject(btnExit);
		addObject(btnSettings);
	}
	
	public void showAbout(){
		addObject(mAboutDialog);
		removeObject(btnBrowse);
		removeObject(btnAbout);
		removeObject(btnExit);
		removeObject(btnSettings);
	}
	
	@Override
	public void added(){
		if(mMessageThread == null || !mMessageThread.isAlive()){
        	mMessageThread = new Thread(this);
        	mMessageThread.start();
        }
	}
	
	@Override
	public void step(float passed) {
		// Once the screen is marked to die, this flag lets the loop in run end, but only after its
		// current ten-minute sleep.
		if(mDie) interrupted  = true;
		// Positions are recomputed every frame so they follow size changes. For example, with
		// roHeight 768 and a 60-high button, settings sits at y = 768 - 20 - 60 = 688.
		btnSettings.x = mMargin;
		btnSettings.y = AngleSurfaceView.roHeight - mMargin - btnSettings.getHeight();
		btnExit.x = AngleSurfaceView.roWidth - mMargin - btnExit.getWidth();
		btnExit.y = AngleSurfaceView.roHeight - mMargin - btnExit.getHeight();
		btnBrowse.x = AngleSurfaceView.roWidth/2-btnBrowse.getWidth()/2;
		btnBrowse.y = 540*AngleSurfaceView.rScaleY;
		btnAbout.x = AngleSurfaceView.roWidth/2-btnAbout.getWidth()/2;
		btnAbout.y = 630*AngleSurfaceView.rScaleY;
		
		super.step(passed);
	}

	@Override
	public void draw(GL10 gl) {		
		gl.glColor4f(1, 1, 1, 1);
		G.draw(gl, new int[]{0,1024, 600, -1024}, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		gl.glColor4f(1,1,1, flashAlpha);
		// The source colour is added at full weight while flashAlpha only scales how much
		// background is kept. The next call restores the usual alpha blend before the children are
		// drawn.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		G.draw(gl, bFlash, 0, flashY, AngleSurfaceView.roWidth, -bFlash[3]);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void itemPressed(int ID, SButton btn) {
		switch(ID){
		case 0:
			// A load is requested only when no action is pending, so repeated taps do not queue a
			// second load.
			if(Game.mBridgesUI.getAction() == BridgesUI.GameAction.None) {
				Game.mBridgesUI.showWait = true;
				Game.mBridgesUI.setAction(BridgesUI.GameAction.LoadLevel);
			}
			break;
		case 2:
			Game.Instance.finish();
			break;
		case 4:
			showAbout();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		while(!interrupted){
			try {
				Thread.sleep(1000*60*10);
			} catch(Exception ex){
	        	ex.printStackTrace();
	        }
		}
		
	}
	

}
