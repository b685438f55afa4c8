/*
 * Drives the organisation list screen against a local backend that is started for each test and
 * stopped after it. Each test logs a seeded user in, opens the list and acts on its rows through
 * the adapter, or on the dialog fragments that a long press adds. Switching asserts that a new
 * Main starts with FLAG_ACTIVITY_CLEAR_TOP and that the company id and database name change.
 * Leaving needs the password step twice, and joining or creating an organisation is checked
 * through the intent extras and the reload after an OK result. Every test runs between setUp,
 * which sets the push token and the alive marker before any login, and tearDown, which stops the
 * backend and passes the app to App.changeDaoMaster.
 */
package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.ExitCorDailog;
import com.quarebex.bchat.widget.ListViewDailog;
import com.umeng.message.PushAgent;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The organisation list (CorChange) as Main's 切换组织 opens it, on the backend: 王五 is in two
 * companies; switching, leaving with the password, applications under audit, joining another.
 */
@RunWith(RobolectricTestRunner.class)
public class CorChangeTest {
	/**
	 * Started anew by setUp for every test. tearDown stops it, so no server outlives a test.
	 */
	private Backend backend;
	/**
	 * The session's App. The switch test reads the logged-in company id from it, and tearDown
	 * passes it to App.changeDaoMaster.
	 */
	private App app;

	@Before
	public void setUp() throws Exception {
		// A non-null token is the default. withoutAPushIdTheListStillLoads overrides it with null
		// before logging in.
		PushAgent.setTestDeviceToken("device-7");
		// A fresh non-null marker is set before any screen is built in the test.
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		backend.stop();
		// The switch test changes Constant.DATABASE_NAME, so the app goes through
		// App.changeDaoMaster after every test, once the backend has stopped.
		App.changeDaoMaster(app);
	}

	/** Logs in and opens the list from Main's menu. */
	private CorChange open(String phone, String password) throws Exception {
		// The click on rlComChange only starts CorChange. TestSession.open is then given main and
		// the class to return that screen, so the click must come first.
		Activity main = TestSession.logIn(phone, password);
		main.findViewById(R.id.rlComChange).performClick();
		return TestSession.open(main, CorChange.class);
	}

	private static ListView list(CorChange page) {
		return (ListView) page.findViewById(R.id.listView1);
	}

	private static View row(CorChange page, int position) {
		ListView list = list(page);
		// A null convertView makes the adapter build a fresh row, so the view reflects the
		// adapter's current data rather than a recycled row.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T dialog(Activity page, Class<T> type) {
		// Pending fragment transactions and the main looper run first, because a dialog fragment
		// shown by a click is attached only afterwards.
		page.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		T found = null;
		// If several fragments match, the last one wins. Null means none is attached, which the
		// exit test uses to prove that no menu opened.
		for (Fragment f : page.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				found = (T) f;
			}
		}
		return found;
	}

	@Test
	public void tappingTheOtherOrganisationSwitchesIntoIt() throws Exception {
		CorChange page = open("13800000017", "secret3");
		// This member is in two organisations. Row 0 is the one logged into, marked by a visible
		// imageView1, and the other row has the marker gone.
		assertEquals(2, list(page).getAdapter().getCount());
		View current = row(page, 0);
		assertEquals("星河科技", text(current, R.id.tvCompany));
		assertEquals(View.VISIBLE, current.findViewById(R.id.imageView1).getVisibility());
		assertEquals("远山物流", text(row(page, 1), R.id.tvCompany));
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.imageView1).getVisibility());

		// Goes through the list's item-click listener with position 1 and id 1, as a tap on the
		// second row would.
		list(page).performItemClick(row(page, 1), 1, 1);
		TestSession.settle();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// The mask test passes whatever other flags the intent carries, as long as CLEAR_TOP is
		// set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(page.isFinishing());
		// The new company id 303 must show up in three places: the user info, the database name
		// ("17_" followed by the id, giving 17_303) and the value CorChange reads back under the
		// key CompanyId.
		assertEquals("303", app.getUserInfo().result.loginResultInfo.companyId);
		assertEquals("17_303", Constant.DATABASE_NAME);
		assertEquals("303", page.getCompanyId("CompanyId"));
	}

	@Test
	public void withoutAPushIdTheListStillLoads() throws Exception {
		// Replaces setUp's token with null before the login. Both organisations must still be
		// listed.
		PushAgent.setTestDeviceToken(null);
		CorChange page = open("13800000017", "secret3");
		assertEquals(2, list(page).getAdapter().getCount());
	}

	/** Long-presses a row, chooses "退出组织" and returns the exit dialog. */
	private ExitCorDailog chooseExit(CorChange page, int position) {
		// Calls the long-click listener directly instead of simulating a touch, then looks up the
		// ListViewDailog that it shows.
		ListView list = list(page);
		list.getOnItemLongClickListener().onItemLongClick(list, row(page, position), position, position);
		ListViewDailog menu = dialog(page, ListViewDailog.class);
		ListView items = (ListView) menu.getView().findViewById(R.id.dialog_listview);
		assertEquals("退出组织", items.getAdapter().getItem(0));
		// Clicking the first item opens ExitCorDailog, which dialog returns, or null if it never
		// attached.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		return dialog(page, ExitCorDailog.class);
	}

	@Test
	public void leavingAnOrganisationNeedsTheRightPasswordAndReloadsTheList() throws Exception {
		CorChange page = open("13800000017", "secret3");
		// The organisation logged into has no exit menu.
		ListView list = list(page);
		list.getOnItemLongClickListener().onItemLongClick(list, row(page, 0), 0, 0);
		// The current organisation's long press adds no menu fragment at all.
		assertNull(dialog(page, ListViewDailog.class));

		View view = chooseExit(page, 1).getView();
		EditText password = (EditText) view.findViewById(R.id.content_et);
		// The password field starts hidden. The first right_button click only reveals it, and a
		// second click with it still empty gets the 请输入密码 toast.
		assertEquals(View.GONE, password.getVisibility());
		view.findViewById(R.id.right_button).performClick();
		assertEquals(View.VISIBLE, password.getVisibility());
		view.findViewById(R.id.right_button).performClick();
		assertEquals("请输入密码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		password.setText("wrong12");
		view.findViewById(R.id.right_button).performClick();
		TestSession.settle();
		// A wrong password is reported inside the dialog's content_tv, not as a toast. After
		// ok_button the reloaded list still has both rows.
		assertEquals("密码错误", text(view, R.id.content_tv));
		view.findViewById(R.id.ok_button).performClick();
		TestSession.settle();
		assertEquals(2, list(page).getAdapter().getCount());

		// A new exit dialog is opened, and its password field is hidden again, hence the extra
		// right_button click before typing.
		view = chooseExit(page, 1).getView();
		view.findViewById(R.id.right_button).performClick();
		((EditText) view.findViewById(R.id.content_et)).setText("secret3");
		view.findViewById(R.id.right_button).performClick();
		TestSession.settle();
		// The right password gets a message that names the organisation left. After ok_button the
		// reload shows one row.
		assertEquals("已成功退出“远山物流”", text(view, R.id.content_tv));
		view.findViewById(R.id.ok_button).performClick();
		TestSession.settle();
		assertEquals(1, list(page).getAdapter().getCount());
		// Not the organisation logged into: back just closes the list.
		page.OnClickTopLeft(null);
		// Unlike the switch test, closing here starts no Main, so getNextStartedActivity is null.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	@Test
	public void tappingAnApplicationUnderAuditOpensItsAuditPage() throws Exception {
		// The new user submits the code XH3020 from the create screen with radio1 chosen.
		// Accepting the alert's positive button leaves an application under audit.
		CreateCompany create = TestSession.register(backend, "13900000001", "赵六", "secret6");
		create.findViewById(R.id.radio1).performClick();
		((EditText) create.findViewById(R.id.login_create_et)).setText("XH3020");
		create.findViewById(R.id.create_button1).performClick();
		TestSession.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();

		// Logging in with the application waiting opens the list.
		CorChange page = (CorChange) TestSession.logIn("13900000001", "secret6");
		assertEquals("审核中", text(row(page, 0), R.id.textView2));
		list(page).performItemClick(row(page, 0), 0, 0);
		TestSession.settle();
		// The tap starts WebAudit for a result. The extras carry activityname CorChange and an
		// ApplyInfo that names the organisation applied to.
		Intent audit = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		assertEquals("CorChange", audit.getStringExtra("activityname"));
		assertEquals("星河科技", ((ReturnjoinResult.Result.ApplyInfo) audit.getSerializableExtra("ApplyInfo")).companyName);
	}

	@Test
	public void creatingAnotherOrganisationReloadsTheList() throws Exception {
		CorChange page = open("13800000016", "secret2");
		// This member belongs to one organisation, so the list starts with a single row.
		assertEquals(1, list(page).getAdapter().getCount());
		page.findViewById(R.id.two_top_ib_right).performClick();
		// two_top_ib_right starts CreateCompany for a result, tagged with activityname CorChange.
		// The test builds that screen itself from the same intent.
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("CorChange", intent.getStringExtra("activityname"));
		CreateCompany create = Robolectric.buildActivity(CreateCompany.class, intent).setup().get();
		((EditText) create.findViewById(R.id.login_create_et)).setText("李四工作室");
		// The static Utils.lastClickTime is not accessible from here, so reflection sets it to 0
		// before create_button1 is clicked.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		create.findViewById(R.id.create_button1).performClick();
		TestSession.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		// CreateCompany ends with RESULT_OK. Handing that result to the list by hand makes it
		// reload to two rows.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
		TestSession.settle();
		assertEquals(2, list(page).getAdapter().getCount());
	}
}
