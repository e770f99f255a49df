/*
 * Base class for a game level: it keeps sprites in a fixed slot array, loads level geometry and
 * sprite definitions from a Properties object, and hit-tests touches against those sprites. load()
 * first turns every "sp:" key into a named sprite, then turns every "sc:" key into a composite
 * sprite built from clones of those, so the "sp:" pass must finish before the "sc:" pass. step()
 * sets doDraw whenever a sprite reports a change, draw() clears it, and shouldDraw() lets the
 * renderer skip frames when nothing changed. Positions and sizes are grid units, converted to
 * pixels through PixelsPerRow().
 */
package com.obnevo.bridges.levels;

import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.angle.AngleBitmapTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleVector;
import com.obnevo.bridges.DBUtil;
import com.obnevo.bridges.FieldLayout;
import com.obnevo.bridges.Game;
import com.obnevo.bridges.IPressButton;
import com.obnevo.bridges.SButton;
import com.obnevo.bridges.ToolWait;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseLevel {
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
    public int ID;
	public int mSeed;
    public int mBaseType;
	protected Properties p;
	public boolean load;
	public int w = 20;
	public int h = 20;

    public float x;	// current scene position
    public float y;

	public boolean renderLow;
	
	public float viewLeft = 0;
	public float viewRight = 0;
	public float viewTop = 0;
	public float viewBottom = 0;
	public float viewPreferLeft = 0;
	public float viewPreferRight = 0;
	public float viewPreferTop = 0;
	public float viewPreferBottom = 0;
    public FieldLayout mParent;
	public boolean doDraw;
    public int crop_border;

    public AngleTexture mBackgroundTexture;
    public AngleTexture mDataTexture;
    protected AngleVector mClickPosition = new AngleVector(); 
    /**
     * Each row is an RGBA colour with components in the 0..1 range.
     */
    public static float[][] default_colors = {
        {0, 1, 0, 1},
        {.26f, .5f, 1, 1},
        {1, 0, 0, 1},
        {1, 0, 1, 1},
        {1, 1, 0, 1},
        {0, 1, 1, 1},
        {.54f, .17f, .89f, 1},
        {.68f, 1, .18f, 1},
        {1, .41f, .71f, 1},
        {1, 1, 1, 1}
    };
    /**
     * A TreeMap, so values() iterates in name order, and that order decides which match
     * findSpriteByName returns first.
     */
    TreeMap<String, Sprite> mSpriteMap = new TreeMap<String, Sprite>();
    /**
     * Slot order is both draw order and hit-test order: higher slots are drawn later and tested
     * first. addSprite and pack only use slots from 1 up, and removeSprite and swapSprite set a
     * detached sprite's cacheIdx to 0.
     */
    Sprite[] mSpriteCache = new Sprite[2500];
    /**
     * Highest slot the draw, step and search loops visit, inclusive. removeSprite never lowers it;
     * only pack does.
     */
    int mSpriteMaxIndex = 0;
    protected Sprite mClickSprite;
	public int[] mBGCrop = null;
	public float bg_scale = 1;
	public final Object mSync = new Object();
    public int SCALE_MODE = 0;
    public float mFixedScale = 1;
    public float mFixedShiftX = 0;
    public float mFixedShiftY = 0;

    public boolean shouldDraw() {
    	return doDraw; 
    }
    public void draw(GL10 GL) {
        doDraw = false;
        // The flag is cleared before drawing, so only a later step in which a sprite reports
        // movement asks for another frame.
        for (int i = 0; i <= mSpriteMaxIndex; i++)
            if (mSpriteCache[i] != null)
                mSpriteCache[i].draw(GL);
    }

    public BaseLevel(int id, int seed, int type, FieldLayout field, Properties props) {
        ID = id;
        mBaseType = type;
        mSeed = seed;
        mContext = Game.Instance;
        mGLSurfaceView = Game.Instance.mGLSurfaceView;
        mParent = field;
        doDraw = true;
        p = props;
        mKeyMngr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * update positions
     * @param seconds - time interval
     */
    public void step(float seconds) {
        // Any sprite whose step returns true marks the level dirty. This loop never clears the
        // flag.
        for (int i = 0; i <= mSpriteMaxIndex; i++)
            if (mSpriteCache[i] != null)
                if (mSpriteCache[i].step(seconds))
                    doDraw = true;
    }
    
    private boolean processEvent;
    public boolean keyPress(KeyEvent event, ArrayList<String> voiceResult) {
        return keyPress(event, voiceResult, -1);    
    }
    public boolean keyPress(KeyEvent event, ArrayList<String> voiceResult, int level) {
        return true;    
    }
    InputMethodManager mKeyMngr;
    /**
     * On ACTION_DOWN the topmost clickable sprite under (cx, cy) is captured, and the break falls
     * through to the forwarding below, so the down event also reaches that sprite. Move and other
     * events go to the captured sprite. The result is false when nothing was captured.
     */
    public boolean onTouchEvent(int evt, float cx, float cy, float x, float y, int pointerCount) {
        switch(evt) {
            case MotionEvent.ACTION_DOWN:
            mClickSprite = getSpriteByPos(cx, cy);
            break;
            // The sprite's answer is returned before the capture is cleared.
            case MotionEvent.ACTION_UP:
            processEvent = mClickSprite != null ? mClickSprite.onTouchEvent(evt, cx, cy, x, y, pointerCount) : false;
            mClickSprite = null;
            return processEvent;
        }
        processEvent = mClickSprite != null ? mClickSprite.onTouchEvent(evt, cx, cy, x, y, pointerCount) : false;
        return processEvent;
    }
    
    public Sprite getSpriteByPos(float x, float y) {
        return getSpriteByPos(x, y, null);
    }
    public Sprite getSpriteByPos(float x, float y, Sprite excl) {
    	// Scans from the highest slot down, so the sprite drawn on top wins. Overlay sprites
    	// compare the point after shifting it by the parent offset and multiplying by the parent
    	// scale, against a box scaled about the sprite's centre. For example, x=2, w=4, scale=0.5
    	// gives rx=2+2-1=3, so the box spans 3..5. Other sprites use a box anchored at their x, y,
    	// then a contact() test for the exact shape.
    	for (int i = mSpriteMaxIndex; i >= 0; i--) {
    		Sprite s = mSpriteCache[i];
            if (s != null && (excl == null || s != excl)) {
        		float rx, ry;
                if(s.isOverlay) {
                	// overlay sprites are hit-tested in screen space
                	float stepW = PixelsPerRow();
                    float nx = (x + mParent.x / stepW) * mParent.scale;
                    float ny = (y + mParent.y / stepW) * mParent.scale;
	        		rx = s.x + s.w / 2 - s.scale * s.w / 2; 
	        		ry = s.y + s.h / 2 - s.scale * s.h / 2;
                    if (s.isClickable() && nx >= rx && nx <= rx + s.w * s.scale && ny >= ry && ny <= ry + s.h * s.scale)
                        return s;
                } else {
	        		rx = s.x;
	        		ry = s.y;        			
                    if (s.isClickable() && x >= rx && x <= rx + s.w * s.scale && y >= ry && y <= ry + s.h * s.scale)
                        if (s.contact(x, y))
                            return s;
                }
            }
        }
        return null;
    }
    /**
     * A single clickable sprite is returned whatever its distance, because the filter only applies
     * when there are two or more candidates. With several candidates, the result is the one whose
     * scaled centre is nearest, provided that distance is within the filter and under 1000.
     * Otherwise the result is null.
     */
    public Sprite getNearestSprite(float x, float y, float filter) {
        Sprite rs = null;
        ArrayList<Sprite> ret = new ArrayList<Sprite>();
        for (int i = mSpriteMaxIndex; i >= 0; i--) {
            Sprite s = mSpriteCache[i];
            if (s != null && s.isClickable())
                ret.add(s);
        }
        if (ret.size() == 1) {
            rs = ret.get(0);
        } else if (ret.size() > 1) {
            float dist = 1000; 
            for (Sprite s : ret) {
                float tdist = AngleVector.distance(x, y, s.x + s.w * s.scale / 2, s.y + s.h * s.scale / 2);
                if (tdist > filter)
                    continue;
                if (dist > tdist) {
                    dist = tdist;
                    rs = s;
                }
            }
        }
        return rs;
    }
    public Sprite getSpriteMidByPos(float x, float y, Sprite excl) {
        return getSpriteMidByPos(x, y, excl, false);
    }
    /**
     * canOver also admits non-clickable sprites. The hit tests match getSpriteByPos, but this
     * returns the hit whose scaled centre is nearest the point instead of the topmost one. A
     * single hit is returned directly.
     */
    public Sprite getSpriteMidByPos(float x, float y, Sprite excl, boolean canOver) {
        Sprite rs = null;
        ArrayList<Sprite> ret = new ArrayList<Sprite>();
        for (int i = mSpriteMaxIndex; i >= 0; i--) {
            Sprite s = mSpriteCache[i];
            float rx, ry;
            if (s != null && (excl == null || s != excl)) {
                if(s.isOverlay) {
                    float stepW = PixelsPerRow();
                    float nx = (x + mParent.x / stepW) * mParent.scale;
                    float ny = (y + mParent.y / stepW) * mParent.scale;
                    rx = s.x + s.w / 2 - s.scale * s.w / 2; 
                    ry = s.y + s.h / 2 - s.scale * s.h / 2;
                    if ((s.isClickable() || canOver) && nx >= rx && nx <= rx + s.w * s.scale && ny >= ry && ny <= ry + s.h * s.scale)
                        ret.add(s);
                } else {
                    rx = s.x;
                    ry = s.y;                       
                    if ((s.isClickable() || canOver) && x >= rx && x <= rx + s.w * s.scale && y >= ry && y <= ry + s.h * s.scale)
                        if (s.contact(x, y))
                            ret.add(s);
                }
            }
        }
        if (ret.size() == 1) {
            rs = ret.get(0);
        } else if (ret.size() > 1) {
            float dist = 1000; 
            for (Sprite s : ret) {
                float tdist = AngleVector.distance(x, y, s.x + s.w * s.scale / 2, s.y + s.h * s.scale / 2);
                if (dist > tdist) {
                    dist = tdist;
                    rs = s;
                }
            }
        }
        return rs;
    }
    /**
     * Only non-clickable sprites qualify. Non-overlay sprites are also tested against a box scaled
     * about their centre, with no contact() test, and the tie-break distance uses the unscaled
     * centre.
     */
    public Sprite getBackgroundSpriteMidByPos(float x, float y) {
        Sprite rs = null;
        ArrayList<Sprite> ret = new ArrayList<Sprite>();
        for (int i = mSpriteMaxIndex; i >= 0; i--) {
            Sprite s = mSpriteCache[i];
            float rx, ry;
            if (s != null) {
                if(s.isOverlay) {
                    float stepW = PixelsPerRow();
                    float nx = (x + mParent.x / stepW) * mParent.scale;
                    float ny = (y + mParent.y / stepW) * mParent.scale;
                    rx = s.x + s.w / 2 - s.scale * s.w / 2; 
                    ry = s.y + s.h / 2 - s.scale * s.h / 2;
                    if (!s.isClickable() && nx >= rx && nx <= rx + s.w * s.scale && ny >= ry && ny <= ry + s.h * s.scale)
                        ret.add(s);
                } else {
                    rx = s.x + s.w / 2 - s.scale * s.w / 2;
                    ry = s.y + s.h / 2 - s.scale * s.h / 2;                       
                    if (!s.isClickable() && x >= rx && x <= rx + s.w * s.scale && y >= ry && y <= ry + s.h * s.scale)
                        ret.add(s);
                }
            }
        }
        if (ret.size() == 1) {
            rs = ret.get(0);
        } else if (ret.size() > 1) {
            float dist = 1000; 
            for (Sprite s : ret) {
                float tdist = AngleVector.distance(x, y, s.x + s.w / 2, s.y + s.h / 2);
                if (dist > tdist) {
                    dist = tdist;
                    rs = s;
                }
            }
        }
        return rs;
    }

    public Sprite setZOrder(Sprite sprite, int order) {
        return null;
    }
    
    /**
     * Moves the sprite to a new slot past the current maximum so it is drawn last and hit-tested
     * first. Its old slot becomes a hole, so repeated calls keep raising mSpriteMaxIndex. The
     * array is packed once the maximum comes within 10 slots of the end. The return value is null.
     */
    public Sprite zOrderUP(Sprite s) {
        if (mSpriteMaxIndex >= mSpriteCache.length - 10)
            pack();
        mSpriteCache[s.cacheIdx] = null;
        mSpriteCache[++mSpriteMaxIndex] = s;
        s.cacheIdx = mSpriteMaxIndex;
        return null;
    }
    /**
     * The first loop shifts each sprite down by the number of holes seen so far, which keeps
     * relative order. The second loop renumbers cacheIdx and sets mSpriteMaxIndex to the first
     * empty slot. For example, A in slot 1, a hole in slot 2 and B in slot 3 become A=1, B=2, with
     * max=3.
     */
    private void pack() {
        int mback = 0;
        for (int i = 1; i < mSpriteCache.length; i++) {
            if (mSpriteCache[i] == null)
                mback++;
            else if (mback > 0) {
                mSpriteCache[i - mback] = mSpriteCache[i];
                mSpriteCache[i] = null;
            }
        }
         for (int i = 1; i < mSpriteCache.length; i++)
            if (mSpriteCache[i] == null) {
                mSpriteMaxIndex = i;
                break;
            } else
                mSpriteCache[i].cacheIdx = i;
                    
    }
    /**
     * Takes the first free slot from 1, so a new sprite can fill a hole below existing ones and be
     * drawn beneath them. If no slot is free, the sprite is not stored and its cacheIdx is
     * unchanged.
     */
    protected void addSprite(Sprite s) {
        for (int i = 1; i < mSpriteCache.length; i++)
            if (mSpriteCache[i] == null) {
                mSpriteCache[i] = s;
                s.cacheIdx = i;
                mSpriteMaxIndex =  mSpriteMaxIndex < i ? i : mSpriteMaxIndex;
                break;
            }
    }
    
    /**
     * d inherits s's slot and therefore its draw position, and s is marked detached.
     */
    protected void swapSprite(Sprite s, Sprite d) {
        mSpriteCache[s.cacheIdx] = d;
        d.cacheIdx = s.cacheIdx;
        s.cacheIdx = 0;
    }
    protected void removeSprite(Sprite s) {
        mSpriteCache[s.cacheIdx] = null;
        s.cacheIdx = 0;
    }
    /**
     * Matching is a case-insensitive substring test, so "tree" also matches "BigTree".
     */
    protected ArrayList<Sprite> findSpritesByName(String name) {
        ArrayList<Sprite> list = new ArrayList<Sprite>();
        for (Sprite s: mSpriteMap.values()) {
            if (s.name.toLowerCase().contains(name.toLowerCase()))
                list.add(s);
        }
        return list;
    }
    protected Sprite findSpriteByName(String name) {
        ArrayList<Sprite> list = new ArrayList<Sprite>();
        for (Sprite s: mSpriteMap.values()) {
            if (s.name.toLowerCase().contains(name.toLowerCase()))
                list.add(s);
        }
        return list.size() > 0 ? list.get(0) : null;
    }
    protected Sprite getSpriteByName(String name) {
        return mSpriteMap.get(name);
    }

    public abstract void reloadTextures();
    public void  relayout() {
    }

	/**
	 * Only the geometry keys are overwritten; every other loaded key is written back unchanged,
	 * together with ID and seed.
	 */
	public void save() {
		p.setProperty("width", ""+w);
		p.setProperty("height", ""+h);
		p.setProperty("x", ""+x);
		p.setProperty("y", ""+y);
		DBUtil.saveProperties(p, ID, mSeed);
	}

	/**
	 * The description uses the key for the current language if present, otherwise the Russian or
	 * English key. Any malformed number throws from the parse calls.
	 */
	public boolean load() {
        if (p.containsKey("description_"+Game.lang))
            mDescription = p.getProperty("description_"+Game.lang);
        else
            mDescription = Game.isRu() ? p.getProperty("description_ru") : p.getProperty("description_en");
        // Missing keys give an 800x480 level at position 0,0.
        w = Integer.parseInt(p.getProperty("width", "800"));
        h = Integer.parseInt(p.getProperty("height", "480"));
        x = Float.parseFloat(p.getProperty("x", "0"));
        y = Float.parseFloat(p.getProperty("y", "0"));
        Enumeration<Object> en = p.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement().toString();
            if (key.toLowerCase().startsWith("sp:")) {
	            // Fields 0 to 8 are required and field 9 is optional with a default of 0. Fields 4
	            // to 7 form the int array, and fields 1 and 0 are passed in that order. The name
	            // is the text between the first and second colon, so "sp:tree" gives "tree".
	            String[] spr = p.get(key).toString().split(",");
	            String name = key.split(":")[1];
	            Sprite s = new Sprite(
	            		new int[] {
            				Integer.parseInt(spr[4].trim()),
            				Integer.parseInt(spr[5].trim()),
            				Integer.parseInt(spr[6].trim()),
            				Integer.parseInt(spr[7].trim()),
            			},
                        name,
                        Integer.parseInt(spr[1].trim()),
                        Integer.parseInt(spr[0].trim()),
                        Float.parseFloat(spr[2].trim()),
                        Float.parseFloat(spr[3].trim()),
                        Integer.parseInt(spr[8].trim()),
                        spr.length >= 10 ? Integer.parseInt(spr[9].trim()) : 0,
                        this);
                mSpriteMap.put(name, s);
	        }
        }
        en = p.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement().toString();
            if (key.toLowerCase().startsWith("sc:")) {
                String[] spr = p.get(key).toString().split(",");
                String name = key.split(":")[1];
		        ArrayList<Sprite> sprites = new ArrayList<Sprite>();
		        // The value holds triples of name, x and y, for example "a,1,2,b,3,4". Each named
		        // "sp:" sprite is cloned at the given position. Names are matched exactly without
		        // trimming, and a name with no "sp:" entry leaves getSpriteByName returning null,
		        // which fails on clone.
		        for (int i = 0; i < spr.length; i += 3) {
		        	Sprite s = getSpriteByName(spr[i]).clone(0, Float.parseFloat(spr[i+1].trim()), Float.parseFloat( spr[i+2].trim()));
		        	// Each clone's starting position is stored in mInitX and mInitY.
		        	s.mInitX = s.x;
		        	s.mInitY = s.y;
	        		sprites.add(s);
		        }
		        CompositeSprite c = new CompositeSprite(name, 0, this, sprites.toArray(new Sprite[sprites.size()]));
		        mSpriteMap.put(name, c);
            }
        }
        
		return true;
	}
	protected AngleTexture getBitmapTexture(String n, int t) {
		// The path is built from the external storage root, DBUtil.mBinPath, the folder t, then
		// the file name stored under property n.
		return new AngleBitmapTexture(
                mGLSurfaceView.getTextureEngine(),
                Environment.getExternalStorageDirectory() + DBUtil.mBinPath + t + File.separator + p.getProperty(n)
                );
	}
	public void reset() {
	}
	public void back() {
	}
    String mDescription;
	public String description() {
		return mDescription;
	}
	public float AbsoluteWidth() {
		// This is the shorter screen side; an 800x480 screen gives 480.
		return AngleSurfaceView.roWidth < AngleSurfaceView.roHeight ? AngleSurfaceView.roWidth : AngleSurfaceView.roHeight;
	}
	public float AbsoluteHeight() {
		// Keeps the level's aspect ratio. For example, w=800 and h=480 give 480/1.667, which is
		// 288.
		return AbsoluteWidth() / ((float)w / h);
	}
	public float PixelsPerRow() {
		// Pixels per grid unit, including parent zoom. For example, 480/20 at scale 1 gives 24.
		return AbsoluteWidth() / w * mParent.scale;
	}
	public float VisibleWidth() {
		// This works out to roWidth / PixelsPerRow(), the number of grid units across the screen;
		// VisibleHeight does the same for roHeight.
		return w * (AngleSurfaceView.roWidth / (PixelsPerRow() * w));
	}
	public float VisibleHeight() {
		return h * (AngleSurfaceView.roHeight / (PixelsPerRow() * h));
	}
    public void release() {
        for (int i = 0; i <= mSpriteMaxIndex; i++)
            if (mSpriteCache[i] != null)
                mSpriteCache[i].release();
    }
    public void showHelp() {
        // No dialog is shown without a description. Any button press closes it.
        if (description() != null)
                ToolWait.show(description(), getCaption(), 60, new IPressButton() {
                    @Override
                    public void itemPressed(int id, SButton s) {
                        ToolWait.hide();
                    }});
    }
    public String getCaption() {
        return "Infection";
    }
}
