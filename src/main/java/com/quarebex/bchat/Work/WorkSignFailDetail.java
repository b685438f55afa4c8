/*
 * Shows the attendance-failure screen and keeps locating the user so that a sign-in can still be
 * completed from here. Setup registers an in-app receiver for the "SignFail" action, reads the
 * stored sign-in configuration and starts two location sources: a Baidu LocationClient and a
 * system LocationManager. Both listeners share the isPploadLoc gate. Each armed fix is checked
 * against the configured office points, and when it is in range and a network is up, a "signclick"
 * broadcast goes out; its outcome comes back through the receiver. The buttons either re-arm the
 * gate (retry, return from settings, return from the prove screen) or disarm it before leaving for
 * the prove or outing screens.
 */
package com.quarebex.bchat.Work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignInFristBean;
import com.quarebex.bchat.SharedPreferencesUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 工作签到：失败页
 */
@EActivity(R.layout.work_sign_fail_layout)
public class WorkSignFailDetail extends ParentActivity {
    @ViewById TextView tv_problem;
    @ViewById TextView actionbar_title;
    @ViewById RelativeLayout layout_gps;
    @ViewById RelativeLayout layout_wlan;
    @ViewById TextView tv_add_hint;
    @ViewById Button btn_prove;
    @ViewById Button btn_out;
    /**
     * Listens for the "SignFail" outcome broadcast; it is registered in initView and unregistered
     * in closeAll.
     */
    private ReceiveBroadCast receiveBroadCast;
    private LocationManager mLocationManager;
    private LocationClient mLocationClient;

    /**
     * Set by isNetConnected: true when either a mobile or a Wi-Fi network is connected. Sign
     * broadcasts are sent only while it is true.
     */
    private boolean isWlan;
    private NetworkInfo mobNetInfo = null;
    private NetworkInfo wifiNetInfo = null;
    private boolean isGPS;
    /**
     * Gate shared by both location listeners: a fix is processed only while this is true. The
     * first fix that passes the position and address checks sets it false, and startAll,
     * onClickOAG or a return from settings sets it true again.
     */
    boolean isPploadLoc = true;
    /**
     * Last Baidu fix that carried an address; its coordinates and address feed the range check and
     * the extras for the prove and outing screens.
     */
    private BDLocation loc;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor="bd09ll";
    private MyLocationListener mMyLocationListener;
    /**
     * Request code shared by the GPS and WLAN settings screens, so a return from either one
     * re-arms locating.
     */
    private final static int SETTING = 0;
    private final static int SIGN_FAIL = 1;
    private final static int SIGN_PROVE=2;      //证明页
    /**
     * Seeded from the best provider's last known location, then replaced by each processed system
     * fix that names a provider.
     */
    private Location GPSlocation;
    private SignInFristBean SignBean;
    private boolean noSignBean=false;           //用来判断签到页初始化得到的bean是否为空
    private boolean isTryAgain=false;           //判断是否是点击重新定位按钮点击的定位动作

    @AfterViews
    void initView(){
        actionbar_title.setText("考勤失败");

        // The receiver is registered before locating starts. On Android 13 and later it is flagged
        // not exported, so broadcasts from other apps do not reach it.
        receiveBroadCast=new ReceiveBroadCast();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("SignFail");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiveBroadCast, intentFilter);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null) {
                // When the SignWork extra is true, every processed fix only shows a network-error
                // toast instead of checking range.
                noSignBean=bundle.getBoolean("SignWork",false);
            }
        }

        SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(WorkSignFailDetail.this, "SignIn");
        // The stored bean is keyed per logged-in user id, so the office points checked later
        // belong to the current user; a null result simply skips the range check.
        SignBean = ShareUtil.getObject("SignInBean"+ app.getUserInfo().result.loginResultInfo.userId, SignInFristBean.class);
        // Started last, so noSignBean and SignBean are already set when the first fix arrives.
        InitLocation();
    }

    /**
     * 检查GPS与网络状态，并显示对应的设置入口
     **/
    public void isNetConnected() {
        // Each call refreshes both flags and both panels. The GPS panel shows only while the GPS
        // provider is off. isWlan counts mobile or Wi-Fi, but the WLAN panel hides only on Wi-Fi:
        // with mobile data on and Wi-Fi off, isWlan is true yet the WLAN entry stays visible.
        isGPS = isCheckSystemGPS();
        if(isGPS){
            layout_gps.setVisibility(View.GONE);
        }else{
            layout_gps.setVisibility(View.VISIBLE);
        }
        ConnectivityManager manager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Without an active network both infos are cleared.
        if(manager.getActiveNetworkInfo()!=null){
            mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            mobNetInfo = null;
            wifiNetInfo = null;
        }
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            isWlan = true;
        } else {
            isWlan = false;
        }
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            layout_wlan.setVisibility(View.GONE);
        }else{
            layout_wlan.setVisibility(View.VISIBLE);
        }
    }

    public boolean isCheckSystemGPS() {
        boolean isOpen = false;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // This reports only whether the GPS provider is enabled, not whether a fix exists; any
            // exception is logged and treated as off.
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG,"MainAct checkSystemGPS: "+e.getMessage());
        }
        return isOpen;
    }

    /**
     * 设置后返回回调
     */
    @OnActivityResult(SETTING)
    void onSettingResult(int result,Intent data){
        // Returning from the GPS or WLAN settings re-arms the listeners, so the next fix is
        // evaluated under the new settings.
        isPploadLoc=true;
    }

    /**
     * 证明页回调
     */
    @OnActivityResult(SIGN_PROVE)
    void onSignResult(int result,Intent data){
        // The prove screen returns back=true to stay here and resume locating; any other return,
        // including one with no data, closes this screen.
        if(data!=null && data.getBooleanExtra("back",false)){
            startAll();
        }else{
            finish();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the sign-in screen rather than to the previous one. CLEAR_TOP removes
        // screens above an existing WorkSign_ instance, the SignSetting extra is passed along, and
        // this screen finishes. A repeated key event is passed on instead, so a held key acts only
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this,WorkSign_.class);
            intent.putExtra("SignWork","SignSetting");
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same navigation as the back key, used by the action bar's left button.
     */
    public void OnClickTopLeft(View view){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this,WorkSign_.class);
        intent.putExtra("SignWork", "SignSetting");
        startActivity(intent);
        finish();
    }

    /**
     * 跳转GPS设置界面
     **/
    public void onClickGPS(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, SETTING);
    }

    /**
     * 跳转WLAN设置界面
     * **/
    public void onClickWLAN(View v) {
        // Opens Wi-Fi settings by its raw action string and shares the SETTING code with the GPS
        // entry.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        startActivityForResult(wifiSettingsIntent, SETTING);
    }

    /**
     * 说明补签理由
     */
    public void onClickProve(View v){
        Intent intent=new Intent(this,WorkSignProveActivity_.class);
        // Location extras are added only once a Baidu fix with an address has been stored; without
        // one, the prove screen starts with no location. A missing address is sent as an empty
        // string.
        if (loc!=null){
            if (loc.getAddrStr()!=null){
                intent.putExtra("workSignAdd",loc.getAddrStr());
            }else{
                intent.putExtra("workSignAdd","");
            }
            intent.putExtra("workSignLongitude",loc.getLongitude());
            intent.putExtra("workSignLatitude",loc.getLatitude());
        }

        startActivityForResult(intent,SIGN_PROVE);
        // Disarms the listeners while the user is away so no sign broadcast fires behind the prove
        // screen; onSignResult then decides whether to re-arm.
        pauseAll();
    }

    /**
     * 区域外考勤——外出
     */
    public void onClickOut(View v){
        Intent intent=new Intent(this,WorkSignOutActivity_.class);
        if (loc!=null){
            if (loc.getAddrStr()!=null){
                intent.putExtra("outAddress",loc.getAddrStr());
            }else{
                intent.putExtra("outAddress","");
            }
            intent.putExtra("outLongitude",loc.getLongitude());
            intent.putExtra("outLatitude",loc.getLatitude());
        }
        // Started without a request code, so nothing re-arms the listeners on return; they stay
        // paused until a retry or a return from settings.
        startActivity(intent);
        pauseAll();
    }

    /**
     * 重新定位
     */
    public void onClickOAG(View v){
        // The loading dialog stays up until a SignFail broadcast reaches the receiver. The next
        // armed fix from either listener takes the retry path.
        loadingShow(this,"正在定位中");
        isTryAgain=true;
        isPploadLoc=true;
    }

    public void startAll(){
        isPploadLoc=true;
    }
    public void pauseAll(){
        isPploadLoc=false;
    }
    public void closeAll(){
        // Runs after onDestroy has stopped the Baidu client and removed the system updates, so
        // only references and the receiver registration remain to release.
        mLocationClient=null;
        mMyLocationListener=null;
        loc=null;
        GPSlocation=null;
        mLocationManager=null;
        if(receiveBroadCast!=null) {
            unregisterReceiver(receiveBroadCast);
        }
    }
    /**
     * 初始化系统定位数据
     */
    private void InitLocation() {
        try{
            // The Baidu SDK is initialized before the LocationClient is built. Any exception in
            // this block is only logged, which can leave one or both sources unstarted.
            SDKInitializer.initialize(getApplicationContext());
            mLocationClient = new LocationClient(this);
            //声明LocationClient类
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            //注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(tempMode);
            //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setCoorType(tempcoor);
            //可选，默认gcj02，设置返回的定位结果坐标系
            int span=1000;
            option.setScanSpan(span);
            //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(true);
            //可选，设置是否需要地址信息，默认不需要
            mLocationClient.setLocOption(option);
            // With a 1000 ms interval, Baidu fixes keep arriving; the isPploadLoc gate makes only
            // the first usable one count.
            mLocationClient.start();

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_HIGH);
            crit.setAltitudeRequired(false);
            crit.setBearingRequired(false);
            crit.setCostAllowed(true);
            crit.setPowerRequirement(Criteria.POWER_HIGH);
            // With enabledOnly set to true, only enabled providers are considered. The chosen
            // provider's last known fix seeds GPSlocation before any update arrives.
            String provider = mLocationManager.getBestProvider(crit, true);
            GPSlocation = mLocationManager.getLastKnownLocation(provider);
            // Updates come at most every 3000 ms and after at least 10 m of movement; the same
            // listener object is removed in onDestroy.
            mLocationManager.requestLocationUpdates(provider, 3000, 10, locationListener);
        }catch (Exception e) {
            Log.e(TAG,"WorkSignAct Exception: "+e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Both sources are stopped before super.onDestroy and closeAll drop their references.
        if (mLocationClient!=null){
            mLocationClient.stop();
        }
        if (mLocationManager!=null){
            mLocationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
        closeAll();
    }

    /**
     * Handles Baidu fixes; the system listener below repeats the same flow using GPSlocation.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (isPploadLoc) {
                // On a retry both flags are cleared first, so this fix sends the justRemark
                // broadcast once (the sign-in screen then checks the range and signs) and still
                // runs the checks below without a second sign request; later callbacks are
                // ignored until re-armed.
                boolean retry = isTryAgain;
                if (isTryAgain){
                    isTryAgain=false;
                    isPploadLoc=false;
                    Intent intent=new Intent();
                    intent.putExtra("justRemark",true);
                    intent.setAction("signclick");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // A fix at exactly 0,0 is treated as no position: the error hint is shown, both
                // settings panels are hidden, and the method returns with the gate still armed, so
                // the next fix is tried. On a retry the gate has already been cleared, so this
                // failed fix ends the retry.
                if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
                    if (loc == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.fa5a5a));
                        tv_add_hint.setText("无法获取您的位置信息");
                        layout_gps.setVisibility(View.GONE);
                        layout_wlan.setVisibility(View.GONE);
                        return;
                    } else {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                        tv_add_hint.setText(loc.getAddrStr());
                    }
                }
                isNetConnected();
                // A fix without an address also returns early, with the gate still armed unless a
                // retry cleared it. Only an addressed fix replaces loc, which the range check
                // below reads.
                if (location.getAddrStr() == null) {
                    if (loc == null || location.getAddrStr() == null) {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.fa5a5a));
                        tv_add_hint.setText("无法获取您的位置信息");
                        return;
                    } else {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                        tv_add_hint.setText(loc.getAddrStr());
                    }
                } else {
                    loc=location;
                    tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                    tv_add_hint.setText(loc.getAddrStr());
                }
                // Cleared only after a usable fix, so the range check runs once per arming.
                isPploadLoc = false;
                //定位监听，只走一次 ,是否返回bean
                if (noSignBean) {
                    MyToast(WorkSignFailDetail.this,"网络数据异常，请返回重试");
                } else {
                    // If any level of the stored bean is missing, the check is skipped without a
                    // message.
                    if (SignBean!=null && SignBean.result!=null && SignBean.result.data!=null && SignBean.result.data.addresses!=null){
                        Double dis;
                        signLoop:
                        for (SignInFristBean.Addresses aSub : SignBean.result.data.addresses) {
                            for (SignInFristBean.Locations mSub : aSub.locations) {
                                // Office coordinates and radius are stored as strings and parsed
                                // here. Example: with radius "300", a fix 120 m away gives 120 ≤
                                // 300, which is in range; a fix 450 m away sets the problem text
                                // and the next point is tried.
                                LatLng p1 = new LatLng(Double.parseDouble(mSub.latitude), Double.parseDouble(mSub.longitude));
                                LatLng p2 = new LatLng(loc.getLatitude(), loc.getLongitude());
                                // 计算 LatLng1(metric(米制)),2 的距离
                                dis = DistanceUtil.getDistance(p1, p2);
                                if (dis <= Double.parseDouble(mSub.radius)) {
                                    // A sign broadcast goes out only when a mobile or Wi-Fi
                                    // network is up and the fix is not a retry, because a retry
                                    // has already sent its own justRemark request above.
                                    if (isWlan && !retry) {
                                        loadingShow(WorkSignFailDetail.this);
                                        Intent intent = new Intent();
                                        intent.setAction("signclick");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    }
                                    // break ends both loops, so no further address groups are
                                    // checked.
                                    break signLoop;
                                } else {
                                    tv_problem.setText("您的定位不在考勤范围，建议您进行如下操作：");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counterpart for the system provider, with the same gate, retry broadcast and range check. It
     * stores GPSlocation and shows the provider name, not an address, in the hint.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.w(TAG, "now provider status changed"+status);
        }

        public void onLocationChanged(Location location) {
            Log.w(TAG, "GPS--------now location changed: "+location.getLatitude()+","+location.getLongitude());
            //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            if (isPploadLoc) {
                // Captured before the retry branch clears isTryAgain, so the range check below
                // still knows this fix came from a retry.
                boolean retry = isTryAgain;
                if (isTryAgain){
                    isTryAgain=false;
                    isPploadLoc=false;
                    Intent intent=new Intent();
                    intent.putExtra("justRemark",true);
                    intent.setAction("signclick");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
                    if (loc == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.fa5a5a));
                        tv_add_hint.setText("无法获取您的位置信息");
                        layout_gps.setVisibility(View.GONE);
                        layout_wlan.setVisibility(View.GONE);
                        return;
                    } else {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                        tv_add_hint.setText(GPSlocation.getProvider());

                    }
                }
                isNetConnected();
                // A fix whose provider is null returns with the gate still armed; otherwise it
                // replaces GPSlocation, whose coordinates drive the range check.
                if (location.getProvider() == null) {
                    if (GPSlocation == null || location.getProvider() == null) {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.fa5a5a));
                        tv_add_hint.setText("无法获取您的位置信息");
                        return;
                    } else {
                        tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                        tv_add_hint.setText(GPSlocation.getProvider());
                    }
                } else {
                    GPSlocation = location;
                    tv_add_hint.setTextColor(getResources().getColor(R.color.a3c3c3c));
                    tv_add_hint.setText(GPSlocation.getProvider());
                }
                isPploadLoc = false;
                //定位监听，只走一次 ,是否返回bean
                if (noSignBean) {
                    MyToast(WorkSignFailDetail.this,"网络数据异常，请返回重试");
                } else if (SignBean!=null && SignBean.result!=null && SignBean.result.data!=null && SignBean.result.data.addresses!=null) {
                    Double dis;
                    signLoop:
                    for (SignInFristBean.Addresses aSub : SignBean.result.data.addresses) {
                        for (SignInFristBean.Locations mSub : aSub.locations) {
                            LatLng p1 = new LatLng(Double.parseDouble(mSub.latitude), Double.parseDouble(mSub.longitude));
                            LatLng p2 = new LatLng(GPSlocation.getLatitude(), GPSlocation.getLongitude());
                            // 计算 LatLng1(metric(米制)),2 的距离
                            dis = DistanceUtil.getDistance(p1, p2);
                            // Network state is refreshed for each office point, so isWlan reflects
                            // the moment of that comparison.
                            isNetConnected();
                            // Unlike the Baidu listener, an out-of-range point here leaves
                            // tv_problem unchanged.
                            if (dis <= Double.parseDouble(mSub.radius)) {
                                if (isWlan && !retry) {
                                    loadingShow(WorkSignFailDetail.this);
                                    Intent intent = new Intent();
                                    intent.setAction("signclick");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                                // Ends both loops, so the first in-range point sends at most one
                                // sign broadcast.
                                break signLoop;
                            }
                        }
                    }
                }
            }
        }

        public void onProviderDisabled(String provider) {
            //Provider被disable时触发此函数，比如GPS被关闭
            Log.w(TAG, "now provider disable");
        }

        public void onProviderEnabled(String provider) {
            //Provider被enable时触发此函数，比如GPS被打开
            Log.w(TAG, "now provider enable");
        }
    };

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every outcome dismisses the loading dialog shown by a retry or an in-range sign.
            loadingCancel();
            // The received intent is reused for navigation, so all its extras reach the result
            // screen. A type of 0 selects the sign-in result screen; any other type selects the
            // sign-out screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intent.getStringExtra("status").equals("SUCCESS")) {
                if(intent.getIntExtra("type",0)==0){
                    intent.setClass(WorkSignFailDetail.this, WorkSignResultInActivity_.class);
                }else {
                    intent.setClass(WorkSignFailDetail.this, WorkSignResultExitActivity_.class);
                }
                startActivity(intent);
                finish();
            } else {
                // On failure the screen stays open, with wording chosen by type. The gate stays
                // cleared, so nothing is re-sent until the user retries.
                if(intent.getIntExtra("type",0)==0){
                    MyToast(WorkSignFailDetail.this,"签到失败,再试一次吧");
                }else {
                    MyToast(WorkSignFailDetail.this,"签退失败,再试一次吧");
                }

            }
        }
    }
}
