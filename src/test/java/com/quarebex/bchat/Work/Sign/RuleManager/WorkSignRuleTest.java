/*
 * Robolectric tests of attendance rule management, run against the backend from SignSteps with
 * members logged in through the form. Each screen a rule screen opens for a result is built by sub
 * from the caller's pending request, driven by its views, and its result is passed back by answer.
 * sub only peeks at that request while answer removes it, so every sub-screen must be answered
 * before the next sub-screen of the same caller is built; otherwise sub would build the old one
 * again. saved then returns a finished rule screen to the rule list, which reloads, and the tests
 * check the list, the toasts and the backend's tables.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import static com.quarebex.bchat.Work.SignSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.BaiDuMapSignActivity;
import com.quarebex.bchat.Other.BaiDuMapSignActivity_;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.SignSteps;
import com.quarebex.bchat.Work.WorkSign;
import com.quarebex.bchat.Work.WorkSignRangeActivity;
import com.quarebex.bchat.Work.WorkSignRangeActivity_;
import com.quarebex.bchat.Work.WorkSignSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.Backend;

/**
 * Rule management on the backend: 设置 on the attendance screen (WorkSignSetting) opens the rule
 * list (WorkSignManager) for a sign manager; a rule is set up on WorkSignRuleSetting and its
 * sub-screens, found in the list, edited and removed; it applies to the members of its scope.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignRuleTest {
	/**
	 * SignSteps.backend also makes the shadow media player report a 0.2 s sound;
	 * SignSteps.tearDown stops the backend, clears the device position and resets
	 * WorkSignController's instance field.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = SignSteps.backend();
	}

	@After
	public void tearDown() throws Exception {
		SignSteps.tearDown(backend);
	}

	static DialogFragment dialog(Activity a, String tag) {
		// Idling the main looper first lets a pending fragment transaction commit, so the dialog
		// is found by its tag; with no such fragment the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
	}

	/** Returns what a sub-screen finished with to the screen that started it. */
	static void answer(Activity caller, Activity sub) {
		// This takes the pending request off the caller; if the caller started nothing for a
		// result, the lookup gives null and reading .intent throws.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	static <T extends Activity> T sub(Activity caller, Class<T> type) {
		// Peeking leaves the request in place for answer to remove later; setup() runs the screen
		// through create, start and resume.
		return Robolectric.buildActivity(type, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
	}

	static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with a header or footer wraps its adapter, so unwrapping makes index 0 the first
		// rule in both cases.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A saved rule screen (result 291) makes the list load again. */
	static void saved(WorkSignManager manager, WorkSignRuleSetting setting) throws Exception {
		// Settling first lets the save or delete request finish, and the rule screen finishes only
		// on success, which the assertion checks before its result is returned.
		TestSession.settle();
		assertTrue(setting.isFinishing());
		answer(manager, setting);
		TestSession.settle();
	}

	@Test
	public void aManagerSetsARuleFindsItInTheListEditsAndRemovesIt() throws Exception {
		Main main = SignSteps.logIn("13800000015", "secret1");
		WorkSign sign = SignSteps.openSign(main);
		sign.findViewById(R.id.back_top_tv_right).performClick();
		WorkSignSetting settings = TestSession.open(sign, WorkSignSetting.class);
		settings.findViewById(R.id.ll_sign_rule).performClick();
		WorkSignManager manager = TestSession.open(settings, WorkSignManager_.class);
		ListView list = (ListView) manager.findViewById(R.id.rule_list);
		// The manager starts with no rules.
		assertEquals(0, rows(list).getCount());

		manager.findViewById(R.id.two_top_ib_right).performClick();
		// The list's "+" starts the rule screen for a result, and the settle after it lets the
		// screen finish loading.
		WorkSignRuleSetting setting = sub(manager, WorkSignRuleSetting_.class);
		TestSession.settle();
		// Scope: 研发部.
		setting.findViewById(R.id.ll_rule_scope).performClick();
		WorkSignScopeActivity scope = sub(setting, WorkSignScopeActivity_.class);
		TestSession.settle();
		assertEquals("星河科技", text(scope, R.id.tv_company));
		ExpandableListView departments = (ExpandableListView) scope.findViewById(R.id.all_exp_list);
		ExpandableListAdapter groups = departments.getExpandableListAdapter();
		// Clicking the layout of group 0 selects the first department, which the scope assertion
		// below shows to be 研发部.
		groups.getGroupView(0, true, null, departments).findViewById(R.id.group_layout).performClick();
		scope.findViewById(R.id.back_top_tv_right).performClick();
		// The right-hand action finishes the scope screen with its choice, and answer shows it on
		// the rule screen.
		answer(setting, scope);
		assertEquals("研发部", text(setting, R.id.tv_rule_scope));
		// Place: the map takes the device's position.
		TestSession.app().getSharedPreferences(TestSession.app().checkServiceData("worksignguide"), 0).edit()
				.putString("worksignguide", "true").commit();
		// The device reports this place with 30 m accuracy; the same address appears on the saved
		// rule when it is opened again.
		SignSteps.at(39.95, 116.35, "北京市海淀区中关村大街1号");
		setting.findViewById(R.id.ll_rule_place).performClick();
		BaiDuMapSignActivity map = sub(setting, BaiDuMapSignActivity_.class);
		// Running the posted main-thread tasks lets the map take the position before it is
		// confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.back_top_tv_right).performClick();
		answer(setting, map);
		// 工作日期 opens a screen that the manifest declares.
		setting.findViewById(R.id.ll_rule_date).performClick();
		// Taking the request here also removes it from the rule screen, so the later sub(setting,
		// WorkSignRuleName_.class) finds the name screen and not this one.
		assertNotNull(setting.getPackageManager().resolveActivity(shadowOf(setting).getNextStartedActivityForResult().intent, 0));
		// Effect date: the day after tomorrow.
		setting.findViewById(R.id.ll_rule_time).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the fields pass
		// straight through for a date two days ahead.
		day.add(Calendar.DAY_OF_MONTH, 2);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// closeBtn closes the picker and keeps the date set on it.
		picker.findViewById(R.id.closeBtn).performClick();
		setting.findViewById(R.id.sign_top_btn_right).performClick();
		saved(manager, setting);
		assertEquals("创建考勤组成功!", ShadowToast.getTextOfLatestToast());

		// The list shows the rule; opened, it shows what was set.
		assertEquals(1, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		assertEquals("默认考勤组", text(row, R.id.tv_rule_item_name));
		// An item click takes the outer list's position, one past the row's index 0, with id 0.
		list.performItemClick(row, 1, 0);
		setting = sub(manager, WorkSignRuleSetting_.class);
		TestSession.settle();
		assertEquals("研发部", text(setting, R.id.tv_rule_scope));
		assertEquals("北京市海淀区中关村大街1号", text(setting, R.id.tv_rule_place));
		// The start time was never set in this test, so "09:00" is what the rule screen shows when
		// it loads the rule.
		assertEquals("09:00", ((TextView) setting.findViewById(R.id.btn_rule_starttime)).getText().toString());
		setting.findViewById(R.id.ll_rule_name).performClick();
		WorkSignRuleName name = sub(setting, WorkSignRuleName_.class);
		((EditText) name.findViewById(R.id.et_rule_name)).setText("研发白班");
		name.findViewById(R.id.sign_top_btn_right).performClick();
		// The name screen's save button finishes it, and answer passes the new name to the rule
		// screen, which is saved again as an edit.
		answer(setting, name);
		setting.findViewById(R.id.sign_top_btn_right).performClick();
		saved(manager, setting);
		assertEquals("考勤组修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list).getCount());
		assertEquals("研发白班", text(rows(list).getView(0, null, list), R.id.tv_rule_item_name));

		list.performItemClick(rows(list).getView(0, null, list), 1, 0);
		setting = sub(manager, WorkSignRuleSetting_.class);
		TestSession.settle();
		setting.findViewById(R.id.btn_rule_delete).performClick();
		// The delete asks through a dialog fragment tagged "deleteRule", whose right button
		// confirms.
		dialog(setting, "deleteRule").getDialog().findViewById(R.id.right_button).performClick();
		saved(manager, setting);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list).getCount());
		// Deleting the rule also empties the backend's signMappings table, where its scope was
		// stored.
		assertTrue(backend.table("signMappings").isEmpty());
	}

	/** Opens 考勤范围 from the rule screen and taps 自定义, which asks for a range. */
	static WorkSignRangeActivity custom(WorkSignRuleSetting setting) throws Exception {
		setting.findViewById(R.id.ll_rule_range).performClick();
		WorkSignRangeActivity range = sub(setting, WorkSignRangeActivity_.class);
		// Zeroing Utils.lastClickTime keeps the tap below from being dropped as coming too soon
		// after the previous one.
		SignSteps.resetFastClick();
		range.findViewById(R.id.rangD_ll).performClick();
		return range;
	}

	@Test
	public void aCustomRangeIsKeptWhenItsEntryIsCancelled() throws Exception {
		WorkSign sign = SignSteps.openSign(SignSteps.logIn("13800000015", "secret1"));
		sign.findViewById(R.id.back_top_tv_right).performClick();
		WorkSignSetting settings = TestSession.open(sign, WorkSignSetting.class);
		settings.findViewById(R.id.ll_sign_rule).performClick();
		WorkSignManager manager = TestSession.open(settings, WorkSignManager_.class);
		manager.findViewById(R.id.two_top_ib_right).performClick();
		WorkSignRuleSetting setting = sub(manager, WorkSignRuleSetting_.class);
		TestSession.settle();
		WorkSignRangeActivity range = custom(setting);
		// The latest dialog is the range entry that 自定义 opened.
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_dialog_content)).setText("800");
		ask.findViewById(R.id.btn_dialog_right).performClick();
		answer(setting, range);
		// A range of 800 is shown as "800米内".
		assertEquals("800米内", text(setting, R.id.tv_rule_range));

		// Opened again, 自定义 then 取消 and back leave the range at 800.
		range = custom(setting);
		// The left button cancels the entry, and the back arrow finishes the range screen with
		// what it holds.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
		range.findViewById(R.id.back_top_ib_left).performClick();
		answer(setting, range);
		assertEquals("800米内", text(setting, R.id.tv_rule_range));
	}

	@Test
	public void aRuleAppliesToItsScopeAndOnlyManagersManageIt() throws Exception {
		SignSteps.logIn("13800000015", "secret1");
		// In and out are ms after midnight: 9 × 3600000 = 32400000 (09:00) and 18 × 3600000 =
		// 64800000 (18:00); false with department 11 limits the rule to that department, for
		// weekdays "1" to "7".
		SignSteps.rule(9 * 3600000L, 18 * 3600000L, false, java.util.Arrays.asList(11L), "\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"");
		// 李四 of 研发部 signs by the rule but may not manage it; 王五 of 市场部 has no rule.
		WorkSign sign = SignSteps.openSign(SignSteps.logIn("13800000016", "secret2"));
		// 李四 is in the rule's department, so his screen shows the rule's two times.
		assertEquals("上班 09:00  下班 18:00", text(sign, R.id.tvWorkTime));
		sign.findViewById(R.id.back_top_tv_right).performClick();
		WorkSignSetting settings = TestSession.open(sign, WorkSignSetting.class);
		assertEquals(View.GONE, settings.findViewById(R.id.ll_sign_rule).getVisibility());
		// As a member who is not a sign manager, 李四 sees a hint in place of the rule entry.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_setting_hint).getVisibility());
		// 王五 is outside the rule's department, so no work time is shown for him.
		assertEquals("", text(SignSteps.openSign(SignSteps.logIn("13800000017", "secret3")), R.id.tvWorkTime));
	}
}
