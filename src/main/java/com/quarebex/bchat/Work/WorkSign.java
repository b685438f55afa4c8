/*
 * Runs the shake-to-sign attendance screen: it loads the sign setting and the day's sign policy
 * from the server, keeps a one-second clock running from the server's reply time, and on a shake
 * plays a sound and then shows a choice popup. A chosen sign-in, sign-out or out-of-office action
 * is parked in workSignType until the next location fix arrives; signCheck then tests network,
 * policy and the distance to the configured addresses, and PutSign posts the sign. The policy is
 * cached in shared preferences per user and refetched when its last-update time changes or its
 * invalidTime passes. A broadcast from another screen sets RunResult and either re-runs the check
 * or uploads proof images for a deviation sign, and results then go back by broadcast instead of
 * opening result screens.
 */
package com.quarebex.bchat.Work;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.UploadHttpController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkSignSetting;
import com.quarebex.bchat.SeiviceReturn.SignInFristBean;
import com.quarebex.bchat.SeiviceReturn.StrategyTimeBean;
import com.quarebex.bchat.SharedPreferencesUtils;
import com.quarebex.bchat.Work.TaskCenter.TaskNew;
import com.quarebex.bchat.utils.BitmapThreedTask;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.ShakeView;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.work_sign)
public class WorkSign extends ParentActivity implements  SensorEventListener,ShakeView.OnPopupWindow{

	@ViewById
	ShakeView shakeView;
	private SensorManager mSensorManager;// 声明一个SensorManager
	private MediaPlayer mediaPlayer;
	private AssetFileDescriptor fileDescriptor;
	private Vibrator vibrator;// 声明一个振动器对象
	/**
	 * Wall-clock millis of the last shake; onSensorChanged ignores shakes within 1500 ms of it.
	 */
	private long time;
	@ViewById
	TextView tvCurrTime,tvWorkTime,actionbar_title;

	// 定位相关
	private LocationClient mLocationClient;// 定位sdk核心类
	/**
	 * Latest fix from the location SDK; when it is null, signCheck and PutSign fall back to
	 * GPSlocation.
	 */
	private BDLocation loc;// 定位结果
	private MyLocationListener mMyLocationListener;
	private final int shake_time = 2;
	private String nowtime;
	// 定位模式
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Coordinate type requested from the location client; the address radii are compared against
	 * positions in this same system.
	 */
	private String tempcoor = "bd09ll";
	/**
	 * Extra metres added to every address radius in signCheck; with 0, a point 120 m from a
	 * location of radius "100" is rejected.
	 */
	private int workSignDisAdd = 0;
	/**
	 * Running server clock in millis: seeded from the reply time by MyCount and advanced 1000 per
	 * tick, so signs carry server time rather than device time.
	 */
	private long thistime;
	/**
	 * True after a broadcast from another screen has started the flow; while set, loading dialogs
	 * are skipped and outcomes are reported by broadcast rather than by opening activities.
	 * onResume sets it back to false.
	 */
	private boolean RunResult = false;
	/**
	 * Status code sent with the last sign and passed to the result screen; PutSign sets it locally
	 * and then overwrites it from the server's offsetTime.
	 */
	private int isstatus = 0;

	private ReceiveBroadCast receiveBroadCast;
	private String remarkStr;
	private boolean justRemark;
	/**
	 * Whether the policy day is a working day, set in SettingData; it selects the schedule-based
	 * fields in PutSign and PutWorkProve.
	 */
	private boolean states = false;
	/**
	 * Stays true until SettingData has run once, and is passed as the SignWork extra when no
	 * policy is loaded.
	 */
	private boolean nosignbean = true;
	/**
	 * Midnight of the server day in millis; schedule times are millisecond offsets added to it.
	 */
	Timestamp ts;

	Timestamp tsother;
	private Handler handler;
	SignInFristBean SignBean;
	private Location GPSlocation;
	private LocationManager mLocationManager;
	/**
	 * Schedule a sign-out is booked against; it lags mTimeSchedules until the current schedule's
	 * sign-in time has passed.
	 */
	private SignInFristBean.TimeSchedules PreTimeSchedules;
	/**
	 * Schedule whose sign-out time the countdown runs to, and against which sign-ins are booked;
	 * null on a non-working day.
	 */
	private SignInFristBean.TimeSchedules mTimeSchedules;
	private SignInFristBean.Addresses mAddresses;

	/**
	 * Pending action picked up by the next location fix: 0 sign in, 1 sign out, 2 out of office,
	 * 10 nothing pending.
	 */
	private int workSignType = 10;
	/**
	 * Blocks further shakes from the moment one starts; only askLeave, exit and the back key set
	 * it true again.
	 */
	private boolean canShake = true;
	/**
	 * Last type given to signCheck; the receiver re-runs the check with it and PutWorkProve sends
	 * it.
	 */
	private int type = 0;

	@AfterViews
	void initView() {
		actionbar_title.setText(getString(R.string.worksign_title));
		initData();
	}

	/**
	 * 功能: 初始化广播接收、摇一摇传感器与提示音，然后开始定位
	 */
	@SuppressLint("HandlerLeak")
	private void initData() {

		// Listens for the "signclick" action sent back by the remark and proof screens.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("signclick");

		// From API 33 a dynamically registered receiver must state its export flag; NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}

		shakeView.setPopShowListener(this);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		AssetManager assetManager = getAssets();
		try {
			// The shake sound is an asset; if opening it fails, mediaPlayer may still be
			// unprepared, and startShark would then call start on it.
			fileDescriptor = assetManager.openFd("shake_sound_male.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Message 2 is posted when the sound ends, so the popup is shown on the main thread after
		// the sound rather than during it.
		handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					shakeView.showChoicePop();
					break;
				}
			};
		};

		// 提示音播放完成后弹出签到选择框
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp) {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});

		// Location starts before any server call; InitLocation ends by requesting the sign
		// setting, which chains to the policy load.
		InitLocation();

	}

	private void InitLocation() {
		try {
			// Any failure in the location setup is swallowed so that getSignSetting below still
			// runs.
			SDKInitializer.initialize(getApplicationContext());
			mLocationClient = new LocationClient(this);// 实例化LocationClient类
			mMyLocationListener = new MyLocationListener();
			mLocationClient
					.registerLocationListener(mMyLocationListener);// 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setCoorType(tempcoor);// 返回百度经纬度坐标
			// A fix every 1000 ms keeps loc fresh and also serves as the trigger that consumes a
			// pending workSignType.
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// 获取GPS的当前坐标
			mLocationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_HIGH);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			// 由Criteria对象获取LocationProvider
			String provider = mLocationManager.getBestProvider(criteria, true);
			// Seeds the fallback position before the first update; this can be null when no
			// provider has a last fix.
			GPSlocation = mLocationManager.getLastKnownLocation(provider);
			// System updates at most every 3000 ms or 10 m keep GPSlocation current as a fallback
			// to the SDK fix.
			mLocationManager.requestLocationUpdates(provider, 3000, 10,
					locationListener);
		}catch(Exception e){
			
		}
		getSignSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a result or remark screen ends any broadcast-driven flow, so dialogs
		// and activity launches resume.
		RunResult = false;
		sensorRegister();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shake detection stops whenever the screen is not in front; onResume registers it again.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Teardown releases each resource set up in initData and InitLocation, plus the countdown,
		// so no timer or listener outlives the screen.
		unregisterReceiver(receiveBroadCast);
		if (mc != null) {
			mc.cancel();
		}

		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		vibrator.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
		mLocationManager = null;
		GPSlocation = null;
		loc = null;
		// fileDescriptor stays null if openFd failed in initData.
		try {
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void OnClickTopLeft(View view) {
		finish();
	}
	
	public void OnClickTopRight(View view) {
		jump(WorkSignSetting.class);
	}

	public void onClickCheck(View view) {
		startShark();
	}

	public void onClickWorkSignHistory(View view) {
		jump(WorkSignRecordActivity.class);
	}

	public void onClickWorkTime(View view) {
		jump(WorkSignStatisticsActivity.class);
	}

	public void onClickRank(View view) {
		jump(RankActivity.class);
	}

	public void onClickOut(View view) {
		jump(WorkSignOutList_.class);
	}

	/**
	 * 功能: 注册加速度传感器监听
	 */
	private void sensorRegister() {
		// SENSOR_DELAY_NORMAL is enough because a shake only needs one sample over the threshold.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 功能: 传感器精度改变时回调
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 功能: 加速度传感器数值变化时回调，三轴加速度绝对值之和超过阈值时视为摇一摇
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// The sum of the absolute axis values includes gravity (about 9.8 m/s² when still), so
			// 40 needs a sharp movement; for example 25 + 12 + 6 = 43 counts as a shake.
			if ((Math.abs(values[0]) + Math.abs(values[1]) + Math
					.abs(values[2])) > 40) {
				// Debounces repeated samples from a single shake to one trigger per 1500 ms.
				if (System.currentTimeMillis() - time > 1500) {
					if (canShake) {
						startShark();
					}

				}
			}
		}
	}

	/**
	 * Also reached from the check button, so a tap behaves like a shake; the popup opens from the
	 * sound's completion listener, not here.
	 */
	public void startShark() {
		time = System.currentTimeMillis();
		canShake = false;
		vibrator.vibrate(100);
		mediaPlayer.start();
	}

	@Override
	public void signIn() {
		// The loading dialog is shown before the fast-click test, so it appears even when the
		// choice itself is rejected.
		if (!RunResult) {
			loadingShow(this);
		}
		// The choice is recorded only when Utils.onFastClick returns true; the actual sign waits
		// for the next location fix in MyLocationListener.
		if (Utils.onFastClick()) {
			if (shakeView.isChoiceShow()) {
				shakeView.closeChoicePop();
			}
			workSignType = 0;
		}
	}

	@Override
	public void signOut() {
		if (!RunResult) {
			loadingShow(this);
		}
		if (Utils.onFastClick()) {
			if (shakeView.isChoiceShow()) {
				shakeView.closeChoicePop();
			}
			workSignType = 1;
		}
	}

	@Override
	public void outBusiness() {
		if (Utils.onFastClick()) {
			try {
				if (shakeView.isChoiceShow()) {
					shakeView.closeChoicePop();
				}
				// Type 2 goes to the out-of-office screen on the next fix instead of through
				// signCheck.
				workSignType = 2;
				if (!RunResult) {
					loadingShow(this, getString(R.string.worksign_gpsing));
				}
			} catch (Exception e) {
				MyToast(this, getString(R.string.worksign_gpserro));
			}
		}
	}

	@Override
	public void askLeave() {
		if (shakeView.isChoiceShow()) {
			shakeView.closeChoicePop();
		}
		// Leave requests open a new task screen, so shaking is allowed again straight away.
		canShake = true;
		Intent intent = new Intent(this, TaskNew.class);
		intent.putExtra("AskLeave", true);
		startActivity(intent);
	}

	@Override
	public void exit() {
		if (shakeView.isChoiceShow()) {
			shakeView.closeChoicePop();
			canShake = true;
		}
	}

	/**
	 * With the popup open, the first back press only closes it, drops any pending type and
	 * re-enables shaking, and the press is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)
				&& shakeView.isChoiceShow()) {
			shakeView.closeChoicePop();
			clear();
			canShake = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Sign setting from the server; signCheck refuses to sign when its isChecked is null or "0",
	 * and proof uploads need it to be non-null.
	 */
	private ReturnWorkSignSetting mSignSetting;

	/**
	 * 获取签到设置
	 */
	private void getSignSetting() {
		if (!RunResult) {
			loadingShow(this);
		}
		JSONObject json = new JSONObject();
		// First request of the start-up chain: setting, then strategy time, then (if needed) the
		// policy, then SettingData.
		aq.post(Constant.BASE_URL, "application/json", getEntity("signin.signConfigV13", json),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// On any failure the chain stops here, with no policy loaded and no clock
						// started.
						if (status.getCode() == 200 && json != null) {
							WorkSignSetting(new Gson().fromJson(json.toString(),
											ReturnWorkSignSetting.class));
						} else {
							if (!RunResult) {
								loadingCancel();
							}
						}
					}
				});

	}

	/**
	 * 功能: 签到设置
	 * 
	 * @param mWorkTime
	 */
	public void WorkSignSetting(ReturnWorkSignSetting mWorkTime) {
		mSignSetting = mWorkTime;
		// The setting is stored before the strategy request so signCheck can test it once a policy
		// arrives.
		getTrategyTime();
	}

	@SuppressLint("SimpleDateFormat")
	private void getTrategyTime() {
		if (!RunResult) {
			loadingShow(this);
		}
		JSONObject json = new JSONObject();

		try {
			// The strategy time request is keyed by user id and returns the server reply time plus
			// the policy's last-update time.
			json.put("empId", app.getUserInfo().result.loginResultInfo.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Also called from MyCount.onFinish, so each countdown end reloads the strategy and
		// restarts the clock for the next period.
		aq.post(Constant.COM_URL, "application/json", getEntity("synData", json), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						// Parses the raw reply again with fastjson only to check that a "result"
						// object exists before mapping it with Gson.
						com.alibaba.fastjson.JSONObject result1 = json != null
								? JSON.parseObject(json.toString()).getJSONObject("result") : null;
						if (status.getCode() == 200 && json != null && result1 != null) {
							mStrategyTimeBean = new Gson().fromJson(json.toString(), StrategyTimeBean.class);
							SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSign.this, "SignIn");
							// Cache keys carry the user id so that users on one device do not
							// share a cached policy.
							StrategyTimeBean timebean = ShareUtil.getObject("StrategyTimeBean"
									+ app.getUserInfo().result.loginResultInfo.userId, StrategyTimeBean.class);
							// 策略未更新时使用本地缓存的签到策略
							if (timebean != null
									&& timebean.result.data.signPolicyLastUpdateTime.equals(mStrategyTimeBean.result.data.signPolicyLastUpdateTime)) {
								// Same last-update time means the cached policy is still current,
								// so no policy request is made.
								SignBean = ShareUtil.getObject("SignInBean"
										+ app.getUserInfo().result.loginResultInfo.userId, SignInFristBean.class);
								// A cached policy without data is treated as absent and fetched
								// again.
								if (SignBean != null && SignBean.result.data != null) {
									SettingData(mStrategyTimeBean.result.replyTime);
								} else {
									getTrategyData(mStrategyTimeBean.result.replyTime);
								}
							} else {
								getTrategyData(mStrategyTimeBean.result.replyTime);
							}
						} else {
							// A broadcast-driven flow is told the load failed so the waiting
							// screen can react.
							if (!RunResult) {
								loadingCancel();
							} else {
								Intent intent2 = new Intent();
								intent2.putExtra("status", "ERROR");
								intent2.setAction("SignFail");
								sendBroadcast(intent2);
							}
							MyToast(WorkSign.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}
	

	/**
	 * The time argument is the server time the policy applies to, either from the strategy reply
	 * or the running clock.
	 */
	private void getTrategyData(String time) {

		JSONObject json = new JSONObject();

		try {
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.Sign_URL, "application/json", getEntity("getSignPolicy", json), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						com.alibaba.fastjson.JSONObject result1 = json != null
								? JSON.parseObject(json.toString()).getJSONObject("result") : null;
						if (status.getCode() == 200 && json != null && result1 != null) {
							// Only a SUCCESS reply is cached, together with the strategy bean, so
							// the next start can skip this request.
							if (result1.getString("status").equals("SUCCESS")) {
								try {
									SignBean = new Gson().fromJson(json.toString(), SignInFristBean.class);
									SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSign.this, "SignIn");
									ShareUtil.setObject("SignInBean"
											+ app.getUserInfo().result.loginResultInfo.userId, SignBean);
									ShareUtil.setObject("StrategyTimeBean"
											+ app.getUserInfo().result.loginResultInfo.userId, mStrategyTimeBean);
									SettingData(SignBean.result.replyTime);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							} else {
								// Codes 10001 and -10001 still carry a reply time, so the clock is
								// started even without a usable policy; signCheck later sends code
								// 10001 to the "nopolicy" screen.
								if (result1.getString("code").equals("10001") || result1.getString("code").equals("-10001")) {
									SignBean = new Gson().fromJson(json.toString(), SignInFristBean.class);
									SettingData(SignBean.result.replyTime);
								}
								// For any non-success status the loading dialog is closed or a
								// failure is broadcast, even after SettingData has run for the two
								// codes above.
								if (!RunResult) {
									loadingCancel();
								} else {
									Intent intent2 = new Intent();
									intent2.putExtra("status", "ERROR");
									intent2.setAction("SignFail");
									sendBroadcast(intent2);
								}
							}
						} else {
							if (!RunResult) {
								loadingCancel();
							} else {
								Intent intent2 = new Intent();
								intent2.putExtra("status", "ERROR");
								intent2.setAction("SignFail");
								sendBroadcast(intent2);
							}
							MyToast(WorkSign.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * Last strategy reply; it is written to the cache only together with a successfully fetched
	 * policy.
	 */
	StrategyTimeBean mStrategyTimeBean;

	/**
	 * Countdown that doubles as the screen clock: each one-second tick advances thistime, shows
	 * it, and moves the schedule state forward as sign-in times pass. It runs until the current
	 * schedule's sign-out, or until midnight when none is left, and then reloads the strategy.
	 */
	@SuppressLint("SimpleDateFormat")
	class MyCount extends CountDownTimer {
		/**
		 * Sign-in offset of the current schedule, refreshed each tick while schedulestoi is set.
		 */
		private Long timeSchedules;
		private SimpleDateFormat sdf;
		private long timesec;
		private SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSign.this,"SignIn");
		private Date d;
		private String str;

		/**
		 * SettingData must set ts and SignBean before construction, as both are read here;
		 * replyTime is the server time the clock starts from.
		 */
		public MyCount(long replyTime, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Writes the outer clock directly, so starting a new countdown resets the running time
			// to the new reply time.
			thistime = replyTime;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timesec = ts.getTime();
			if (!SignBean.result.status.trim().equals("ERROR")) {	
				// Offsets are added to midnight and formatted; characters 11 to 16 of "yyyy-MM-dd
				// HH:mm:ss" are "HH:mm", for example offset 32400000 gives "09:00".
				if (states) {
					d = new Date(ts.getTime()
							+ Long.parseLong(mTimeSchedules.signInTime.time));
					signinstr = sdf.format(d).substring(11, 16);
					d = new Date(ts.getTime()
							+ Long.parseLong(mTimeSchedules.signOutTime.time));
					signoutstr = sdf.format(d).substring(11, 16);


					tvWorkTime.setText(getString(R.string.worksign_in) + " " + signinstr
							+ "  " + getString(R.string.worksign_out) + " " + signoutstr);
				}
			}
		}

		/**
		 * Makes the sign-in-passed step below run once per countdown.
		 */
		private boolean nexttimes = false;
		private String signinstr;
		private String signoutstr;

		@Override
		public void onFinish() {
			getTrategyTime();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// One tick is 1000 ms, so the clock moves one second per tick whatever the device
			// clock does.
			thistime += 1000;

			// The running server time is saved on every tick under "replyTime" in the "SignIn"
			// preferences.
			ShareUtil.putValue("replyTime", thistime + "");

			d = new Date(thistime);
			str = sdf.format(d);
			// Characters from index 11 onward are "HH:mm:ss"; the same string is sent as the exit
			// time on sign-out.
			nowtime = str.substring(11);
			tvCurrTime.setText(nowtime);
			if (SignBean != null	&& 	SignBean.result != null 
					&& 	SignBean.result.data != null 
					&& 	SignBean.result.data.invalidTime != null 
					&& 	!SignBean.result.data.invalidTime.equals("")) {
				// Once the policy's invalidTime is behind the clock, a fresh policy is requested;
				// this repeats on each tick until the new policy moves invalidTime forward.
				if (Long.parseLong(SignBean.result.data.invalidTime) < thistime) {
					getTrategyData(thistime + "");
				}
			}
			// schedulestoi - 1 is the index of mTimeSchedules, so this reads the sign-in time of
			// the current schedule.
			if (schedulestoi != -1) {
				timeSchedules = Long
						.parseLong(SignBean.result.data.timeSchedules.get(
								schedulestoi - 1).signInTime.time);
				timesec = ts.getTime();
			}
			
			// After the current schedule's sign-in time passes, the next sign-out reports the
			// following schedule's id; example: with schedules at indexes 0 and 1 and current
			// index 0, passing index 0's sign-in sets nextTimeId to index 1's id.
			if (schedulestoi != -1
					&& timesec + timeSchedules < thistime) {
				nextTimeId = SignBean.result.data.timeSchedules.get(schedulestoi).signTimeScheduleId;
				schedulestoi = -1;
			}
			if (mTimeSchedules != null
					&& !nexttimes
					&& timesec
							+ Long.parseLong(mTimeSchedules.signInTime.time) < thistime) {
				// If the current schedule is the last one of the day, no next schedule exists, so
				// the id is emptied.
				if(Long.parseLong(SignBean.result.data.timeSchedules
						.get(SignBean.result.data.timeSchedules.size() -1).signInTime.time)
						== Long.parseLong(mTimeSchedules.signInTime.time)){
					nextTimeId = "" ;
				}
				
				// From here on a sign-out is booked against the current schedule instead of the
				// previous one.
				PreTimeSchedules = mTimeSchedules;

				nexttimes = true;
			}

		}

	}

	/**
	 * The single active countdown; SettingData cancels it before starting another, and onDestroy
	 * cancels it.
	 */
	private MyCount mc;

	/**
	 * 初始设置
	 * 
	 * @param time 服务器返回的当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void SettingData(String time) {
		// A policy has now been applied, which changes the SignWork extra signCheck passes on.
		nosignbean = false;
		if (!RunResult) {
			loadingCancel();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is the server reply time in millis as a string; a non-numeric value throws
		// NumberFormatException, which the ParseException catch below does not handle.
		Date d = new Date(Long.parseLong(time));
		String str = sdf.format(d);
		Date date = null;
		try {

			// Keeps only the date part, so ts becomes midnight of the server day in the device
			// time zone.
			date = sdf.parse(str.substring(0, 10) + " 00:00:00");
			ts = Timestamp.valueOf(sdf.format(date));
			if (SignBean.result.data != null) {
				// getWeek gives Monday 1 to Sunday 7, the numbering compared with daysOfWeek.
				int week = getWeek(Long.parseLong(time));
				for (int ii = 0; ii < SignBean.result.data.calendar.daysOfWeek.length; ii++) {
					if (SignBean.result.data.calendar.daysOfWeek[ii] == week) {
						states = true;
					}
				}
				// Excluded days are stored as midnight millis, so they only match a ts built from
				// the same time zone.
				for (int i = 0; i < SignBean.result.data.calendar.excludeDaysOfYear.length; i++) {
					if (SignBean.result.data.calendar.excludeDaysOfYear[i] == ts
							.getTime()) {
						states = false;
					}
				}
			} else {
				states = false;
			}

			// On a working day, the first schedule whose sign-out is still ahead becomes current
			// and the countdown runs to that sign-out.
			if (states) {

				long timesec = ts.getTime();
				long longtime = Long.parseLong(time);

				boolean starcount = true;

				for (int i = 0; i < SignBean.result.data.timeSchedules.size(); i++) {
					long timeSchedules = Long
							.parseLong(SignBean.result.data.timeSchedules
									.get(i).signOutTime.time);

					// Absolute sign-out time; example: ts for 00:00 plus offset 64800000 gives
					// 18:00 that day.
					long Schedules = timesec + timeSchedules;

					// starcount together with the break keeps only the first schedule that is
					// still open.
					if (Schedules > longtime && starcount) {
						// The previous schedule is kept for sign-outs; with the first schedule
						// current there is no previous one, so both point at it.
						if (i != 0) {
							PreTimeSchedules = SignBean.result.data.timeSchedules
									.get(i - 1);
						} else {
							PreTimeSchedules = SignBean.result.data.timeSchedules
									.get(i);
						}

						mTimeSchedules = SignBean.result.data.timeSchedules
								.get(i);
						if (mc != null) {
							mc.cancel();
						}
						// Counts from the current server time down to the sign-out; at 17:00 with
						// sign-out at 18:00 this runs 3600000 ms.
						mc = new MyCount(longtime, Schedules - longtime, 1000);
						mc.start();
						starcount = false;

						// With a later schedule present, MyCount watches this one's sign-in time
						// in order to switch nextTimeId to the following id.
						if (SignBean.result.data.timeSchedules.size() - 1 != i) {
							schedulestoi = i + 1;
							nextTimeId = mTimeSchedules.signTimeScheduleId;
						} else {
							// For the last schedule, its id is reported only while its sign-in
							// time is still ahead.
							if (Long.parseLong(mTimeSchedules.signInTime.time)
									+ timesec > longtime) {
								nextTimeId = mTimeSchedules.signTimeScheduleId;
							} else {
								nextTimeId = "";
							}
						}

						break;
					}
				} 
				// All sign-outs have passed: the last schedule stays current and the countdown
				// runs to the end of the day.
				if (starcount) {

					// For exactly two schedules, neither branch runs and PreTimeSchedules keeps
					// whatever value it had before this call.
					if (SignBean.result.data.timeSchedules.size() > 2) {
						PreTimeSchedules = SignBean.result.data.timeSchedules
								.get(SignBean.result.data.timeSchedules.size() -2);
					}
					if (SignBean.result.data.timeSchedules.size() <2 && SignBean.result.data.timeSchedules.size() != 0 ) {
						PreTimeSchedules = SignBean.result.data.timeSchedules
								.get(SignBean.result.data.timeSchedules.size() -1);
					}
					
					nextTimeId = "";
					mTimeSchedules = SignBean.result.data.timeSchedules
							.get(SignBean.result.data.timeSchedules.size() - 1);
					// The lenient formatter reads hour 24 as 00:00 of the next day, so the
					// countdown ends at the next midnight.
					date = sdf.parse(str.substring(0, 10) + " 24:00:00");
					String times = sdf.format(date);
					if (mc != null) {
						mc.cancel();
					}
					mc = new MyCount(longtime,
							Timestamp.valueOf(times).getTime() - longtime, 1000);
					mc.start();
				}

			} else {
				mTimeSchedules = null;
				// Non-working days still get a clock that runs until midnight and then reloads the
				// strategy.
				date = sdf.parse(str.substring(0, 10) + " 24:00:00");
				String times = sdf.format(date);
				if (mc != null) {
					mc.cancel();
				}
				mc = new MyCount(Long.parseLong(time), Timestamp.valueOf(times)
						.getTime() - Long.parseLong(time), 1000);
				mc.start();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of the schedule after the current one, or -1 when none is awaited; set only by
	 * SettingData and cleared by MyCount.
	 */
	private int schedulestoi = -1;
	/**
	 * Schedule id sent with a sign-out so the server knows which period comes next; empty when no
	 * later period exists.
	 */
	String nextTimeId = "";

	/**
	 * 签到签退
	 * 
	 * @param type 签到类型
	 */
	@SuppressLint("SimpleDateFormat")
	private void PutSign(final int type) {
		// json is the request envelope; jsonObj becomes its signDto.
		JSONObject json = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			json.put("userId", app.getUserInfo().result.loginResultInfo.userId);
			json.put("deviceUuid", getAndroid_ID());

			// For type 2 the reverse-geocoded address of the SDK fix is used; otherwise it is the
			// name of the matched sign address.
			if (type == 2) {
				jsonObj.put("address", loc.getAddrStr());
			} else {
				if (mAddresses.name != null) {
					jsonObj.put("address", mAddresses.name);
				} else {
					jsonObj.put("address", "");
				}
			}

			// Coordinates come from the SDK fix when present, otherwise from the system location;
			// signCheck has already ensured one of them exists.
			if (loc != null) {
				jsonObj.put("signLatitude", loc.getLatitude() + "");
				jsonObj.put("signLongitude", loc.getLongitude() + "");
			} else {
				jsonObj.put("signLatitude", GPSlocation.getLatitude() + "");
				jsonObj.put("signLongitude", GPSlocation.getLongitude() + "");
			}

			jsonObj.put("empId", app.getUserInfo().result.loginResultInfo.userId);
			jsonObj.put("companyId", getCompanyId("CompanyId").toString());
			// Sign time is the running server clock, not the device time.
			jsonObj.put("signTime", thistime + "");
			jsonObj.put("targetDay", ts.getTime() + "");
			jsonObj.put("type", type);
			jsonObj.put("signPolicyId", SignBean.result.data.policyId);
			jsonObj.put("signAddressId", mAddresses.addressId);
			if (states) {
				// isWorkDay is "0" on a working day and "1" otherwise.
				jsonObj.put("isWorkDay", "0");
				long chatime;
				// Sign-outs are measured against PreTimeSchedules, the schedule whose sign-in has
				// already passed.
				if (type == 1) {
					json.put("nextTimeId", nextTimeId);
					jsonObj.put("signOutTimeSetting",
							PreTimeSchedules.signOutTime.time);
					jsonObj.put("signInTimeSetting",
							PreTimeSchedules.signInTime.time);
					jsonObj.put("signTimeScheduleId",
							PreTimeSchedules.signTimeScheduleId);

					// Positive when signing out after the set sign-out time; example: sign-out
					// 18:00, clock 18:05 gives 300000, status "1"; at 17:50 it gives -600000,
					// status "3".
					chatime = thistime
							- (Long.parseLong(PreTimeSchedules.signOutTime.time) + ts
									.getTime());
					if (chatime > 0) {
						jsonObj.put("status", "1");
						isstatus = 1;
					} else {
						jsonObj.put("status", "3");
						isstatus = 3;
					}

				} else {

					// Sign-ins use the current schedule and send no next id.
					json.put("nextTimeId", "");
					jsonObj.put("signOutTimeSetting",
							mTimeSchedules.signOutTime.time);
					jsonObj.put("signInTimeSetting",
							mTimeSchedules.signInTime.time);
					jsonObj.put("signTimeScheduleId",
							mTimeSchedules.signTimeScheduleId);

					// Positive when signing in before the set sign-in time; example: sign-in
					// 09:00, clock 09:10 gives -600000, status "2".
					chatime = Long.parseLong(mTimeSchedules.signInTime.time)
							+ ts.getTime() - thistime;

					if (chatime > 0) {
						jsonObj.put("status", "1");
						isstatus = 1;
					} else {
						jsonObj.put("status", "2");
						isstatus = 2;
					}

				}

				// The signed offset travels with the status so the server can store how far off
				// the set time the sign was.
				jsonObj.put("offsetTime", chatime + "");
			} else {
				// Non-working days send offset 0 and status code 0.
				isstatus = 0;
				jsonObj.put("offsetTime", "0");
				jsonObj.put("isWorkDay", "1");
				json.put("nextTimeId", "");
			}
			json.put("signDto", jsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result screen or broadcast is built from the server reply, not from the values
		// computed above.
		aq.post(Constant.Sign_URL, "application/json", getEntity("sign", json), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						if (!RunResult) {
							loadingCancel();
						}
						// data defaults to an empty object so the reads below give 0 instead of
						// failing when the reply has no data.
						com.alibaba.fastjson.JSONObject result = json != null
								? JSON.parseObject(json.toString()).getJSONObject("result") : null;
						if (status.getCode() == 200 && json != null && result != null) {
							com.alibaba.fastjson.JSONObject data = result.getJSONObject("data");
							if (data == null) {
								data = new com.alibaba.fastjson.JSONObject();
							}
							SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date ds = new Date(data.getLongValue("signTime"));
							String signTi = sdfs.format(ds).substring(11);
							Long fsetTi = data.getLongValue("offsetTime");
							SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSign.this, "SignIn");
							// The status shown is recomputed from the server's offsetTime, with
							// the same sign rules as the request.
							if (states) {
								if (type == 1) {
									if (fsetTi > 0) {
										isstatus = 1;
									} else {
										isstatus = 3;
									}
								} else {
									// The sign-in time is remembered under "InTime" in the
									// "SignIn" preferences.
									ShareUtil.putValue("InTime", signTi);
									if (fsetTi > 0) {
										isstatus = 1;
									} else {
										isstatus = 2;
									}
								}
							} else {
								isstatus = 0;
							}
							String msg;
							if (result.getString("status").equals("SUCCESS")) {
								if (type == 0) {
									msg = getString(R.string.worksign_signinyes);
								} else {
									msg = getString(R.string.worksign_signoutyes);
								}
							} else {
								msg = result.getString("msg");
								// Code -10 gets a local message and is then handled like a success
								// below, so its result screen still opens.
								switch (result.getIntValue("code")) {
								case -10:
									msg = getString(R.string.worksign_signined);
									break;
								default:
									break;
								}
							}
							Intent intent = new Intent();
							Intent intent2 = new Intent();
							intent2.putExtra("type", type);
							// Any other non-success is only reported: a failure broadcast in a
							// broadcast-driven flow, and a toast in every case.
							if (!result.getString("status").equals("SUCCESS") && result.getIntValue("code") != -10) {
								if (RunResult) {
									intent2.putExtra("status", "ERROR");
									intent2.setAction("SignFail");
									sendBroadcast(intent2);
								}
								MyToast(WorkSign.this, msg);
							} else {
								if (type == 0) {
									intent.setClass(WorkSign.this, WorkSignResultInActivity_.class);
									if (result.getIntValue("code") == -10) {
										if (ShareUtil.getValue("InTime") != null && !ShareUtil.getValue("InTime").equals("")) {
											intent.putExtra("ResultInTime", signTi);
											intent2.putExtra("ResultInTime", signTi);
										} else {
											intent.putExtra("ResultInTime", signTi);
											intent2.putExtra("ResultInTime", signTi);
										}
									} else {
										intent.putExtra("ResultInTime", signTi);
										intent2.putExtra("ResultInTime", signTi);
									}
									intent.putExtra("Status", isstatus);
									intent2.putExtra("Status", isstatus);
									// Only sign-ins carry the sign id, time and rank for the
									// result screen.
									putSign(data, intent, intent2);
								} else {
									intent.setClass(WorkSign.this, WorkSignResultExitActivity_.class);
									intent.putExtra("ResultExitTime", nowtime);
									intent2.putExtra("ResultExitTime", nowtime);
									intent.putExtra("Status", isstatus);
									intent2.putExtra("Status", isstatus);
								}
								// The "SignFail" action is also used for success, with status
								// "SUCCESS", so the waiting screen listens to one action for both
								// outcomes.
								if (RunResult) {
									intent2.putExtra("status", "SUCCESS");
									intent2.setAction("SignFail");
									sendBroadcast(intent2);
								} else {
									startActivity(intent);
								}
							}
						} else {
							if (RunResult) {
								Intent intent2 = new Intent();
								intent2.putExtra("status", "ERROR");
								intent2.setAction("SignFail");
								sendBroadcast(intent2);
							}
							MyToast(WorkSign.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/**
	 * 提交异常签到（附备注与证明图片）
	 * 
	 * @param imgsList 已上传图片的地址
	 */
	@SuppressLint("SimpleDateFormat")
	private void PutWorkProve(List<String> imgsList) {
		// Same shape as PutSign, but sent as signDeviationDto with the remark and the uploaded
		// image urls and without address or coordinates.
		JSONObject json = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			json.put("deviceUuid", getAndroid_ID());
			json.put("userId", app.getUserInfo().result.loginResultInfo.userId);

			jsonObj.put("empId", app.getUserInfo().result.loginResultInfo.userId);
			jsonObj.put("companyId", getCompanyId("CompanyId").toString());
			jsonObj.put("signTime", thistime + "");
			jsonObj.put("targetDay", ts.getTime() + "");
			// Uses the type field stored by signCheck, since this runs later from the upload
			// handler.
			jsonObj.put("type", type);
			// The imgs key is left out when there are no uploaded images.
			if (imgsList != null && imgsList.size() > 0) {
				int length = imgsList.size();
				JSONArray array = new JSONArray();
				for (int i = 0; i < length; i++) {
					array.put(imgsList.get(i));
				}
				jsonObj.put("imgs", array);
			} 
			jsonObj.put("remark", remarkStr);
			jsonObj.put("signPolicyId", SignBean.result.data.policyId);

			if (states) {
				long chatime;
				if (type == 1) {
					json.put("nextTimeId", nextTimeId);
					jsonObj.put("signOutTimeSetting",
							PreTimeSchedules.signOutTime.time);
					jsonObj.put("signInTimeSetting",
							PreTimeSchedules.signInTime.time);
					jsonObj.put("signTimeScheduleId",
							PreTimeSchedules.signTimeScheduleId);

					chatime = thistime
							- (Long.parseLong(PreTimeSchedules.signOutTime.time) + ts
									.getTime());

					if (chatime > 0) {
						jsonObj.put("status", "1");
						isstatus = 1;
					} else {
						jsonObj.put("status", "3");
						isstatus = 3;
					}
				} else {

					json.put("nextTimeId", "");
					jsonObj.put("signOutTimeSetting",
							mTimeSchedules.signOutTime.time);
					jsonObj.put("signInTimeSetting",
							mTimeSchedules.signInTime.time);
					jsonObj.put("signTimeScheduleId",
							mTimeSchedules.signTimeScheduleId);


					chatime = Long.parseLong(mTimeSchedules.signInTime.time)
							+ ts.getTime() - thistime;

					if (chatime > 0) {
						jsonObj.put("status", "1");
						isstatus = 1;
					} else {
						jsonObj.put("status", "2");
						isstatus = 2;
					}
				}

				// Deviation signs on working days replace the status computed above with "4"; the
				// computed value remains in isstatus.
				jsonObj.put("status", "4");
				jsonObj.put("isWorkDay", "0");
				jsonObj.put("offsetTime", chatime + "");
			} else {
				jsonObj.put("isWorkDay", "1");
				json.put("nextTimeId", "");
				jsonObj.put("offsetTime", "0");
				isstatus = 0;
			}
			json.put("signDeviationDto", jsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Replies go out under the "SignProve" action, separate from the plain sign flow's
		// "SignFail".
		aq.post(Constant.Sign_URL, "application/json", getEntity("signDeviation", json), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json, AjaxStatus status) {
						com.alibaba.fastjson.JSONObject result = json != null
								? JSON.parseObject(json.toString()).getJSONObject("result") : null;
						if (status.getCode() == 200 && json != null && result != null) {
							com.alibaba.fastjson.JSONObject data = result.getJSONObject("data");
							if (data == null) {
								data = new com.alibaba.fastjson.JSONObject();
							}
							SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date ds = new Date(data.getLongValue("signTime"));
							String signTi = sdfs.format(ds).substring(11);
							Long fsetTi = data.getLongValue("offsetTime");
							SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSign.this, "SignIn");
							if (states) {
								if (WorkSign.this.type == 1) {
									if (fsetTi > 0) {
										isstatus = 1;
									} else {
										isstatus = 3;
									}
								} else {
									ShareUtil.putValue("InTime", signTi);
									if (fsetTi > 0) {
										isstatus = 1;
									} else {
										isstatus = 2;
									}
								}
							} else {
								isstatus = 0;
							}
							String msg;
							if (result.getString("status").equals("SUCCESS")) {
								if (WorkSign.this.type == 0) {
									// Messages on this path are fixed strings rather than string
									// resources.
									msg = "\u5f53\u524d\u65f6\u6bb5\u7b7e\u5230\u6210\u529f";
								} else {
									msg = "\u5f53\u524d\u65f6\u6bb5\u7b7e\u9000\u6210\u529f";
								}
							} else {
								msg = result.getString("msg");
								switch (result.getIntValue("code")) {
								case -10:
									msg = "\u4f60\u5728\u5f53\u524d\u65f6\u6bb5\u5df2\u7ecf\u7b7e\u5230\u8fc7\u4e86";
									break;
								default:
									break;
								}
							}
							Intent intent = new Intent();
							Intent intent2 = new Intent();
							intent2.putExtra("type", WorkSign.this.type);
							// The same success rule as PutSign applies: status SUCCESS or code
							// -10.
							if (!result.getString("status").equals("SUCCESS") && result.getIntValue("code") != -10) {
								if (RunResult) {
									intent2.putExtra("status", "ERROR");
									intent2.setAction("SignProve");
									sendBroadcast(intent2);
								}
								MyToast(WorkSign.this, msg);
							} else {
								if (WorkSign.this.type == 0) {
									intent.setClass(WorkSign.this, WorkSignResultInActivity_.class);
									if (result.getIntValue("code") == -10) {
										if (ShareUtil.getValue("InTime") != null && !ShareUtil.getValue("InTime").equals("")) {
											intent.putExtra("ResultInTime", signTi);
											intent2.putExtra("ResultInTime", signTi);
										} else {
											intent.putExtra("ResultInTime", signTi);
											intent2.putExtra("ResultInTime", signTi);
										}
										intent.putExtra("ResultInTime", signTi);
										intent2.putExtra("ResultInTime", signTi);
									} else {
										intent.putExtra("ResultInTime", signTi);
										intent2.putExtra("ResultInTime", signTi);
									}
									intent.putExtra("Status", isstatus);
									intent2.putExtra("Status", isstatus);
									putSign(data, intent, intent2);
								} else {
									intent.setClass(WorkSign.this, WorkSignResultExitActivity_.class);
									intent.putExtra("ResultExitTime", nowtime);
									intent2.putExtra("ResultExitTime", nowtime);
									intent.putExtra("Status", isstatus);
									intent2.putExtra("Status", isstatus);
								}
								if (RunResult) {
									intent2.putExtra("status", "SUCCESS");
									intent2.setAction("SignProve");
									sendBroadcast(intent2);
								} else {
									startActivity(intent);
								}
							}
						} else {
							if (RunResult) {
								Intent intent2 = new Intent();
								intent2.putExtra("status", "ERROR");
								intent2.setAction("SignProve");
								sendBroadcast(intent2);
							}
							MyToast(WorkSign.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

	/** The sign a reply names (its id, time and rank of the day), for the result screen's share. */
	private static void putSign(com.alibaba.fastjson.JSONObject data, Intent... intents) {
		// Each given intent receives the same three extras; missing keys read as 0 through
		// fastjson's value getters.
		for (Intent intent : intents) {
			intent.putExtra("SignId", data.getLongValue("signId"));
			intent.putExtra("SignTime", data.getLongValue("signTime"));
			intent.putExtra("Rank", data.getIntValue("rank"));
		}
	}

	/**
	 * Loads the given image paths on the bitmap thread and reports to handler1, the same path the
	 * receiver uses for proof images.
	 */
	private void httpReauest(ArrayList<String> imgsList) {
		ArrayList<File> arrayListFile = new ArrayList<File>();
		for (int i = 0; i < imgsList.size(); i++) {
			File file = new File(imgsList.get(i));
			arrayListFile.add(file);
		}
		(new BitmapThreedTask()).new LoadlocalBitmapThread(this, imgsList, handler1).start();
	}

	/**
	 * Converts Calendar's Sunday-first numbering (Sunday 1 … Saturday 7) into Monday 1 … Sunday 7;
	 * example: Wednesday is 4 in Calendar and returns 3.
	 */
	private int getWeek(long timeStamp) {
		int mydate = 0;
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date(timeStamp));
		if (cd.get(Calendar.DAY_OF_WEEK) == 1) {
			mydate = 7;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 2) {
			mydate = 1;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 3) {
			mydate = 2;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 4) {
			mydate = 3;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 5) {
			mydate = 4;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 6) {
			mydate = 5;
		}
		if (cd.get(Calendar.DAY_OF_WEEK) == 7) {
			mydate = 6;
		}
		return mydate;
	}

	/**
	 * 功能: 判断该部机器，是否开启定位
	 * 
	 * @return
	 */
	public boolean checkSystemGPS() {
		boolean flag = false;
		try {
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// Reports only whether the GPS provider is switched on, not whether a fix exists; any
			// exception counts as off.
			flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Only keeps the fallback position current; no callback here starts a sign.
	 */
	private final LocationListener locationListener = new LocationListener() {
		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {

		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {

		}

		// 当坐标改变时触发此函数
		@Override
		public void onLocationChanged(Location location) {
			GPSlocation = location;
		}
	};

	/**
	 * 功能: 重置待处理的签到类型
	 */
	public void clear() {
		// 10 means no action is waiting for a location fix.
		workSignType = 10;
	}

	/**
	 * Each SDK fix replaces loc and consumes one pending action, so a sign starts at most one fix
	 * (about 1000 ms) after the choice.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			loc = location;
			if (workSignType != 10) {
				// Out of office skips the address check and opens the out-of-office screen with
				// the address and coordinates of this fix.
				if (workSignType == 2) {
					if (!RunResult) {
						loadingCancel();
					}
					Intent intent = new Intent(WorkSign.this, WorkSignOutActivity_.class);
					intent.putExtra("outAddress", loc.getAddrStr());
					intent.putExtra("outLongitude", loc.getLongitude());
					intent.putExtra("outLatitude", loc.getLatitude());
					startActivity(intent);
					workSignType = 10;
				} else {
					// The pending type is cleared right after the check so the next fix does not
					// sign again.
					signCheck(workSignType);
					workSignType = 10;
				}
			}
		}
	}

	/**
	 * 签到校验
	 * 
	 * @param type 签到类型
	 */
	@SuppressLint("HandlerLeak")
	private void signCheck(int type) {
		// Kept for a later re-run from the receiver and for PutWorkProve.
		this.type = type;

		boolean flag = false;
		NetworkInfo.State wifi = null;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Without an active network, flag stays false and wifi stays null.
		if (cm.getActiveNetworkInfo() != null) {
			flag = cm.getActiveNetworkInfo().isAvailable();
			wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!flag) {
			if (!RunResult) {
				loadingCancel();
			}
			MyToast(this, getString(R.string.worksign_no));
			intent.putExtra("SignWork", nosignbean);
			clear();
			return;
		}
		// A setting without isChecked, or with "0", stops the sign before any location test.
		if (mSignSetting != null && mSignSetting.result != null
				&& (mSignSetting.result.isChecked == null
				|| "0".equals(mSignSetting.result.isChecked))) {
			if (!RunResult) {
				loadingCancel();
			}
			intent.setClass(this, WorkSignFailEndActivity_.class);
			intent.putExtra("SignWork", "SignSetting");
			startActivity(intent);
			return;
		}
		// No policy, or a policy reply with code 10001, ends here; only code 10001 goes to the
		// "nopolicy" screen.
		if (SignBean == null || SignBean.result.code.trim().equals("10001")) {
			if (!RunResult) {
				loadingCancel();
			}
			clear();
			if(SignBean !=null && SignBean.result.code.trim().equals("10001")){
			intent.setClass(this, WorkSignFailEndActivity_.class);
			intent.putExtra("SignWork", "nopolicy");
			startActivity(intent);	
			}else{
			intent.putExtra("SignWork", nosignbean);
			jumpSignFail(intent);
			}
			
			return;
		}
		LatLng p2LL;
		// The SDK fix takes priority; the system location is used only when no SDK fix has
		// arrived.
		if (loc != null) {
			p2LL = new LatLng(loc.getLatitude(), loc.getLongitude());
		} else {
			if (GPSlocation == null) {
				if (!RunResult) {
					loadingCancel();
				}
				clear();
				if (wifi == NetworkInfo.State.CONNECTED
						|| wifi == NetworkInfo.State.CONNECTING) {
					jumpSignFail(intent);
					return;
				} else {
					if (checkSystemGPS()) {
						jumpSignFail(intent);
						return;

					} else {
						jumpSignFail(intent);
						return;
					}
				}
			} else {
				p2LL = new LatLng(GPSlocation.getLatitude(),
						GPSlocation.getLongitude());
			}
		}

		// A 0,0 position is treated as no fix.
		if (p2LL.latitude == 0 && p2LL.longitude == 0) {
			if (!RunResult) {
				loadingCancel();
			}
			clear();
			jumpSignFail(intent);
			return;
		}

		// Addresses and schedules must both be present, since the distance loop and PutSign read
		// them.
		if (SignBean.result != null && SignBean.result.data != null) {

			if (SignBean.result.data.addresses == null
					|| SignBean.result.data.addresses.size() == 0) {
				if (!RunResult) {
					loadingCancel();
				}
				clear();
				intent.setClass(this, WorkSignFailEndActivity_.class);
				intent.putExtra("SignWork", "addresses");
				startActivity(intent);
				return;
			}

			if (SignBean.result.data.timeSchedules == null
					|| SignBean.result.data.timeSchedules.size() == 0) {
				if (!RunResult) {
					loadingCancel();
				}
				clear();
				intent.setClass(this, WorkSignFailEndActivity_.class);
				intent.putExtra("SignWork", "nopolicy");
				startActivity(intent);
				return;
			}
		}

		// 查找当前位置所在的签到地点
		double distance = 0;
		// Reset so that a match from an earlier check cannot be reused.
		mAddresses = null;
		// The first address with any location in range wins; the break leaves only the inner loop,
		// and later addresses are still scanned and can replace the match.
		for (SignInFristBean.Addresses aSub : SignBean.result.data.addresses) {
			for (SignInFristBean.Locations mSub : aSub.locations) {
				// Locations with missing coordinates are skipped instead of failing the whole
				// check.
				if (mSub == null || p2LL == null) {
					continue;
				}
				if (mSub.latitude == null || mSub.longitude == null) {
					continue;
				}
				if (mSub.latitude.equals("") || mSub.longitude.equals("")) {
					continue;
				}
				LatLng p1LL = new LatLng(Double.parseDouble(mSub.latitude),
						Double.parseDouble(mSub.longitude));
				// Distance in metres between the address location and the current position.
				distance = DistanceUtil.getDistance(p1LL, p2LL);
				// radius is a numeric string in metres; example: radius "200" and distance 150
				// match, distance 250 does not.
				if (distance <= Double.parseDouble(mSub.radius) + workSignDisAdd) {
					mAddresses = aSub;
					break;
				}
			}
		}

		// A match is required; both PutSign and the address id in the request read mAddresses.
		if (mAddresses != null) {
			PutSign(type);
		} else {
			if (!RunResult) {
				loadingCancel();
			}
			clear();
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {

				jumpSignFail(intent);
				return;
			} else {
				if (checkSystemGPS()) {
					jumpSignFail(intent);
					return;

				} else {
					jumpSignFail(intent);
					return;
				}
			}

		}
	}
	
	/**
	 * When the remark screen asked for a result only, the failure is sent back by broadcast and
	 * the flag is reset; otherwise the failure detail screen opens with the given intent.
	 */
	public void jumpSignFail(Intent intent) {
		if (justRemark) {
			Intent intent2 = new Intent();
			intent2.putExtra("status", "ERROR");
			intent2.setAction("SignFail");
			intent2.putExtra("type", type);
			sendBroadcast(intent2);
			justRemark = false;
		} else {
			intent.setClass(this, WorkSignFailDetail_.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Builds a per-device UUID: the high half from the Android id's hash, the low half from the
	 * hashes of the device id and SIM serial.
	 */
	private String getAndroid_ID() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice;
		String tmSerial;
		try {
			// String concatenation turns a null id into the text "null", so hashCode below does
			// not fail.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (SecurityException e) {
			// Android 10+ gives these ids to privileged apps only; the Android id then stands alone.
			tmDevice = "null";
			tmSerial = "null";
		}
		// The Android id is read from secure settings and comes from no telephony permission.
		String androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The same three inputs always give the same UUID, so the server sees a stable value for
		// the device.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		return uniqueId;

	}

	/**
	 * Receives requests from the remark and proof screens; a missing remark means re-run the
	 * check, while a remark means a deviation sign with images.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * 功能: 接收签到备注与证明图片，重新发起签到或提交异常签到
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null remark selects a plain retry instead of a deviation submission.
			remarkStr = intent.getStringExtra("proveRemark");

			// jumpSignFail reads this to answer by broadcast instead of opening a screen.
			justRemark = intent.getBooleanExtra("justRemark", false);

			// From here results are reported by broadcast until onResume clears the flag.
			RunResult = true;
			// Both branches need a loaded policy with a policy id; without it a failure is
			// broadcast under the action the sender expects.
			if (remarkStr == null) {
				if (SignBean == null || SignBean.result.data == null
						|| SignBean.result.data.policyId == null) {
					Intent intent2 = new Intent();
					intent2.putExtra("status", "ERROR");
					intent2.setAction("SignFail");
					sendBroadcast(intent2);
				} else {
					// Uses the stored position and type at once, without waiting for a new fix.
					signCheck(type);
				}
			} else {
				if (SignBean == null || SignBean.result.data == null
						|| SignBean.result.data.policyId == null) {
					Intent intent2 = new Intent();
					intent2.putExtra("status", "ERROR");
					intent2.setAction("SignProve");
					sendBroadcast(intent2);
				} else {
					// Images are loaded off the main thread; handler1 then uploads them and
					// uploadHandler submits the deviation sign.
					ArrayList<String> imgsList = intent
							.getStringArrayListExtra("proveImageList");
					(new BitmapThreedTask()).new LoadlocalBitmapThread(
							WorkSign.this, imgsList, handler1).start();

				}
			}
		}
	}

	/**
	 * Receives the loaded image files as msg.obj and starts their upload under the "sign"
	 * category.
	 */
	Handler handler1 = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog, which may not be open in a broadcast-driven flow.
			loadingCancel();
			ArrayList<File> callBacklist = (ArrayList<File>) msg.obj;
			UploadHttpController.getInstance().postResources(callBacklist, "sign", uploadHandler);
		}
	};

	/**
	 * Last step of the proof path: a failed upload or a missing sign setting is broadcast as
	 * "SignProve" ERROR.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UploadHttpController.UploadEntity uploadEntity = (UploadHttpController.UploadEntity) msg.obj;
			if (!uploadEntity.success) {
				Intent intent = new Intent();
				intent.putExtra("status", "ERROR");
				intent.setAction("SignProve");
				sendBroadcast(intent);
				
			} else {
				// PutWorkProve sends the urls of the uploaded images, not the local file paths.
				if (mSignSetting != null) {
					PutWorkProve(uploadEntity.picUrls);
				} else {
					Intent intent = new Intent();
					intent.putExtra("status", "ERROR");
					intent.setAction("SignProve");
					sendBroadcast(intent);
				}
			}
		}
	};

}
