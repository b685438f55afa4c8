package com.quarebex.bchat.Work;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.baidu.location.LocationClient;
import com.quarebex.bchat.HttpController.SignManagerController;
import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import backend.Backend;

/**
 * Steps of the attendance tests on the backend: the company certified (done outside the app), a
 * login through the form, a rule as the rule screen sends it, the sign-in screen opened from Main,
 * and a choice of the shake popup with the location stand-in placed where the test wants.
 */
public class SignSteps {
	// The rule's one address: 总部 at (39.9, 116.4) with a 300 m range.
	public static final double LAT = 39.9, LNG = 116.4;

	/** The backend (its 星河科技 is certified). */
	public static Backend backend() throws Exception {
		Backend backend = TestSession.backend();
		// The shake sound lasts 0.2 s on the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		return backend;
	}

	public static void tearDown(Backend backend) throws Exception {
		backend.stop();
		LocationClient.setPosition(0, 0, null, 0);
		// The controller singleton keeps the first screen that asked for it.
		Field instance = WorkSignController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Logs in through the form, with the fast-click gate open. */
	public static Main logIn(String phone, String password) throws Exception {
		Main main = (Main) TestSession.logIn(phone, password);
		resetFastClick();
		return main;
	}

	/**
	 * Sends, as the rule screen does, a company-wide rule for every day with one slot (in and out
	 * as ms after midnight) at 总部.
	 */
	public static void rule(long in, long out) throws Exception {
		rule(in, out, true, null, "\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"");
	}

	/** The same rule, for the company or for some departments, on some weekdays ("1".."7", Mon=1). */
	public static void rule(long in, long out, boolean withCompany, java.util.List<Long> departments, String days)
			throws Exception {
		SignRuleData rule = JSON.parseObject("{\"policyName\":\"总部考勤\",\"policyType\":\"NORMAL\",\"effectTime\":"
				+ (midnight() + 86400000L) + ",\"calendar\":{\"daysOfWeek\":[" + days + "]},"
				+ "\"addresses\":[{\"name\":\"总部\",\"locations\":[{\"latitude\":" + LAT + ",\"longitude\":" + LNG
				+ ",\"radius\":300}]}],\"timeSchedules\":[{\"signInTime\":{\"time\":" + in + "},\"signOutTime\":{\"time\":"
				+ out + "}}]}", SignRuleData.class);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SignManagerController.getInstance(screen, new AQuery(screen)).createSignPolicy(rule, withCompany, departments, null);
		TestSession.settle();
		assertTrue(screen.isFinishing());
	}

	/** Main's 考勤 tile opens the sign-in screen, which fetches its rule. */
	public static WorkSign openSign(Main main) throws Exception {
		main.findViewById(R.id.rlSignIn).performClick();
		return TestSession.open(main, WorkSign_.class);
	}

	/** Taps 考勤, waits for the sound to end, picks a row of the choice, and lets the next fix come. */
	public static void choose(WorkSign sign, int row) throws Exception {
		resetFastClick();
		sign.findViewById(R.id.work_sign_check_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(sign.shakeView.isChoiceShow());
		sign.shakeView.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		TestSession.settle();
	}

	/** Waits (running the main looper) until a table of the backend holds n records. */
	public static void until(final Backend backend, final String table, final int n) throws Exception {
		com.quarebex.bchat.RpcServer.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return backend.table(table).size() >= n;
			}
		});
		TestSession.settle();
	}

	/** Where the device is. */
	public static void at(double lat, double lng, String address) {
		LocationClient.setPosition(lat, lng, address, 30f);
	}

	/** Ms after today's midnight, an offset from now. */
	public static long fromNow(long offset) {
		return System.currentTimeMillis() - midnight() + offset;
	}

	public static long midnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static void resetFastClick() throws Exception {
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
