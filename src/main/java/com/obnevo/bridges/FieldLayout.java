/*
 * Holds the current level, pans and zooms it on screen, tiles a background under it and plays the
 * game's sounds. Touches go first to child objects through the superclass, then to the level
 * (converted to level units by levelEvent), and only otherwise drive dragging, pinch zoom, fling
 * inertia and double-tap relayout. Each frame step() applies fling decay and then one of a scale
 * animation, an ease back into the preferred scale range or a stepped move, and testBorders keeps
 * x and y inside the level's view limits. loadLevel swaps mActualLevel for a level built from
 * DBUtil properties, and reLayoutLevel fits it to the surface. Music lives in static fields shared
 * by all instances, and a background thread rotates the tracks.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.bridges.levels.BaseLevel;
import com.obnevo.bridges.levels.BridgesPuzzle;
import com.obnevo.bridges.levels.SelectLevel;
import com.obnevo.bridges.levels.StartGameLevel;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * The inherited x and y are the screen position of the field origin and scale is pixels per field
 * unit, so a field point p appears at x + p * scale, the relation that tX, tY and the pinch code
 * rely on.
 */
public class FieldLayout extends ScreenObject implements IPressButton {
    /**
     * dx and dy are read only by move() as the base of goToX and goToY; nothing in this class
     * assigns them.
     */
    public float dx = 0;
    public float dy = 0;
    public float scale = 1;

    public BaseLevel mActualLevel;

    /**
     * Центр масштабирования в координатах поля.
     */
    private AngleVector pivot = new AngleVector();

    /**
     * A value of -1 means no scale animation is running; otherwise step() changes scale by
     * scaleSpeed each frame until it is within 0.01 of this target.
     */
    private float goToScale = -1;
    private float scaleSpeed = 0;
    private float speedX = 0;
    private float speedY = 0;
    /**
     * Remaining frame counts of a stepped move; while positive, step() adds speedX or speedY to
     * the position once per frame.
     */
    private float m_step_x = 0;
    private float m_step_y = 0;

    /**
     * True while a finger drags or pinches; it pauses scale animations and stepped moves in step()
     * and keeps hasDraw true.
     */
    private boolean isEvent = false;

    private long mLastClick = 0;
    private long mLastLongClick;

    /**
     * Screen position of the first finger at ACTION_DOWN; tap detection, the long-click distance
     * and the fling distance are all measured from it.
     */
    private AngleVector mClickPosition = new AngleVector();

    /**
     * Screen point under the pinch pivot when the second finger went down; setting x =
     * mStartPosition - pivot * scale keeps that field point fixed under the fingers while scale
     * changes.
     */
    private AngleVector mStartPosition = new AngleVector();

    private int mClickCounts = 0;

    int mPrevAction = -1;

    /**
     * bg[2] and the negated bg[3] give the background tile size before it is multiplied by scale
     * and the level's bg_scale in draw().
     */
    int[] bg = new int[]{0, 512, 512, -512};
    int[] pp = new int[]{246, 305, 2, -2};

    /**
     * Hard limits applied while pinching; the preferred bounds below are where step() eases scale
     * back to once the fingers lift.
     */
    private float minScale = 0.5f;
    private float maxScale = 3.0f;
    private final float minPreferedScale = 0.7f;
    private final float maxPreferedScale = 3.0f;
    /**
     * One row per level string from DBUtil, holding three integers parsed from comma-separated
     * fields; the same three values joined by commas form the preference key read in
     * loadNextLevelGo.
     */
    int[][] level_info;

    /**
     * Static list shared with stopMusic and pauseMusic; playRandomMusic walks through it with
     * mNextMusic as the index.
     */
    public static ArrayList<AngleSound> bgMusic = new ArrayList<AngleSound>();
    private int mNextMusic;

    private AngleSound mPausedMusic;

    /**
     * Captured when the second finger goes down; the pinch scale is mBaseScale * currentDistance /
     * mStartDistance, so fingers 200 px apart at scale 1 that spread to 300 px give scale 1.5.
     */
    private double mStartDistance;
    private float mBaseScale;
    /**
     * Per-frame step step() uses to bring scale back into the preferred range after a clamped
     * pinch; 0 disables that easing.
     */
    private float scaleToPref;
    private ScaleMode mScaleMode = ScaleMode.Default;

    public static AngleSound sndBridge;
    public static AngleSound sndSeagulls;
    public static AngleSound sndBoom;
    public static AngleSound sndButtonWater;
    public static AngleSound sndExistError;

    /**
     * Set when the level accepts an ACTION_DOWN; while it is set the whole gesture goes to the
     * level until ACTION_UP.
     */
    BaseLevel mLevelEvent;
    /**
     * Id of the last level that loaded successfully, -1 before any; loadNextLevelGo compares it
     * with the next unfinished index.
     */
    int mCurrentLevelId = -1;

    /**
     * bgMusic is static; each construction replaces its tracks with two new ones.
     */
    public FieldLayout() {
        super();
        readLevels();

        bgMusic.clear();
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track1));
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track3));

        for (AngleSound bgm : bgMusic)
            addObject(bgm);

        sndSeagulls = new AngleSound(Game.Instance, R.raw.seagull);
        addObject(sndSeagulls);

        sndBridge = new AngleSound(Game.Instance, R.raw.bridge);
        addObject(sndBridge);

        sndBoom = new AngleSound(Game.Instance, R.raw.boom);
        addObject(sndBoom);

        sndButtonWater = new AngleSound(Game.Instance, R.raw.wa);
        addObject(sndButtonWater);

        sndExistError = new AngleSound(Game.Instance, R.raw.err_exist);
        addObject(sndExistError);
    }

    /**
     * Each string needs at least three comma-separated integer fields; a shorter or non-numeric
     * entry throws out of the constructor. Rows keep DBUtil's order.
     */
    private void readLevels() {
        String[] levels = DBUtil.getLevels();
        level_info = new int[levels.length][3];
        int idx = 0;
        for (String s : levels) {
            String [] d = s.split(",");
            level_info[idx++] = new int[] {Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])};
        }
    }

    /**
     * Returns null when DBUtil.loadProperties reports failure or when id is not 1, 2 or 4; the
     * level class is chosen by id alone, and seed and the properties are passed through unchanged.
     */
    private BaseLevel readLevel(int id, int seed) {
        BaseLevel nLevel = null;
        Properties p = new Properties();
        if (!DBUtil.loadProperties(p, id, seed))
            return null;
        switch (id) {
            case 1:
                nLevel = new StartGameLevel(id, seed, this, p);
                break;
            case 2:
                nLevel = new BridgesPuzzle(id, seed, this, p);
                break;
            case 4:
                nLevel = new SelectLevel(id, seed, this, p);
                break;
        }
        return nLevel;
    }

    @Override
    public void added() {
        doDraw = true;
        super.added();
    }

    @Override
    public void surfaceChanged() {
        reLayoutLevel();
        super.surfaceChanged();
    }

    public void reLayoutLevel() {
        if (mActualLevel != null) {
            float swidth = AngleSurfaceView.roWidth / mActualLevel.AbsoluteWidth();
            float sheight = AngleSurfaceView.roHeight / mActualLevel.AbsoluteHeight();
            float mscl = mActualLevel.mFixedScale;
            float shifty = mActualLevel.mFixedShiftY;
            // Mode 0 fits the whole level, mode 1 fits the width and mode 2 the height, each times
            // mFixedScale; any other mode keeps the current scale. For an 800x480 surface and a
            // 400x400 level, mode 0 gives min(2, 1.2) = 1.2.
            switch (mActualLevel.SCALE_MODE) {
                case 0:
                    setScale(Math.min(swidth, sheight) * mscl);
                    break;
                case 1:
                    setScale(swidth * mscl);
                    break;
                case 2:
                    setScale(sheight * mscl);
                    break;
            }
            // Centres horizontally and aligns to the top, then shifts by whole rows; with the
            // numbers above x = 400 - 400 * 1.2 / 2 = 160 before the shift.
            x = AngleSurfaceView.roWidth / 2 - mActualLevel.AbsoluteWidth() * scale / 2;
            y = 0;
            x += mActualLevel.mFixedShiftX * mActualLevel.PixelsPerRow();
            y += mActualLevel.PixelsPerRow() * shifty;
            mActualLevel.relayout();
            testBorders();
        }
    }
    public void clean() {

    }

    /**
     * Clamps straight away, so a drag can never move past the hard view limits.
     */
    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        testBorders();
        doDraw = true;

    }

    /**
     * Neither clamps nor repositions; callers that need the pivot kept in place recompute x and y
     * themselves.
     */
    public void setScale(float s) {
        this.scale = s;
        doDraw = true;
    }

    /**
     * Animates to an absolute position over speed frames and cancels any fling; going from x =
     * -100 to 0 with speed 5 adds 20 per frame for five frames.
     */
    public void setGoToPosition(float x, float y, float speed) {
        mScrollSpeedX =0;
        mScrollSpeedY =0;
        speedX = -(this.x - x) / speed;
        speedY = -(this.y - y) / speed;
        m_step_x = speed;
        m_step_y = speed;
        doDraw = true;
    }

    /**
     * Relative move spread over steps frames; an axis with a zero offset gets no frames, so only
     * the other axis moves.
     */
    public void move(float tx, float ty, float steps) {
        goToX = this.dx + tx;
        goToY = this.dy + ty;
        speedX = (tx == 0) ? 0 : tx / steps;
        speedY = (ty == 0) ? 0 : ty / steps;
        m_step_x = (tx == 0) ? 0 : steps;
        m_step_y = (ty == 0) ? 0 : steps;
        doDraw = true;
    }

    private float goToX;
    private float goToY;

    /**
     * The per-frame change is the remaining distance divided by speed, so going from 1 to 2 with
     * speed 10 changes scale by 0.1 per frame.
     */
    public void setGoToScale(float s, float speed) {
        goToScale = s;
        scaleSpeed = (goToScale - this.scale) / speed;
        doDraw = true;
    }

    /**
     * Converts a screen coordinate to field units, inverting x + fx * scale.
     */
    public float tX(float ex) {
        return (ex - getScreenX()) / scale;
    }

    public float tY(float ey) {
        return (ey - getScreenY()) / scale;
    }


    public float getScreenX() {
        return x;
    }

    public float getScreenY() {
        return y;
    }

    /**
     * Stores the field point under the given screen point.
     */
    public void setPivot(float x, float y) {
        pivot.mX = this.tX(x);
        pivot.mY = this.tY(y);
        doDraw = true;
    }

    private boolean isScrolling;
    private boolean isInertScroll;
    private boolean isScaling;

    /**
     * A redraw is needed while the dirty flag is set, a gesture is active, a child needs it or the
     * level asks for one.
     */
    @Override
    public boolean hasDraw() {
        return doDraw || isEvent || super.hasDraw() || (mActualLevel != null && mActualLevel.shouldDraw());
    }

    @Override
    public void step(float secondsElapsed) {
        // Fling: after the finger lifts with a speed above 0.2 px per frame, speed shrinks by 6 %
        // each frame, so 10 falls below 0.2 after about 64 frames. An axis whose position
        // testBorders left unchanged has hit a border and its speed is zeroed.
        if (!isScrolling && (Math.abs(mScrollSpeedX) > 0.2f || Math.abs(mScrollSpeedY) > 0.2f)) {
            isInertScroll = true;
            mScrollSpeedX *= 0.94f;
            mScrollSpeedY *= 0.94f;
            float nx = x;
            float ny = y;
            x += mScrollSpeedX;
            y += mScrollSpeedY;
            testBorders();
            if (nx == x)
                mScrollSpeedX = 0;
            if (ny == y)
                mScrollSpeedY = 0;

            // When the fling ends, testBorders runs again without the inertia flag, so it can now
            // start the glide back to the preferred limits that it skips during inertia.
            if (!(Math.abs(mScrollSpeedX) > 0.2f || Math.abs(mScrollSpeedY) > 0.2f)) {
                isInertScroll = false;
                testBorders();
            }
            doDraw = true;
        } else {
            isInertScroll = false;
        }

        // Only one of these four branches runs per frame, in this priority: scale animation,
        // easing down, easing up, stepped move.
        if (goToScale != -1 && !isEvent) {
            // If scale has passed the target, the speed's sign is flipped so it swings back; the
            // animation ends once scale is within 0.01 of the target.
            if (goToScale < scale && scaleSpeed > 0 || goToScale > scale && scaleSpeed < 0)
                scaleSpeed = -scaleSpeed;
            scale += scaleSpeed;
            if (Math.abs(scale - goToScale) <= 0.01f)
                goToScale = -1;
            testBorders();
            doDraw = true;
        } else if (!isScrolling && scale > maxPreferedScale && scaleToPref != 0) {
            scale -= scaleToPref;
            x = mStartPosition.mX - pivot.mX * scale;
            y = mStartPosition.mY - pivot.mY * scale;
            testBorders();
        } else if (!isScrolling && scale < minPreferedScale && scaleToPref != 0) {
            scale += scaleToPref;
            x = mStartPosition.mX - pivot.mX * scale;
            y = mStartPosition.mY - pivot.mY * scale;
            testBorders();
        } else if ((m_step_x > 0 || m_step_y > 0) && !isEvent) {
            if (m_step_x > 0) {
                x += speedX;
                m_step_x--;
            }
            if (m_step_y > 0) {
                y += speedY;
                m_step_y--;
            }
            doDraw = true;
        }
        // The level advances every frame, after this frame's pan and zoom changes.
        if (mActualLevel != null)
            mActualLevel.step(secondsElapsed);
        super.step(secondsElapsed);
    }

    /**
     * sx is pixels per level unit, and the view limits are in level units. Hard limits are applied
     * at once; the preferred limits give minX and minY, the settling target. Example: sx 2,
     * viewLeft -50, viewPreferLeft 0 allows x up to 100, but once a drag ends at x = 60 the view
     * glides to 0 in five frames of -12.
     */
    private void testBorders() {
        if (mActualLevel != null) {
            float sx = (mActualLevel.AbsoluteWidth() / mActualLevel.w) * scale;
            float leftLimit = sx * mActualLevel.viewLeft;
            float topLimit = sx * mActualLevel.viewTop;

            float leftPreferLimit = sx * mActualLevel.viewPreferLeft;
            float topPreferLimit = sx * mActualLevel.viewPreferTop;
            float rightLimit = sx * mActualLevel.viewRight;
            float bottomLimit = sx * mActualLevel.viewBottom;

            float rightPreferLimit = sx * mActualLevel.viewPreferRight;
            float bottomPreferLimit = sx * mActualLevel.viewPreferBottom;

            if (x > -leftLimit)
                x = -leftLimit;
            if (y > -topLimit)
                y = -topLimit;

            float minX = x;
            float minY = y;

            if (x > -leftPreferLimit)
                minX = -leftPreferLimit;
            if (y > -topPreferLimit)
                minY = -topPreferLimit;

            // When the right hard edge would leave a gap on screen, the edge is pinned to the
            // screen's right side, but never past the preferred left; a zero rightLimit or
            // bottomLimit switches that side off.
            if (rightLimit != 0 && minX == x && x + rightLimit < AngleSurfaceView.roWidth) {
                x = AngleSurfaceView.roWidth - rightLimit;
                if (x > -leftPreferLimit)
                    x = -leftPreferLimit;
            }

            if (bottomLimit != 0 && minY == y && y + bottomLimit < AngleSurfaceView.roHeight) {
                y = AngleSurfaceView.roHeight - bottomLimit;
                if (y > -topPreferLimit)
                    y = -topPreferLimit;
            }

            // The glide starts only when nothing else moves the view: no finger, no fling and no
            // stepped move.
            if (!isInertScroll && !isScrolling && (minX != x || minY != y) && m_step_x == 0 && m_step_y == 0)
                setGoToPosition(minX, minY, 5);
        }

    }

    public void load() {
        Game.Instance.getPreferences(Context.MODE_PRIVATE);
        doDraw = true;
    }

    public void save() {
        SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.commit();
    }

    /**
     * Tiles the level's background over the whole surface with its offset tied to x and y, so it
     * scrolls with the field.
     */
    @Override
    public void draw(GL10 gl) {
        if (!mDie) {
            gl.glColor4f(1, 1, 1, 1);
            float bw = bg[2] * scale;
            float bh = (-bg[3]) * scale;

            if (mActualLevel != null) {
                bw *= mActualLevel.bg_scale;
                bh *= mActualLevel.bg_scale;
            }

            // Java's % keeps the sign of x, so a positive remainder is moved back one tile so the
            // first tile starts at or left of 0. With bw 512 and x 100, tiles start at -412, 100,
            // 612.
            int modX = (int) (x % bw);
            int modY = (int) (y % bh);
            if (modX > 0)
                modX = (int) (modX - bw);
            if (modY > 0)
                modY = (int) (modY - bh);

            if (mActualLevel != null && mActualLevel.mBackgroundTexture != null) {
                int[] crop = mActualLevel.mBGCrop;
                G.bindTexture(mActualLevel.mBackgroundTexture, gl, GL10.GL_NEAREST);
                for (int by = modY; by < AngleSurfaceView.roHeight; by += bh) {
                    for (int bx = modX; bx < AngleSurfaceView.roWidth; bx += bw) {
                        G.draw(gl, crop, bx, by, bw, bh);
                    }
                }
            }

            // The level draws only after its load() returned true, and child objects draw on top
            // of it; doDraw is cleared only after a full draw.
            if (mActualLevel != null && mActualLevel.load)
                mActualLevel.draw(gl);
            super.draw(gl);
            doDraw = false;
        }
    }

    public boolean doClick(MotionEvent event) {
        return true;

    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // When a level is present it receives every key exclusively.
        return mActualLevel != null ? mActualLevel.keyPress(event, null) : super.keyPressed(event);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Scale at ACTION_DOWN; ACTION_UP counts a tap only when no zoom happened in between.
     */
    private float mscale;
    /**
     * A ring buffer of the last five first-pointer positions, written at normIdx; an entry of
     * exactly 0 counts as empty, and the average of the rest smooths the touch point.
     */
    float[] mNormBufferX = new float[5];
    float[] mNormBufferY = new float[5];

    boolean eventProcess = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        doDraw = true;
        // Child objects get first chance; after them the level, then panning and zoom. Any event
        // that reaches the end of this method returns true.
        if (super.onTouchEvent(event))
            return true;

        if (mActualLevel != null) {
            if (mLevelEvent != null) {
                // The captured gesture ends at ACTION_UP, which also clears isScrolling, since the
                // pan logic below is skipped for that event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean handled = levelEvent(event);
                    mLevelEvent = null;
                    isScrolling = false;
                    return handled;
                } else
                    return levelEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Even when the level claims this DOWN, the code falls through to the switch, so
                // isScrolling and tap bookkeeping start; later events of the gesture return early
                // above.
                if (levelEvent(event))
                    mLevelEvent = mActualLevel;
            }
        }

        if (mScaleMode == ScaleMode.FixedScreen)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_3_DOWN:
                // третий палец сбрасывает масштаб
                if (event.getPointerCount() == 3)
                    setScale(1f);
                break;
            // After the second finger lifts, dragging restarts from pointer 0; only a real first
            // DOWN resets the pinch flag, the timer, mscale and the click position.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_2_UP:
                m_step_x = 0;
                m_step_y = 0;
                isScrolling = true;
                mScrollSpeedX = 0;
                mScrollSpeedY = 0;
                mLastLongClick = System.currentTimeMillis();
                for (int i = 0; i < mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isScaling = false;
                    mSavedTime = SystemClock.uptimeMillis();
                    mscale = scale;
                    mClickPosition.set(event.getX(), event.getY());
                }
                mDiffX = event.getX() - getScreenX();
                mDiffY = event.getY() - getScreenY();
                // Opens a new one-second tap window only when the last one has expired, so taps
                // within a second keep counting.
                if ((System.currentTimeMillis() - mLastClick) > 1000) {
                    mLastClick = System.currentTimeMillis();
                    mClickCounts = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mNormBufferX[normIdx] = event.getX(0);
                mNormBufferY[normIdx] = event.getY(0);
                int num = 0;
                normIdx++;
                if (normIdx == mNormBufferY.length)
                    normIdx = 0;
                float nx = 0;
                float ny = 0;
                for (int i = 0; i < mNormBufferX.length; i++) {
                    if (mNormBufferX[i] != 0) {
                        nx += mNormBufferX[i];
                        ny += mNormBufferY[i];
                        num++;
                    }
                }
                // Averages only the non-empty samples of the ring buffer.
                nx /= num;
                ny /= num;
                try {
                    double dist = Math.sqrt(Math.pow(mClickPosition.mX - nx, 2) + Math.pow(mClickPosition.mY - ny, 2));

                    if (dist > 50)
                        mLastLongClick = 0;
                } catch (Exception e) {
                    mLastLongClick = 0;
                }

                // Two fingers pinch: the distance from the smoothed first pointer to the second
                // sets the scale, and a clamped scale arms scaleToPref for easing in step().
                if (event.getPointerCount() == 2) {
                    isScaling = true;
                    isEvent = true;
                    double dst = Math.sqrt(Math.pow(nx - event.getX(1), 2) + Math.pow(ny - event.getY(1), 2));
                    setScale((float) (mBaseScale * (dst / mStartDistance)));
                    if (scale > maxScale) {
                        scale = maxScale;
                        scaleToPref = (maxScale - maxPreferedScale) / 10;
                    } else if (scale < minScale) {
                        scale = minScale;
                        // A pinch below 0.5 is held at 0.5 and eases upward by (0.7 - 0.5) / 40 =
                        // 0.005 per frame, about 40 frames to reach 0.7.
                        scaleToPref = (minPreferedScale - minScale) / 40;
                    }
                    x = mStartPosition.mX - pivot.mX * scale;
                    y = mStartPosition.mY - pivot.mY * scale;
                    testBorders();
                } else if (event.getPointerCount() == 1) {
                    isEvent = true;
                    setPosition(event.getX(0) - mDiffX, event.getY(0) - mDiffY);
                } else if (event.getPointerCount() == 3) {
                    setScale(1f);
                }

                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                int clickT = (int) (System.currentTimeMillis() - mLastClick);
                // A tap is an UP within 20 px of the DOWN point with no zoom; two taps within the
                // window refit the view with reLayoutLevel.
                if ((mscale == scale) && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    if (clickT < 1000) {
                        mClickCounts++;
                        if (mClickCounts == 2) {
                            reLayoutLevel();
                            mClickCounts = 0;
                        }
                    } else
                        mClickCounts = 0;
                }
                mLastClick = System.currentTimeMillis();

                mLastLongClick = 0;

                isScrolling = false;


                // Fling speed applies only to swipes shorter than 500 ms without a pinch: distance
                // per millisecond times 20, so 200 px in 100 ms gives 40 px per frame.
                if (!isScaling) {
                    int timediff = (int) (SystemClock.uptimeMillis() - mSavedTime);
                    if (timediff < 500) {
                        float distx = event.getX() - mClickPosition.mX;
                        float disty = event.getY() - mClickPosition.mY;
                        mScrollSpeedX = (distx / timediff) * 20;
                        mScrollSpeedY = (disty / timediff) * 20;
                    }
                }

                testBorders();

                // Clearing isEvent lets step() resume scale animations and stepped moves.
                isEvent = false;
                break;
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Records the base for scaling; pivot is the field point under the finger
                // midpoint, truncated to whole pixels, so mStartPosition works out to that
                // midpoint on screen.
                isScaling = true;
                mStartDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                mBaseScale = getScale();
                float midX = (int) ((event.getX(0) + event.getX(1)) / 2f);
                float midY = (int) ((event.getY(0) + event.getY(1)) / 2f);
                pivot.set((midX - x) / scale, (midY - y) / scale);
                mStartPosition.set((x + pivot.mX * scale), (y + pivot.mY * scale));
                mLastLongClick = 0;
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
                // The drag continues with the remaining pointer; the buffer is cleared so the
                // smoothed average does not jump.
                for (int i = 0; i < mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                mDiffX = event.getX(1) - getScreenX();
                mDiffY = event.getY(1) - getScreenY();
                break;
        }
        mPrevAction = event.getAction();

        return true;
    }

    private float mScrollSpeedX;
    private float mScrollSpeedY;
    /**
     * FixedScreen stops panning and zoom in onTouchEvent, though the level still gets events, and
     * refits the level immediately.
     */
    public void SetScaleMode(ScaleMode m) {
        mScaleMode = m;
        if (mScaleMode == ScaleMode.FixedScreen) {
            reLayoutLevel();
        }
    }

    /**
     * Requires a loaded level. Screen coordinates lose the field origin and the level's own
     * offset, then are divided by sx; with sx 2, x 100 and a level offset of 0, a touch at 300
     * becomes 100. With one pointer the second pair is 0.
     */
    public boolean levelEvent(MotionEvent event) {
        float sx = (mActualLevel.AbsoluteWidth() / mActualLevel.w) * scale;


        float tx1 = event.getX() - mActualLevel.x - x;
        float ty1 = event.getY() - mActualLevel.y - y;

        float tx2 = event.getPointerCount() > 1 ? event.getX(1) - mActualLevel.x - x : 0;
        float ty2 = event.getPointerCount() > 1 ? event.getY(1) - mActualLevel.y - y : 0;

        tx1 /= sx;
        ty1 /= sx;
        tx2 /= sx;
        ty2 /= sx;
        return mActualLevel.onTouchEvent(event.getAction(), tx1, ty1, tx2, ty2, event.getPointerCount());

    }

    public void stop() {
        if (mActualLevel != null)
            System.gc();
    }

    /**
     * Reloads the level's textures when a level is present.
     */
    public void start() {
        if (mActualLevel != null)
            mActualLevel.reloadTextures();
    }
    public void destroy() {
        mActualLevel.release();
    }

    int normIdx;

    private long mSavedTime;
    private float mDiffY;
    private float mDiffX;

    @Override
    public void itemPressed(int id, final SButton s) {

    }

    /**
     * Finds the first level whose preference key holds 0 (a missing key reads as 0). Unless that
     * index directly follows mCurrentLevelId or is 0, it steps back one: with the current id 2,
     * index 5 loads 4 and index 3 loads 3. The index is passed as the level id, and a failed load
     * retries. If no level is unfinished, nothing is loaded.
     */
    public void loadNextLevelGo() {
        SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        int prev = -1;
        for (int i = 0; i < level_info.length; i++) {
            int[] inf = level_info[i];
            int gameState = p.getInt(inf[0] + "," + inf[1] + "," + inf[2], 0);
            if (gameState == 0) {
                prev = i;
                break;
            }
        }

        if (prev != -1) {
            if (prev - mCurrentLevelId != 1 && prev != 0)
                prev--;
            if (!loadLevel(prev, 0)) {
                loadNextLevelGo();
            }
            // A non-empty description is shown in ToolWait until its button is pressed; otherwise
            // ToolWait is hidden at once.
            if (mActualLevel.description() != null && mActualLevel.description().length() > 0)
                ToolWait.show(mActualLevel.description(), mActualLevel.getCaption(), 30, new IPressButton() {
                    @Override
                    public void itemPressed(int id, SButton s) {
                        ToolWait.hide();
                    }
                });
            else
                ToolWait.hide();

        }
    }

    /**
     * Returns the row index whose first field equals lvl, or 0 when no row matches, the same
     * result as a match on the first row.
     */
    public int getLevel(int lvl) {
        for (int i = 0; i < level_info.length; i++) {
            int[] inf = level_info[i];
            if (inf[0] == lvl)
                return i;
        }
        return 0;
    }

    /**
     * run() executes on the calling thread, so the level is loaded and laid out before this
     * returns. If readLevel fails, mActualLevel becomes null, mCurrentLevelId keeps its old value
     * and false is returned.
     */
    public boolean loadLevel(final int id, final int seed) {
        if (mActualLevel != null)
            mActualLevel.release();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mActualLevel = readLevel(id, seed);
                if (mActualLevel != null) {
                    mCurrentLevelId = id;
                    // The level's own load() result becomes its load flag, which draw() and
                    // resetLevel() check before using the level.
                    mActualLevel.load = mActualLevel.load();
                    reLayoutLevel();
                }
            }
        });
        t.run();

        return mActualLevel != null;
    }

    private Thread thread;

    /**
     * Stops every background track and the seagull sound; sndSeagulls is created by the
     * constructor, so one must have run first.
     */
    public static void stopMusic() {
        for (AngleSound aBgMusic : bgMusic) {
            if (aBgMusic.isPlaying())
                aBgMusic.stop();
        }
        if (sndSeagulls.isPlaying())
            sndSeagulls.stop();
    }

    /**
     * Interrupting wakes the rotation thread from its sleep so it returns; clearing the field lets
     * playRandomMusic start a new thread.
     */
    public void interruptMusic() {
        stopMusic();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread = null;
        }

    }

    /**
     * If several tracks are playing, all pause and the last one in list order is remembered.
     */
    public void pauseMusic() {
        for (AngleSound aBgMusic : bgMusic) {
            if (aBgMusic.isPlaying()) {
                aBgMusic.pause();
                mPausedMusic = aBgMusic;
            }
        }
    }

    /**
     * Stops everything first, so only the remembered track resumes.
     */
    public void resumeMusic() {
        if (mPausedMusic != null) {
            stopMusic();
            mPausedMusic.play();
            mPausedMusic = null;
        }
    }

    public void fastplayRandomMusic() {}
    public void playRandomMusic() {
        // Starts only when the game is not paused, sound is on and no rotation thread exists.
        // Tracks play in list order, one every three minutes, so with two tracks the order is 0,
        // 1, 0, 1.
        if (!Game.mPause && Settings.USE_SOUND && thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            stopMusic();
                            // The pause and sound settings are checked again on each cycle; when
                            // they block playback, the rotation still advances to the next track.
                            if (!Game.mPause && Settings.USE_SOUND)
                                bgMusic.get(mNextMusic++).play(1);
                            if (mNextMusic >= bgMusic.size())
                                mNextMusic = 0;

                            Thread.sleep(1000 * 60 * 3);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            thread.start();

        }
    }

    public void resetLevel() {
        if (mActualLevel != null && mActualLevel.load)
            mActualLevel.reset();
    }

    /**
     * Both helpers play only when sound is enabled in Settings; this one plays at volume 1.
     */
    public static void play(AngleSound sound) {
        if (Settings.USE_SOUND)
            sound.play(1f);
    }

    public static void play(AngleSound sound, float volume) {
        if (Settings.USE_SOUND)
            sound.play(volume);
    }
 }
