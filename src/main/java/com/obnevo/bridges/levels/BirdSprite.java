/*
 * A decorative, non-clickable animated bird that wanders near a random start point inside a square
 * area. Each finished move picks the next target by turning the heading a random amount, and the
 * bird heads back to its start when a target falls more than 100 units outside the level. Drawing
 * goes through an AngleRotatingSprite registered with the UI and removed on release, and its
 * rotation eases toward rotateTo on each step.
 */
package com.obnevo.bridges.levels;

import com.angle.AngleRotatingSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.obnevo.bridges.Game;

import javax.microedition.khronos.opengles.GL10;

public class BirdSprite extends Sprite {

    AngleRotatingSprite ars;

    float sx, sy;
    /**
     * Turn direction, flipped with a 10% chance on each move.
     */
    int minus = Math.random() > .5 ? -1 : 1;
    float initAngle = (float)(Math.random() * 360);
    float rotateTo;
    /**
     * Length of each hop, between 15 and 30 grid units.
     */
    float dist = (float)(Math.random() * 15 + 15);
    float rotateToStep = 1;
    
    public BirdSprite(Sprite s, float x, float y, AngleSurfaceView mGLSurfaceView, AngleTexture texture, float fromX, float fromY, float placeWidth) {
        super(s.crop, s.name, s.rows, s.cols, s.w, s.h, s.id, s.owner);
        setClickable(false);
        setScale(2);
        // The low-resolution texture uses halved source coordinates.
        if (Game.hasLowres)
            ars = new AngleRotatingSprite(x, y, new AngleSpriteLayout(mGLSurfaceView, (int)(getWidth() * owner.PixelsPerRow()), (int)(getHeight() * owner.PixelsPerRow()), texture, 401, 456, 15, 15, 11, 11));
        else 
            ars = new AngleRotatingSprite(x, y, new AngleSpriteLayout(mGLSurfaceView, (int)(getWidth() * owner.PixelsPerRow()), (int)(getHeight() * owner.PixelsPerRow()), texture, 802, 912, 30, 30, 11, 11));
        Game.mBridgesUI.addObject(ars);
        ars.setFrame(0);
        s.owner.addSprite(this);
        animate(0, 10, (float)(Math.random()/12 + .02f), true);
        ars.mRotation = (float)(Math.random() * 360);
        rotateTo = ars.mRotation;
        // This simplifies to fromX plus a random fraction of placeWidth, so the start lies in
        // [fromX, fromX+placeWidth).
        this.x = (float)(fromX + placeWidth / 2 + (Math.random() * placeWidth - placeWidth / 2));
        this.y = (float)(fromY + placeWidth / 2 + (Math.random() * placeWidth - placeWidth / 2));
        sx = this.x;
        sy = this.y;
        moveNextPoint();
    }

    private void moveNextPoint() {
        if (Math.random() > .9)
            minus = -minus;
        initAngle += Math.random() * 30 * minus;
        float nx = (float)(dist * Math.cos(initAngle * (Math.PI / 180)) + x);
        float ny = (float)(dist * Math.sin(initAngle * (Math.PI / 180)) + y);
        if (nx < -100 || ny < -100 || nx > owner.w + 100 || ny > owner.h + 100) {
            // too far away: fly back to the start point
            float lastD = (float)Math.sqrt(Math.pow(nx - sx, 2) + Math.pow(ny - sy, 2));
            // The third argument grows with the distance home, so 50 units gives 1.0 against the
            // usual 0.5.
            moveTo(sx, sy, .5f * (lastD / 25));
            ars.mRotation = 360.f - (float)(Math.atan2(ny - sy, nx - sx) * 180 / Math.PI) + 90;
            rotateTo = ars.mRotation;
            initAngle = (float)(Math.random() * 360);
        } else {
            moveTo(nx, ny, .5f);
            // The heading is mapped to sprite rotation as 630 minus initAngle.
            rotateTo = 360 - initAngle + 270;
            // A gap over 5 degrees is closed in about ten equal steps during step(). A smaller gap
            // snaps at once, and rotateToStep keeps its old value.
            if (Math.abs(rotateTo - ars.mRotation) > 5) {
                float dif = Math.abs(rotateTo - ars.mRotation);
                if (rotateTo > ars.mRotation)
                    rotateToStep = dif / 10;
                else
                    rotateToStep = -dif / 10;
            } else
                ars.mRotation = rotateTo;
        }
    }

    public void moveDone() {
        moveNextPoint();
        super.moveDone();
    }
    
    public boolean step(float seconds) {
        super.step(seconds);
        if (Math.abs(rotateTo - ars.mRotation) > Math.abs(rotateToStep))
            ars.mRotation += rotateToStep;
        ars.setFrame(frame);
        // Always true, so the level keeps redrawing as long as a bird exists.
        return true;
    }
    
    public void release() {
        Game.mBridgesUI.removeObject(ars);
        super.release();
    }
    
    public void draw(GL10 gl) {
        bindSpriteTexture(gl, false);
        // Converts grid coordinates to pixels on every frame, so the bird follows zoom changes.
        ars.mPosition.set(x * owner.PixelsPerRow(), y * owner.PixelsPerRow());
        ars.draw(gl);
    }
}
