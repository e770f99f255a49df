package com.obnevo.bridges.levels;

import com.obnevo.bridges.G;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a group of sprites as one, each at its unscaled offset mInitX/mInitY times scale. Hit
 * tests use a per-cell mask built from the same offsets.
 */
public class CompositeSprite extends Sprite {
	private Sprite[] m_components;
	int[][] matrix;
	public boolean shadow = false;

	public CompositeSprite(String name, int id, BaseLevel owner, Sprite[] components) {
		super(new int[] {0,0,0,0}, name, 1, 1, 0,0, id, owner);
		setSprites(components);
	}

	@Override
	public void draw(GL10 gl) {
		try {
			if (shadow) {
				gl.glColor4f(0.1f, 0.1f, 0.1f, 0.3f);
				for (Sprite sp : m_components) {
					// Every component is read at this sprite's frame, so each needs at least
					// frame+1 crops.
					G.draw(gl, owner, sp.frame_crops[frame], x+sp.x + shift_x + 0.3f, y+sp.y + shift_y + 0.3f, sp.w*sp.scale,
							sp.h*sp.scale);
				}
			}
			// Each pass covers all components before the next: a faint light copy up-left, then a
			// dark copy down-right, then the tinted sprite on top, which gives an embossed edge.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1, 1, 1, 0.4f);
			for (Sprite sp : m_components) {
				G.draw(gl, owner, sp.frame_crops[frame], x+sp.x + shift_x - 0.02f, y+sp.y + shift_y - 0.02f, sp.w*sp.scale,
						sp.h*sp.scale);
			}
			gl.glColor4f(0.3f, 0.3f, 0.3f, 1f);
			for (Sprite sp : m_components) {
				G.draw(gl, owner, sp.frame_crops[frame], x+sp.x + shift_x + 0.02f, y+sp.y + shift_y + 0.02f, sp.w*sp.scale,
						sp.h*sp.scale);
			}
			gl.glColor4f(r, g, b, a);
			for (Sprite sp : m_components) {
				G.draw(gl, owner, sp.frame_crops[frame], x+sp.x + shift_x, y+sp.y + shift_y, sp.w*sp.scale,
						sp.h*sp.scale);
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Sprite[] spriteSet(){
		return m_components;
	}
	
	public void setSprites(Sprite[] set){
		m_components = set;
		// Bounds are the unscaled extent of the offsets: a component at mInitX 3 with w 2 makes w
		// at least 5. An empty set leaves w and h at 0, so contact always fails.
		w = 0;
		h = 0;
		for (Sprite sp : m_components){
			if (sp.mInitX + sp.w > w) w = sp.mInitX + sp.w;
			if (sp.mInitY + sp.h > h) h = sp.mInitY + sp.h;
		}
		// hit mask: 1 where any component covers the cell
		matrix = new int[(int) w][(int) h];
		for (Sprite sp : m_components){
			for (int y = (int) sp.mInitY; y < (int)(sp.mInitY + sp.h); y++){
				for (int x = (int) sp.mInitX; x < (int)(sp.mInitX + sp.w); x++){
					matrix[x][y] = 1;
				}
			}
		}
	}
	
	@Override
	public CompositeSprite clone(int id){
		return clone(id, x, y);
	}

	@Override
	public CompositeSprite clone(int id, float x, float y){
		return clone(id, x, y, true);
	}

	@Override
	public void setScale(float newScale) {
		scale = newScale;
		for (Sprite sp: m_components){
			sp.scale = newScale;
			sp.x = sp.mInitX * newScale;
			sp.y = sp.mInitY * newScale;
		}
	}

	@Override
	public CompositeSprite clone(int id, float x, float y, boolean click){
		CompositeSprite ret = new CompositeSprite(name, id, owner, m_components);
		ret.setClickable(click);
		ret.x = x;
		ret.y = y;
		ret.a = a;
		ret.r = r;
		ret.g = g;
		ret.b = b;
		ret.lightRender = lightRender;
		ret.m_components = new Sprite[m_components.length];
		for (int i = 0; i < m_components.length; i++) {
			ret.m_components[i] = m_components[i].clone(id);
		}
		return ret;
	}
	

	@Override
	public boolean contact(float x, float y){
		// Undo position and scale so the point lands in the same unscaled cells as matrix. The >=
		// 0 checks matter because casting -0.5 to int gives 0.
		float pixelX = (x - this.x)/scale;
		float pixelY = (y - this.y)/scale;
		return (pixelX>=0 && pixelX < (int)w && pixelY >= 0 && pixelY < (int)h
				&& matrix[(int)pixelX][(int)pixelY] != 0);
	}
}
