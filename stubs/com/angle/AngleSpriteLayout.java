package com.angle;

/**
 * Stand-in for the Angle engine's sprite layout (not rebuilt here): the size on screen, the
 * texture and the frames' place in it.
 */
public class AngleSpriteLayout {
	public int mWidth, mHeight;
	public AngleTexture mTexture;
	public int mCropLeft, mCropTop, mCropWidth, mCropHeight, mFrameCount, mFrameColumns;

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, AngleTexture texture,
			int cropLeft, int cropTop, int cropWidth, int cropHeight, int frameCount, int frameColumns) {
		mWidth = width;
		mHeight = height;
		mTexture = texture;
		mCropLeft = cropLeft;
		mCropTop = cropTop;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		mFrameCount = frameCount;
		mFrameColumns = frameColumns;
	}
}
