package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * Sign-in and sign-out on the attendance screen (Main's rlSignIn opens WorkSign_): the policy is
 * fetched, a tap on 考勤 plays the shake sound, the choice pops up, and the next location fix is
 * checked against the policy's addresses before the sign is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignTest {
	// The policy's one address: 总部 at (39.9, 116.4) with a 300 m range.
	static final double LAT = 39.9, LNG = 116.4;

	private RpcServer server;
	private long now;
	private long midnight;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("101", "7", "张三", "v101");
		TestSession.app().getSharedPreferences("CompanyId", 0).edit().putString("CompanyId", "7").commit();
		TestSession.app().getSharedPreferences("SignIn", 0).edit().clear().commit();
		resetFastClick();
		// The shake sound (assets/shake_sound_male.mp3) lasts 0.2 s on the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis();
		server.reply("signin.signConfigV13", "{\"result\":{\"isChecked\":\"1\"}}");
		server.reply("synData", "{\"result\":{\"status\":\"SUCCESS\",\"replyTime\":\"" + now
				+ "\",\"data\":{\"signPolicyLastUpdateTime\":\"1500000000000\"}}}");
	}

	@After
	public void tearDown() {
		server.stop();
		com.quarebex.bchat.App.changeDaoMaster(TestSession.app());
		LocationClient.setPosition(0, 0, null, 0);
	}

	/** A policy with one slot (in and out as ms after midnight), on the given weekdays (Mon=1). */
	String policy(long inOffset, long outOffset, String daysOfWeek, String excludeDays) {
		return "{\"result\":{\"status\":\"SUCCESS\",\"code\":\"0\",\"replyTime\":\"" + now + "\",\"data\":{"
				+ "\"policyId\":\"p9\",\"policyName\":\"总部考勤\","
				+ "\"calendar\":{\"daysOfWeek\":[" + daysOfWeek + "],\"excludeDaysOfYear\":[" + excludeDays + "]},"
				+ "\"timeSchedules\":[{\"signTimeScheduleId\":\"s1\",\"signInTime\":{\"time\":\"" + inOffset
				+ "\"},\"signOutTime\":{\"time\":\"" + outOffset + "\"}}],"
				+ "\"addresses\":[{\"addressId\":\"a1\",\"name\":\"总部\",\"locations\":[{\"latitude\":\"" + LAT
				+ "\",\"longitude\":\"" + LNG + "\",\"radius\":\"300\"}]}]}}}";
	}

	String everyDay() {
		return "1,2,3,4,5,6,7";
	}

	/** Opens the screen as Main does and lets the three policy calls answer. */
	WorkSign open() throws Exception {
		int policies = server.count("getSignPolicy");
		WorkSign sign = Robolectric.buildActivity(WorkSign_.class, new Intent()).setup().get();
		server.await("getSignPolicy", policies + 1);
		return sign;
	}

	/** Taps 考勤, waits for the sound to end, picks a row of the choice, and lets the next fix come. */
	void choose(WorkSign sign, int row) {
		sign.findViewById(R.id.work_sign_check_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(sign.shakeView.isChoiceShow());
		sign.shakeView.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	String signReply(String status, int code, long offset) {
		return "{\"result\":{\"status\":\"" + status + "\",\"code\":" + code + ",\"msg\":\"签到时段已结束\","
				+ "\"data\":{\"signTime\":" + now + ",\"offsetTime\":" + offset + "}}}";
	}

	@Test
	public void signInInsideTheRangeSendsTheSignAndShowsTheResult() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("sign", signReply("SUCCESS", 0, 3600000L));
		LocationClient.setPosition(LAT + 0.001, LNG, "北京市东城区一号", 30f);

		WorkSign sign = open();
		assertEquals(String.valueOf(now), server.params("getSignPolicy").getString("time"));
		assertEquals("101", server.params("synData").getString("empId"));
		assertTrue(((TextView) sign.findViewById(R.id.tvWorkTime)).getText().toString().startsWith("上班 "));

		choose(sign, R.id.llSignIn);
		server.await("sign", 1);

		JSONObject params = server.params("sign");
		assertEquals("101", params.getString("userId"));
		JSONObject dto = params.getJSONObject("signDto");
		assertEquals("总部", dto.getString("address"));
		assertEquals("a1", dto.getString("signAddressId"));
		assertEquals("p9", dto.getString("signPolicyId"));
		assertEquals(0, dto.getInt("type"));
		assertEquals("7", dto.getString("companyId"));
		assertEquals("0", dto.getString("isWorkDay"));
		assertEquals("1", dto.getString("status"));
		assertEquals("s1", dto.getString("signTimeScheduleId"));
		assertEquals(String.valueOf(midnight), dto.getString("targetDay"));
		assertEquals(LAT + 0.001, Double.parseDouble(dto.getString("signLatitude")), 1e-9);

		Intent result = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignResultInActivity_.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("Status", -1));
		WorkSignResultInActivity screen = Robolectric.buildActivity(WorkSignResultInActivity_.class, result)
				.setup().get();
		assertEquals("签到成功", ((TextView) screen.findViewById(R.id.tvState)).getText().toString());
		assertEquals(result.getStringExtra("ResultInTime"),
				((TextView) screen.findViewById(R.id.tvTime)).getText().toString());
		screen.findViewById(R.id.btnSure).performClick();
		assertEquals(com.quarebex.bchat.Login.RankActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The screen's other buttons open the record, the statistics, the ranking, the outings
		// and the settings.
		int[] buttons = { R.id.work_sign_history_btn, R.id.work_sign_time_btn, R.id.work_sign_rank_btn,
				R.id.work_sign_out_btn, R.id.back_top_tv_right };
		Class<?>[] screens = { WorkSignRecordActivity.class, WorkSignStatisticsActivity.class,
				com.quarebex.bchat.Login.RankActivity.class, WorkSignOutList_.class, WorkSignSetting.class };
		for (int i = 0; i < buttons.length; i++) {
			sign.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void eachSignIsCheckedAgainstTheRangeAnew() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("sign", signReply("SUCCESS", 0, 3600000L));
		// 250 m from the address: inside its 300 m.
		LocationClient.setPosition(LAT + 0.00225, LNG, "北京市东城区二号", 30f);
		WorkSign sign = open();
		choose(sign, R.id.llSignIn);
		server.await("sign", 1);
		assertEquals(WorkSignResultInActivity_.class.getName(),
				shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

		// 350 m away a later sign-out no longer matches the address.
		LocationClient.setPosition(LAT + 0.00315, LNG, "北京市东城区三号", 30f);
		resetFastClick();
		choose(sign, R.id.llSignOut);
		assertEquals(WorkSignFailDetail_.class.getName(),
				shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, server.count("sign"));
	}

	@Test
	public void aSlotAlreadyBegunMakesTheSignInLateAndTheSignOutEarly() throws Exception {
		long in = now - midnight - 2 * 3600000L;
		server.reply("getSignPolicy", policy(in, now - midnight + 3600000L, everyDay(), ""));
		server.reply("sign", signReply("SUCCESS", 0, -7200000L));
		LocationClient.setPosition(LAT, LNG + 0.001, "北京市东城区一号", 30f);
		WorkSign sign = open();

		choose(sign, R.id.llSignIn);
		server.await("sign", 1);
		JSONObject dto = server.params("sign").getJSONObject("signDto");
		assertEquals("2", dto.getString("status"));
		assertTrue(Long.parseLong(dto.getString("offsetTime")) < 0);
		Intent result = shadowOf(sign).getNextStartedActivity();
		WorkSignResultInActivity late = Robolectric.buildActivity(WorkSignResultInActivity_.class, result)
				.setup().get();
		assertEquals("你迟到了", text(late, R.id.tvState));

		resetFastClick();
		choose(sign, R.id.llSignOut);
		server.await("sign", 2);
		JSONObject out = server.params("sign");
		assertEquals(1, out.getJSONObject("signDto").getInt("type"));
		assertEquals("3", out.getJSONObject("signDto").getString("status"));
		assertEquals(String.valueOf(in), out.getJSONObject("signDto").getString("signInTimeSetting"));
		assertEquals("", out.getString("nextTimeId"));
		result = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignResultExitActivity_.class.getName(), result.getComponent().getClassName());
		assertEquals(3, result.getIntExtra("Status", -1));
		WorkSignResultExitActivity early = Robolectric.buildActivity(WorkSignResultExitActivity_.class, result)
				.setup().get();
		assertEquals("你早退了", text(early, R.id.tvState));
		assertEquals(result.getStringExtra("ResultExitTime"), text(early, R.id.tvTime));
		assertTrue(text(early, R.id.tvTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		early.findViewById(R.id.btnSure).performClick();
		Intent rank = shadowOf(early).getNextStartedActivity();
		assertEquals(com.quarebex.bchat.Login.RankActivity.class.getName(), rank.getComponent().getClassName());
		assertTrue(rank.getBooleanExtra("WorkSignIn", false));
	}

	@Test
	public void aDayOffOrAnExcludedDayIsSignedAsNoWorkDay() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int today = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
		String otherDays = "";
		for (int d = 1; d <= 7; d++) {
			if (d != today) {
				otherDays += (otherDays.isEmpty() ? "" : ",") + d;
			}
		}
		long in = now - midnight + 3600000L;
		server.reply("sign", signReply("SUCCESS", 0, 0));
		LocationClient.setPosition(LAT, LNG, "北京市东城区一号", 30f);

		server.reply("getSignPolicy", policy(in, in + 3600000L, otherDays, ""));
		WorkSign sign = open();
		assertEquals("", text(sign, R.id.tvWorkTime));
		choose(sign, R.id.llSignIn);
		server.await("sign", 1);
		JSONObject dto = server.params("sign").getJSONObject("signDto");
		assertEquals("1", dto.getString("isWorkDay"));
		assertEquals("0", dto.getString("offsetTime"));
		assertEquals(0, shadowOf(sign).getNextStartedActivity().getIntExtra("Status", -1));

		TestSession.app().getSharedPreferences("SignIn", 0).edit().clear().commit();
		resetFastClick();
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), String.valueOf(midnight)));
		sign = open();
		choose(sign, R.id.llSignIn);
		server.await("sign", 2);
		assertEquals("1", server.params("sign").getJSONObject("signDto").getString("isWorkDay"));
	}

	@Test
	public void outsideTheRangeOpensTheFailPageWhoseRetrySignsOnceInside() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("sign", signReply("SUCCESS", 0, 3600000L));
		// About 1.1 km north of the 300 m range.
		LocationClient.setPosition(LAT + 0.01, LNG, "北京市东城区十号", 30f);
		WorkSign sign = open();

		choose(sign, R.id.llSignIn);
		assertEquals(0, server.count("sign"));
		Intent failIntent = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignFailDetail_.class.getName(), failIntent.getComponent().getClassName());
		WorkSignFailDetail fail = Robolectric.buildActivity(WorkSignFailDetail_.class, failIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北京市东城区十号", text(fail, R.id.tv_add_hint));
		assertEquals("您的定位不在考勤范围，建议您进行如下操作：", text(fail, R.id.tv_problem));
		// 外出 offers the out-of-office sign at this place.
		fail.findViewById(R.id.btn_out).performClick();
		Intent outIntent = shadowOf(fail).getNextStartedActivity();
		assertEquals(WorkSignOutActivity_.class.getName(), outIntent.getComponent().getClassName());
		assertEquals("北京市东城区十号", outIntent.getStringExtra("outAddress"));
		assertEquals(LAT + 0.01, outIntent.getDoubleExtra("outLatitude", 0), 1e-9);

		// Back inside the range, 重新定位 signs through the sign-in screen.
		LocationClient.setPosition(LAT + 0.001, LNG, "北京市东城区一号", 30f);
		fail.findViewById(R.id.btn_again).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		server.await("sign", 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, server.count("sign"));
		assertEquals("总部", server.params("sign").getJSONObject("signDto").getString("address"));
		Intent result = shadowOf(fail).getNextStartedActivity();
		assertEquals(WorkSignResultInActivity_.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("Status", -1));
		assertTrue(fail.isFinishing());
	}

	@Test
	public void aProofFromTheFailPageIsUploadedAndSentAsADeviation() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("/qx/rpc/upload", "{\"status\":\"SUCCESS\",\"result\":{\"type\":\"IMAGE\",\"thumbnail\":\"http://img/p1.jpg\"}}");
		server.reply("signDeviation", signReply("SUCCESS", 0, 3600000L));
		LocationClient.setPosition(LAT + 0.01, LNG, "北京市东城区十号", 30f);
		WorkSign sign = open();
		choose(sign, R.id.llSignIn);
		WorkSignFailDetail fail = Robolectric.buildActivity(WorkSignFailDetail_.class,
				shadowOf(sign).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		fail.findViewById(R.id.btn_prove).performClick();
		Intent proveIntent = shadowOf(fail).getNextStartedActivityForResult().intent;
		assertEquals("北京市东城区十号", proveIntent.getStringExtra("workSignAdd"));
		assertEquals(LAT + 0.01, proveIntent.getDoubleExtra("workSignLatitude", 0), 1e-9);
		WorkSignProveActivity prove = Robolectric.buildActivity(WorkSignProveActivity_.class, proveIntent)
				.setup().get();
		assertEquals("北京市东城区十号", text(prove, R.id.work_sign_loaction_hint_tv));

		// Without a photo the proof is refused.
		prove.findViewById(R.id.sign_top_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("总得拍点什么证明下您在公司吧~", dialogText(prove, "WorkSign"));
		assertEquals(0, server.count("signDeviation"));

		// The camera writes its photo where the screen asked.
		prove.findViewById(R.id.ib_photo).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(prove).getNextStartedActivityForResult();
		java.io.File photo = new java.io.File(((android.net.Uri) camera.intent
				.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		shadowOf(prove).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		((android.widget.EditText) prove.findViewById(R.id.et_prove_body)).setText("路上堵车");
		prove.findViewById(R.id.sign_top_btn_right).performClick();

		server.await("signDeviation", 1);
		JSONObject params = server.params("signDeviation");
		JSONObject dto = params.getJSONObject("signDeviationDto");
		assertEquals("路上堵车", dto.getString("remark"));
		assertEquals("http://img/p1.jpg", dto.getJSONArray("imgs").getString(0));
		assertEquals("4", dto.getString("status"));
		assertEquals("p9", dto.getString("signPolicyId"));
		assertEquals(0, dto.getInt("type"));
		Intent result = shadowOf(prove).getNextStartedActivity();
		assertEquals(WorkSignResultInActivity_.class.getName(), result.getComponent().getClassName());
		assertEquals("SUCCESS", result.getStringExtra("status"));
	}

	@Test
	public void aRefusedSignShowsTheServersMessageAndAnAlreadySignedOneTheResult() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("sign", signReply("ERROR", 5, 0));
		LocationClient.setPosition(LAT, LNG, "北京市东城区一号", 30f);
		WorkSign sign = open();

		choose(sign, R.id.llSignIn);
		server.await("sign", 1);
		assertEquals("签到时段已结束", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sign).getNextStartedActivity());

		server.reply("sign", signReply("ERROR", -10, 3600000L));
		resetFastClick();
		choose(sign, R.id.llSignIn);
		server.await("sign", 2);
		Intent result = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignResultInActivity_.class.getName(), result.getComponent().getClassName());
	}

	@Test
	public void anUncertifiedCompanyOrNoPolicyEndsOnTheFailEndPage() throws Exception {
		TestSession.contact(102L, "李四", "v102", 1L, "人事部");
		server.reply("signin.signConfigV13", "{\"result\":{\"isChecked\":\"0\"}}");
		server.reply("getSignPolicy", policy(0, 3600000L, everyDay(), ""));
		LocationClient.setPosition(LAT, LNG, "北京市东城区一号", 30f);
		WorkSign sign = open();
		choose(sign, R.id.llSignIn);
		Intent end = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignFailEndActivity_.class.getName(), end.getComponent().getClassName());
		WorkSignFailEndActivity page = Robolectric.buildActivity(WorkSignFailEndActivity_.class, end).setup().get();
		assertEquals("您的公司还未认证，暂时不能使用考勤", text(page, R.id.tv_show_one));
		assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.btn_go).getVisibility());
		assertEquals(0, server.count("sign"));

		TestSession.app().getSharedPreferences("SignIn", 0).edit().clear().commit();
		resetFastClick();
		server.reply("signin.signConfigV13", "{\"result\":{\"isChecked\":\"1\"}}");
		server.reply("getSignPolicy", "{\"result\":{\"status\":\"ERROR\",\"code\":\"10001\",\"msg\":\"无考勤规则\",\"replyTime\":\"" + now + "\"}}");
		server.reply("getSignManagerList", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"userIdList\":[\"102\",\"999\"]}}}");
		sign = Robolectric.buildActivity(WorkSign_.class, new Intent()).setup().get();
		server.await("getSignPolicy", 2);
		choose(sign, R.id.llSignIn);
		end = shadowOf(sign).getNextStartedActivity();
		assertEquals("nopolicy", end.getStringExtra("SignWork"));
		page = Robolectric.buildActivity(WorkSignFailEndActivity_.class, end).setup().get();
		server.await("getSignManagerList", 1);
		assertEquals("您的公司还没有设置考勤规则", text(page, R.id.tv_show_one));
		assertEquals(7L, server.params("getSignManagerList").getLong("companyId"));
		assertEquals(101L, server.params("getSignManagerList").getLong("roleId"));
		android.widget.ListView admins = (android.widget.ListView) page.findViewById(R.id.lv_admin);
		assertEquals(1, admins.getAdapter().getCount());
		android.view.View row = admins.getAdapter().getView(0, null, admins);
		assertEquals("李四", ((TextView) row.findViewById(R.id.meber_list_name_tv)).getText().toString());
	}

	@Test
	public void anOutOfOfficeSignSendsTheFixAndTheRemarkAndShowsTheSuccess() throws Exception {
		long in = now - midnight + 3600000L;
		server.reply("getSignPolicy", policy(in, in + 3600000L, everyDay(), ""));
		server.reply("signOut", "{\"result\":{\"status\":\"SUCCESS\",\"code\":0}}");
		LocationClient.setPosition(31.2, 121.5, "上海市浦东新区客户处", 30f);
		WorkSign sign = open();

		choose(sign, R.id.llOutBusiness);
		Intent outIntent = shadowOf(sign).getNextStartedActivity();
		assertEquals(WorkSignOutActivity_.class.getName(), outIntent.getComponent().getClassName());
		WorkSignOutActivity out = Robolectric.buildActivity(WorkSignOutActivity_.class, outIntent).setup().get();
		assertEquals("上海市浦东新区客户处", text(out, R.id.tv_add_hint));

		// The remark is required.
		out.findViewById(R.id.sign_top_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("还是写点什么告诉老板你去哪儿了吧", dialogText(out, ""));
		assertEquals(0, server.count("signOut"));

		// The address is changed on the location picker, which lists the place of the fix.
		LocationClient.setPosition(31.21, 121.51, "上海市浦东新区世纪大道100号", 30f);
		out.findViewById(R.id.layout_address).performClick();
		Intent pickIntent = shadowOf(out).peekNextStartedActivityForResult().intent;
		assertEquals(QXLocation.class.getName(), pickIntent.getComponent().getClassName());
		QXLocation picker = Robolectric.buildActivity(QXLocation.class, pickIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		picker.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("请选择一个地址", ShadowToast.getTextOfLatestToast());
		android.widget.ListView places = (android.widget.ListView) picker.findViewById(R.id.geofence_list);
		assertEquals("上海市浦东新区世纪大道100号", ((TextView) places.getAdapter().getView(0, null, places)
				.findViewById(R.id.ItemTitle)).getText().toString());
		places.performItemClick(null, 0, 0);
		picker.findViewById(R.id.back_top_tv_right).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(out).receiveResult(shadowOf(out).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("上海市浦东新区世纪大道100号", text(out, R.id.tv_add_hint));

		((android.widget.EditText) out.findViewById(R.id.et_prove_body)).setText("拜访客户");
		out.findViewById(R.id.sign_top_btn_right).performClick();
		server.await("signOut", 1);
		JSONObject params = server.params("signOut");
		JSONObject dto = params.getJSONObject("signOutDto");
		assertEquals("101", params.getString("userId"));
		assertEquals("101", dto.getString("empId"));
		assertEquals("7", dto.getString("companyId"));
		assertEquals("拜访客户", dto.getString("remark"));
		assertEquals("上海市浦东新区世纪大道100号", dto.getString("address"));
		assertEquals(31.21, dto.getDouble("latitude"), 1e-9);
		assertEquals(121.51, dto.getDouble("longitude"), 1e-9);
		// The time is the server clock that the sign-in screen keeps.
		long signOutTime = dto.getLong("signOutTime");
		assertTrue(signOutTime > now && signOutTime < now + 60000L);

		Intent done = shadowOf(out).getNextStartedActivity();
		assertEquals(WorkSignOutSucceed_.class.getName(), done.getComponent().getClassName());
		assertTrue(out.isFinishing());
		WorkSignOutSucceed succeed = Robolectric.buildActivity(WorkSignOutSucceed_.class, done).setup().get();
		assertEquals("上海市浦东新区世纪大道100号", text(succeed, R.id.tvSignAddress));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(signOutTime)),
				text(succeed, R.id.tvSignTime));
		succeed.findViewById(R.id.btn_out_ok).performClick();
		assertEquals(WorkSignOutList_.class.getName(),
				shadowOf(succeed).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the CustomDialog a screen shows under the given tag. */
	static String dialogText(android.app.Activity a, String tag) {
		android.app.DialogFragment d = (android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
		return ((TextView) d.getDialog().findViewById(R.id.content_textview)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void resetFastClick() throws Exception {
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
	}
}
