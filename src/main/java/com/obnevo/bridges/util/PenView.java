/*
 * Draws the finger stroke on a bridges puzzle into an offscreen bitmap and, for strokes begun with
 * nothing selected, hands the touched points to the puzzle for deletion. Each touch is first
 * forwarded to the level, then drawn onto the bitmap's canvas, which onDraw paints to the screen.
 * The bitmap is cleared when the finger lifts. pause recycles the bitmap and resume allocates a
 * fresh one at the size given to the constructor.
 */
package com.obnevo.bridges.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.obnevo.bridges.Game;
import com.obnevo.bridges.levels.BridgesPuzzle;

import java.util.ArrayList;

public class PenView extends View {
    private Bitmap  mBitmap;
    private RectF   bitmapRect = new RectF();
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * Touch positions of the current stroke, truncated to int; they are cleared on ACTION_UP.
     */
    ArrayList<Point> mPoints = new ArrayList<Point>();
    Path mDrawPath = new Path();
    Canvas canvas;
    Paint paint = new Paint();
    float size = 0;
    float size_speed = 0.01f;
    float pen_size = 2.0f;
    boolean doDelete;

    public PenView(Context c, int w, int h) {
        super(c);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pen_size);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        bitmapWidth = w;
        bitmapHeight = h;

        createBitmap(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
        // Touches are handled only while the current level is a BridgesPuzzle; otherwise, or when
        // any exception is thrown, the method returns false.
        if(Game.mBridgesUI != null && Game.mBridgesUI.mField.mActualLevel instanceof BridgesPuzzle) {
            Game.mBridgesUI.mField.levelEvent(event);
            BridgesPuzzle bpuzzle = (BridgesPuzzle) Game.mBridgesUI.mField.mActualLevel;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // without a selection the stroke deletes bridges
                doDelete = bpuzzle.mSelected == null;
                if(!doDelete)
                    paint.setColor(Color.argb(200,214,122,13));
                else
                    paint.setColor(Color.RED);
            }
            float x = event.getX();
            float y = event.getY();
            // Every event adds its point, including DOWN and UP, so checkDelete receives the whole
            // stroke.
            mPoints.add(new Point((int)x,(int)y));
            if(mBitmap != null){
                mBitmap.setPixel(0,0,0);
            }

            if(mDrawPath != null){
                // The path is drawn before this event's point is added, so the newest segment
                // appears on the next event. The bitmap is not cleared between events, so earlier
                // thinner passes stay under thicker ones.
                canvas.drawPath(mDrawPath, paint);
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {

                if(mBitmap != null){
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    this.invalidate();
                }
                if(doDelete)
                    bpuzzle.checkDelete(mPoints);
                mPoints.clear();
                mDrawPath.reset();
            }
            else if(event.getAction() == MotionEvent.ACTION_DOWN) {

                mDrawPath.reset();
                // Each stroke starts again at width 2.
                pen_size = 2.0f;
                paint.setStrokeWidth(pen_size);
                mDrawPath.moveTo(event.getX(), event.getY());
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                mDrawPath.lineTo(event.getX(), event.getY());
                // the stroke grows thicker while moving, up to 20
                paint.setStrokeWidth(pen_size);
                pen_size += 1;
                if(pen_size > 20)
                    pen_size = 20;
            }
            invalidate();
            return true;
        }
        } catch (Exception e) {}
            return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(mBitmap, null, bitmapRect, paint);
        super.onDraw(canvas);
    }
    private void createBitmap(int w, int h){
        mBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        // The rectangle matches the bitmap's own size, so onDraw paints it unscaled at the top
        // left.
        bitmapRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        canvas = new Canvas(mBitmap);
    }
    private Rect convertRect(RectF r){
        Rect result = new Rect();
        result.left = (int)r.left;
        result.right = (int)r.right;
        result.top = (int)r.top;
        result.bottom = (int)r.bottom;
        return result;
    }
    public void pause(){
        if(mBitmap != null)
            mBitmap.recycle();
    }

    public void resume(){
        // Any bitmap not yet recycled is recycled first; createBitmap then replaces both the
        // bitmap and the canvas drawn on by onTouchEvent.
        if(mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        createBitmap(bitmapWidth, bitmapHeight);
    }
}
