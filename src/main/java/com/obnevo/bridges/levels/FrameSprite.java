/*
 * Draws a resizable frame from one texture region: the four corners keep a fixed box_w by box_h
 * size, while the centre and the four edges stretch to fill the sprite's w by h. Each piece is
 * drawn by writing a sub-rectangle of the current frame's crop into one reused ncrop array and
 * passing it to G.draw with its screen rectangle.
 */
package com.obnevo.bridges.levels;

import com.obnevo.bridges.G;

import javax.microedition.khronos.opengles.GL10;

public class FrameSprite extends Sprite {

	float box_w, box_h;

	/**
	 * The crop, rows, cols and texture come from the template sprite, but the size is given here;
	 * box_w and box_h set the corner size both in crop units and, times scale, on screen.
	 */
	public FrameSprite(Sprite sprite, BaseLevel owner, int id, float w, float h, float x, float y, float box_w, float box_h) {
		super(sprite.crop, sprite.name, sprite.rows, sprite.cols, w, h, id, sprite.texture_id, owner);
		this.x = x;
		this.y = y;
		this.box_w = box_w;
		this.box_h = box_h;
	}


	@Override
	public void draw(GL10 gl) {
		if (!isVisible()) return;
		bindSpriteTexture(gl, true);
		// The blend mode set here for light rendering is reset after the catch, so the reset still
		// runs if a piece throws.
		if (lightRender) gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
		gl.glColor4f(r, g, b, a);
		try {
			int[] ncrop = new int[4];
			// Corners
			ncrop[0] = frame_crops[frame][0];
			ncrop[1] = (int) (frame_crops[frame][1] + frame_crops[frame][3] + box_h);
			ncrop[2] = (int) box_w;
			ncrop[3] = (int) -box_h;
			G.draw(gl, owner, ncrop, x + shift_x, y + shift_y, box_w
					* scale, box_h * scale);
			// The later corners change only the origin; ncrop[2] and ncrop[3] keep the box_w and
			// -box_h set above, so all four corner crops are the same size.
			ncrop[0] = (int) (frame_crops[frame][0] + frame_crops[frame][2] - box_w);
			ncrop[1] = (int) (frame_crops[frame][1] + frame_crops[frame][3] + box_h);
			// Right-hand pieces start box_w*scale short of x + w; with w 100, box_w 10 and scale 1
			// this corner starts at x + 90.
			G.draw(gl, owner, ncrop, x + shift_x + w - box_w * scale, y + shift_y,
					box_w * scale, box_h * scale);
			ncrop[0] = frame_crops[frame][0];
			ncrop[1] = frame_crops[frame][1];
			G.draw(gl, owner, ncrop, x + shift_x, y + shift_y + h - box_h * scale,
					box_w * scale, box_h * scale);
			ncrop[0] = (int) (frame_crops[frame][0] + frame_crops[frame][2] - box_w);
			ncrop[1] = frame_crops[frame][1];
			G.draw(gl, owner, ncrop, x + shift_x + w - box_w * scale, y + shift_y + h
					- box_h * scale, box_w * scale, box_h * scale);

			// Center
			ncrop[0] = (int) (frame_crops[frame][0] + box_w);
			ncrop[1] = (int) (frame_crops[frame][1] - box_h);
			// Inner pieces lose one box per side, so a crop 64 wide with box_w 10 leaves 44 for
			// the centre.
			ncrop[2] = (int) (frame_crops[frame][2] - 2 * box_w);
			ncrop[3] = (int) (frame_crops[frame][3] + 2 * box_h);
			G.draw(gl, owner, ncrop, x + shift_x + box_w * scale, y + shift_y + box_h * scale,
					(w - 2 * box_w) * scale, (h - 2 * box_h) * scale);
			// Edges
			// Bottom
			ncrop[0] = (int) (frame_crops[frame][0] + box_w);
			ncrop[1] = (int) (frame_crops[frame][1] + frame_crops[frame][3] + box_h);
			ncrop[2] = (int) (frame_crops[frame][2] - 2 * box_w);
			ncrop[3] = (int) (-box_h);
			G.draw(gl, owner, ncrop, x + shift_x + box_w * scale, y + shift_y, (w - 2
					* box_w)
					* scale, box_h * scale);
			// Top
			ncrop[0] = (int) (frame_crops[frame][0] + box_w);
			ncrop[1] = frame_crops[frame][1];
			ncrop[2] = (int) (frame_crops[frame][2] - 2 * box_w);
			ncrop[3] = (int) (-box_h);
			G.draw(gl, owner, ncrop, x + shift_x + box_w * scale, y + shift_y + (h - box_h)
					* scale, (w - 2 * box_w) * scale, box_h * scale);
			// Left
			ncrop[0] = frame_crops[frame][0];
			ncrop[1] = (int) (frame_crops[frame][1] - box_h);
			ncrop[2] = (int) (box_w);
			ncrop[3] = (int) (frame_crops[frame][3] + 2 * box_h);
			G.draw(gl, owner, ncrop, x + shift_x, y + shift_y + box_h * scale,
					box_w * scale, (h - 2 * box_h) * scale);
			// Right
			ncrop[0] = (int) (frame_crops[frame][0] + frame_crops[frame][2] - box_w);
			ncrop[1] = (int) (frame_crops[frame][1] - box_h);
			ncrop[2] = (int) (box_w);
			ncrop[3] = (int) (frame_crops[frame][3] + 2 * box_h);
			G.draw(gl, owner, ncrop, x + shift_x + w - box_w * scale, y
					+ shift_y + box_h * scale, box_w * scale, (h - 2 * box_h)
					* scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lightRender) gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
}
