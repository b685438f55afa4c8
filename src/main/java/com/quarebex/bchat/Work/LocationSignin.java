package com.quarebex.bchat.Work;

import android.os.Bundle;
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
 * Shows the place of a sign-in on a Baidu map. The callers (work circle, calendar) pass the
 * coordinates as the extras "dyLong" and "dyLat"; they are 0 when the entry has no place, and then
 * the no-position hint is shown instead of a marker.
 */
public class LocationSignin extends ParentActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.location_signin);
		aq.id(R.id.actionbar_title).text("签到位置");
		mMapView = (MapView) findViewById(R.id.baidu_map);
		mBaiduMap = mMapView.getMap();
		TextView tvHint = (TextView) findViewById(R.id.tv_map_hint);

		double lng = getCoordinate("dyLong");
		double lat = getCoordinate("dyLat");
		if (lng == 0 && lat == 0) {
			tvHint.setText("无法获得位置信息！");
			return;
		}
		LatLng point = new LatLng(lat, lng);
		tvHint.setText("坐标：" + lat + "," + lng);
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.iv_sign_address)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17.0f));
	}

	/**
	 * The extra is a number (Double from the work circle) or its text; anything else reads as 0.
	 */
	private double getCoordinate(String key) {
		Object value = getIntent().getExtras() == null ? null : getIntent()
				.getExtras().get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	@Override
	protected void onPause() {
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
