package com.obnevo.bridges.util;

import com.obnevo.bridges.levels.Sprite;

/**
 * Receives a touch on a sprite: event type, the first pointer's position, the second pointer's
 * position (0 with one finger) and the pointer count, all in level units.
 */
public interface ISpriteTouch {
    public boolean onTouchEvent(int type, float x, float y, float x2, float y2,
                                int pointerCount, Sprite sprite);
}
