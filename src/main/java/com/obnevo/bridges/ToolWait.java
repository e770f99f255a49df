/*
 * A single shared overlay that shows a header and a centred message over a parent object. show
 * creates the instance if needed, sets the text and an optional listener, and adds the overlay to
 * the parent; hide removes it. Each step advances a frame counter and counts down an optional
 * timeout. When the timeout runs out, the listener gets ID 1 and the overlay hides; a touch
 * release sends ID 0 instead. Either path clears the listener.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class ToolWait extends ScreenObject {
	AngleString aInfo;
	AngleString aName;
	AngleString aMidText;
	AngleString aHeader;
	int frame = 0;
	/**
	 * init replaces this on every call; show calls init only while it is null.
	 */
	static ToolWait mInstance = null;
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	float doHide = 0;
	float fps = 0.05f;
	AngleObject m_parent;
	
	public ToolWait(AngleSurfaceView glSurfaceView, Context context, AngleObject parent){
		super();
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		m_parent = parent;
		aInfo =new AngleString(Game.mainFont, "", 0, 0, 0);
		aInfo.color(1,1,1,1);
		aName =new AngleString(Game.mainFont, "", 0, 0, 0);
		aName.color(0.6f,0.6f,0.6f,1);
		aMidText =new AngleString(Game.mainFont, "", 0, 0, 0);
		aMidText.color(0.8f,0.8f,0.9f,1);
		aHeader =new AngleString(Game.mainFont, "", 0, 0, 1);
		aHeader.color(0.9f,0.9f,1,1);
		setVisible(false);
	}

	@Override
	public boolean hasDraw() {
		return isVisible();
	}
	@Override
	public void draw(GL10 gl) {
		if(!isVisible()) return;
		if(aInfo.mString!= null && aInfo.mString.length()>0){
			aInfo.mPosition.mY = AngleSurfaceView.roHeight-aInfo.getHeight()-aInfo.getLineHeight();
			aInfo.mPosition.mX = AngleSurfaceView.roWidth-aInfo.getWidth()-40*AngleSurfaceView.rScaleX;
			aInfo.draw(gl);
		}
		if(aName.mString!= null && aName.mString.length()>0){
			aName.mPosition.mX = AngleSurfaceView.roWidth-aName.getWidth()-10*AngleSurfaceView.rScaleX;
			aName.mPosition.mY = AngleSurfaceView.roHeight - aName.getHeight()*1.2f;
			aName.draw(gl);
		}
		if(aHeader!= null){
			aHeader.mPosition.set(AngleSurfaceView.roWidth/2.0f-aHeader.getWidth()/2, aHeader.getHeight());
			aHeader.draw(gl);
		}
		aMidText.mPosition.mX = AngleSurfaceView.roWidth/2.0f-aMidText.getWidth()/2;
		// Small screens put the text near the top, larger ones center it
		if(AngleSurfaceView.roWidth <= 800){
			aMidText.mPosition.mY = 130*AngleSurfaceView.rScaleX;
		} else {
			aMidText.mPosition.mY = AngleSurfaceView.roHeight/2.0f-aMidText.getHeight()/2;
		}
		aMidText.draw(gl);
			doDraw = false;
		super.draw(gl);
	}
	@Override
	public void added() {
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed while the overlay is visible. A release reports ID 0 but leaves
		// the overlay shown.
		boolean ok = isVisible();
		if(mPressListener!=null && event.getAction()==MotionEvent.ACTION_UP){
			mPressListener.itemPressed(0, null);
			mPressListener = null;
		}
		return ok;
	}
	public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject parent){
		mInstance = new ToolWait( glSurfaceView, context, parent);
	}
	
	public static void show(String info, String name, float timetodie, IPressButton lst){
		if(mInstance == null){
			init(Game.Instance.mGLSurfaceView, Game.Instance, Game.mBridgesUI);
		}
		try{
			mInstance.doHide = timetodie;
			int swidth = AngleSurfaceView.roWidth;
			float divider = AngleSurfaceView.rScaleX;
			// When roWidth is 0, the display width is used with a scale of width/1024. For a
			// 1280-wide display, divider 1.25 gives a text width of 1280 - 100 = 1180.
			if(swidth==0) {
				swidth = Game.Instance.getWindowManager().getDefaultDisplay().getWidth();
				divider = swidth/1024.f;
			}
			mInstance.aMidText.mDisplayWidth = (int) (swidth-80.f*divider);
			mInstance.aMidText.set(info==null?"":info.trim());
			mInstance.mPressListener = lst;
			mInstance.aHeader.set(name==null?"":name);
			mInstance.setVisible(true);
			mInstance.m_parent.addObject(mInstance);
		} catch(Exception ex ){
			// Exceptions inside the try are reported together with the message and header instead
			// of being thrown.
			DBUtil.postError(ex, info+","+name);
		}
	}
	
	

	
	public static void show()
	{
		// No text, timeout or listener, so the overlay stays up until hide is called.
		show(null, null, 0, null);
	}
	public static void hide()
	{
		if(mInstance != null){
			mInstance.setVisible(false);
			mInstance.m_parent.removeObject(mInstance);
		}
	}
	@Override
	public void step(float passed) 
	{
		if(isVisible()){
			frameTime -= passed;
			if(frameTime <= 0){ 
				frame++;
				// frame cycles from 0 to 30, advancing each time frameTime runs out and is reset
				// to fps.
				if(frame==31) frame = 0;
				frameTime = fps;
			}
			// A timeout of zero or less skips the countdown. For example, timetodie 3 with steps
			// of 0.5 fires on the sixth step.
			if(doHide > 0){
				doHide -= passed;
				if(doHide <=0){
					if(mPressListener!=null){
						mPressListener.itemPressed(1, null);
						mPressListener = null;
					}
					hide();
				}
			
			}
		}
		super.step(passed);
	}

	IPressButton mPressListener;
	private float frameTime;
}
