package com.quarebex.bchat.Work.Sign.RuleManager;

import static org.junit.Assert.assertEquals;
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
import android.widget.TimePicker;

import com.baidu.location.LocationClient;
import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.SignRuleCalendar;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.SeiviceReturn.SignRuleLocations;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Other.BaiDuMapSignActivity;
import com.quarebex.bchat.Other.BaiDuMapSignActivity_;
import com.quarebex.bchat.Work.WorkSignChooseWeekActivity;
import com.quarebex.bchat.Work.WorkSignChooseWeekActivity_;
import com.quarebex.bchat.Work.WorkSignRangeActivity;
import com.quarebex.bchat.Work.WorkSignRangeActivity_;
import com.quarebex.bchat.Work.WorkSignSetting;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Rule management: 设置 on the attendance screen (WorkSignSetting) opens the rule list for a sign
 * manager (WorkSignManager); a rule is set up on WorkSignRuleSetting and its sub-screens (name,
 * weekdays, range, scope, map point, hours, effect date) and sent as a create or an update; a
 * rule can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSignRuleTest {
	private RpcServer server;
	private long midnight;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("101", "7", "张三", "v101");
		TestSession.contact(102L, "李四", "v102", 10L, "研发部");
		DBOrganizationBiz.getInstance(TestSession.app()).saveDataLists(Arrays.asList(
				department(10L, "研发部"), department(20L, "市场部")));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis();
		// The map hint is shown once; it is not what these tests look at.
		TestSession.app().getSharedPreferences(TestSession.app().checkServiceData("worksignguide"), 0).edit()
				.putString("worksignguide", "true").commit();
	}

	@After
	public void tearDown() {
		server.stop();
		LocationClient.setPosition(0, 0, null, 0);
		App.changeDaoMaster(TestSession.app());
	}

	static DBOrganizationEntity department(long id, String name) {
		DBOrganizationEntity d = new DBOrganizationEntity();
		d.setDepartmentId(id);
		d.setDepartmentName(name);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static DialogFragment dialog(Activity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
	}

	static String dialogText(Activity a, String tag) {
		return ((TextView) dialog(a, tag).getDialog().findViewById(R.id.content_textview)).getText().toString();
	}

	/** Returns what a sub-screen finished with to the screen that started it. */
	static void answer(Activity caller, Activity sub) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** Two rules of the company: 总部考勤 (enabled) and 分部考勤 (draft), and one without a name. */
	static final String POLICIES = "{\"result\":{\"status\":\"SUCCESS\",\"data\":["
			+ "{\"policyId\":\"11\",\"policyName\":\"总部考勤\",\"policyType\":\"NORMAL\",\"effectTime\":%d,"
			+ "\"calendar\":{\"daysOfWeek\":[\"1\",\"2\",\"3\",\"4\",\"5\"]},"
			+ "\"addresses\":[{\"addressId\":\"a1\",\"name\":\"总部\",\"locations\":[{\"latitude\":39.9,\"longitude\":116.4,\"radius\":300}]}],"
			+ "\"timeSchedules\":[{\"signTimeScheduleId\":\"s1\",\"signInTime\":{\"time\":32400000},\"signOutTime\":{\"time\":64800000}}]},"
			+ "{\"policyId\":\"12\",\"policyName\":\"分部考勤\",\"policyType\":\"DRAFT\",\"effectTime\":%d,"
			+ "\"calendar\":{\"daysOfWeek\":[\"1\"]},\"addresses\":[],\"timeSchedules\":[]},"
			+ "{\"policyId\":\"13\",\"policyName\":\"\"}]}}";

	String policies() {
		long later = midnight + 3 * 86400000L;
		return String.format(POLICIES, later, later);
	}

	/** The rule list, opened from the attendance settings as a sign manager would. */
	WorkSignManager openManager() throws Exception {
		server.reply("isSignManager", "{\"result\":{\"status\":\"SUCCESS\",\"data\":1}}");
		server.reply("getCompanySignPolicy", policies());
		WorkSignSetting setting = Robolectric.buildActivity(WorkSignSetting.class, new Intent()).setup().get();
		server.await("isSignManager", 1);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_sign_rule).getVisibility());
		setting.findViewById(R.id.ll_sign_rule).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		assertEquals(WorkSignManager_.class.getName(), open.getComponent().getClassName());
		WorkSignManager manager = Robolectric.buildActivity(WorkSignManager_.class, open).setup().get();
		server.await("getCompanySignPolicy", 1);
		return manager;
	}

	@Test
	public void onlyASignManagerReachesTheRuleList() throws Exception {
		server.reply("isSignManager", "{\"result\":{\"status\":\"SUCCESS\",\"data\":0}}");
		WorkSignSetting setting = Robolectric.buildActivity(WorkSignSetting.class, new Intent()).setup().get();
		server.await("isSignManager", 1);
		assertEquals("7", server.params("isSignManager").getString("companyId"));
		assertEquals("101", server.params("isSignManager").getString("userId"));
		assertEquals(View.GONE, setting.findViewById(R.id.ll_sign_rule).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_setting_hint).getVisibility());

		WorkSignManager manager = openManager();
		ListView list = (ListView) manager.findViewById(R.id.rule_list);
		ListAdapter a = list.getAdapter();
		Adapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		assertEquals(2, rows.getCount());
		View second = rows.getView(1, null, list);
		assertEquals("分部考勤", ((TextView) second.findViewById(R.id.tv_rule_item_name)).getText().toString());
		assertEquals("未启用", ((TextView) second.findViewById(R.id.tv_rule_item_state)).getText().toString());

		// A tap on a row opens it with the company's rules; the list below its header starts at 1.
		list.performItemClick(second, 2, 0);
		Intent edit = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(WorkSignRuleSetting_.class.getName(), edit.getComponent().getClassName());
		assertEquals("12", ((SignRuleData) edit.getSerializableExtra("manager")).getPolicyId());
		assertEquals(2, ((ArrayList<?>) edit.getSerializableExtra("policyDate")).size());

		// A saved rule (result 291) reloads the list.
		shadowOf(manager).receiveResult(edit, 291, null);
		server.await("getCompanySignPolicy", 2);
	}

	@Test
	public void anExistingRuleIsChangedAndSentAsAnUpdate() throws Exception {
		WorkSignManager manager = openManager();
		ListView list = (ListView) manager.findViewById(R.id.rule_list);
		server.reply("getMappingsOfPolicys", "{\"result\":{\"status\":\"SUCCESS\",\"data\":["
				+ "{\"policyId\":11,\"type\":\"COMPANY\",\"objId\":7},{\"policyId\":11,\"type\":\"DEPARTMENT\",\"objId\":10},"
				+ "{\"policyId\":11,\"type\":\"USER\",\"objId\":102},{\"policyId\":12,\"type\":\"USER\",\"objId\":103}]}}");
		list.performItemClick(null, 1, 0);
		Intent edit = shadowOf(manager).getNextStartedActivityForResult().intent;
		WorkSignRuleSetting setting = Robolectric.buildActivity(WorkSignRuleSetting_.class, edit).setup().get();
		server.await("getMappingsOfPolicys", 1);
		JSONArray ids = server.params("getMappingsOfPolicys").getJSONArray("policyIds");
		assertEquals(11L, ids.getLong(0));
		assertEquals(12L, ids.getLong(1));
		assertEquals("总部考勤", text(setting, R.id.tv_rule_name));
		assertEquals("全公司、研发部、李四", text(setting, R.id.tv_rule_scope));
		assertEquals("每周一、二、三、四、五", text(setting, R.id.tv_rule_date));
		assertEquals("300米内", text(setting, R.id.tv_rule_range));
		assertEquals("总部", text(setting, R.id.tv_rule_place));
		assertEquals("已启用", text(setting, R.id.tv_rule_use));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_rule_delete).getVisibility());

		// Name: a blank one is refused.
		setting.findViewById(R.id.ll_rule_name).performClick();
		Intent nameIntent = shadowOf(setting).peekNextStartedActivityForResult().intent;
		assertEquals("总部考勤", nameIntent.getStringExtra("ruleName"));
		WorkSignRuleName name = Robolectric.buildActivity(WorkSignRuleName_.class, nameIntent).setup().get();
		EditText nameField = (EditText) name.findViewById(R.id.et_rule_name);
		nameField.setText("   ");
		name.findViewById(R.id.sign_top_btn_right).performClick();
		assertEquals("填个名称区分下吧~", dialogText(name, "emptyName"));
		nameField.setText("总部白班");
		name.findViewById(R.id.sign_top_btn_right).performClick();
		assertTrue(name.isFinishing());
		answer(setting, name);
		assertEquals("总部白班", text(setting, R.id.tv_rule_name));

		// Weekdays: Friday off, Saturday on.
		setting.findViewById(R.id.ll_rule_date).performClick();
		WorkSignChooseWeekActivity week = Robolectric.buildActivity(WorkSignChooseWeekActivity_.class,
				shadowOf(setting).peekNextStartedActivityForResult().intent).setup().get();
		week.findViewById(R.id.choose_week_friday_rl).performClick();
		week.findViewById(R.id.choose_week_saturday_rl).performClick();
		week.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals(3, shadowOf(week).getResultCode());
		answer(setting, week);
		assertEquals("每周一、二、三、四、六", text(setting, R.id.tv_rule_date));

		// Range: 1000 m.
		setting.findViewById(R.id.ll_rule_range).performClick();
		Intent rangeIntent = shadowOf(setting).peekNextStartedActivityForResult().intent;
		assertEquals(300, rangeIntent.getIntExtra("ruleRange", 0));
		WorkSignRangeActivity range = Robolectric.buildActivity(WorkSignRangeActivity_.class, rangeIntent).setup().get();
		range.findViewById(R.id.rangC_ll).performClick();
		answer(setting, range);
		assertEquals("1000米内", text(setting, R.id.tv_rule_range));

		// Hours: a second slot that starts before the first one ends is refused.
		setting.findViewById(R.id.tv_rule_addhours).performClick();
		android.widget.LinearLayout slots = (android.widget.LinearLayout) setting.findViewById(R.id.ll_rule_hours);
		assertEquals(2, slots.getChildCount());
		assertEquals("19:00", ((TextView) slots.getChildAt(1).findViewById(R.id.btn_rule_starttime)).getText().toString());
		pickTime(slots.getChildAt(1).findViewById(R.id.btn_rule_starttime), 17, 30);
		setting.findViewById(R.id.sign_top_btn_right).performClick();
		assertEquals("第2个工作时段的上班时间\n必须晚于第1个的下班时间", dialogText(setting, "hourError"));
		assertEquals(0, server.count("updateSignPolicy"));
		dialog(setting, "hourError").dismiss();
		pickTime(slots.getChildAt(1).findViewById(R.id.btn_rule_starttime), 18, 30);

		server.reply("updateSignPolicy", "{\"result\":{\"status\":\"SUCCESS\"}}");
		setting.findViewById(R.id.sign_top_btn_right).performClick();
		server.await("updateSignPolicy", 1);
		JSONObject params = server.params("updateSignPolicy");
		JSONObject dto = params.getJSONObject("signPolicyDto");
		assertEquals("11", dto.getString("policyId"));
		assertEquals("总部白班", dto.getString("policyName"));
		assertEquals("[\"1\",\"2\",\"3\",\"4\",\"6\"]", dto.getJSONObject("calendar").getJSONArray("daysOfWeek").toString());
		JSONObject location = dto.getJSONArray("addresses").getJSONObject(0).getJSONArray("locations").getJSONObject(0);
		assertEquals(1000, location.getInt("radius"));
		assertEquals(39.9, location.getDouble("latitude"), 1e-9);
		JSONArray hours = dto.getJSONArray("timeSchedules");
		assertEquals(2, hours.length());
		assertEquals(18 * 3600000L + 30 * 60000L, hours.getJSONObject(1).getJSONObject("signInTime").getLong("time"));
		assertEquals(true, params.getBoolean("withCompany"));
		assertEquals(10L, params.getJSONArray("departmentIds").getLong(0));
		assertEquals(102L, params.getJSONArray("userIds").getLong(0));
		assertEquals("考勤组修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(291, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
	}

	/** Opens the time picker from a slot button and sets a time. */
	static void pickTime(View button, int hour, int minute) {
		button.performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		picker.findViewById(R.id.closeBtn).performClick();
	}

	@Test
	public void aNewRuleNeedsAScopeAPlaceAndALaterDateBeforeItIsCreated() throws Exception {
		WorkSignManager manager = openManager();
		manager.findViewById(R.id.two_top_ib_right).performClick();
		Intent create = shadowOf(manager).getNextStartedActivityForResult().intent;
		WorkSignRuleSetting setting = Robolectric.buildActivity(WorkSignRuleSetting_.class, create).setup().get();
		assertEquals("默认考勤组", text(setting, R.id.tv_rule_name));
		assertEquals("每周一、二、三、四、五", text(setting, R.id.tv_rule_date));
		assertEquals("500米内", text(setting, R.id.tv_rule_range));
		assertEquals(View.GONE, setting.findViewById(R.id.btn_rule_delete).getVisibility());
		assertEquals("09:00", ((TextView) setting.findViewById(R.id.btn_rule_starttime)).getText().toString());

		setting.findViewById(R.id.sign_top_btn_right).performClick();
		assertEquals("请选择适用范围", dialogText(setting, "hourError"));
		dialog(setting, "hourError").dismiss();

		// Scope: 市场部 already belongs to 分部考勤, so taking it asks first.
		server.reply("getMappingsOfPolicys", "{\"result\":{\"status\":\"SUCCESS\",\"data\":["
				+ "{\"policyId\":12,\"type\":\"DEPARTMENT\",\"objId\":20}]}}");
		setting.findViewById(R.id.ll_rule_scope).performClick();
		Intent scopeIntent = shadowOf(setting).peekNextStartedActivityForResult().intent;
		WorkSignScopeActivity scope = Robolectric.buildActivity(WorkSignScopeActivity_.class, scopeIntent).setup().get();
		server.await("getMappingsOfPolicys", 1);
		assertEquals("company7", text(scope, R.id.tv_company));
		scope.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("您至少得选择一个部门或者成员", dialogText(scope, ""));
		dialog(scope, "").dismiss();
		ExpandableListView departments = (ExpandableListView) scope.findViewById(R.id.all_exp_list);
		ExpandableListAdapter groups = departments.getExpandableListAdapter();
		View market = groups.getGroupView(1, true, null, departments);
		assertEquals("市场部(已设置)", ((TextView) market.findViewById(R.id.group_tag_depart)).getText().toString());
		market.findViewById(R.id.group_layout).performClick();
		assertEquals("“市场部”已分属“分部考勤”考勤组，是否确认变更为当前考勤组？", dialogText(scope, ""));
		dialog(scope, "").getDialog().findViewById(R.id.left_button).performClick();
		groups.getGroupView(0, true, null, departments).findViewById(R.id.group_layout).performClick();
		scope.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scope).getResultCode());
		answer(setting, scope);
		assertEquals("研发部", text(setting, R.id.tv_rule_scope));

		setting.findViewById(R.id.sign_top_btn_right).performClick();
		assertEquals("请选择考勤地点", dialogText(setting, "hourError"));
		dialog(setting, "hourError").dismiss();

		// Place: the map takes the device's position.
		LocationClient.setPosition(39.95, 116.35, "北京市海淀区中关村大街1号", 25f);
		setting.findViewById(R.id.ll_rule_place).performClick();
		Intent mapIntent = shadowOf(setting).peekNextStartedActivityForResult().intent;
		BaiDuMapSignActivity map = Robolectric.buildActivity(BaiDuMapSignActivity_.class, mapIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市海淀区中关村大街1号", text(map, R.id.tv_add_hint));
		map.findViewById(R.id.back_top_tv_right).performClick();
		@SuppressWarnings("unchecked")
		ArrayList<SignRuleLocations> points = (ArrayList<SignRuleLocations>) shadowOf(map).getResultIntent()
				.getSerializableExtra("locations");
		assertEquals(1, points.size());
		assertEquals(39.95, points.get(0).getLatitude(), 1e-9);
		assertEquals(500, points.get(0).getRadius());
		answer(setting, map);
		assertEquals("北京市海淀区中关村大街1号", text(setting, R.id.tv_rule_place));

		// Effect date: today is refused, the day after tomorrow is taken.
		setting.findViewById(R.id.ll_rule_time).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) picker.findViewById(R.id.datePicker);
		Calendar day = Calendar.getInstance();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.closeBtn).performClick();
		assertEquals("抱歉,生效时间最早为明天!", dialogText(setting, "dateError"));
		day.add(Calendar.DAY_OF_MONTH, 2);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.closeBtn).performClick();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()), text(setting, R.id.tv_rule_time));

		server.reply("createSignPolicy", "{\"result\":{\"status\":\"SUCCESS\"}}");
		setting.findViewById(R.id.sign_top_btn_right).performClick();
		server.await("createSignPolicy", 1);
		JSONObject params = server.params("createSignPolicy");
		JSONObject dto = params.getJSONObject("signPolicyDto");
		assertTrue(!dto.has("policyId") || dto.isNull("policyId"));
		assertEquals("默认考勤组", dto.getString("policyName"));
		assertEquals("NORMAL", dto.getString("policyType"));
		assertEquals(midnight + 2 * 86400000L, dto.getLong("effectTime"), 3600000L);
		JSONObject address = dto.getJSONArray("addresses").getJSONObject(0);
		assertEquals("北京市海淀区中关村大街1号", address.getString("name"));
		assertEquals(116.35, address.getJSONArray("locations").getJSONObject(0).getDouble("longitude"), 1e-9);
		assertEquals(32400000L, dto.getJSONArray("timeSchedules").getJSONObject(0).getJSONObject("signInTime").getLong("time"));
		assertEquals(false, params.getBoolean("withCompany"));
		assertEquals("[10]", params.getJSONArray("departmentIds").toString());
		assertEquals(0, params.getJSONArray("userIds").length());
		assertEquals("创建考勤组成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(291, shadowOf(setting).getResultCode());
	}

	@Test
	public void aRuleIsDeletedOnlyWhenTheServerAgrees() throws Exception {
		WorkSignManager manager = openManager();
		ListView list = (ListView) manager.findViewById(R.id.rule_list);
		list.performItemClick(null, 1, 0);
		server.reply("getMappingsOfPolicys", "{\"result\":{\"status\":\"SUCCESS\",\"data\":[]}}");
		WorkSignRuleSetting setting = Robolectric.buildActivity(WorkSignRuleSetting_.class,
				shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
		server.await("getMappingsOfPolicys", 1);

		server.reply("removeSignPolicy", "{\"result\":{\"status\":\"ERROR\",\"msg\":\"规则使用中\"}}");
		setting.findViewById(R.id.btn_rule_delete).performClick();
		assertEquals("确定要删除本考勤组吗?", dialogText(setting, "deleteRule"));
		dialog(setting, "deleteRule").getDialog().findViewById(R.id.right_button).performClick();
		server.await("removeSignPolicy", 1);
		assertEquals(11L, server.params("removeSignPolicy").getLong("policyId"));
		assertEquals("删除失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(!setting.isFinishing());

		server.reply("removeSignPolicy", "{\"result\":{\"status\":\"SUCCESS\"}}");
		setting.findViewById(R.id.btn_rule_delete).performClick();
		dialog(setting, "deleteRule").getDialog().findViewById(R.id.right_button).performClick();
		server.await("removeSignPolicy", 2);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(291, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
	}
}
