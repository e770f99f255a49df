/*
 * Starts the game. onCreate builds the engine surface first, because the fonts and the load
 * texture come from its texture engine. It then sets up the UI tree and lays the pen view over the
 * surface in one FrameLayout. The rest of the game reaches the activity, UI, fonts and resources
 * through the static fields. Keys go to the UI before the activity sees them. Pause saves the UI
 * state and stops music and the pen view; resume does the reverse after super.onResume.
 */
package com.obnevo.bridges;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.angle.AngleActivity;
import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.obnevo.bridges.util.PenView;

import java.util.Locale;

import ads.AdService;

/**
 * The launcher activity: it builds the engine's surface, the fonts, the UI tree and the pen view
 * laid over the surface, and hands keys and its lifecycle to them.
 */
public class Game extends AngleActivity {
	public static final String TAG = "Bridges";
	/**
	 * Set in onCreate and read statically elsewhere, for example by DeviceID, so it is null until
	 * the activity has been created.
	 */
	public static Game Instance;
	public static BridgesUI mBridgesUI;
	public static AngleFont mainFont, mainButtonFont;
	public static AngleTexture mLoadTexture, mRulesTexture, mMenuItemsTexture;
	/**
	 * Ready turns true only at the end of onCreate; mPause is true from onPause until the next
	 * onResume.
	 */
	public static boolean Ready, hasLowres, mPause;
	/**
	 * Read once, when the class loads; isRu compares this value and does not see later locale
	 * changes.
	 */
	public static String lang = Locale.getDefault().getLanguage();
	/**
	 * Both stay at 0 and "" when the package lookup below fails.
	 */
	public static int mVersion;
	public static String mVersionName = "";
	/** The initialisation vector of DBUtil's cipher helpers. */
	public static byte[] IV = new byte[16];
	public static Resources r;
	public static AdService a;
	public PenView pv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		r = getResources();
		a = new AdService();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = info.versionCode;
			mVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DBUtil.postError(e);
		}
		// The overlays are made on first use, for this activity's UI.
		ToolWait.mInstance = null;
		HasWonDialog.mInstance = null;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mGLSurfaceView = new AngleSurfaceView(this);
		// Font sizes scale with density: at density 1 they are 20 and 26 pixels, at density 2 they
		// are 40 and 52.
		mainFont = new AngleFont(mGLSurfaceView.getTextureEngine(), 20 * dm.density);
		mainButtonFont = new AngleFont(mGLSurfaceView.getTextureEngine(), 26 * dm.density);
		mLoadTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.menu_texture);
		mBridgesUI = new BridgesUI(mGLSurfaceView, this);
		mGLSurfaceView.setUI(mBridgesUI);

		// The pen view is sized to the whole display and starts hidden. Because it is the later
		// child of the FrameLayout, it lies above the surface once it is shown.
		pv = new PenView(this, dm.widthPixels, dm.heightPixels);
		pv.setVisibility(View.GONE);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(mGLSurfaceView);
		layout.addView(pv);
		setContentView(layout);

		// Without a stored "sound" preference, sound is on.
		Settings.USE_SOUND = getPreferences(Context.MODE_PRIVATE).getBoolean("sound", true);
		Ready = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The UI gets the key first; only a key it refuses reaches the activity's own handling.
		return mBridgesUI.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		mPause = true;
		mBridgesUI.saveState();
		mBridgesUI.mField.pauseMusic();
		pv.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPause = false;
		pv.resume();
		mBridgesUI.loadState();
		mBridgesUI.mField.resumeMusic();
	}

	@Override
	protected void onDestroy() {
		mBridgesUI.destroy();
		super.onDestroy();
	}

	public static boolean isRu() {
		return "ru".equals(lang);
	}

	public static String DeviceID() {
		return android.provider.Settings.Secure.getString(Instance.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public boolean isOnline() {
		// Returns false both when there is no active network and when there is one that is not
		// connected.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
