/*
 * Runs the attendance screen's sign flows against the backend through the shared SignSteps
 * helpers. Each test logs in, optionally stores a rule whose slot is placed relative to now, sets
 * the location with at(), opens the sign screen from Main and picks sign-in, sign-out or outing
 * with choose(). The checks are which screen opens next (success, failure detail, not-configured,
 * outing) and what lands in the backend's signs or signOuts tables. The failure screen leads on to
 * a retry or a photo proof, and photo() plays the camera's part by writing a JPEG into the output
 * file the screen asked for.
 */
package com.quarebex.bchat.Work;

import static com.quarebex.bchat.Work.SignSteps.LAT;
import static com.quarebex.bchat.Work.SignSteps.LNG;
import static com.quarebex.bchat.Work.SignSteps.at;
import static com.quarebex.bchat.Work.SignSteps.choose;
import static com.quarebex.bchat.Work.SignSteps.fromNow;
import static com.quarebex.bchat.Work.SignSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.SignManagerController;
import com.quarebex.bchat.Login.RankActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.Backend;

/**
 * Signing on the attendance screen (Main's 考勤 tile opens WorkSign_) against the backend: a tap
 * on 考勤 plays the shake sound, the choice pops up, and the next location fix is signed by the
 * rule the backend gives; within range, out of range with a retry or a proof, without a rule, and
 * out of office.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = SignSteps.backend();
	}

	@After
	public void tearDown() throws Exception {
		SignSteps.tearDown(backend);
	}

	@Test
	public void aMemberSignsInAndOutWithinRangeAndSeesTimeAndRank() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		// The slot begins an hour from now and ends two hours from now, so a sign-in now is on
		// time and a sign-out is early.
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		// 0.001° of latitude is about 111 m, well inside the range.
		at(LAT + 0.001, LNG, "北京市东城区一号");
		WorkSign sign = SignSteps.openSign(main);
		assertTrue(text(sign, R.id.tvWorkTime).startsWith("上班 "));

		choose(sign, R.id.llSignIn);
		WorkSignResultInActivity in = TestSession.open(sign, WorkSignResultInActivity_.class);
		assertEquals("签到成功", text(in, R.id.tvState));
		// The result screen shows the sign time with seconds, as HH:mm:ss.
		assertTrue(text(in, R.id.tvTime).matches("\\d\\d:\\d\\d:\\d\\d"));
		in.findViewById(R.id.btnSure).performClick();
		RankActivity rank = TestSession.open(in, RankActivity.class);
		// The only member who has signed today ranks first.
		assertEquals("我  第1名", text(rank.getWindow().getDecorView(), R.id.my_rank_tv_name));

		// Signing out an hour before the slot ends is early.
		choose(sign, R.id.llSignOut);
		WorkSignResultExitActivity out = TestSession.open(sign, WorkSignResultExitActivity_.class);
		assertEquals("你早退了", text(out, R.id.tvState));
		// Main's counter (dynamics.work) shows the last sign of the day.
		assertTrue(text(SignSteps.logIn("13800000015", "secret1"), R.id.tvSignIn).endsWith(" 签退"));
	}

	@Test
	public void eachSignIsCheckedAgainstTheRangeAnewAndASlotIsSignedInOnce() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		// 250 m from the address: inside its 300 m.
		at(LAT + 0.00225, LNG, "北京市东城区二号");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);
		String first = text(TestSession.open(sign, WorkSignResultInActivity_.class), R.id.tvTime);
		// The second sign-in comes at least a second later, so a time of its own would read
		// differently; equal texts show that the slot keeps its first sign-in.
		Thread.sleep(1000);
		// A second sign-in of the slot shows the first one's time.
		choose(sign, R.id.llSignIn);
		assertEquals(first, text(TestSession.open(sign, WorkSignResultInActivity_.class), R.id.tvTime));

		// 350 m away a sign-out no longer matches the address.
		at(LAT + 0.00315, LNG, "北京市东城区三号");
		choose(sign, R.id.llSignOut);
		TestSession.open(sign, WorkSignFailDetail_.class);
		// Only the first sign-in was stored; the repeat and the out-of-range sign-out added
		// nothing.
		assertEquals(1, backend.table("signs").size());
	}

	@Test
	public void onADayOffASignIsKeptOutsideTheSlotsAndTheRanking() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
		// The quoted digit equals today's Calendar.DAY_OF_WEEK (Sunday 1 through Saturday 7) in
		// every case, the Saturday branch included; e.g. Wednesday gives "4". The test relies on
		// the rule reading that digit as a day other than today.
		String tomorrow = "\"" + (today == java.util.Calendar.SATURDAY ? 7 : today % 7) + "\"";
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L), true, null, tomorrow);
		at(LAT, LNG, "北京市东城区一号");
		WorkSign sign = SignSteps.openSign(main);
		// With today not a work day the screen shows no work time, yet the sign-in still succeeds
		// and is stored.
		assertEquals("", text(sign, R.id.tvWorkTime));
		choose(sign, R.id.llSignIn);
		assertEquals("签到成功", text(TestSession.open(sign, WorkSignResultInActivity_.class), R.id.tvState));
		assertEquals(1, backend.table("signs").get(0).getInt("isWorkDay"));
		sign.findViewById(R.id.work_sign_rank_btn).performClick();
		RankActivity rank = TestSession.open(sign, RankActivity.class);
		// The rank screen leaves the day-off sign out and says so.
		assertEquals("您今天休息，暂不参与排名", text(rank.getWindow().getDecorView(), R.id.my_rank_name_workday));
	}

	@Test
	public void outOfRangeTheFailureScreenRetriesAndSignsOnceInside() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		// About 1.1 km north of the 300 m range.
		at(LAT + 0.01, LNG, "北京市东城区十号");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);
		WorkSignFailDetail fail = TestSession.open(sign, WorkSignFailDetail_.class);
		// Advancing the main looper by 100 ms lets the failure screen fill in the location's
		// address and the hint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("北京市东城区十号", text(fail, R.id.tv_add_hint));
		assertEquals("您的定位不在考勤范围，建议您进行如下操作：", text(fail, R.id.tv_problem));
		// A refused sign stores nothing.
		assertTrue(backend.table("signs").isEmpty());

		// The next location is inside the range before the retry button is tapped.
		at(LAT + 0.001, LNG, "北京市东城区一号");
		fail.findViewById(R.id.btn_again).performClick();
		// The retry goes through delayed main-looper work and a backend call: the clock advances
		// 1.1 s, pending calls settle, and the clock advances again before the success screen is
		// looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		TestSession.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		WorkSignResultInActivity in = TestSession.open(fail, WorkSignResultInActivity_.class);
		assertEquals("签到成功", text(in, R.id.tvState));
		assertEquals(1, backend.table("signs").size());
		// The stored address is 总部, not the location's street text.
		assertEquals("总部", backend.table("signs").get(0).optString("address"));
	}

	@Test
	public void aSignTheServerRefusesShowsItsMessageAndTheScreenStays() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		SignSteps.rule(fromNow(3600000L), fromNow(7200000L));
		at(LAT + 0.001, LNG, "北京市东城区一号");
		WorkSign sign = SignSteps.openSign(main);
		// A manager removes the rule after the screen has loaded it.
		Activity elsewhere = Robolectric.buildActivity(Activity.class).setup().get();
		// The removal runs through SignManagerController from a separate activity; that activity
		// finishing after settle() shows the removal completed.
		SignManagerController.getInstance(elsewhere, new AQuery(elsewhere))
				.removeSignPolicy(backend.table("signPolicies").get(0).optLong("policyId"));
		TestSession.settle();
		assertTrue(elsewhere.isFinishing());

		// The sign screen still holds the rule it loaded, but the backend refuses: its message is
		// toasted, no screen starts and nothing is stored.
		choose(sign, R.id.llSignIn);
		assertEquals("您的公司还没有设置考勤规则", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sign).getNextStartedActivity());
		assertTrue(backend.table("signs").isEmpty());
	}

	@Test
	public void withoutARuleTheNotConfiguredScreenNamesTheSignManagers() throws Exception {
		// No rule is stored for this account, so the sign-in leads to the not-configured screen,
		// whose list holds the single sign manager, 张三.
		Main main = SignSteps.logIn("13800000016", "secret2");
		at(LAT, LNG, "北京市东城区一号");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);
		WorkSignFailEndActivity end = TestSession.open(sign, WorkSignFailEndActivity_.class);
		assertEquals("您的公司还没有设置考勤规则", text(end, R.id.tv_show_one));
		ListView admins = (ListView) end.findViewById(R.id.lv_admin);
		assertEquals(1, admins.getAdapter().getCount());
		assertEquals("张三", text(admins.getAdapter().getView(0, null, admins), R.id.meber_list_name_tv));
	}

	/** Takes a photo as the camera would, into the file the screen asked for. */
	static void photo(Activity screen, int button) throws Exception {
		// The button starts the camera for a result, with EXTRA_OUTPUT naming the file to fill.
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		File file = new File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))
				.getPath());
		// The parent folder may not exist yet, so it is created before an 8×8 JPEG is written with
		// ImageIO, which runs on the plain JVM the test uses.
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", file);
		// The camera start also sits in the plain started-activity list; popping it keeps later
		// getNextStartedActivity checks from seeing it.
		shadowOf(screen).getNextStartedActivity();
		// RESULT_OK comes with no data because the picture is already in the file; settle() lets
		// the screen process it.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestSession.settle();
	}

	@Test
	public void aProofWithAPictureSignsFromOutOfRangeAndShowsAsTheLateSignsProof() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		// The slot began an hour ago: this sign-in is late.
		SignSteps.rule(fromNow(-3600000L), fromNow(3600000L));
		at(LAT + 0.01, LNG, "北京市东城区十号");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llSignIn);
		WorkSignFailDetail fail = TestSession.open(sign, WorkSignFailDetail_.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The proof screen is started for a result and built here from that intent, so it receives
		// the location's address.
		fail.findViewById(R.id.btn_prove).performClick();
		Intent proveIntent = shadowOf(fail).getNextStartedActivityForResult().intent;
		WorkSignProveActivity prove = org.robolectric.Robolectric.buildActivity(WorkSignProveActivity_.class,
				proveIntent).setup().get();
		assertEquals("北京市东城区十号", text(prove, R.id.work_sign_loaction_hint_tv));
		photo(prove, R.id.ib_photo);
		((EditText) prove.findViewById(R.id.et_prove_body)).setText("路上堵车");
		prove.findViewById(R.id.sign_top_btn_right).performClick();
		// Submitting is asynchronous, so the test waits for one row in signs before looking for
		// the result screen.
		SignSteps.until(backend, "signs", 1);
		WorkSignResultInActivity in = TestSession.open(prove, WorkSignResultInActivity_.class);
		// The slot began an hour ago, so the proved sign-in counts as late.
		assertEquals("你迟到了", text(in, R.id.tvState));

		// The statistics' 考勤异常 show the late sign-in with its proof.
		main.findViewById(R.id.rlSignIn).performClick();
		// The sign screen is reopened from Main's tile to reach the statistics with the new sign.
		sign = TestSession.open(main, WorkSign_.class);
		sign.findViewById(R.id.work_sign_time_btn).performClick();
		WorkSignStatisticsActivity stats = TestSession.open(sign, WorkSignStatisticsActivity.class);
		// The exception list holds days, each with a nested list of slots; the first slot's
		// sign-in status starts with 迟到, and its icon opens the detail with the proof text.
		stats.findViewById(R.id.early_view).performClick();
		WorkSignExceptionActivity ex = TestSession.open(stats, WorkSignExceptionActivity.class);
		ListView days = (ListView) ex.findViewById(R.id.work_sign_exception_tv);
		android.view.View day = WorkSignRecordTest.row(days, 0);
		ListView slots = (ListView) day.findViewById(R.id.sign_exception_work_date_lv);
		android.view.View slot = WorkSignRecordTest.row(slots, 0);
		assertTrue(text(slot, R.id.sign_exception_registration_status_tv).startsWith("迟到 "));
		slot.findViewById(R.id.sign_exception_registration_iv).performClick();
		WorkSignOutAttendDetail detail = TestSession.open(ex, WorkSignOutAttendDetail_.class);
		assertEquals("考勤详情", text(detail, R.id.actionbar_title));
		assertEquals("路上堵车", text(detail, R.id.work_sign_detail_prove_tv));
	}

	@Test
	public void anOutingWithPlaceAndPictureIsListedForTodayAndForThePerson() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		// An outing is made with no rule stored; its place is the location's address text.
		at(31.2, 121.5, "上海市浦东新区客户处");
		WorkSign sign = SignSteps.openSign(main);
		choose(sign, R.id.llOutBusiness);
		WorkSignOutActivity out = TestSession.open(sign, WorkSignOutActivity_.class);
		assertEquals("上海市浦东新区客户处", text(out, R.id.tv_add_hint));
		photo(out, R.id.ib_out_photo);
		((EditText) out.findViewById(R.id.et_prove_body)).setText("拜访客户");
		out.findViewById(R.id.sign_top_btn_right).performClick();
		// Waits until the outing is stored in signOuts.
		SignSteps.until(backend, "signOuts", 1);
		WorkSignOutSucceed done = TestSession.open(out, WorkSignOutSucceed_.class);
		assertEquals("上海市浦东新区客户处", text(done, R.id.tvSignAddress));

		// From the success screen the flow moves to today's outing list, then to the person's own
		// list, then to the detail, each opened by a click and found with TestSession.open.
		done.findViewById(R.id.btn_out_ok).performClick();
		WorkSignOutList list = TestSession.open(done, WorkSignOutList_.class);
		ListView outs = (ListView) list.findViewById(R.id.out_list);
		android.view.View first = WorkSignRecordTest.row(outs, 0);
		assertEquals("张三", text(first, R.id.out_tv_name));
		assertEquals("上海市浦东新区客户处", text(first, R.id.out_tv_address));
		first.findViewById(R.id.out_list_toplayout).performClick();
		WorkSignOutPersonList person = TestSession.open(list, WorkSignOutPersonList_.class);
		assertEquals("张三的外出记录", text(person, R.id.actionbar_title));
		ListView mine = (ListView) person.findViewById(R.id.out_person_list);
		android.view.View outing = WorkSignRecordTest.row(mine, 0);
		outing.findViewById(R.id.out_person_toplayout).performClick();
		WorkSignOutAttendDetail detail = TestSession.open(person, WorkSignOutAttendDetail_.class);
		assertEquals("外出详情", text(detail, R.id.actionbar_title));
		assertEquals("拜访客户", text(detail, R.id.work_sign_detail_prove_tv));
		// One picture was attached, so the stored outing has one entry in imgs.
		assertEquals(1, backend.table("signOuts").get(0).getJSONArray("imgs").length());
	}
}
