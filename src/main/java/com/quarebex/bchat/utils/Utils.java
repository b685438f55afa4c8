/*
 * Static helpers used across screens: a click debouncer with one shared timestamp, button and time
 * labels, URL and file path builders, and two converters that copy server login replies into a new
 * ReturnUserlogin. Time text goes through one private formatter that builds a SimpleDateFormat per
 * call in the default locale and time zone, and toMillis lets callers pass seconds or
 * milliseconds. The converters write straight into the nested objects of ReturnUserlogin, so those
 * objects must already exist.
 */
package com.quarebex.bchat.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.ReturnUserloginV13;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;

/**
 * 公共静态工具方法
 */
public class Utils {

	/** onFastClick() 默认的两次点击最小间隔(毫秒) */
	private static final int FAST_CLICK_TIME = 1000;
	/**
	 * Shared by every caller, so a click on one button also blocks another button within the
	 * interval.
	 */
	private static long lastClickTime = 0;

	/** 群聊单次添加的人数上限 */
	private static final int IM_MAX_NUM = 50;

	/**
	 * 防止连续点击
	 * 
	 * @return true 本次点击有效; false 与上次有效点击间隔太短
	 */
	public static boolean onFastClick() {
		return onFastClick(FAST_CLICK_TIME);
	}

	/**
	 * 防止连续点击
	 * 
	 * @param time
	 *            两次有效点击的最小间隔(毫秒)
	 * @return true 本次点击有效
	 */
	public static synchronized boolean onFastClick(int time) {
		long now = System.currentTimeMillis();
		// The check for now - lastClickTime >= 0 lets a click through when the clock moved
		// backwards. With time 1000, taps at 0, 300, 600, 900 and 1200 ms accept 0 and 1200:
		// rejected taps leave the timestamp alone, so steady fast tapping still gets one click per
		// interval.
		if (lastClickTime != 0 && now - lastClickTime >= 0 && now - lastClickTime < time) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * 确定按钮上的人数 "确定(n)"
	 */
	public static String StringBracket(int num) {
		return "确定(" + num + ")";
	}

	/**
	 * 群聊确定按钮上的人数 "确定(n/50)"
	 */
	public static String StringIMBracket(int num) {
		return "确定(" + num + "/" + IM_MAX_NUM + ")";
	}

	/**
	 * 缩略图地址转大图地址: a/b/c.jpg -> a/b/c_big.jpg
	 * 
	 * @return 大图地址; 地址为空时返回 null
	 */
	public static String GetBigURL(String url) {
		if (TextUtils.isEmpty(url) || url.trim().length() == 0) {
			return null;
		}
		int dot = url.lastIndexOf('.');
		int slash = url.lastIndexOf('/');
		// Covers no dot at all and a dot only in a folder name, e.g. "a.b/c" gives "a.b/c_big".
		if (dot <= slash) {
			// 没有扩展名
			return url + "_big";
		}
		String name = url.substring(0, dot);
		// A URL that already ends in _big is returned as is, so calling twice does not give
		// c_big_big.jpg.
		if (name.endsWith("_big")) {
			return url;
		}
		return name + "_big" + url.substring(dot);
	}

	/**
	 * 把秒数以 mm:ss (超过一小时 HH:mm:ss) 显示在 TextView 上
	 */
	public static void updateTextViewWithTimeFormat(TextView view, int second) {
		if (view == null) {
			return;
		}
		if (second < 0) {
			second = 0;
		}
		// e.g. 3725 seconds gives 1, 2 and 5 and shows "01:02:05"; 125 seconds shows "02:05".
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp;
		if (hh != 0) {
			strTemp = String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format(Locale.getDefault(), "%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateCreate() {
		return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 毫秒时间转日期 yyyy-MM-dd
	 */
	public static String getData(long time) {
		return format(time, "yyyy-MM-dd");
	}

	/**
	 * 签到签退时间(毫秒) HH:mm
	 */
	public static String getSignData(long time) {
		return format(time, "HH:mm");
	}

	/**
	 * 签到结果时间(毫秒) yyyy-MM-dd HH:mm
	 */
	public static String getSignInSubmitResultTime(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时间戳按指定格式显示
	 * 
	 * @param time
	 *            秒或毫秒时间戳
	 */
	public static String stringForTime(long time, String pattern) {
		return format(toMillis(time), pattern);
	}

	/**
	 * 动态/文档的发布时间(秒): 刚刚, n分钟前, n小时前, 昨天 HH:mm, MM-dd HH:mm,
	 * yyyy-MM-dd HH:mm
	 */
	public static String stringForTime(int time) {
		// Every int is below the toMillis cutoff, so this value is always taken as seconds.
		long millis = toMillis(time);
		long now = System.currentTimeMillis();
		long diff = now - millis;
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		boolean sameYear = then.get(Calendar.YEAR) == today.get(Calendar.YEAR);
		boolean sameDay = sameYear
				&& then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
		// Checks go from finest to coarsest and each needs diff >= 0, so a future time skips the
		// relative labels and falls to a date form, e.g. 5 minutes ago gives "5分钟前".
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Reached only when diff is at least an hour, so the count starts at 1; a time just before
		// midnight less than an hour ago still shows minutes.
		if (diff >= 0 && sameDay) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// add() on DAY_OF_YEAR also rolls the year, so on the first day of a year the last day of
		// the previous year counts as yesterday.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format(millis, "HH:mm");
		}
		if (sameYear) {
			return format(millis, "MM-dd HH:mm");
		}
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/** 秒时间戳转成毫秒, 已是毫秒的不变 */
	private static long toMillis(long time) {
		// Values whose size is under 1e11 are taken as seconds, e.g. 1500000000 becomes
		// 1500000000000; larger ones stay as milliseconds.
		if (time > -100000000000L && time < 100000000000L) {
			return time * 1000L;
		}
		return time;
	}

	private static String format(long millis, String pattern) {
		// SimpleDateFormat is not thread-safe, so a fresh one per call lets these statics run on
		// any thread.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(new Date(millis));
	}

	/**
	 * 手机号格式: 以1开头的数字 (位数由调用者另外判断)
	 */
	public static boolean isPhoneNum(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		return Pattern.matches("^1\\d*$", phone);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * dip 转 px
	 */
	public static int getMetricsDensity(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest, e.g. 3 dip at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 录像临时文件 PATH_FILE/video/VIDEO_yyyyMMdd_HHmmss.mp4
	 */
	public static File TackVideoFilePath() {
		File dir = new File(Constant.PATH_FILE, "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names change once per second, so two calls within the same second return the same file.
		return new File(dir, "VIDEO_" + format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".mp4");
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			// A null text is stored as an empty string.
			cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
		}
	}

	/**
	 * V1.3 登录返回转成 ReturnUserlogin
	 * 
	 * @param data
	 *            解析后的登录返回
	 * @param json
	 *            登录返回原文, 读取 data 中没有的 applyinfo
	 */
	public static ReturnUserlogin ReturnUserloginV132ReturnUserlogin(ReturnUserloginV13 data, String json) {
		ReturnUserlogin login = new ReturnUserlogin();
		if (data == null) {
			return login;
		}
		login.id = data.id;
		login.jsonrpc = data.jsonrpc;
		// A missing result or login info leaves the returned object with only id and jsonrpc set.
		if (data.result == null || data.result.loginResultInfo == null) {
			return login;
		}
		ReturnUserloginV13.Result.LoginResultInfo in = data.result.loginResultInfo;
		ReturnUserlogin.Result.LoginResultInfo out = login.result.loginResultInfo;
		out.userId = in.userId;
		out.userName = in.userName;
		out.applyStatus = in.applyStatus;
		out.accountToken = in.accountToken;
		ReturnUserloginV13.Result.LoginResultInfo.UserConfigInfos config = in.userConfigInfos;
		if (config != null) {
			out.email = config.email;
			out.phone = config.phone;
			out.department = config.department;
			// String.valueOf gives the text form of these ids, e.g. 12 becomes "12".
			out.departmentId = String.valueOf(config.departmentId);
			out.companyId = String.valueOf(config.companyId);
			out.agencyId = config.agencyId;
			out.companyName = config.companyName;
			out.userIconUrl = config.userIconUrl;
			out.roleId = config.roleId;
			out.compInviteCode = config.compInviteCode;
			out.tokenId = config.tokenId;
			if (config.imSubaccountInfo != null) {
				out.imSubaccountInfo.voipAccount = config.imSubaccountInfo.voipAccount;
				out.imSubaccountInfo.voipPsw = config.imSubaccountInfo.voipPsw;
				out.imSubaccountInfo.subAccount = config.imSubaccountInfo.subAccount;
				out.imSubaccountInfo.subToken = config.imSubaccountInfo.subToken;
			}
		}
		if (in.imAccountInfo != null) {
			out.imAccountInfo.accountUser = in.imAccountInfo.accountUser;
			out.imAccountInfo.accountPwd = in.imAccountInfo.accountPwd;
			out.imAccountInfo.appId = in.imAccountInfo.appId;
		}
		if (in.imServerInfo != null) {
			out.imServerInfo.ip = in.imServerInfo.ip;
			out.imServerInfo.port = in.imServerInfo.port;
		}
		if (in.systemSubAccount != null) {
			out.systemSubAccount.subAccountSid = in.systemSubAccount.subAccountSid;
			out.systemSubAccount.subToken = in.systemSubAccount.subToken;
			out.systemSubAccount.voipAccount = in.systemSubAccount.voipAccount;
			out.systemSubAccount.voipPwd = in.systemSubAccount.voipPwd;
		}
		if (in.uploadInfos != null) {
			out.uploadInfos.uploadUrl = in.uploadInfos.uploadUrl;
		}
		// applyinfo 只在原文里
		if (!TextUtils.isEmpty(json)) {
			try {
				// Each level is read with optJSONObject, so a missing result, loginResultInfo or
				// applyinfo gives null and leaves out.applyinfo as it was.
				JSONObject info = new JSONObject(json).optJSONObject("result");
				info = info == null ? null : info.optJSONObject("loginResultInfo");
				JSONObject apply = info == null ? null : info.optJSONObject("applyinfo");
				if (apply != null) {
					ReturnUserlogin.Result.LoginResultInfo.ApplyInfo applyInfo = new Gson().fromJson(
							apply.toString(), ReturnUserlogin.Result.LoginResultInfo.ApplyInfo.class);
					if (applyInfo != null) {
						out.applyinfo = applyInfo;
					}
				}
			} catch (JSONException e) {
				// Parse errors are printed and swallowed, so broken JSON text still returns the
				// fields copied above.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return login;
	}

	/**
	 * 加入/创建公司返回的 loginInfo 转成 ReturnUserlogin
	 */
	public static ReturnUserlogin ReturnUserloginV133ReturnUserlogin(ReturnjoinResult.Result.JoinResult data) {
		ReturnUserlogin login = new ReturnUserlogin();
		if (data == null) {
			return login;
		}
		ReturnUserlogin.Result.LoginResultInfo out = login.result.loginResultInfo;
		out.accountToken = data.accountToken;
		out.agencyId = data.agencyId;
		out.compInviteCode = data.compInviteCode;
		out.companyId = String.valueOf(data.companyId);
		out.companyName = data.companyName;
		out.department = data.department;
		out.departmentId = String.valueOf(data.departmentId);
		out.email = data.email;
		out.phone = data.phone;
		out.roleId = data.roleId;
		out.tokenId = data.tokenId;
		out.userIconUrl = data.userIconUrl;
		out.userId = data.userId;
		out.userName = data.userName;
		if (data.imSubaccountInfo != null) {
			out.imSubaccountInfo.subAccount = data.imSubaccountInfo.subAccount;
			out.imSubaccountInfo.subToken = data.imSubaccountInfo.subToken;
			out.imSubaccountInfo.voipAccount = data.imSubaccountInfo.voipAccount;
			out.imSubaccountInfo.voipPsw = data.imSubaccountInfo.voipPsw;
		}
		// applyinfo is written without a null check, so ReturnUserlogin must already hold an
		// applyinfo object.
		out.applyinfo.applyId = data.applyId;
		out.applyinfo.applyTime = data.applyTime;
		return login;
	}
}
