/*
 * Modal message box drawn from texture pieces: four corners, top and bottom edges, two sides and a
 * fill, over a full-screen tint. setData fills in the title, the message and one or two buttons,
 * and resets y so the next draw centers the box vertically. Once added, it becomes its parent's
 * modal object. step fades the tint in and lays out the buttons, and a drag outside the buttons
 * moves the box up or down. Pressing a button removes the dialog and then calls the listener for
 * that button.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class Dialog extends ScreenObject implements IPressButton{

    static Dialog mInstance = null;
    boolean isVisible = false;
    /**
     * Only setPercent writes this value.
     */
    int   percent = 50;
    /**
     * Each array is a crop rectangle in the shared texture, passed to G.draw.
     */
    int[] left_top_c = new int[]{866,586,18,-18},
          	right_top_c = new int[]{885,586,18,-18},
            left_bot_c = new int[]{866,606,18,-18},
            right_bot_c = new int[]{885,606,18,-18},
            top_line = new int[]{883,586,1,-18},
            bot_line = new int[]{883,606,1,-18},
            bg_line = new int[]{864,767,1,-199},
            left_line = new int[]{866,586,4,-1},
            right_line = new int[]{897,586,6,-1},
            bg = new int[]{866,621,5,-5};
    int 
        cw = 18;
    /**
     * Alpha of the full-screen tint, raised by 0.1 per step starting from 0 when the dialog is
     * added.
     */
    float tr = 0.0f;
    Context mContext;
    AngleSurfaceView mGLSurfaceView;
    AngleObject m_parent;
    AngleString
    	aMessage, aTitle;
    private float mSavedY;
    private float mSavedPos;
    private SButton s1, s2;
    
    public Dialog(AngleSurfaceView view, Context cnt , AngleObject p)
    {
    	mContext = cnt;
    	mGLSurfaceView = view;
    	m_parent = p;
    	aMessage = new AngleString(Game.mainFont, "",0,0,0);
    	aMessage.color(0, 0.2f, 0.5f, 1.0f);
    	aTitle = new AngleString(Game.mainFont, "",0,0,0);
    	aTitle.color(1.0f, 1.0f, 1.0f, 1.0f);
    	width = AngleSurfaceView.roWidth*0.8f;
    	height  = 300f;
    	s1 = new SButton(0, 0, "Да", this, true, 5, 1.0f, Game.mainFont, false);
    	s2 = new SButton(0, 1, "Нет", this, true, 5, 1.0f, Game.mainFont, false);
    	// Provisional button positions; step places them again from the real size.
    	s1.x = x+30;
    	s1.y = y+height-80.0f;
    	s2.x = x+width-180.0f;
    	s2.y = y+height-80.0f;
    	addObject(s1);
    	addObject(s2);
    }
    public void draw(GL10 gl)
    {
    	if (isVisible==false|| width==0)
    		return;

    	// The box is centered horizontally again on every frame, so only y keeps what a drag did.
    	x = (int)(AngleSurfaceView.roWidth / 2f - width / 2f+0.5f);
    	
    	
    	if (aMessage.mFont.mTexture.mHWTextureID<0)
    	{
    		aMessage.mFont.mTexture.linkToGL(gl);
    	}
    	// The height follows the text: message height plus twice the title height, plus 10, plus
    	// half a button height.
    	height = aMessage.getHeight()+aTitle.getHeight()*2+10+s1.height/2.0f;
    	// -9999 is the marker set by setData that asks for vertical centering, clamped so the top
    	// stays on screen.
    	if (y==-9999f)
    	{
        	y = (int)(AngleSurfaceView.roHeight / 2f - height / 2f+0.5f);
        	y = y<0?0:y;
    	}
    	
    	
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    	gl.glColor4f(1, 1, 1,tr);
    	// The tint covers the whole surface with linear filtering; the frame pieces after it use
    	// nearest filtering.
    	G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    	gl.glColor4f(1, 1, 1,1);
    	G.draw(gl,left_top_c,x,y,cw,cw);
    	G.draw(gl,right_top_c,x+width-cw,y,cw,cw);
    	G.draw(gl,left_bot_c,x,y+height-cw,cw,cw);
    	G.draw(gl,right_bot_c,x+width-cw,y+height-cw,cw,cw);
    	// With cw 18 and width 500, the top and bottom edges stretch to 464 pixels between the
    	// corners.
    	G.draw(gl,top_line,x+cw,y,width-cw*2,cw);
    	G.draw(gl,bot_line,x+cw,y+height-cw,width-cw*2,cw);
    	G.draw(gl, left_line, x, y+cw-1, left_line[2], height-cw*2+2);
    	G.draw(gl, right_line, x+width-right_line[2], y+cw-1, right_line[2], height-cw*2+2);
    	G.draw(gl, bg_line, x+4, y+cw, width-right_line[2]-left_line[2], height-cw*2+1);

    	aTitle.mPosition.mX = x+cw;
    	aTitle.mPosition.mY = y+aTitle.getHeight()+10;
    	// The title is drawn twice: a translucent black shadow first, then the white text 2 pixels
    	// up and left.
    	aTitle.color(0, 0, 0, 0.6f);
    	aTitle.draw(gl);
    	aTitle.mPosition.mX-=2;
    	aTitle.mPosition.mY-=2;
    	aTitle.color(1, 1, 1, 1);
    	aTitle.draw(gl);
    	aMessage.mPosition.mX =x+cw;
    	aMessage.mPosition.mY =y+aTitle.getHeight()*2+aMessage.mFont.mHeight;
    	aMessage.color(0, 0.2f, 0.3f, 1);
    	aMessage.draw(gl);
    	doDraw = false;
    	super.draw(gl);
    }

	@Override
	public float getWidth() {
		// Reports the full surface size, which matches the tint drawn behind the box.
		return AngleSurfaceView.roWidth;
	}

	@Override
	public float getHeight() {
		return AngleSurfaceView.roHeight;
	}
	@Override
	public void added() {
		getParent().modal = this;
		isVisible = true;
		tr = 0.0f;
		super.added();
	}
	
	@Override
	public void onDie() {
		isVisible = false;
		getParent().modal = null;
		super.onDie();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While visible, every touch is consumed, and touches the buttons do not take drag the
		// box.
		if (isVisible==false)
			return false;
		if (!super.onTouchEvent(event))
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{ 
				mSavedY = event.getY();
				mSavedPos = y;
			}
			else 
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// With a saved y of 100 and a down event at 400, a move to 450 sets y to 150. y is
				// kept between -height and the surface height.
				y = mSavedPos+event.getY()-mSavedY;
				y = y<-height?-height:y;
				y = y>AngleSurfaceView.roHeight?AngleSurfaceView.roHeight:y;
			}

		}
		return true;
	}
	public static void init(AngleSurfaceView view, Context cnt , AngleObject parent)
	{
		// Only the instance created here is reached by setPercent.
		mInstance = new Dialog(view,cnt,parent);
	}
	public static void setPercent(int p,String s)
	{
		if (Dialog.mInstance != null)
		{
			mInstance.aMessage.set(s);
			mInstance.percent = p;
			mInstance.doDraw = true;
		}
	}
	public void step(float passed)
	{
		// The tint reaches full alpha after roughly ten steps.
		if (tr<1.0f)
		{
			tr+=0.1f;
			doDraw = true;
		}
		if (s2.mParent!=null)
		{
	    	// Two buttons are placed around the quarter points. For x 70 and width 500, s2 starts
	    	// at 445 and s1 ends at 195. Each button is then pulled back inside the box if it
	    	// overflows.
	    	s1.x = x+width/2.0f-width/4.0f - s1.width;
	    	s1.y = y+height-40.0f;
	    	s2.x = x+width/2.0f+width/4.0f;
	    	s2.y = y+height-40.0f;

	    	if (s1.x<x)
	    		s1.x = x+8;
	    	if (s2.x+s2.width>x+width)
	    		s2.x = x+width-s2.width-4;
		}
		else
		{
	    	s1.x = x+width/2.0f-s1.width/2.0f;
	    	s1.y = y+height-40.0f;
		}
		super.step(passed);
	}
	DialogInterface.OnClickListener
		l1,l2;
	@Override
	public void itemPressed(int id,SButton s) {
		// The dialog is removed before the listener runs, and the listener gets a null dialog and
		// the button id as which.
		m_parent.removeObject(this);
		switch (id)
		{
			case 0:
				if (l1!=null)
					l1.onClick(null, 0);
				break;
			case 1:
				if (l2 != null)
					l2.onClick(null, 1);
				break;
		}
	}
	
	public void setData(String title,String message,String lButton, String rButton,DialogInterface.OnClickListener l1,DialogInterface.OnClickListener l2) {
		this.l1 = l1;
		this.l2 = l2;
		s1.aText.set(lButton);
		// A null right label hides the second button, which gives a single centered button.
		if (rButton!=null)
		{
			if (s2.mParent==null)
				addObject(s2);
			s2.aText.set(rButton);
		}
		else 
			removeObject(s2);
		if (width==0)
		{
	    	width = AngleSurfaceView.roWidth*0.8f;
	    	if(AngleSurfaceView.roWidth==320)
	    		width = 310;
		}
		// With a surface width of 800 the default width is 640, which is capped here to 500.
		if (width>500)
			width = 500;
		y = -9999f;
		// The message wraps four corner widths narrower than the box, so 428 for a width of 500.
		aMessage.mDisplayWidth = (int) (width-cw*4);
		aMessage.set(message);
		aTitle.set(title);
	}
}
