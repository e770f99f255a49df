/*
 * Shows a level-select map of islands joined by bridges over an animated sea, and loads the level
 * for whichever unlocked island is tapped. load() builds everything in a fixed order: sea tiles,
 * dolphins, a 2x3 island grid laid out as a snake (top row left to right, bottom row right to
 * left), bridges between grid neighbours, birds, the right panel and the back button. Each island
 * reads its "last_N" and "drank_N" values from the activity's private SharedPreferences. An island
 * unlocks once the previous island's "last_" count reaches levels_to_go, and each bridge is drawn
 * cropped to that same fraction to show progress. step() moves idle dolphins to random spots clear
 * of lit islands, and back() returns to level 1.
 */
package com.obnevo.bridges.levels;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.IPressButton;
import com.obnevo.bridges.R;
import com.obnevo.bridges.SButton;
import com.obnevo.bridges.ScaleMode;
import com.obnevo.bridges.util.ISpriteTouch;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class SelectLevel extends BaseLevel implements ISpriteTouch {

	/**
	 * Indexed [column][row] by on-screen position, so bottom-row islands are stored mirrored back
	 * from creation order; intersect() and getNearestIsle() rely on this grid view.
	 */
	private IsleSprite[][] mIslands;
	private Sprite[][] mBackgrounds;

	/**
	 * Filled in load(); step() tests the first slot to tell whether load() has run yet.
	 */
	private Sprite[] mDolphins;
	private BirdSprite[] mBirds;
	
	private RockButton mBackButton;

	/**
	 * Drawn five times per ranked island by IsleSprite.draw(), with frame 1 for a filled star and
	 * 0 for an empty one.
	 */
	Sprite sStars;
	/**
	 * Backing for the passed-count label, drawn only on enabled ranked islands.
	 */
	Sprite sScroll;
	
	private Sprite mRightPanel;

	/**
	 * Islands in creation (snake) order, ids 0 to 5; the bridge-progress pass in load() walks
	 * consecutive pairs of this list.
	 */
	private ArrayList<IsleSprite> mIsles;
	
	int rows = 2;
	int cols = 3;
	/**
	 * Serves both as the unlock threshold and as the denominator of each bridge's crop fraction.
	 */
	private int levels_to_go;

	public SelectLevel(int numWave, int numLevel,  FieldLayout parent, Properties props)
	{
		super(numWave, numLevel, 4, parent, props);
		
		mBackgrounds = new Sprite[8][6];
		mIslands = new IsleSprite[cols][rows];
		mIsles = new ArrayList<IsleSprite>();
		
		mDolphins = new Sprite[5];
		mBirds = new BirdSprite[12];
		
	    sStars = new Sprite(
	            new int [] {1250, 582, 120, -60},
	            "stars", 
	            1, 2, 
	            60 , 60, 
	            0, 
	            0, 
	            this);
	    
	    sScroll = new Sprite(new int [] {0, 1353, 400, -224},
	            "scroll", 
	            1, 1, 
	            234, 117,
	            0, 
	            0, 
	            this);
		
		levels_to_go = 10;
		
		sStars.lightRender = true;
	 }
	
	@Override
	public void draw(GL10 gl)
	{
		super.draw(gl);
	}

	@Override
	public void step(float elapsed)
	{
		
		if (mDolphins[0]!=null)
		{
			for (int i=0;i<mDolphins.length;i++)
			{
				// Only a dolphin resting on frame 24, where load() parks each clone, is
				// relaunched, with about a 1% chance per step.
				if (Math.random()> 0.99f && mDolphins[i].frame==24)
				{
					mDolphins[i].setPosition((float)Math.random()*w, (float)Math.random()*h);
					// Re-rolls the position until the dolphin clears every lit island, then
					// replays frames 0 to 24, which leaves it back on 24.
					while(intersect(mDolphins[i]))
					{
						mDolphins[i].setPosition((float)Math.random()*w, (float)Math.random()*h);
					}
					mDolphins[i].animate(0, 24, 0.05f);
				}
			}
		}
		
		super.step(elapsed);
	}

	/**
	 * Shrinks the dolphin rect by 20 units on each side before testing, so small overlaps still
	 * pass. Only islands with alpha exactly 1 count, so dimmed (alpha 0.3) islands never block.
	 * Any exception is printed and reported as no overlap.
	 */
	private boolean intersect(Sprite md) {
		try
		{
	    for (int y=0;y<rows;y++)
	    	for (int x=0;x<cols;x++)
	    	{	    	
	    		if (mIslands[x][y].a == 1 && mIslands[x][y].rect.intersects(md.rect.left + 20, md.rect.right - 20, md.rect.top + 20, md.rect.bottom - 20))
	    		{
	    			return true;
	    		}
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	    	
	    return false;
	}

	@Override
	public boolean load()
	{
		// Only the scene building is guarded; the UI-thread call, scale mode, reset and sound
		// below run even when the base load fails, and the method still returns true.
		if (super.load())
		{
			mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.game_texture);

			// Animated sea background
			Sprite bg_prot = getSpriteByName("bg");
			bg_prot.setClickable(false);
			bg_prot.setScale(2);
			// Sea tiles are cloned at twice the prototype size to match its scale of 2, giving an
			// 8x6 sheet of tiles.
			for (int y=0;y<6;y++)
				for (int x=0;x<8;x++)
				{
					mBackgrounds[x][y] = bg_prot.clone(0, x*bg_prot.w*2, y*bg_prot.h*2, false);
					// Each tile gets a random speed between 0.05 and about 0.133 so the sea does
					// not pulse in lockstep.
					mBackgrounds[x][y].animate(0, 29, (float) (Math.random()/12.0 + 0.05f), true);
					addSprite(mBackgrounds[x][y]);
				}
			
			Sprite dolphin = getSpriteByName("dolphin");
			dolphin.scale = 2;
			dolphin.setClickable(false);
			dolphin.lightRender = true;
			for (int i=0;i<mDolphins.length;i++)
			{
				mDolphins[i] = dolphin.clone(0);
				mDolphins[i].setFrame(24);
				
				addSprite(mDolphins[i]);
			}
							
			
			// Ends as the last enabled island in creation order, falling back to island 0; the
			// birds are given its position and width.
			IsleSprite lastOpen = null; 
			
			final SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);							 
			
			float shifty;
			Sprite isl = getSpriteByName("island");
			IPressButton press = new IPressButton() {
			@Override
			public void itemPressed(int id, SButton _s) {
				Game.mBridgesUI.loadLevel(2, id);
			}};
			
			int id = 0;
			// Rows sit 2 island heights apart, so the grid spans 3 heights; subtracting 1.5
			// heights from half the visible height centres it vertically.
			shifty = AngleSurfaceView.roHeight / PixelsPerRow() /2.0f - isl.h*3/2;
			for (int y=0;y<rows;y++)
				for (int x=0;x<cols;x++)
				{
					// Columns are 1.72 island widths apart. Bottom-row x is mirrored: for x=0,
					// y=1, nx = 2*1.72w + w/2, which puts island 3 directly under island 2.
					float nx = x*isl.w*1.72f + isl.w/2;
					if (y==1) nx = ((cols-1)-x)*isl.w*1.72f + isl.w/2;
					// diff equals the creation index 0..5 and matches the clone id; for example
					// island 3 opens when "last_2" is at least 10.
					int diff = x + (cols*y);
					IsleSprite isle = new IsleSprite(isl.clone(id, nx, y*isl.h*2 + shifty), press, diff);
					id++;
					// An isle opens once the previous one has enough passed levels
					isle.setEnabled(diff==0 || p.getInt("last_"+(diff-1), 0)>=levels_to_go);
					addSprite(isle);
					mIsles.add(isle);
					// Stored at its visual column, so mIslands[2][1] holds island 3.
					if (y==1)
						mIslands[(cols-1)-x][y] = isle;
					else 
						mIslands[x][y] = isle;

					if ((x==0 && y==0) || isle.enabled)
						lastOpen = isle;
				}
			
			Sprite br_v_top = getSpriteByName("br_v_top");
			Sprite br_v_mid = getSpriteByName("br_v_mid");
			Sprite br_v_bot = getSpriteByName("br_v_bot");
			Sprite br_h_lft = getSpriteByName("br_h_lft");
			Sprite br_h_mid = getSpriteByName("br_h_mid");
			Sprite br_h_rgt = getSpriteByName("br_h_rgt");
			
			// fs scales the bridge pieces so their size follows the visible height rather than the
			// texture size.
			float isleDim = AngleSurfaceView.roHeight / PixelsPerRow() / (cols - 1);
			float fs = isleDim / isl.w;
			
			// Assign bridges
			for (int y=0;y<rows;y++)
				for (int x=0;x<cols;x++)
				{
					IsleSprite gi = mIslands[x][y];
					if (gi==null) continue;
					// Each left link is set on both islands, so every horizontal pair gets exactly
					// one bridge; island x=0 finds no left neighbour.
					if (gi.b_lft==null)
					{
						IsleSprite gisle = getNearestIsle(x, y, -1, 0);
						if (gisle!=null)
						{
							BridgeSprite bslft = new BridgeSprite(br_v_top, br_v_mid, br_v_bot, br_h_lft, br_h_mid, br_h_rgt, fs, false);
							gi.b_lft = bslft;
							gisle.b_rgt = bslft;
						
							// The bridge starts 30*fs inside the left island's right edge and is
							// centred on its height; dist adds 60*fs so it overlaps both shores.
							bslft.setPosition(gisle.x + gisle.getWidth()-30*fs, gisle.y + gisle.getHeight()/2.0f - bslft.getHeight()*0.5f);
							float dist = gi.x - gisle.x - gisle.getWidth() + 60*fs;
							bslft.setFinishPos(bslft.x + dist, bslft.y);
							addSprite(bslft);
							bslft.setVisible(false);
						}
					}
					if (gi.b_top==null)
					{
						// With two rows, only bottom-row islands find an island above, and only in
						// the same column.
						IsleSprite gisle = getNearestIsle(x, y, 0, -1);
						if (gisle!=null)
						{
							BridgeSprite bstop = new BridgeSprite(br_v_top, br_v_mid, br_v_bot, br_h_lft, br_h_mid, br_h_rgt, fs, true);
							gi.b_top = bstop;
							gisle.b_bot = bstop;
							
							bstop.setPosition(gisle.x + gisle.getWidth()/2.0f - bstop.getWidth()*0.5f, gisle.y + gisle.getHeight()-30*fs);
							float dist = gi.y - gisle.y - gisle.getHeight()+60*fs;
							bstop.setFinishPos(bstop.x, bstop.y+dist);
							addSprite(bstop);
							bstop.setVisible(false);
						}
					}
					
				}
			
			// The passed count is capped at levels_to_go, so 4 passed levels gives a 0.4 crop and
			// 15 gives 1.0. Islands with nothing passed keep their bridge hidden.
			for (int i=0;i<mIsles.size()-1;i++)
			{
				IsleSprite isle = mIsles.get(i);
				IsleSprite nextIsle = mIsles.get(i+1);
				
				int pass;
				if (isle.passed()>levels_to_go)
					pass = levels_to_go;
				else 
					pass = isle.passed;
				
				// Same row, and the next island lies to the right: the bridge is this island's own
				// right link.
				if (isle.enabled && isle.passed()>0 && isle.y == nextIsle.y && isle.x < nextIsle.x) 
				{
					isle.b_rgt.setCropPercent((float)pass/levels_to_go);
					isle.b_rgt.setVisible(true);
				}
				else if (isle.enabled && isle.passed()>0 && isle.y == nextIsle.y && isle.x > nextIsle.x)	
				{
					// In the reversed bottom row the bridge belongs to the next island's right
					// side; a negative crop makes it grow from its far end, starting at this
					// island.
					nextIsle.b_rgt.setCropPercent((float)-pass/levels_to_go);
					nextIsle.b_rgt.setVisible(true);
				}
				else if (isle.enabled && isle.passed()>0 && isle.x == nextIsle.x)
				{
					isle.b_bot.setCropPercent((float)pass/levels_to_go);
					isle.b_bot.setVisible(true);
				}
			}
			
			Sprite bird = getSpriteByName("bird");
			bird.setClickable(false);
			for (int i=0;i<mBirds.length;i++)
				mBirds[i] = new BirdSprite(bird.clone(0), (float)Math.random()*w, (float)Math.random()*h, mGLSurfaceView, mDataTexture, lastOpen.x, lastOpen.y, lastOpen.w);
			
			
			// Right Panel
			mRightPanel = getSpriteByName("rightpanel");
			mRightPanel.setClickable(false);
			// Layout uses a fixed 1920-unit width; the panel is right-aligned at the top.
			mRightPanel.setPosition(1920 - mRightPanel.w, 0);
			mRightPanel.lightRender = true;
			addSprite(mRightPanel);

			// Back button
			Sprite sback = getSpriteByName("rbutton");
			mBackButton = new RockButton(sback, new IPressButton(){
			@Override
			public void itemPressed(int id, SButton s) {
				SelectLevel.this.back();
			}}, getSpriteByName("iback"), 16, 44);
			
			mBackButton.setPosition(1920-mBackButton.w-10, 10);
		}
	
		// Android views must be changed on the UI thread, so hiding pv is posted there.
		Game.Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Hide pressed view
				Game.Instance.pv.setVisibility(View.GONE);
			}
		});
		
		SCALE_MODE = 1;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		reset();
		
		FieldLayout.play(FieldLayout.sndSeagulls);
		
		return true;
	}
	

	/**
	 * Walks from (sx,sy) in steps of (dx,dy) and returns the first non-null island other than the
	 * start, or null past the grid edge. The breaks stop a zero step from looping forever; for
	 * example (1,1,0,-1) skips itself, then returns mIslands[1][0].
	 */
	private IsleSprite getNearestIsle(int sx, int sy, int dx, int dy) {
		for (int y=sy;y>=0 && y<rows;y+=dy)
		{
			for (int x=sx;x>=0 && x<cols;x+=dx)
			{
				if (x!=sx || y!=sy)
				{
					IsleSprite sprite = mIslands[x][y];
					if (sprite!=null)
						return sprite;
				}
				 
				if (dx==0) break;
			}
			if (dy==0) break;
		}
		return null;
	}

	private MenuButton createButton(int i, int j, int x, int y, String name) {
		return null;
	}

	@Override
	public void reloadTextures()
	{
	}
	
	@Override
	public void release()
	{
		// Frees the texture that load() created from game_texture.
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		super.release();
	}

	@Override
	public void relayout() {
	}

	@Override
	public void back()
	{
		// Shows an ad on roughly 40% of exits.
		Game.mBridgesUI.loadLevel(1);
		if (Math.random()>0.6f)
		{
			Game.a.showAdLater(0, true);
		}
	}

	


	@Override
	public boolean onTouchEvent(int action, float x1, float y1, float x2,
			float y2, int touchCount, Sprite s) {
		// Consumes only ACTION_UP on the screen itself; islands and the back button handle their
		// own touches.
		return action == MotionEvent.ACTION_UP;
	}

	public void updateButtons() {
		doDraw = true;
	}

	// Bridges
	public class BridgeSprite extends Sprite {

	float mscale;
	
	/**
	 * Start (x0,y0) is recorded in draw(); (x1,y1) is the end set by setFinishPos().
	 */
	float x0, y0;
	float x1, y1;
	
	/**
	 * wind is the current sway offset, maxWind the turning value and windChange the step per
	 * frame.
	 */
	float wind = 10;
	float maxWind;
	float windChange = 1;
	
	private int numParts;
	
	
	public BridgeSprite(Sprite br_v_top,
			Sprite br_v_mid, Sprite br_v_bot, Sprite br_h_lft,
			Sprite br_h_mid, Sprite br_h_rgt, float sc, boolean vert) {
		super(br_v_top.crop, br_v_top.name, br_v_top.rows, br_v_top.cols, br_v_top.w, br_v_top.w,
				br_v_top.id, br_v_top.owner);
		
		// Gives an integer starting turn point from -5 to -14, so each bridge sways out of phase.
		maxWind = (int)(Math.random()*-10) - 5; 
		setClickable(false);
		lightRender = true;
		
		this.br_v_top = br_v_top;
		this.br_v_mid = br_v_mid;
		this.br_v_bot = br_v_bot;
		
		this.br_h_lft = br_h_lft;
		this.br_h_mid = br_h_mid;
		this.br_h_rgt = br_h_rgt;
		
		
		
		sprites.add(br_v_top);
		sprites.add(br_v_mid);
		sprites.add(br_v_bot);
		
		sprites.add(br_h_lft);
		sprites.add(br_h_mid);
		sprites.add(br_h_rgt);
		
		setScale(sc);
		for (int i=0;i<sprites.size();i++)
		{
			sprites.get(i).lightRender = true;
			sprites.get(i).setScale(sc);
			setClickable(false);
		}
		
		
		
		isVertical = vert;
	}

	@Override
	public void setVisible(boolean b) {
		// The bridge sound plays every time the bridge is shown, including the reveals in load();
		// hiding stays silent.
		if (b) 
			FieldLayout.play(FieldLayout.sndBridge);
		
		super.setVisible(b);
	}


	public void setFinishPos(float x1, float y1) {
		this.x1 = x1;
		this.y1 = y1;
	}
	/**
	 * A value of 1 draws the whole bridge; setCropPercent() supplies a signed fraction.
	 */
	private float mCrop = 1;

	boolean isVertical;
		
	ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	Sprite br_v_top;
	Sprite br_v_mid;
	Sprite br_v_bot;
	Sprite br_h_lft;
	Sprite br_h_mid;
	Sprite br_h_rgt;
	
	// Share of the bridge to draw; negative values draw it from the far end
	public void setCropPercent(float c)
	{
		mCrop = c;
	}

	@Override
	public void draw(GL10 gl) {
		if (!isVisible()) return;
		if (isVertical)
		{
			// Splits the span into end caps, whole middle pieces and a leftover gap. For example
			// dist 200, caps 20 each and middle 30: partDist 160, numParts 5, shift 10.
			float dist = Math.abs(y1) - Math.abs(y);
			
			float cropDist = dist*mCrop;
			
			float partDist = (dist - br_v_top.getHeight() - br_v_bot.getHeight());
			numParts = (int) Math.floor(partDist/br_v_mid.getHeight());
			float shift = partDist - numParts * br_v_mid.getHeight();
			
			br_v_top.setPosition(x, y);
			br_v_bot.setPosition(x, y + br_v_top.getHeight() + partDist);
			x0 = br_v_top.x; y0 = y;
			// The sway follows a half sine wave across the pieces, so the middle bows most and the
			// ends stay put.
			float a=0, astep = (float)(Math.PI / numParts);
			
			float done = br_v_top.getHeight();
			for (int i=0;i<numParts;i++) 
			{
				br_v_mid.setPosition(x, y + br_v_top.getHeight() + i * br_v_mid.getHeight());
				if (maxWind!=0)
				{
					br_v_mid.x += Math.sin(a) * wind/2;
					a += astep;
				}
				done += br_v_mid.getHeight();
				if (done < cropDist)
					br_v_mid.draw(gl);
				else 
					break;
			}
			
			br_v_mid.setPosition(x, y + br_v_top.getHeight() + numParts * br_v_mid.getHeight());
			// The shared middle sprite is shortened to fill the leftover gap, then restored so
			// later frames draw it at full size; h is unscaled, hence the division by scale.
			float oh = br_v_mid.h;
			br_v_mid.h = shift/br_v_mid.scale;
			if (done < cropDist)
				br_v_mid.draw(gl);
			br_v_mid.h = oh;
			br_v_top.draw(gl);
			if (done < cropDist)
				br_v_bot.draw(gl);
		}
		else
		{
			float dist = Math.abs(x1) - Math.abs(x);
			
			float cropDist = dist*mCrop;
			boolean revert = false;
			// For a negative crop, pieces are drawn from the right instead: with dist 200 and crop
			// -0.4, cropDist becomes 120, so only pieces ending past 120, the last 80 units,
			// appear.
			if (cropDist < 0)
			{
				revert = true;
				cropDist += dist;
			}
			
			float partDist = (dist - br_h_lft.getWidth() - br_h_rgt.getWidth());
			numParts = (int) Math.floor(partDist/br_h_mid.getWidth());
			float shift = partDist - numParts * br_h_mid.getWidth();
			
			br_h_lft.setPosition(x, y);
			br_h_rgt.setPosition(x + br_h_lft.getWidth() + partDist, y);
			x0 = x; y0 = br_h_lft.y;
			float a=0, astep = (float)(Math.PI / numParts);
			
			float done = br_h_lft.getWidth();
			for (int i=0;i<numParts;i++) 
			{
				br_h_mid.setPosition(x + br_h_lft.getWidth() + i * br_h_mid.getWidth(), y);
				if (maxWind!=0)
				{
					br_h_mid.y += Math.sin(a) * wind/2;
					a += astep;
				}
				done += br_h_mid.getWidth();
				if (!revert)
				{
					if (done <= cropDist)
						br_h_mid.draw(gl);
					else
						break;
				}
				else if (done >= cropDist)
					br_h_mid.draw(gl);
			}
			
			br_h_mid.setPosition(x + br_h_lft.getWidth() + numParts * br_h_mid.getWidth(), y);
			float ow = br_h_mid.w;
			br_h_mid.w = shift/br_h_mid.scale;
			done += br_h_mid.getWidth();
			if ((!revert && done <= cropDist) || (revert && done > cropDist))
				br_h_mid.draw(gl);
			br_h_mid.w = ow;
			// The left cap is skipped in reverse mode unless the visible part reaches back over
			// it.
			if (!revert || br_h_lft.getWidth() >= cropDist)
				br_h_lft.draw(gl);
			if (revert || done <= cropDist)
				br_h_rgt.draw(gl);
		}
		
		// Swing the bridge back and forth
		if (maxWind!=0)
		{
			// wind moves by windChange until its integer part hits maxWind, then it turns back and
			// the swing narrows by maxChange. Once maxWind reaches 0, each draw has a 10% chance
			// to start a new swing of 2 to 6 units.
			wind -= windChange;
			if ((int)wind == (int)maxWind)
			{
				windChange = -windChange;
				maxWind = -maxWind;
				if (maxWind < 0)
					maxWind += maxChange;
				else 
					maxWind -= maxChange;
			}
		}
		else if (Math.random()>0.9)
		{
			maxWind = (int)(Math.random()*5) + 2;
			windChange = -0.2f;
			wind = 0;
		}
		
		super.bindSpriteTexture(gl, false);
	}
	
	

	float maxChange = 1;
	
	@Override
	public boolean step(float elapsed)
	{
		// Asks for a redraw only while maxWind is positive.
		if (maxWind > 0) doDraw = true;
		return super.step(elapsed);
	}

	}

	/**
	 * A button that copies its sprite's geometry and adds itself to that sprite's owner. It draws
	 * an icon at offset (sx,sy), moved by one unit while pressed.
	 */
	class RockButton extends Sprite
	{
		boolean pressed;
		Sprite icon;
		float sx, sy; 
		IPressButton _ipressListener;

		public RockButton(Sprite s, IPressButton listener, Sprite icon, float sx1, float sy1)
		{
			super(s.crop, s.name, s.rows, s.cols, s.w, s.h,
				s.id, s.owner);
			x = s.x;
			y = s.y;
			
			// Store press listener
			_ipressListener = listener;
			
			this.icon = icon;
			this.sx = sx1;
			this.sy = sy1;
			
			s.owner.addSprite(this);
			icon.lightRender = true;
		}
		
		@Override
		public boolean onTouchEvent(int action, float x, float y, float dx,
				float dy, int touchCount) {
			// Fires on any release, wherever the finger lifts, unlike IsleSprite.
			if (action == MotionEvent.ACTION_UP)
			{
				_ipressListener.itemPressed(id, null);
				pressed = false;
				doDraw = true;
			}
			else if (action==MotionEvent.ACTION_DOWN)
			{
				pressed = true;
				doDraw = true;
			}
			return true;
		}

		@Override
		public void draw (GL10 gl)
		{
			setFrame(pressed?1:0);
			super.draw(gl);
			icon.setPosition(x + sx + (pressed?1:0), y + sy - (pressed?1:0));
			icon.draw(gl);
		}
	}
	
	/**
	 * One island, with its four bridge links, stored rank and passed count. Press feedback shrinks
	 * it in step() and restores it on release.
	 */
	class IsleSprite extends Sprite{
	
	public BridgeSprite b_lft;
	public BridgeSprite b_top;
	public BridgeSprite b_rgt;
	public BridgeSprite b_bot;
	
	float press_scale;
	IPressButton _ipressListener;
	int diff;
	float rank;
	private final int passed;

	float sx, sy;
	
	boolean enabled;
	AngleString text;


	public IsleSprite(Sprite s, IPressButton ipr, int difficult)
	{
		super(s.crop, s.name, s.rows, s.cols, s.w, s.h,
				s.id, s.owner);
		x = s.x;
		y = s.y;
		// Keeps the unscaled position so the scroll label stays put while the island shrinks.
		sx = x;
		sy = y;
		
		press_scale = 0;
		diff = difficult;
		_ipressListener = ipr;
		
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		rank = p.getFloat("drank_"+difficult, 0);
		passed = p.getInt("last_"+difficult, 0);
		
		// The label is built once here, so it shows the count read at construction time.
		text = new AngleString(Game.mainButtonFont, passed + "|100", 0, 0, 1, 0.3f, 0.07f, 0, 1);
		text.setScale(AngleSurfaceView.rScaleX);
	}
	
	@Override
	public boolean onTouchEvent(int action, float x, float y, float dx, float dy,
			int touchCount)
	{
		// Disabled islands still consume touches without reacting.
		if (enabled)
		{
			if (action==MotionEvent.ACTION_UP)
			{
				press_scale = 0;
				doScaleCenter(1.0f);
				doDraw = true;

				// Only fire if the touch is released over this isle
				if (owner.getSpriteByPos(x, y) == this)
				{
					// The listener fires only when the finger is released over this same island.
					_ipressListener.itemPressed(id, null);
				}
			}
			else if (action == MotionEvent.ACTION_DOWN)
			{
				press_scale = 1;
				doDraw = true;
			}
		}
		return true;
	}

	public void setEnabled(boolean enabled) {
		// Island 0 is always enabled, whatever value is passed in.
		this.enabled = ((id==0) || (enabled));
		setClickable(this.enabled);
		if (this.enabled) 
		{
			lightRender = true;
			
			animate(0, 29, (float) (Math.random()/12.0 + 0.03f), true);
		}
		else 
		{
			// Locked islands are dimmed and not animated, which also lets dolphins surface over
			// them.
			a = 0.3f;
		}
	}

	@Override
	public boolean step(float elapsed)
	{
		// Shrinks by 0.05 per step while the scale is above 0.9, giving a brief press dip.
		if (press_scale != 0)
		{
			if (press_scale > 0.9)
			{
				press_scale -= 0.05f;
				doScaleCenter(press_scale);
			}
		}
		
		return super.step(elapsed);
	}
	
	@Override
	public void draw(GL10 gl)
	{
		super.draw(gl);
		// Each of the five stars is filled when rank exceeds its index; for example rank 2.5 fills
		// three.
		if (rank>0)
		{
			// Stars arc above the isle for the top row, below it otherwise
			if (diff<=2)
			{
				float mid;
					float ny = y - sStars.getHeight()/2;
					sStars.setFrame(rank>0?1:0);
					sStars.setPosition(x,ny);
					sStars.draw(gl);
					// mid is a quarter of (island width minus star width), so the fifth star ends
					// at the island's right edge; the middle star is raised further to form the
					// arc.
					mid = ((getWidth()/2 - sStars.getWidth()/2) / 2);
					sStars.setFrame(rank>1?1:0);
					sStars.setPosition(x+mid,ny - sStars.getHeight()/2);
					sStars.draw(gl);
					sStars.setFrame(rank>2?1:0);
					sStars.setPosition(x+mid*2,ny - sStars.getHeight()/1.5f);
					sStars.draw(gl);
					sStars.setFrame(rank>3?1:0);
					sStars.setPosition(x+mid*3,ny - sStars.getHeight()/2);
					sStars.draw(gl);
					sStars.setFrame(rank>4?1:0);
					sStars.setPosition(x+mid*4,ny);
					sStars.draw(gl);
			}
			else
			{
				float mid;
				float ny = y + getHeight() - sStars.getHeight()/2;
				sStars.setFrame(rank>0?1:0);
				sStars.setPosition(x,ny);
				sStars.draw(gl);
				mid = ((getWidth()/2 - sStars.getWidth()/2) / 2);
				sStars.setFrame(rank>1?1:0);
				sStars.setPosition(x+mid,sStars.getHeight()/2 + ny);
				sStars.draw(gl);
				sStars.setFrame(rank>2?1:0);
				sStars.setPosition(x+mid*2,sStars.getHeight()/1.5f + ny);
				sStars.draw(gl);
				sStars.setFrame(rank>3?1:0);
				sStars.setPosition(x+mid*3,sStars.getHeight()/2 + ny);
				sStars.draw(gl);
				sStars.setFrame(rank>4?1:0);
				sStars.setPosition(x+mid*4,ny);
				sStars.draw(gl);
			}
			
			if (enabled)
			{
				sScroll.setPosition(sx + 40, sy + 30);
				sScroll.draw(gl);
				
				// The text is positioned in pixels, so sprite units are multiplied by
				// PixelsPerRow().
				text.mPosition.set((sScroll.x + sScroll.getWidth()/2)*PixelsPerRow(), (sScroll.y + 15)*PixelsPerRow());
				text.draw(gl);
				super.bindSpriteTexture(gl, true);
			}
		}
	}
	
	/**
	 * Read by load() to size each bridge's progress crop.
	 */
	public int passed()
	{
		return passed;
	}
}
}
