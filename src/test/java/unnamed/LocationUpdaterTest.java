/*
 * Tests LocationUpdater through GpsUpdater, a subclass that fills its protected fields and makes
 * one GPS request on the main looper. Robolectric's LocationManager shadow counts open requests
 * and delivers simulated fixes, which run once the main looper is idled. shortTimer first cuts the
 * stop timer to one second, so the tests can sleep past it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest {
	/** An example caller: one GPS request at a time through the platform's LocationManager. */
	static class GpsUpdater extends LocationUpdater {
		GpsUpdater(Context c) {
			context = c;
			locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			defaultListener = new DefaultLocationListener(this);
			timeAdjustedListener = new TimeAdjustedListener(this);
		}

		@Override
		protected void startLocationUpdates() {
			// The default listener is marked in listeners before the request, and
			// stopLocationUpdates removes only that listener.
			listeners.put(defaultListener, true);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, defaultListener, Looper.getMainLooper());
		}

		@Override
		protected void stopLocationUpdates() {
			locationManager.removeUpdates(defaultListener);
		}
	}

	/** The stop timer fires after a second, so that a test can wait for it. */
	@Before
	public void shortTimer() throws Exception {
		// TIMER_DELAY is private and static, so reflection sets it with a null target before each
		// test.
		Field delay = LocationUpdater.class.getDeclaredField("TIMER_DELAY");
		delay.setAccessible(true);
		delay.set(null, 1000L);
	}

	static Location fix(long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(56.95);
		l.setLongitude(24.1);
		l.setTime(time);
		return l;
	}

	@Test
	public void aRequestedFixIsStoredAndAFreshOneIsNotAskedAgain() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		GpsUpdater updater = new GpsUpdater(context);
		assertNull(LocationUpdater.getLastKnownLocation(context));
		// With no stored fix, refresh makes one request; the simulated fix is then stored with its
		// time and latitude, and the request ends.
		updater.refresh();
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		long now = System.currentTimeMillis();
		shadowOf(lm).simulateLocation(fix(now));
		shadowOf(Looper.getMainLooper()).idle();
		Location stored = LocationUpdater.getLastKnownLocation(context);
		assertEquals(now, stored.getTime());
		assertEquals(56.95, stored.getLatitude(), 1e-9);
		assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

		// The stored fix is still fresh, so this refresh requests nothing.
		updater.refresh();
		assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

		// once the fix is stale, a new request gets its own stop timer
		Thread.sleep(1500);
		// Clearing this preferences file makes the next refresh ask again; no fix arrives, so only
		// the one-second timer can end that request.
		context.getSharedPreferences("com.mad.ad.location_update", 0).edit().clear().commit();
		updater.refresh();
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		Thread.sleep(1500);
		assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void timeAdjustedListenerStoresTheFixMovedBack() {
		Context context = RuntimeEnvironment.getApplication();
		GpsUpdater updater = new GpsUpdater(context);
		long now = System.currentTimeMillis();
		// The listener is called directly, with no request or looper involved.
		updater.timeAdjustedListener.onLocationChanged(fix(now));
		assertEquals(now - LocationUpdater.REFRESH_THRESHOLD, LocationUpdater.getLastKnownLocation(context).getTime());
	}
}
