/*
 * Serves as the base activity that other screens extend. It bundles shared helpers: a loading
 * dialog, tone and vibration feedback, JSON-RPC request building, preference-backed caches,
 * navigation and MP3 recording. onStop and onResume cooperate through App.isActive and
 * App.starTime to report activity after a long absence, and onResume also routes a pending forced
 * logout to QuitActivity. The tone helpers share one ToneGenerator behind a lock and need
 * AudioInit before playTone. Login state lives on the App object, which setUserInfo fills and
 * getEntity reads.
 */
package com.quarebex.bchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.ActiveController;
import com.quarebex.bchat.Other.WebViewActivity;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.mp3recvoice.RecMicToMp3;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends Activity {
	public static Object alive = null;
	public static String TAG = "app";
	public App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A null alive makes the whole process exit before any window setup, so it has to be set
		// non-null before the first ParentActivity starts.
		if (alive == null) {
			System.exit(-1);
		}
		app = (App) getApplication();
		// The title bar is removed only once logged in; requestWindowFeature must precede any
		// setContentView, so it runs before super.onCreate and before subclasses set their
		// layouts.
		if (app.IsLogin)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
	}

	/**
	 * At most one dialog is tracked; a new instance replaces it only when the previous one is no
	 * longer showing.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Does nothing for a null context; a dialog that is already showing is left as is, so repeated
	 * calls do not stack dialogs.
	 */
	public void loadingShow(Context context) {
		if (context != null) {
			if (loadingDialog != null) {
				if (!loadingDialog.isShowing()) {
					loadingDialog = new LoadingDialog(context);
					loadingDialog.show();
				}
			} else {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.show();
			}
		}
	}

	/**
	 * Like the one-argument form, but when a dialog is already showing its text is replaced with s
	 * instead of opening a second one.
	 */
	public void loadingShow(Context context, String s) {
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog = new LoadingDialog(context, s);
				loadingDialog.show();
			} else {
				loadingDialog.setText(s);
			}
		} else {
			loadingDialog = new LoadingDialog(context, s);
			loadingDialog.show();
		}
	}

	public void loadingCancel() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	public boolean isLoading() {
		return loadingDialog != null ? loadingDialog.isShowing() : false;
	}

	public static void stopService(Context ctx, Class<?> clz) {
		Intent intent = new Intent();
		intent.setClass(ctx, clz);
		ctx.stopService(intent);
	}

	// 通话声音ring
	private Object mToneGeneratorLock = new Object();
	/**
	 * ToneGenerator takes a volume from 0 to 100, so this is the scale that the stream's current
	 * volume fraction is multiplied by.
	 */
	private static final float TONE_RELATIVE_VOLUME = 100;
	/**
	 * AudioInit, playTone and AudioDestroy read and write this only while holding
	 * mToneGeneratorLock.
	 */
	private ToneGenerator mToneGenerator;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private AudioManager mAudioManager = null;

	/**
	 * Creates the tone generator at most once; playTone relies on the mAudioManager that is set
	 * here.
	 */
	public void AudioInit() {
		if (mAudioManager == null)
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					int vCurrent = mAudioManager.getStreamVolume(STREAM_TYPE);
					int vMax = mAudioManager.getStreamMaxVolume(STREAM_TYPE);
					// Example: current 5 of maximum 15 gives 100 * 5/15 = 33, so tones follow the
					// media volume.
					int volume = (int) (TONE_RELATIVE_VOLUME * ((float) vCurrent / vMax));
					mToneGenerator = new ToneGenerator(STREAM_TYPE, volume);
				} catch (RuntimeException e) {
					mToneGenerator = null;
				}
			}
		}
	}

	public void stopTone() {
		if (mToneGenerator != null)
			mToneGenerator.stopTone();
	}

	private Vibrator mVibrator;

	/**
	 * Synchronized so that concurrent callers fetch the Vibrator only once.
	 */
	synchronized public void vibrate(long milliseconds) {
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		mVibrator.vibrate(milliseconds);
	}

	public void playTone(int tone, int durationMs) {
		// Needs mAudioManager from AudioInit; after AudioDestroy clears it, AudioInit has to run
		// again first.
		int ringerMode = mAudioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			mToneGenerator.startTone(tone, durationMs);
		}
	}

	/**
	 * Releases the generator's native resources; the next AudioInit builds a new one.
	 */
	public void AudioDestroy() {
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		mAudioManager = null;
	}

	public AQuery aq;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a showing dialog so it does not outlive the window, drops the reference so
		// isLoading returns false, and stops any recording still running.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
		loadingDialog = null;
		if (aq != null)
			aq.dismiss();
		if (mRecMicToMp3 != null)
			mRecMicToMp3.stop();
	}

	/**
	 * Wraps params in a JSON-RPC 2.0 envelope with id "1" and an auth token, serialized as UTF-8.
	 */
	public StringEntity getEntity(String method, JSONObject jObj) {
		StringEntity entity;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("method", method);
			jsonObj.put("id", "1");
			jsonObj.put("jsonrpc", "2.0");
			jsonObj.put("params", jObj);
			// These company and account methods authenticate with accountToken; every other method
			// uses AUTH. Example: "user.joinCompany" carries accountToken, while "user.logout"
			// falls through to AUTH.
			if (method.equals("user.gotoCompanyById")
					|| method.equals("user.getRelatedCompanyList")
					|| method.equals("user.buildCompany")
					|| method.equals("user.joinCompany")
					|| method.equals("user.findMyPassword")
					|| method.equals("user.companyCheckExist")
					|| method.equals("user.cancelCompanyVerifyV13")
					|| method.equals("user.resetCompanyVerifyV13")
					|| method.equals("user.exitCompany")) {
				jsonObj.put("auth", app.accountToken);
			} else {
				jsonObj.put("auth", app.AUTH);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		entity = null;
		try {
			entity = new StringEntity(jsonObj.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Builds the same envelope as getEntity but returns the JSONObject itself, with a numeric id
	 * and always app.AUTH.
	 */
	public JSONObject getFileEntity(String method, JSONObject jObj) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("method", method);
			jsonObj.put("id", 1);
			jsonObj.put("jsonrpc", "2.0");
			jsonObj.put("params", jObj);
			jsonObj.put("auth", app.AUTH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Prefers Constant.FTP_URL; when it is null or empty, the method logs and falls back to the
	 * built-in upload address.
	 */
	public String getFTPURL() {
		String url = "http://203.0.113.10:808/app/phoneFileUpload";
		if (!TextUtils.isEmpty(Constant.FTP_URL)) {
			return Constant.FTP_URL;
		}
		Log.d(TAG, "getFTPURL error!!");
		return url;
	}

	/**
	 * Stores the login reply on App and copies its session token and account token into AUTH and
	 * accountToken, which getEntity reads; a null reply changes nothing.
	 */
	public void setUserInfo(ReturnUserlogin userInfo) {
		if (userInfo != null) {
			app.setUserInfo(userInfo);
			if (userInfo != null) {
				app.AUTH = userInfo.result.loginResultInfo.tokenId;
				app.accountToken = userInfo.result.loginResultInfo.accountToken;
			}
		}
	}

	public void setAllIMGroupList(List<DBImGroupInfoEntity> newGroupList) {
		app.allGroupList = newGroupList;
	}

	public String getCurrMode() {
		return app.CurrMode;
	}

	public void setCurrMode(String currMode) {
		app.CurrMode = currMode;
	}

	/**
	 * The preferences file name comes from app.checkServiceData(where) and the key is where
	 * itself; commit writes synchronously, so a following GetServiceData sees the value.
	 */
	public void SaveServiceData(String where, String Data) {
		String CachePreference = app.checkServiceData(where);
		Editor sharedatab = getSharedPreferences(CachePreference, 0).edit();
		sharedatab.putString(where, Data);
		sharedatab.commit();
		GetServiceData(where);
	}

	public void DeleteServiceData(String where) {
		String CachePreference = app.checkServiceData(where);
		Editor sharedatab = getSharedPreferences(CachePreference, 0).edit();
		sharedatab.remove(where);
		sharedatab.commit();
	}

	/**
	 * Returns null when the key was never saved or has been deleted.
	 */
	public String GetServiceData(String where) {
		String CachePreference = app.checkServiceData(where);
		SharedPreferences sharedatab = getSharedPreferences(CachePreference, 0);
		String value = sharedatab.getString(where, null);
		return value;
	}

	/**
	 * Unlike the service-data helpers, the file name and the key are both where, e.g. key
	 * "CompanyId" in file "CompanyId".
	 */
	public String getCompanyId(String where) {
		SharedPreferences sharedatab = getSharedPreferences(where, 0);
		String value = sharedatab.getString(where, null);
		return value;
	}

	public void SaveCompanyId(String where, String Data) {
		Editor sharedatab = getSharedPreferences(where, 0).edit();
		sharedatab.putString(where, Data);
		sharedatab.commit();
	}

	public void DeleteCompanyId(String where) {
		Editor sharedatab = getSharedPreferences(where, 0).edit();
		sharedatab.remove(where);
		sharedatab.commit();
	}

	public void MyToast(Context context, CharSequence text) {
		Toast m_toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		m_toast.show();
	}

	/**
	 * Nothing happens when no view has focus or the focused view is not attached to a window.
	 */
	public void HideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			View localView = getCurrentFocus();
			if ((localView != null) && (localView.getWindowToken() != null)) {
				IBinder windowToken = localView.getWindowToken();
				inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
			}
		}
	}

	public void jump(Class className) {
		Intent intent = new Intent(this, className);
		startActivity(intent);
	}

	/**
	 * WebViewActivity receives the address under "webview" and the heading under "title".
	 */
	public void jump(String url, String title) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webview", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private RecMicToMp3 mRecMicToMp3 = null;

	/**
	 * Replaces mRecMicToMp3 with a new recorder writing to path; the Handler binds to the calling
	 * thread's Looper, so this must be called from a thread that has one, such as the UI thread.
	 */
	public void RecStart(String path) {
		mRecMicToMp3 = new RecMicToMp3(path, 8000);
		mRecMicToMp3.setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Status codes 0 through 8 are forwarded unchanged to getRecStatus; any other code
				// is ignored.
				switch (msg.what) {
				case 0:
					getRecStatus(0);
					break;
				case 1:
					getRecStatus(1);
					break;
				case 2:
					getRecStatus(2);
					break;
				case 3:
					getRecStatus(3);
					break;
				case 4:
					getRecStatus(4);
					break;
				case 5:
					getRecStatus(5);
					break;
				case 6:
					getRecStatus(6);
					break;
				case 7:
					getRecStatus(7);
					break;
				case 8:
					getRecStatus(8);
					break;
				}
			}
		});
		mRecMicToMp3.start();
	}

	public void RecStop() {
		if (mRecMicToMp3 != null)
			mRecMicToMp3.stop();
	}

	/**
	 * Empty hook that subclasses override to react to recorder status codes, delivered on the
	 * Handler's thread.
	 */
	public void getRecStatus(int status) {
	}

	/**
	 * Builds an invite link from the logged-in user's name, company name and invite code, each
	 * passed through Uri.encode; without a login it returns the plain download page.
	 */
	public String getAPKDownloadUrl() {
		if (app.getUserInfo() != null) {
			String userName = app.getUserInfo().result.loginResultInfo.userName;
			String companyName = app.getUserInfo().result.loginResultInfo.companyName;
			String inviteCode = app.getUserInfo().result.loginResultInfo.compInviteCode;
			String url = "http://www.appvendor.example/join/investe.php"
					+ "?i=" + Uri.encode(userName, "utf-8") + "&corp="
							+ Uri.encode(companyName, "utf-8") + "&code="
									+ Uri.encode(inviteCode, "utf-8");
			return url;
		} else {
			return "http://www.appvendor.example/download";
		}
	}

	/**
	 * Checks only RECORD_AUDIO; true when this process or its caller holds it.
	 */
	public boolean checkSystemPermission() {
		boolean ok = true;
		int res = 0;
		res = checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO);
		if (res != PackageManager.PERMISSION_GRANTED)
			ok = false;
		return ok;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only leaving the whole app, not switching between its own activities, marks it inactive
		// and stamps starTime for onResume's 30-second check.
		if(!isAppOnForeground()){
			App.isActive = false;
			Log.i("TAG", "进入后台 ");
			App.starTime = System.currentTimeMillis();
		}
	}
	
	
	@Override
	protected void onResume() {
		// IsDown flags a forced logout that arrived earlier. QuitActivity gets type 4 with the
		// stored code and message, and both are reset to 0 and empty so the dialog shows once.
		if (app.IsDown) {
			app.IsDown = false;
			onQuit(4, PreferenceUtil.getInt("DOEN_CODE"),
					PreferenceUtil.getString("DOEN_MSG"));
			PreferenceUtil.putInt("DOEN_CODE", 0);
			PreferenceUtil.putString("DOEN_MSG", "");
		}
		super.onResume();
		MobclickAgent.onResume(this);
		
		// isActive is false only after onStop saw the app leave the foreground, so the report
		// below runs once per return.
		if (!App.isActive) {
			App.isActive = true;
			// Activity is reported only after more than 30 s in the background. Returning after 45
			// s reports, after 10 s does not. starTime > 0 skips the case where the app never went
			// to the background. Nothing is reported when getUserInfo() is null.
			if ((System.currentTimeMillis()-App.starTime)>30000&&App.starTime>0
					&& app.getUserInfo() != null) {
				ReturnUserlogin.Result.LoginResultInfo result = app.getUserInfo().result.loginResultInfo;
				ActiveController.getInstance().addActive(this, aq,
						result.agencyId, result.companyId, result.userId, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 判断是否运行在前台
	 */
	public boolean isAppOnForeground() {
		boolean result = false;
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		// Matches only the process named exactly after the package at foreground importance; a
		// null process list counts as background.
		List<RunningAppProcessInfo> appProcessInfos = am
				.getRunningAppProcesses();
		if (appProcessInfos == null) {
			return result;
		}

		for (RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			if (appProcessInfo.processName.equals(packageName)
					&& appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return result;
	}

	/**
	 * QuitActivity picks its layout from type and reads code and msg only when type is 4.
	 */
	protected void onQuit(int type) {
		Intent it = new Intent(this, QuitActivity.class);
		it.putExtra("type", type);
		startActivity(it);
	}

	protected void onQuit(int type, int code, String msg) {
		Intent it = new Intent(this, QuitActivity.class);
		it.putExtra("type", type);
		it.putExtra("code", code);
		it.putExtra("msg", msg);
		startActivity(it);
	}

	/**
	 * Returns null when the key is absent or its value cannot be read as a string.
	 */
	public String isEmpty(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getString(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 for an absent key or an unconvertible value, so a real 0 and a missing field look
	 * the same.
	 */
	public long isEmptyLong(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getLong(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Reads an int and widens it to long; absent or unconvertible values give 0.
	 */
	public long isEmptyInt(JSONObject obj, String str) {
		if (obj.has(str)) {
			try {
				return obj.getInt(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
