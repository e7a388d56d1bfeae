/*
 * Stand-in for the Baidu location SDK's client (the device's positioning service, which is not to be had here).
 * It reports the position given at run time by the system properties location.latitude, location.longitude
 * and location.address; with none given it reports locType 62 (no position). Reports reach the listeners on
 * the main looper once after start(), then every scan span while started when the span is 1000 ms or more.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Asks for one more report; only a started client answers. */
	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver();
				}
			});
		}
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = currentLocation();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentLocation() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation(BDLocation.TYPE_NONE, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		return new BDLocation(BDLocation.TYPE_NETWORK, Double.parseDouble(latitude), Double.parseDouble(longitude),
				System.getProperty("location.address", ""));
	}
}
