/*
 * Shows a map and a list of candidate addresses around the device's location so the user can pick
 * one and confirm it. The first location fix centers the map, adds the fix's own address to
 * baiduList, and starts a reverse geocode; the nearby points it returns are appended to the same
 * list. Tapping a row marks it as the selection and puts a marker on the map. Confirm then either
 * posts a sign-in request, when params is "WorkSign", or returns the chosen title and coordinates
 * to the caller.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.BaiDuAdrsEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QXLocation extends ParentActivity implements
		OnGetGeoCoderResultListener, BDLocationListener {

	MapView mMapView;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	private TextView mStatus;
	GeoCoder mSearch = null;
	/**
	 * Only the first fix fills the map and the list and starts the reverse geocode. Later fixes
	 * only replace the stored location.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	ListView mapListView = null;
	private int mSelectedNum = 0;
	/**
	 * Candidate addresses. Index 0 is the device fix from the first location, followed by the
	 * nearby points from the reverse geocode.
	 */
	private List<BaiDuAdrsEntity> baiduList = new ArrayList<BaiDuAdrsEntity>();
	private AdrAdapter mAdapter;
	/**
	 * Position of the selected row in baiduList, or -1 while nothing is selected. The confirm
	 * button checks this value.
	 */
	private int CurPosition = -1;
	private int PrePosition = -1;

	LatLng latlng;
	private BDLocation location;
	private String params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.work_sign_location);
		aq.id(R.id.actionbar_title).text("地点确认");
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		TextView button = (TextView) findViewById(R.id.back_top_tv_right);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CurPosition == -1) {
					MyToast(QXLocation.this, "请选择一个地址");
				} else {
					// When params is "WorkSign" the sign-in request is sent. Otherwise the
					// selected title and the coordinates of the latest fix held in location are
					// returned with result code -1 (RESULT_OK).
					if (params != null && params.equalsIgnoreCase("WorkSign")) {
						signInSubmit();
					} else {
						Intent intent = new Intent();
						intent.putExtra(
								"LOC",
								baiduList.get(
										CurPosition)
										.getTitle());
						intent.putExtra("dyLong", location.getLongitude());
						intent.putExtra("dyLat", location.getLatitude());
						setResult(-1, intent);
						finish();
					}
				}
			}
		});
		params = getIntent().getStringExtra("params");
		// The confirm button stays visible only when params is absent or equals "WorkSign",
		// ignoring case.
		if (params != null && !params.equalsIgnoreCase("WorkSign")) {
			button.setVisibility(View.GONE);
		}
		mapListView = (ListView) findViewById(R.id.geofence_list);
		mAdapter = new AdrAdapter();
		mapListView.setAdapter(mAdapter);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMaxAndMinZoomLevel(19, 21);
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.iv_sign_address);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 30000 ms with address text included. Each fix is delivered to
		// onReceiveLocation.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mStatus = (TextView) findViewById(R.id.status);
		mStatus.setTextColor(Color.RED);

		try {
			mapListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Selecting a row clears all overlays, places a marker on that entry
							// and zooms to it at level 17. It also makes that entry the only one
							// with isClick set, so the adapter shows a single tick.
							PrePosition = CurPosition;
							CurPosition = position;
							mBaiduMap.clear();
							BaiDuAdrsEntity addr = (BaiDuAdrsEntity) baiduList
									.get(position);
							mBaiduMap.addOverlay(new MarkerOptions()
									.position(addr.getLatLng())
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.icon_gcoding)));

							MapStatusUpdate u2 = MapStatusUpdateFactory
									.newLatLngZoom(addr.getLatLng(), 17.0f);
							if (u2 != null) {
								mBaiduMap.animateMapStatus(u2);
							}
							for (Iterator iterator = baiduList.iterator(); iterator
									.hasNext();) {
								BaiDuAdrsEntity baiDuAdrsEntity = (BaiDuAdrsEntity) iterator
										.next();
								baiDuAdrsEntity.setClick(false);
							}
							addr.setClick(true);
							mAdapter.notifyDataSetChanged();
						}
					});
		} catch (Exception e) {
		}
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	/**
	 * 打卡提交
	 */
	private void signInSubmit() {
		JSONObject jsonObj = new JSONObject();
		JSONObject loginInfo = new JSONObject();
		try {
			// The body sent is {"signin": {userId, userName, signTime}}, with signTime in whole
			// seconds. For example, 12345678 ms gives 12345.
			loginInfo.put("userId", app.getUserInfo().result.loginResultInfo.userId);
			loginInfo.put("userName", app.getUserInfo().result.loginResultInfo.userName);
			loginInfo.put("signTime", (System.currentTimeMillis() / 1000));
			jsonObj.put("signin", loginInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingShow(QXLocation.this);
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("signin.signInSubmit", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						// Success requires HTTP 200 and a parsed body. On success the caller
						// receives RESULT_OK with its own intent and an empty extras bundle.
						if (status.getCode() == 200 && json != null) {
							MyToast(QXLocation.this, "签到成功");
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							intent.putExtras(bundle);
							setResult(-1, intent);
							finish();
						} else {
							MyToast(QXLocation.this, getResources().getString(R.string.network_error));
						}
					}
				});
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
		// 退出时销毁定位
		mSearch.destroy();
		// Shuts down the geocoder and the location client first, then the location layer and the
		// map view, whose field is cleared last.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes that arrive without data, or before the map exists, are ignored.
		if (location == null || mBaiduMap == null)
			return;
		// Every fix replaces the stored location, so confirm returns the newest coordinates even
		// after the first fix.
		this.location = location;
		if (isFirstLoc) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			isFirstLoc = false;

			latlng = new LatLng(location.getLatitude(), location.getLongitude());

			MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(latlng,
					17.0f);
			if (u2 != null) {
				mBaiduMap.animateMapStatus(u2);
				// The fix's own address text becomes the first list entry, ahead of any reverse
				// geocode results appended later.
				BaiDuAdrsEntity baiduAdrs = new BaiDuAdrsEntity();
				baiduAdrs.setLatLng(latlng);
				baiduAdrs.setLatx(String.valueOf(location.getLongitude()));
				baiduAdrs.setLaty(String.valueOf(location.getLatitude()));
				baiduAdrs.setTitle(location.getAddrStr());
				baiduList.add(baiduAdrs);
				mAdapter.notifyDataSetChanged();
			}
			try {
				// Looks up nearby points around the first fix. The results arrive in
				// onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latlng));
			} catch (Exception e) {
				MyToast(this, "定位服务已关闭，请检查你的位置权限");
				Log.e(TAG, "QXLocation searchInCity: " + e.getMessage());
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(QXLocation.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// For a forward geocode result, all overlays are replaced with a single marker, the map is
		// centered on it, and the latitude and longitude are shown in a toast.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions()
				.position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.iv_sign_address)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		String strInfo = String.format("纬度：%f 经度：%f",
				result.getLocation().latitude, result.getLocation().longitude);
		Toast.makeText(QXLocation.this, strInfo, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(QXLocation.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Clears every overlay, including any marker for a selected row, and centers the map on
		// the looked-up point.
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		// Each point's address is appended after the existing entries. With no points the list
		// keeps its entries but is still refreshed.
		if (result.getPoiList() == null || result.getPoiList().size() <= 0) {
		} else {
			for (int i = 0; i < result.getPoiList().size(); i++) {
				BaiDuAdrsEntity baiduAdrs = new BaiDuAdrsEntity();
				baiduAdrs.setLatLng(result.getPoiList().get(i).location);
				baiduAdrs.setLatx(String.valueOf(result.getPoiList().get(i).location.longitude));
				baiduAdrs.setLaty(String.valueOf(result.getPoiList().get(i).location.latitude));
				baiduAdrs.setTitle(result.getPoiList().get(i).address);
				baiduList.add(baiduAdrs);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	class AdrAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return baiduList.size();
		}

		@Override
		public Object getItem(int position) {
			return baiduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = new MyHolder();
			// A new row and holder are built whenever the recycled view is missing or carries no
			// tag. The holder is read back only from a tagged view.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.work_sign_location_addr, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				holder.iv_click = (ImageView) convertView
						.findViewById(R.id.ItemImage);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			holder.title.setText(baiduList.get(position).getTitle());

			// Only the entry marked by the last row tap shows its tick; all others are set to
			// GONE.
			if (baiduList.get(position).isClick()) {
				holder.iv_click.setVisibility(View.VISIBLE);
			} else {
				holder.iv_click.setVisibility(View.GONE);
			}
			return convertView;
		}

		class MyHolder {
			TextView title;
			ImageView iv_click;
		}
	}
}
