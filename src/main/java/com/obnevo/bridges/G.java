/*
 * Draws textured rectangles and text with OpenGL ES draw-texture calls, converting top-left screen
 * or level coordinates into GL's bottom-left window coordinates. Each draw first sets the crop
 * rectangle of the bound texture, either from a caller's array or from the shared scratch arrays,
 * and then issues glDrawTexfOES, so a caller must bind a texture beforehand, for example with
 * bindTexture. The level overloads scale local coordinates by the level's on-screen width over its
 * logical width, and by the parent's scale where it is used. When Game.hasLowres is set, crop
 * rectangles are halved before use, except in drawNoLow.
 */
package com.obnevo.bridges;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.obnevo.bridges.levels.BaseLevel;
import com.obnevo.bridges.levels.Sprite;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class G {
	/**
	 * Shared scratch crop rectangle overwritten by every call to the four-int specTexture, so its
	 * contents hold only until the next call.
	 */
	private static int mTextureIV[] = new int[4];
	/**
	 * Halved copy of the caller's crop rectangle used when low-resolution textures are active,
	 * reused across calls like mTextureIV.
	 */
	private static int mLowT[] = new int[4];
	
	public static char m_zh_chars[] = {(char) 0x00b7, (char) 0x201c, (char) 0x201d, (char) 0x3002, (char) 0x4e00, (char) 0x4e01, (char) 0x4e0b, (char) 0x4e0d, (char) 0x4e0e, (char) 0x4e13, (char) 0x4e16, (char) 0x4e1a, (char) 0x4e2a, (char) 0x4e2d, (char) 0x4e3a, (char) 0x4e66, (char) 0x4e86, (char) 0x4e8e, (char) 0x4eba, (char) 0x4ed6, (char) 0x4f4d, (char) 0x4f59, (char) 0x4f5c, (char) 0x4f60, (char) 0x4f86, (char) 0x4fe1, (char) 0x500b, (char) 0x5099, (char) 0x5167, (char) 0x5171, (char) 0x5173, (char) 0x5185, (char) 0x5199, (char) 0x51c6, (char) 0x51fa, (char) 0x5219, (char) 0x521d, (char) 0x5229, (char) 0x5230, (char) 0x5247, (char) 0x52a0, (char) 0x52a8, (char) 0x52d2, (char) 0x52d5, (char) 0x5316, (char) 0x5347, (char) 0x5355, (char) 0x53d1, (char) 0x53ea, (char) 0x53f7, (char) 0x5408, (char) 0x540c, (char) 0x540d, (char) 0x540e, (char) 0x542f, (char) 0x555f, (char) 0x559c, (char) 0x55ae, (char) 0x56de, (char) 0x56fd, (char) 0x56fe, (char) 0x570b, (char) 0x5716, (char) 0x5728, (char) 0x58f0, (char) 0x5907, (char) 0x590d, (char) 0x591a, (char) 0x5927, (char) 0x5965, (char) 0x5967, (char) 0x5982, (char) 0x5b50, (char) 0x5b57, (char) 0x5b66, (char) 0x5b78, (char) 0x5b83, (char) 0x5b8c, (char) 0x5bb6, (char) 0x5beb, (char) 0x5bf9, (char) 0x5c08, (char) 0x5c0d, (char) 0x5df2, (char) 0x5e08, (char) 0x5e26, (char) 0x5e2b, (char) 0x5e36, (char) 0x5e74, (char) 0x5f00, (char) 0x5f17, (char) 0x5f85, (char) 0x5f88, (char) 0x5f8c, (char) 0x5fa9, (char) 0x5fb7, (char) 0x5fc5, (char) 0x6069, (char) 0x606d, (char) 0x606f, (char) 0x60a8, (char) 0x620f, (char) 0x6210, (char) 0x6232, (char) 0x6240, (char) 0x627e, (char) 0x62fc, (char) 0x636e, (char) 0x63d0, (char) 0x64da, (char) 0x6570, (char) 0x6578, (char) 0x65b0, (char) 0x65bc, (char) 0x65e9, (char) 0x660e, (char) 0x662f, (char) 0x66f8, (char) 0x6709, (char) 0x672c, (char) 0x6765, (char) 0x679c, (char) 0x67e5, (char) 0x6839, (char) 0x683c, (char) 0x696d, (char) 0x6b22, (char) 0x6b27, (char) 0x6b4c, (char) 0x6b50, (char) 0x6b61, (char) 0x6b63, (char) 0x6b64, (char) 0x6bcd, (char) 0x6bcf, (char) 0x6d32, (char) 0x6e38, (char) 0x6e90, (char) 0x6e96, (char) 0x70ba, (char) 0x7248, (char) 0x724c, (char) 0x73a9, (char) 0x7406, (char) 0x7531, (char) 0x7559, (char) 0x767c, (char) 0x7684, (char) 0x793a, (char) 0x79f0, (char) 0x7a31, (char) 0x7b2c, (char) 0x7b49, (char) 0x7b80, (char) 0x7c21, (char) 0x7c73, (char) 0x7d00, (char) 0x7d0d, (char) 0x7d50, (char) 0x7d93, (char) 0x7e2e, (char) 0x7ea7, (char) 0x7eaa, (char) 0x7eb3, (char) 0x7ecf, (char) 0x7ed3, (char) 0x7f29, (char) 0x7f6e, (char) 0x8005, (char) 0x8072, (char) 0x80fd, (char) 0x8207, (char) 0x8328, (char) 0x838e, (char) 0x8428, (char) 0x85a9, (char) 0x865f, (char) 0x88ab, (char) 0x898f, (char) 0x89c4, (char) 0x8a18, (char) 0x8a2d, (char) 0x8a55, (char) 0x8aa4, (char) 0x8acb, (char) 0x8ad6, (char) 0x8afe, (char) 0x8b1d, (char) 0x8bb0, (char) 0x8bba, (char) 0x8bbe, (char) 0x8bc4, (char) 0x8bef, (char) 0x8bf7, (char) 0x8bfa, (char) 0x8c22, (char) 0x8c37, (char) 0x8d77, (char) 0x8f09, (char) 0x8f2f, (char) 0x8f7d, (char) 0x8f91, (char) 0x8fd9, (char) 0x9000, (char) 0x9019, (char) 0x903b, (char) 0x904a, (char) 0x908f, (char) 0x914d, (char) 0x91cc, (char) 0x91cd, (char) 0x932f, (char) 0x9519, (char) 0x958b, (char) 0x95dc, (char) 0x963f, (char) 0x96c5, (char) 0x9762, (char) 0x97f3, (char) 0x9808, (char) 0x987b, (char) 0x9918, (char) 0x99ac, (char) 0x9a6c, (char) 0x9aa8, (char) 0xff01, (char) 0xff02, (char) 0xff08, (char) 0xff09, (char) 0xff0c};
	public static char m_jp_chars[] = {'　' ,'、' ,'。' ,'あ' ,'い' ,'う' ,'え' ,'お' ,'か' ,'が' ,'き' ,'く' ,'け' ,'こ' ,'ご' ,'さ' ,'ざ' ,'し' ,'す' ,'せ' ,'そ' ,'ぞ' ,'た' ,'ち' ,'っ' ,'つ' ,'て' ,'で' ,'と' ,'な' ,'に' ,'の' ,'は' ,'ひ' ,'べ' ,'ま' ,'み' ,'め' ,'も' ,'や' ,'よ' ,'ら' ,'り' ,'る' ,'れ' ,'わ' ,'を' ,'ん' ,'ア' ,'ィ' ,'イ' ,'エ' ,'ォ' ,'オ' ,'ガ' ,'ク' ,'ゲ' ,'サ' ,'シ' ,'ス' ,'ズ' ,'セ' ,'チ' ,'ッ' ,'ツ' ,'テ' ,'ト' ,'ド' ,'ナ' ,'ニ' ,'ノ' ,'ハ' ,'バ' ,'パ' ,'ヒ' ,'フ' ,'ブ' ,'プ' ,'ベ' ,'ペ' ,'マ' ,'ミ' ,'ム' ,'メ' ,'ャ' ,'ュ' ,'ョ' ,'ヨ' ,'ラ' ,'リ' ,'ル' ,'レ' ,'ロ' ,'ン' ,'・' ,'ー' ,'上' ,'下' ,'世' ,'中' ,'以' ,'作' ,'備' ,'入' ,'共' ,'初' ,'前' ,'単' ,'取' ,'合' ,'名' ,'国' ,'売' ,'字' ,'定' ,'宜' ,'帝' ,'年' ,'彼' ,'待' ,'後' ,'得' ,'心' ,'戻' ,'持' ,'数' ,'期' ,'次' ,'気' ,'準' ,'熟' ,'特' ,'理' ,'画' ,'発' ,'筆' ,'簡' ,'紀' ,'級' ,'練' ,'者' ,'致' ,'著' ,'見' ,'設' ,'許' ,'論' ,'述' ,'面' ,'音' ,'頂' ,'願' ,'！' ,'（' ,'）' ,};
	public static char m_ko_chars[] = {'가','각','간','감','것','게','겨','결','계','고','공','과','구','국','그','글','기','끄','나','남','내','너','년','노','는','니','다','단','도','독','동','되','둑','뒤','드','든','들','따','라','러','럽','레','려','로','론','룰','를','름','리','마','만','면','명','모','문','미','바','받','발','백','번','벨','보','북','비','사','서','세','셋','셨','소','수','숫','습','시','십','쌍','아','았','애','야','얀','양','어','었','에','예','오','와','요','원','위','유','으','은','을','음','의','이','인','일','임','입','있','자','작','저','적','전','정','졌','좋','주','준','중','즐','지','질','차','찾','초','추','축','출','츠','치','트','특','틴','팅','판','퍼','프','플','피','필','하','한','합','해','허','호','힌'};
	
	public static void bindTexture(AngleTexture tex, GL10 gl, int glScaleType) {
		if (tex != null) {
			// Calls linkToGL repeatedly until the texture has a positive hardware id, so the bind
			// below never uses an id of zero.
			while (tex.mHWTextureID <= 0)
				tex.linkToGL(gl);
			gl.glBindTexture(GL11.GL_TEXTURE_2D, tex.mHWTextureID);
			
			// Both minification and magnification use the same filter passed by the caller, such
			// as GL11.GL_LINEAR in HasWonDialog.
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, glScaleType);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, glScaleType);
		}
	}

	public static void specTexture(int tiv[], GL10 gl, boolean forceLow, int cropBorder) {
		if (tiv != null) {
			// Integer division rounds each value toward zero, so {5,945,8,-8} becomes
			// {2,472,4,-4}. A null tiv leaves the crop rectangle already set on the texture
			// unchanged.
			if (Game.hasLowres) {
				mLowT[0] = tiv[0] / 2; mLowT[1] = tiv[1] / 2;
				mLowT[2] = tiv[2] / 2; mLowT[3] = tiv[3] / 2;
				((GL11)gl).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mLowT, 0);
			} else
				((GL11)gl).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, tiv, 0);
		}
	}

	/**
	 * Wraps the four values in the shared array because glTexParameteriv takes an array, not
	 * separate arguments.
	 */
	public static void specTexture(int x, int y, int w, int h, GL10 gl) {
		mTextureIV[0] = x; mTextureIV[1] = y;
		mTextureIV[2] = w; mTextureIV[3] = h;
		((GL11)gl).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureIV, 0);
	}
	
	/**
	 * Uses whatever crop is current and does not subtract h, so y is the bottom edge measured from
	 * the top: with roHeight 480 and y 100 the image starts at window y 380.
	 */
	public static void draw(GL10 gl, float x, float y, float w, float h) {
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y, 0.0f, w, h);
	}

	/**
	 * Here y is the top edge: with roHeight 480, y 100 and h 50 the window y is 330, so the image
	 * covers 330 to 380, which is 100 to 150 measured from the top.
	 */
	public static void draw(GL10 gl, int tiv[], float x, float y, float w, float h) {
		specTexture(tiv, gl, false, 0);
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h, 0.0f, w, h);
	}

	/**
	 * Sets the crop array directly, skipping the low-resolution halving, for textures whose sizes
	 * already match the screen.
	 */
	public static void drawNoLow(GL10 gl, int tiv[], float x, float y, float w, float h) {
		((GL11)gl).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, tiv, 0);
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h, 0.0f, w, h);
	}
	
	public static void drawString(GL10 gl, AngleString t, float x, float y) {
		t.mPosition.set(x, y);
		t.draw(gl);
	}
	
	/**
	 * Scale sx is the level's on-screen width over its logical width, times the parent's scale.
	 * With AbsoluteWidth 400, l.w 800 and scale 1.5, sx is 0.75, and local x 100 maps to l.x +
	 * mParent.x + 75.
	 */
	public static void draw(GL10 gl, BaseLevel l, int tiv[], float x, float y, float w, float h) {
		specTexture(tiv, gl, l.renderLow, l.crop_border);
		float sx = l.AbsoluteWidth();
		sx = sx / l.w;
		
		sx = sx * l.mParent.scale;
		
		x = l.x + l.mParent.x + x * sx;
		y = l.y + l.mParent.y + y * sx;
		w *= sx;
		h *= sx;
		
		
		// Clamping to one keeps a heavily scaled-down piece at least one pixel wide and tall.
		if (w < 1) w = 1;
		if (h < 1) h = 1;
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h, 0.0f, w, h);
	}
	/**
	 * Unlike the level overload, this places the image relative to the level origin only, without
	 * the parent's offset or scale.
	 */
	public static void drawOverlay(GL10 gl, BaseLevel l, int tiv[], float x, float y, float w, float h) {
		specTexture(tiv, gl, false, 0);
		float sx = l.AbsoluteWidth();
		sx = sx / l.w;
		x = l.x + x * sx;
		y = l.y + y * sx;
		w *= sx;
		h *= sx;
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h, 0.0f, w, h);
	}

	/**
	 * Both the sprite origin and the extra x, y offset go through the same scale sx, while the
	 * text size uses only the parent's scale times font_size, not sx.
	 */
	public static void drawText(GL10 gl, Sprite s, AngleString t, float x, float y, float font_size, BaseLevel l) {
		float sx = l.AbsoluteWidth();
		sx = sx / l.w * l.mParent.scale;
		
		t.mPosition.mX = l.x + l.mParent.x + s.x * sx + x * sx;
		t.mPosition.mY = l.y + l.mParent.y + s.y * sx + y * sx;
		t.mScale = l.mParent.scale * font_size;
		
		t.draw(gl);
	}
	
	/**
	 * Centers the text on the sprite: the horizontal position is the sprite's scaled midpoint, and
	 * the vertical position lifts the text by half its height. With sx 1, s.y 100, s.h 40, s.scale
	 * 1 and text height 20, mY is l.y + mParent.y + 110.
	 */
	public static void drawText(GL10 gl, Sprite s, AngleString t, float font_size, BaseLevel l) {
		float sx = l.AbsoluteWidth();
		sx = sx / l.w * l.mParent.scale;

		t.mPosition.mX = l.x + l.mParent.x + s.x * sx + (s.w * sx * s.scale) / 2;
		t.mPosition.mY = l.y + l.mParent.y + s.y * sx + (s.h * sx * s.scale) / 2 - t.getHeight()/2.0f;

		t.mScale = l.mParent.scale * s.scale * font_size;

		t.draw(gl);
	}
}
