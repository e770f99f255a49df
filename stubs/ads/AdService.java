package ads;

/**
 * Stand-in for the ad service (not rebuilt here): it shows no ad; it only counts the ads asked for
 * and whether the last call hid them.
 */
public class AdService {
	public int mRequested;
	public boolean mHidden;

	public void showAdLater(int seconds, boolean force) {
		mRequested++;
		mHidden = false;
	}

	public void hideAd() {
		mHidden = true;
	}
}
