/*
 * A menu button that swings along an arc around the pivot sx, sy from startAngle to endAngle over
 * animTime. It is drawn as stacked sheet frames and can own sub-buttons, which it fans out and
 * collapses. The level calls animate with elapsed time on each tick. Taps on sub-buttons return
 * through onTouchEvent, which picks a color and closes the menu.
 */
package com.obnevo.bridges.levels;

import android.view.MotionEvent;

import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.util.ISpriteTouch;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class StartButton extends Sprite implements ISpriteTouch{

	boolean 
		locked = false,
		pressed,
		selected;
	
	private StartButton[] mSubMenus;
	StartButton mLinkedButton;

	float sx, sy,
			angle, 
			startAngle, 
			endAngle, 
			radius;
	
	final float startRadius = 450;

	float sel_alpha = 0;//менять с 0 до 1
	float shift_sub = 0;

	int color = 0;
	
	public float cr, cg, cb, ca;
	
	int game_color = 0;

	float animTime, passedTime;
	
	boolean anim_finish;
	
	private float out_path_time = 1.0f;
	
	boolean isUp;
	
	public StartButton(Sprite prototype, 
						BaseLevel owner, int id, 
						float ix, float iy,
						int sx, int sy,//центр вращения
						float AnglePoint,
						float ToAngle,  
						float animTime_,
						int color) {
		
		super(prototype.crop, prototype.name, 
				prototype.rows, prototype.cols, 
				prototype.w, prototype.h, id, prototype.texture_id, owner);
		
		isUp = false;
		cr = cg = cb = ca = 1.0f;
		
		x = ix;
		y = iy;
		this.sx = sx;
		this.sy = sy;
		endAngle = ToAngle;
		startAngle = AnglePoint;
		this.color = color;
		animTime = animTime_;
		radius = 0;
		angle = startAngle;
		setAngle(AnglePoint);
		animate(0);
	}
	
	public void initSubMenu(StartButton btns[]) {
		this.mSubMenus = btns;
		for (int i = 0; i < mSubMenus.length; i++) {
			mSubMenus[i].setTouchListener(this);
		}
	}
	
	@Override
	public boolean onTouchEvent(int action, float x_px, float y_px, float dx, float dy,
			int key_id, Sprite s) {
		// Only a release is handled; every action is reported as consumed.
		if (action == MotionEvent.ACTION_UP){
			FieldLayout.play(FieldLayout.sndButtonWater);
			for (StartButton btn : mSubMenus) {
				btn.setSelected(btn == s);
				// A parent color above 10 other than 19 only copies the color. Otherwise the game
				// tint is copied too, and moving into or out of 19 sets the linked button's color
				// to 18 or 11.
				if (btn == s)
					if (color > 10 && color != 19) {
						color = btn.color;
					} else if (color < 10 || color == 19) {
						int old_color = color;
						setGameColor(btn.game_color);
						color = btn.color;
						if (old_color == 19 && color != 19)
							mLinkedButton.color = 11;
						else if (old_color != 19 && color == 19)
							mLinkedButton.color = 18;
					}
			}
			selected = false;
		}
			
		return true;
	}

	public void setSelected(boolean b) {
		// Opening shows each sub-button at the parent's x and at y = -h, ready to slide in.
		if (mSubMenus != null && b && !selected){
			for (int i = 0; i < mSubMenus.length; i++) {
				mSubMenus[i].setVisible(true);
				mSubMenus[i].x = x;
				mSubMenus[i].y = - h;
			}
		}
		
		// Assigns game colors 0 to 4 to the first five sub-buttons, so at least five must exist.
		if ((color < 10 || color == 19) && mSubMenus != null) {
			ArrayList<Integer> clrs = new ArrayList<Integer>();
			for (int i = 0; i < 9; i++) {
				clrs.add(i);
			}
			for (int i = 0; i < 5; i++) {
				mSubMenus[i].setGameColor(clrs.get(i));
			}
		}
		selected = b;
	}

	public boolean animate(float t) {
		boolean isAnimate = false;

		if(mSubMenus != null) {
			for (int i = 0; i < mSubMenus.length; i++) {
				if (mSubMenus[i].animate(t)) {
					isAnimate = true;
				}
			}
		}

		// The selection fades by 0.2 per call regardless of t. Sub-buttons slide by 0.1 per call
		// only after the fade settles, and the arc waits for both to finish.
		if (selected && sel_alpha < 1) {
			sel_alpha += 0.2f;
			sel_alpha = sel_alpha > 1 ? 1 : sel_alpha;
			isAnimate = true;
		} else if (!selected && sel_alpha > 0) {
			sel_alpha -= 0.2f;
			sel_alpha = sel_alpha < 0 ? 0 : sel_alpha;
			isAnimate = true;
		}
		else {
			if (mSubMenus != null) {
				float cntr = owner.w/2;
				float mid = mSubMenus.length/2f;
				if (selected && shift_sub < 1) {
					shift_sub += 0.1f;
					for (int i = 0; i < mSubMenus.length; i++) {
						// At full shift, with four sub-buttons mid is 2, so button 0 sits 2*(w-30)
						// left of the level's centre, and y moves from -h to 50.
						mSubMenus[i].x = cntr + shift_sub*((i-mid) * (mSubMenus[i].w-30));
						mSubMenus[i].y = -h + (h+50)*shift_sub;
					}
					return true;
				} else if (!selected && shift_sub > 0) {
					shift_sub -= 0.1f;
					for (int i = 0; i < mSubMenus.length; i++) {
						mSubMenus[i].x = cntr + shift_sub*((i-mid) * (mSubMenus[i].w-30));
						mSubMenus[i].y = -h + (h+50)*shift_sub;
					}
					if (shift_sub <= 0) {
						for (int i = 0; i < mSubMenus.length; i++) {
							mSubMenus[i].setVisible(false);
						}
					}
					return true;
				}
			}
			
			if (!anim_finish) {
				isAnimate = true;
				passedTime += t;
				if (passedTime >= animTime) {
					anim_finish = true;
					passedTime = animTime;
					// The final radius is 450*sin(135°), about 318.
					radius = (float) (startRadius*Math.sin(135*2*Math.PI/360f));
				}
				
				if (passedTime/animTime < out_path_time) {
					final float pas = passedTime/(animTime*out_path_time);
					// The sine angle runs from 20° to 135°, so the radius peaks at 450 near
					// mid-path and then shrinks.
					radius = (float) (startRadius*Math.sin((float) ((20 + 115*pas)*2*Math.PI/360f)));
				}
					
				// Runs once, halfway through, to raise the button in the level's draw order.
				if (!isUp && passedTime > animTime/2) {
					isUp = true;
					owner.zOrderUP(this);
				}
				angle = startAngle + (endAngle-startAngle)*(passedTime/animTime);
				setAngle(-angle);
			}
		}
			
		return isAnimate;
	}
	
	public void setAngle(float angl){
		angle = angl;
		float angle_in_rad = (float) (angl*Math.PI/180f);
		// Centres the button radius away from the pivot. Angle 0 points along +y.
		x = (float) (sx+radius*Math.sin(angle_in_rad)) - w/2;
		y = (float) (sy+radius*Math.cos(angle_in_rad)) - h/2;
	}
	
	public void setGameColor(int color) {
		game_color = color;
		gc_color(BaseLevel.default_colors[game_color]);
	}

	private void gc_color(float[] cs) {
		cr = cs[0];
		cg = cs[1];
		cb = cs[2];
		ca = cs[3];
	}

	public void gc_color(float r, float g, float b, float a) {
		cr = r;
		cg = g;
		cb = b;
		ca = a;
	}
	
	@Override
	public void draw(GL10 gl) {
		// Each layer is chosen with setFrame, which also cancels frame animation. Frame color is
		// the tinted base.
		color(cr, cg, cb, ca);
		setFrame(color);
		super.draw(gl);
		color(1f, 1f, 1f, ca);

		// For a non-white tint, frame 0 is laid over at 0.7 alpha, or at ca while fading, and
		// frame 7 is added with light blending when the button is opaque.
		if (cr != 1.0 || cg != 1.0 || cb != 1.0 ) {
				
			if (ca == 1) {
				color(1,1,1,0.7f);
			} else {
				color(1, 1, 1, ca);
			}
			setFrame(0);
			super.draw(gl);
			color(1,1,1,ca);
			if (ca == 1)
				lightRender = true;
			setFrame(7);
			super.draw(gl);
			lightRender = false;
		}
		if (locked) {
			setFrame(4);
			super.draw(gl);
		}
		
		// Frame 9 fades out as sel_alpha rises while frame 8 fades in. Frame 8 uses light blending
		// once the button is fully selected and opaque.
		a = 1-sel_alpha;
		if (ca < 1)
			a = ca;
		setFrame(9);
		super.draw(gl);
		
		if (sel_alpha > 0) {
			a = sel_alpha;
			setFrame(8);
			if (sel_alpha == 1 && ca == 1)
				lightRender = true;
			super.draw(gl);
			lightRender = false;
		}
	}
}
