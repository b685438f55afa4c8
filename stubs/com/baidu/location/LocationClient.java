// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served). There is
// no positioning device behind it: after start() it delivers fixes on the main thread, the first
// at once and then every scan span (one fix only when the span is below 1000 ms, as the SDK
// does), taken from the position set with setPosition (a test or the start of the program sets
// it). Until a position is set the fixes are at (0,0) with no address, which callers treat as
// "no location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static double sLatitude;
	private static double sLongitude;
	private static String sAddrStr;
	private static float sRadius;

	/** Sets the position that every client reports from its next fix on. */
	public static synchronized void setPosition(double latitude, double longitude,
			String addrStr, float radius) {
		sLatitude = latitude;
		sLongitude = longitude;
		sAddrStr = addrStr;
		sRadius = radius;
	}

	private static synchronized BDLocation currentFix(boolean needAddress) {
		return new BDLocation(sLatitude, sLongitude, needAddress ? sAddrStr
				: null, sRadius);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = currentFix(option.isNeedAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(
					listeners)) {
				l.onReceiveLocation(fix);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}
}
