// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (not served). There
// is no geocoding service behind it: a reverse geocode answers on the main thread with the
// coordinates it was asked about, no error, and no points of interest (no invented address).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts a reverse geocode; false when the coder is destroyed or no point is given. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed) {
			throw new IllegalStateException("GeoCoder is destroyed");
		}
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
				option.location, new ArrayList<PoiInfo>());
		result.error = SearchResult.ERRORNO.NO_ERROR;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
