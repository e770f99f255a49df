package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class that handles location updates.
 * 
 * The listeners are stopped by a timer some time after updates were requested.
 * The last fix is stored in the shared preferences.
 */
@TargetApi(9)
public abstract class LocationUpdater {

	protected LocationManager locationManager;
	protected Date lastFix;
	protected boolean fixReceived;
	protected boolean locationRequested;
	protected Context context;
	protected TimeAdjustedListener timeAdjustedListener;
	protected DefaultLocationListener defaultListener;
	protected HashMap<BaseLocationListener, Boolean> listeners;
	
	private static final String LAT_KEY = "lat";
	private static final String LON_KEY = "lon";
	private static final String DATE_KEY = "date";
	private static final String PREFS_NAME = "com.mad.ad.location_update";
	
	/**
	 * Maximum age of a stored fix that is still considered valid
	 */
	private static Long MAX_AGE = 15 * 60 * 1000L;
	/**
	 * Amount by which TimeAdjustedListener moves the time of a fix back
	 */
	protected static final Long REFRESH_THRESHOLD = MAX_AGE - 5 * 60 * 1000L;

	/**
	 * How long the listeners stay on before the timer stops them
	 */
	private static Long TIMER_DELAY = 30 * 1000L;

	/**
	 * Static, so all instances share one requesting state and one stop timer.
	 */
	private static boolean requesting = false;
	private static boolean timerScheduled = false;

	protected LocationUpdater() {
		listeners = new HashMap<BaseLocationListener, Boolean>();
	}

	/**
	 * Does nothing while a request is running or while the stored fix is younger than MAX_AGE. The
	 * stop timer starts only if requesting is still true after start; it stops the updates.
	 */
	public final void refresh() {
		if ( !isRequesting() ) {
			if ( hasFreshLocation() ) return;

			setRequesting(true);
			startLocationUpdates();
			if ( isRequesting() ) {
				scheduleStopTimer();
			}
		}
	}

	/**
	 * Requesting stays true while any listener is still marked as active.
	 */
	private synchronized void updateRequesting() {
		boolean req = false; // requesting
		for (Map.Entry<BaseLocationListener, Boolean> e : listeners.entrySet()) {
			req |= e.getValue();
		}
		setRequesting(req);
	}

	// Must be synchronized for visibility of changes between subsequent calls
	private synchronized void setRequesting(boolean value) {
		requesting = value;
	}

	private synchronized boolean isRequesting() {
		return requesting;
	}
	
	private boolean hasFreshLocation() {
		// With no stored fix the age becomes realmax, far above MAX_AGE (900000 ms), so the stored
		// fix counts as stale.
		Long realmax = new Date().getTime() - MAX_AGE - 1;
		Location location = loadLocation(context);
		Long age = location != null ? new Date().getTime() - location.getTime() : realmax;
		return age < MAX_AGE;
	}

	/**
	 * Only one timer at a time; the flag is cleared when the timer runs.
	 */
	private synchronized void scheduleStopTimer() {
		if ( !timerScheduled ) {
			timerScheduled = true;
			final LocationUpdater self = this;
			new Timer("Location timer").schedule(new TimerTask() {
				public final void run() {
					if ( self.isRequesting() ) {
						self.stopAllListeners();
						self.stopLocationUpdates();
					}
					timerScheduled = false;
				}
			}, TIMER_DELAY);
		}
	}

	private void removeListener(BaseLocationListener listener) {
		locationManager.removeUpdates(listener);
		// Marked false so updateRequesting no longer counts this listener.
		listeners.put(listener, false); // not requesting any more
	}

	private void stopAllListeners() {
		for (BaseLocationListener listener : listeners.keySet()) {
			// put returns the previous flag, so only listeners that were still active are removed.
			if ( listeners.put(listener, false) ) {
				removeListener(listener);
				updateRequesting();
			}
		}
	}
	
	/**
	 * Returns the last stored location, or null if there is none.
	 */
	public static Location getLastKnownLocation(Context context) {
		return loadLocation(context);
	}
	
	/**
	 * Saves the location to the shared preferences unless the stored one is newer
	 */
	protected static void saveLocation(Context context, Location location) {
		Location oldLocation = loadLocation(context);
		// A stored fix with a later time is kept; one with an equal time is overwritten.
		if(oldLocation != null && oldLocation.getTime() > location.getTime()) {
			return;
		}
		
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit()
				.putLong(DATE_KEY, location.getTime())
				.putString(LAT_KEY, String.valueOf(location.getLatitude()))
				.putString(LON_KEY, String.valueOf(location.getLongitude()))
				.commit();
	}
	
	/**
	 * Loads the location from the shared preferences
	 */
	private static Location loadLocation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lat = prefs.getString(LAT_KEY, null);
		String lon = prefs.getString(LON_KEY, null);
		Long time = prefs.getLong(DATE_KEY, -1L);
		// A missing key or the default time of -1 means nothing is stored.
		if(lat == null || lon == null || time < 0) {
			return null;
		}
		Location result = new Location("madent_provider_dummy");
		result.setTime(time);
		result.setLatitude(Double.valueOf(lat));
		result.setLongitude(Double.valueOf(lon));
		return result;
	}

	protected abstract void startLocationUpdates();

	protected abstract void stopLocationUpdates();

	/**
	 * Saves locations with their time moved back by REFRESH_THRESHOLD
	 */
	public static class TimeAdjustedListener extends BaseLocationListener {

		public TimeAdjustedListener(LocationUpdater owner) {
			super(owner);
		}

		@Override
		public void onLocationChanged(Location location) {
			// REFRESH_THRESHOLD is 15 - 5 = 10 minutes, so this fix counts as fresh for only about
			// 5 minutes.
			location.setTime(location.getTime() - REFRESH_THRESHOLD);
			LocationUpdater.saveLocation(this.owner.context, location);
			super.onLocationChanged(location);
			owner.updateRequesting();
		}
	}
	
	public static class DefaultLocationListener extends BaseLocationListener {
		public DefaultLocationListener(LocationUpdater owner) {
			super(owner);
		}
		
		@Override
		public void onLocationChanged(Location location) {
			LocationUpdater.saveLocation(this.owner.context, location);
			super.onLocationChanged(location);
			owner.updateRequesting();
		}
	}
	
	public static abstract class BaseLocationListener implements LocationListener {
		
		protected LocationUpdater owner;
		
		public BaseLocationListener(LocationUpdater owner) {
			this.owner = owner;
		}

		/**
		 * The listener removes itself after its first fix, so each delivers one location.
		 */
		public void onLocationChanged(Location location) {
			owner.lastFix = new Date();
			owner.removeListener(this);
		}

		public void onProviderDisabled(String arg0) {
		}

		/**
		 * Enabling a provider calls refresh(), which runs only if those same checks pass.
		 */
		public void onProviderEnabled(String arg0) {
			owner.refresh();
		}

		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}
	}

}
