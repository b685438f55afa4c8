/*
 * Parses the coordinate extras in onCreate and then does one of two things: it writes a hint and
 * stops, or it adds one marker and centres the map on it. The MapView is looked up before any
 * check. The lifecycle calls forwarded in onPause, onResume and onDestroy therefore have a view on
 * both paths.
 */
package com.quarebex.bchat.Other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * Shows one position on a Baidu map. The caller passes the String extras "longitude" and
 * "latitude"; a missing or unreadable pair, or (0,0), shows the no-position hint instead of a
 * marker.
 */
public class BaiduMapActivity extends ParentActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before the layout holding the MapView is inflated, so
		// this call has to stay ahead of setContentView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidu_map_activity);
		aq.id(R.id.actionbar_title).text("位置");
		mMapView = (MapView) findViewById(R.id.baidu_map);
		mBaiduMap = mMapView.getMap();
		TextView tvHint = (TextView) findViewById(R.id.tv_map_hint);

		LatLng point = null;
		String longitude = getIntent().getStringExtra("longitude");
		String latitude = getIntent().getStringExtra("latitude");
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			try {
				double lng = Double.parseDouble(longitude);
				double lat = Double.parseDouble(latitude);
				// Only the pair (0,0) is rejected: longitude "116.4" with latitude "0" still
				// yields a marker.
				if (lng != 0 || lat != 0) {
					point = new LatLng(lat, lng);
				}
			} catch (NumberFormatException e) {
				point = null;
			}
		}
		if (point == null) {
			tvHint.setText("无法获得位置信息！");
			return;
		}
		// Latitude is printed first, the reverse of the extras' longitude-then-latitude order.
		tvHint.setText("坐标：" + point.latitude + "," + point.longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		// Moves and zooms the camera to the marker in one status update, at level 17.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17.0f));
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		// Each lifecycle step is passed on to the MapView, which the Baidu SDK needs to pause,
		// resume and release its rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
