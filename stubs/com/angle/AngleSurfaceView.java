/*
 * Frames run only while the view is attached, every 16 ms on the main looper. onSizeChanged keeps
 * the size in static fields and scales it against 1920 by 1080; for example, 800 wide gives
 * rScaleX 800 / 1920, about 0.417.
 */
package com.angle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the Angle engine's GL surface (the renderer is not rebuilt here). It runs frames on
 * the main looper, each one step(seconds) then draw(gl) on the UI, with a GL that draws nothing,
 * and hands its touches to the UI.
 */
public class AngleSurfaceView extends View {
	public static int roWidth, roHeight;
	public static float rScaleX, rScaleY;

	private static final long FRAME_MS = 16;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AngleTextureEngine mTextureEngine = new AngleTextureEngine();
	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> t = method.getReturnType();
					return t == boolean.class ? Boolean.FALSE : t.isPrimitive() && t != void.class ? 0 : null;
				}
			});
	private AngleUI mUI;
	private long mLastFrame;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (mUI != null) {
				mUI.step((now - mLastFrame) / 1000f);
				mUI.draw(mGL);
			}
			mLastFrame = now;
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	public AngleSurfaceView(Context context) {
		super(context);
	}

	public void setUI(AngleUI ui) {
		mUI = ui;
	}

	public AngleTextureEngine getTextureEngine() {
		return mTextureEngine;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.post(mFrame);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		roWidth = w;
		roHeight = h;
		rScaleX = roWidth / 1920f;
		rScaleY = roHeight / 1080f;
		if (mUI != null)
			mUI.surfaceChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mUI != null)
			mUI.onTouchEvent(event);
		return true;
	}
}
