/*
 * Lets a user pick up to 10 attendance sign-in points on a Baidu map and returns them to the
 * caller. initView reads the existing points from the "locations" extra, draws them, and starts a
 * location client that reports a fix every 10 seconds. Each fix (onReceiveLocation) updates the
 * shared location and latlng fields, which the add and confirm actions turn into new points in
 * baiduList. Tapping a marker selects it for onClickDel, and a map tap clears the selection. The
 * confirm button rebuilds the points into SignRuleLocations via turnToLocation and finishes with
 * RESULT_OK.
 */
package com.quarebex.bchat.Other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.BaiDuAdrsEntity;
import com.quarebex.bchat.SeiviceReturn.SignRuleLocations;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.baidu_map_sign_layout)
public class BaiDuMapSignActivity extends ParentActivity implements
		BDLocationListener {
	@ViewById
	TextView actionbar_title, tv_add_hint, back_top_tv_right;
	@ViewById
	Button add_btn, del_btn;
	@ViewById
	MapView baidu_map;

	// 百度地图相关
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	Marker mMarker;
	boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Points currently on the map, in order added; the add and confirm paths keep it at no more
	 * than 10 entries.
	 */
	private ArrayList<BaiDuAdrsEntity> baiduList = new ArrayList<BaiDuAdrsEntity>();
	private BaiDuAdrsEntity baiDuAdrs;
	private LocationClient mLocClient;
	/**
	 * Position of the latest fix, or null before the first fix arrives; set together with
	 * location.
	 */
	private LatLng latlng;
	BitmapDescriptor bd;
	BDLocation location;
	private String name;
	private String params;
	private ArrayList<SignRuleLocations> locations;

	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private BaiduMap mBaiduMap;
	/**
	 * Pixel offset that lifts a marker's info window above the marker icon.
	 */
	private int high;// 气泡高度

	/**
	 * Index into baiduList of the marker picked for deletion; -1 means nothing is selected.
	 */
	private int delAdrsId = -1;
	/**
	 * Radius copied from the first incoming point and given to every point that turnToLocation
	 * returns.
	 */
	private int radius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
	}

	@AfterViews
	void initView() {
		// 根据屏幕密度确定信息窗口的偏移高度
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		// Exact density buckets get fixed heights and the ranges between them fill the gaps, e.g.
		// density 2.75 gives 110. A density above 3 matches no branch and leaves high at 0.
		if (dm.density == 0.75) {
			high = 50;
		} else if (dm.density == 1) {
			high = 60;
		} else if (dm.density == 1.5) {
			high = 70;
		} else if (1.5 < dm.density && dm.density < 2) {
			high = 80;
		} else if (dm.density == 2) {
			high = 90;
		} else if (2 < dm.density && dm.density <= 2.5) {
			high = 100;
		} else if (2.5 < dm.density && dm.density < 3) {
			high = 110;
		} else if (dm.density == 3) {
			high = 120;
		}
		// The guide dialog shows each time the screen opens until its button stores "true" under
		// the same key.
		String pop = GetServiceData("worksignguide");
		if (!"true".equals(pop)) {
			final CustomDialog dialog = new CustomDialog("为了让员工顺利考勤，您可以走动到公司的各个角落“添加考勤坐标”来精确的定位您的考勤范围", "我知道了");
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "");
			dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

				@Override
				public void onButtonClick() {
					SaveServiceData("worksignguide", "true");
					dialog.dismiss();
				}
			});
		}
		bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_sign_address);
		mSearch = GeoCoder.newInstance();
		actionbar_title.setText("设置考勤地点");
		back_top_tv_right.setText("确定");
		locations = (ArrayList<SignRuleLocations>) getIntent()
				.getSerializableExtra("locations");
		if (locations != null && locations.size() > 0) {
			radius = locations.get(0).getRadius();
		}
		// 去掉经纬度均为0的无效坐标
		if (locations != null) {
			// 100 means no all-zero entry was found; otherwise the index of the last such entry is
			// kept and removed below.
			int signLocat = 100;
			for (int i = 0; i < locations.size(); i++) {
				if (locations.get(i).getLongitude() == 0
						&& locations.get(i).getLatitude() == 0) {
					signLocat = i;
				}
			}
			if (signLocat != 100)
				locations.remove(signLocat);
		}
		name = getIntent().getStringExtra("name");
		tv_add_hint.setText("");
		back_top_tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming also adds the latest fix as a point, unless it is already in the list
				// or the limit is reached. location is set together with latlng, so it is non-null here.
				if (latlng != null && baiduList.size() < 10 && !isAdded(latlng)) {
					OverlayOptions ooA = new MarkerOptions().position(latlng)
							.icon(bd).zIndex(9).draggable(true);
					Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
					baiDuAdrs = new BaiDuAdrsEntity();
					baiDuAdrs.setLatLng(latlng);
					baiDuAdrs.setLatx(String.valueOf(location.getLongitude()));
					baiDuAdrs.setLaty(String.valueOf(location.getLatitude()));
					baiDuAdrs.setMarker(mMarker);
					baiDuAdrs.setTitle(location.getAddrStr());
					baiduList.add(baiDuAdrs);
				}
				// The result carries the rebuilt point list plus, as "name", the title of the last
				// entry, or "" when the list is empty.
				Intent intent = new Intent();
				intent.putExtra("locations", turnToLocation());
				if (baiduList != null && baiduList.size() > 0)
					intent.putExtra("name",
							baiduList.get(baiduList.size() - 1).getTitle());
				else
					intent.putExtra("name", "");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = baidu_map.getMap();
		// 设置地图缩放比例
		mBaiduMap.setMaxAndMinZoomLevel(21, 19);
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		// registerLocationListener 方法，该回调函数的参数需要BDLocationListener实现
		mLocClient.registerLocationListener(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 10 000 ms scan span makes the client deliver a fresh fix every 10 seconds rather than
		// only once.
		option.setScanSpan(10 * 1000);
		// Address lookup is needed because getAddrStr supplies the hint text and the titles of
		// added points.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
				del_btn.setBackgroundResource(R.drawable.back_dialog);
				del_btn.setTextColor(getResources()
						.getColor(R.color.a3c3c3c));
				// A tap on empty map clears any marker selection, so a later delete shows the
				// "nothing selected" dialog.
				delAdrsId = -1;
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// 记下被点击坐标的位置，并显示其信息窗口
				for (int i = 0; i < baiduList.size(); i++) {
					if (marker.getPosition() == baiduList.get(i).getMarker()
							.getPosition()) {
						delAdrsId = i;
						Button button = new Button(getApplicationContext());
						button.setBackgroundResource(R.drawable.baidu_bg);
						button.setTextColor(getResources().getColor(
								R.color.a3c3c3c));
						button.setTextSize(14.0f);
						LatLng ll = marker.getPosition();

						button.setText("坐标：" + ll.latitude+","+ll.longitude);
						InfoWindow mInfoWindow = new InfoWindow(button, ll,
								-high);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				}
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		if (locations != null) {
			for (SignRuleLocations locat : locations) {
				LatLng llng = new LatLng(locat.getLatitude(),
						locat.getLongitude());
				OverlayOptions oo = new MarkerOptions().position(llng)
						.icon(bd).zIndex(9).draggable(true);
				Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
				baiDuAdrs = new BaiDuAdrsEntity();
				baiDuAdrs.setLatLng(llng);
				baiDuAdrs.setLatx(String.valueOf(locat.getLongitude()));
				baiDuAdrs.setLaty(String.valueOf(locat.getLatitude()));
				baiDuAdrs.setMarker(mMarker);
				// Incoming points all take the "name" extra as their title, since they carry no
				// address of their own.
				baiDuAdrs.setTitle(name);
				baiduList.add(baiDuAdrs);
			}
			for (int i = 0; i < baiduList.size(); i++) {
				// 画出地点
				LatLng point = baiduList.get(i).getLatLng();
				OverlayOptions pointOption = new MarkerOptions().position(point).icon(bd);
				mBaiduMap.addOverlay(pointOption);
			}
		}
	}

	/**
	 * Adds the latest fix as a point. It does nothing when that same LatLng object is already in
	 * the list, shows a failure toast before the first fix, and opens a limit dialog once 10
	 * points exist.
	 */
	public void onClickAdd(View v) {
		if (baiduList.size() < 10) {
			for (int i = 0; i < baiduList.size(); i++) {
				// This is a reference comparison: each fix creates a new LatLng, so it only
				// matches a point added from the current fix.
				if (latlng == baiduList.get(i).getLatLng()) {
					return;
				}
			}
			if (latlng != null) {
				OverlayOptions ooA = new MarkerOptions().position(latlng)
						.icon(bd).zIndex(9).draggable(true);
				Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
				baiDuAdrs = new BaiDuAdrsEntity();
				baiDuAdrs.setLatLng(latlng);
				// location is non-null here because it is assigned in the same callback that sets
				// latlng.
				baiDuAdrs.setLatx(String.valueOf(location.getLongitude()));
				baiDuAdrs.setLaty(String.valueOf(location.getLatitude()));
				baiDuAdrs.setMarker(mMarker);
				baiDuAdrs.setTitle(location.getAddrStr());
				baiduList.add(baiDuAdrs);
				add_btn.setBackgroundResource(R.drawable.green_btn);
				add_btn.setTextColor(getResources().getColor(R.color.white));
				MyToast(this, "添加成功");
			} else {
				MyToast(this, "添加失败");
			}
		}else{
			final CustomDialog dialog = new CustomDialog(
					"您添加的考勤坐标已达上限如需继续添加请点击地图上的坐标，删除坐标后重试", "确定");
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "");
			dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {
				@Override
				public void onButtonClick() {
					dialog.dismiss();
				}});
		}
	}

	public void onClickDel(View v) {
		// Deleting needs a marker chosen first through the marker click listener.
		if (delAdrsId >= 0) {
			MyToast(this, "删除成功");
			// 删除该坐标
			baiduList.remove(delAdrsId);
			// 隐藏InfoWindow
			mBaiduMap.hideInfoWindow();
			del_btn.setBackgroundResource(R.drawable.back_dialog);
			del_btn.setTextColor(getResources().getColor(R.color.a3c3c3c));
			// 清除所有覆盖物
			mBaiduMap.clear();
			for (int i = 0; i < baiduList.size(); i++) {
				// 画出地点
				LatLng point = baiduList.get(i).getLatLng();
				OverlayOptions option = new MarkerOptions().position(point).icon(bd);
				mBaiduMap.addOverlay(option);
			}
			if (baiduList.size() < 10) {
				add_btn.setBackgroundResource(R.drawable.green_btn);
				add_btn.setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			final CustomDialog dialog = new CustomDialog("您还没有选择要删除的坐标哦~请在地图中选择已添加的坐标后再进行删除",
					"我知道了");
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "");
			dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {

				@Override
				public void onButtonClick() {
					dialog.dismiss();
				}
			});
		}
		// The selection is reset in both branches, so each delete needs a fresh marker tap.
		delAdrsId = -1;
	}

	public void onClickMyAddress(View v) {
		// Zoom 20 matches the level used to centre on the first fix.
		MapStatusUpdate	u = MapStatusUpdateFactory
				.newLatLngZoom(latlng, 20);
		if (u != null) {
			mBaiduMap.animateMapStatus(u);
		}

	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	private void wangluoqingqiu() {
		JSONObject jsonObj = new JSONObject();
		loadingShow(this);
		aq.post(Constant.BASE_URL, "application/json",
				getEntity("signin.signInSubmit", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {

						} else {
							MyToast(BaiDuMapSignActivity.this,
									getResources().getString(
											R.string.network_error));
						}
					}

				});
	}

	@Override
	protected void onPause() {
		baidu_map.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		baidu_map.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mSearch.destroy();
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		baidu_map.onDestroy();
		baidu_map = null;
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mBaiduMap == null) {
			return;
		}
		this.location = location;
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		latlng = new LatLng(location.getLatitude(), location.getLongitude());

		// Only the first fix centres the map and fills the address hint; later fixes just move the
		// location dot.
		if (isFirstLoc) {
			isFirstLoc = false;
			// 设置地图中心点以及缩放级别
			tv_add_hint.setText(location.getAddrStr());
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngZoom(latlng, 20);
			if (u != null) {
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	/**
	 * Matches by object identity, not by coordinates, so two fixes at the same spot both count as
	 * new.
	 */
	private boolean isAdded(LatLng ll) {
		for (BaiDuAdrsEntity entity : baiduList) {
			if (entity.getLatLng() == ll) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the locations field in place from baiduList, parsing the stored strings. For
	 * example, laty "31.2" and latx "121.5" become latitude 31.2 and longitude 121.5 with the
	 * shared radius. Entries with an empty string or a zero coordinate are left out.
	 */
	private ArrayList<SignRuleLocations> turnToLocation() {
		if (locations != null && locations.size() > 0) {
			locations.clear();
		} else if (locations == null) {
			locations = new ArrayList<SignRuleLocations>();
		}
		SignRuleLocations location;
		for (BaiDuAdrsEntity entity : baiduList) {
			location = new SignRuleLocations();
			if (!TextUtils.isEmpty(entity.getLaty())
					&& !TextUtils.isEmpty(entity.getLatx())) {
				double laty = Double.parseDouble(entity.getLaty());
				double latx = Double.parseDouble(entity.getLatx());
				if (laty != 0 && latx != 0) {
					location.setLatitude(laty);
					location.setLongitude(latx);
					location.setRadius(radius);
					locations.add(location);
				}
			}
		}
		return locations;
	}
}
