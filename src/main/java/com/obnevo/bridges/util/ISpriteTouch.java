package com.obnevo.bridges.util;

import com.obnevo.bridges.levels.Sprite;

/**
 * Receives a touch on a sprite: event type, position, pressure, size and pointer id.
 */
public interface ISpriteTouch {
    public boolean onTouchEvent(int type, float x, float y, float pressure, float size,
                                int pointerId, Sprite sprite);
}
