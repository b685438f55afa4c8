/*
 * Robolectric tests that drive the address-book screens end to end against a Backend from
 * ImFixture. setUp obtains that backend, and tearDown stops it and resets the fixture. Most tests
 * log in as user 15, open ContactsActivity from the main screen, and check what the screens show
 * or which intents they start. Some tests first add rows to backend tables, or point the client at
 * a dead address, to see how the screens respond. The helpers read list rows, group labels and
 * views found by their text.
 */
package com.quarebex.bchat.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Message.ImFixture;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.MessageListActivity;
import com.quarebex.bchat.Other.PhoneInvite;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.widget.SideBar;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The address book from Main's "我的企信" (ContactsActivity), built from the company's members on
 * the backend: the A–Z list with its search and side bar, the organisation tree, a colleague's
 * profile, the chat picker, the invites and the sync of a colleague's changed profile. Seed: 张三
 * (15, me, the principal) and 李四 (16) in 研发部, 王五 (17) in 市场部.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = ImFixture.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		ImFixture.reset();
	}

	private static Activity logIn() throws Exception {
		// Logs in with phone 13800000015, the seeded user 15 whom the tests treat as me.
		return TestSession.logIn("13800000015", "secret1");
	}

	private static ContactsActivity openContacts(Activity main) throws Exception {
		// rlPhone on the main screen starts the contacts screen; TestSession.open then gives that
		// activity.
		main.findViewById(R.id.rlPhone).performClick();
		return TestSession.open(main, ContactsActivity.class);
	}

	/** The contacts the list shows (its rows after the header row), in order. */
	private static List<String> rows(ContactsActivity a) {
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		int n = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 1; i < n; i++) {
			// With header views the ListView's adapter includes them, hence the offset by
			// getHeaderViewsCount().
			names.add(((DBContactsEntity) adapter.getItem(i - 1 + list.getHeaderViewsCount())).getUserAlias());
		}
		return names;
	}

	@Test
	public void addressBookListsTheCompanyAtoZWithSearch() throws Exception {
		ContactsActivity a = openContacts(logIn());

		assertEquals("通讯录", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		// Header row ("部门", "群聊"), then the members sorted by the pinyin letter of their names.
		assertEquals(Arrays.asList("李四", "王五", "张三"), rows(a));
		EditText search = (EditText) a.findViewById(R.id.tv_contactsearch);
		search.setText("w"); // one letter: the sort letter
		assertEquals(Arrays.asList("王五"), rows(a));
		search.setText("李"); // anything else: the name
		assertEquals(Arrays.asList("李四"), rows(a));
		// Clearing the search brings back all three seeded members.
		search.setText("");
		assertEquals(3, rows(a).size());
	}

	@Test
	public void sideBarLetterScrollsToTheFirstColleagueOfThatLetter() throws Exception {
		// Two names for each letter from A to K, so "Fred" is the 11th name and the first under F.
		String[] names = { "Adam", "Anna", "Bob", "Bill", "Carl", "Cody", "Dan", "Dave", "Eve", "Emma", "Fred",
				"Finn", "Gary", "Gina", "Hank", "Hugo", "Ivan", "Iris", "Jack", "Jill", "Kate", "Kurt" };
		for (int i = 0; i < names.length; i++) { // colleagues who joined 研发部
			// Ids start at 100 to stay clear of the seeded 15–17; appending the id to the prefix
			// gives each colleague a distinct phone.
			long id = 100 + i;
			backend.table("users").add(new JSONObject().put("userId", id).put("userName", names[i])
					.put("phone", "139000001" + id).put("voipAccount", ImFixture.voip(id)));
			backend.table("members").add(new JSONObject().put("userId", id).put("companyId", 302)
					.put("departmentId", 11).put("roleId", "0").put("status", "0"));
		}
		ContactsActivity a = openContacts(logIn());
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		SideBar bar = (SideBar) a.findViewById(R.id.fast_scroller);

		// Press "F" (letter 6 of 27) on the bar.
		float y = bar.getHeight() * (5 + 0.5f) / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Advances the main looper by 100 ms so delayed scroll work runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// The header row takes list position 0, so "Fred" (the 11th colleague) is at position 11.
		assertEquals(11, list.getFirstVisiblePosition());
		// The letter overlay shows the letter that was pressed.
		assertEquals("F", ((TextView) a.findViewById(R.id.fast_position)).getText().toString());
		TextView top = (TextView) list.getChildAt(0).findViewById(R.id.contact_tv_name);
		assertEquals("Fred", top.getText().toString());
	}

	@Test
	public void colleagueProfileShowsTheMemberAndOffersMessageAndCall() throws Exception {
		ContactsActivity a = openContacts(logIn());
		shadowOf((ListView) a.findViewById(R.id.acbuwa_list)).performItemClick(1); // 李四 (row 0 is the header)
		PersonalInfoActivity p = TestSession.open(a, PersonalInfoActivity.class);

		assertEquals("李四", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("研发部", ((TextView) p.findViewById(R.id.tv_department)).getText().toString());
		assertEquals("工程师", ((TextView) p.findViewById(R.id.tv_post)).getText().toString());
		// Phone and email are the backend's seeded values for user 16.
		assertEquals("13800000016", ((TextView) p.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("lisi@example.com", ((TextView) p.findViewById(R.id.tv_email)).getText().toString());

		p.findViewById(R.id.person_send_message_ibtn).performClick();
		// getNextStartedActivity takes started intents in order, so each button's intent is
		// checked right after its click.
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals(ImFixture.voip(16), chat.getStringExtra("VOIP_ID"));
		assertEquals("李四", chat.getStringExtra("name"));

		p.findViewById(R.id.person_telp_hone_ibtn).performClick();
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000016"), dial.getData());
	}

	private static ExpandableListActivity openOrganisation(ContactsActivity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		// The organisation entry sits in the list's first child, the header row.
		list.getChildAt(0).findViewById(R.id.rl_zu).performClick();
		return TestSession.open(a, ExpandableListActivity.class);
	}

	private static String groupText(ExpandableListView tree, int group) {
		// Builds a new group view from the adapter instead of reading one on screen, so any group
		// index works; a group row shows either a department tag or a person's name, hence the
		// fallback.
		View v = tree.getExpandableListAdapter().getGroupView(group, false, null, tree);
		TextView t = (TextView) v.findViewById(R.id.group_tag_depart);
		if (t == null) {
			t = (TextView) v.findViewById(R.id.group_name);
		}
		return t.getText().toString();
	}

	@Test
	public void organisationTreeListsThePrincipalThenTheDepartmentsAsTheServerHasThem() throws Exception {
		ContactsActivity a = openContacts(logIn());
		ExpandableListActivity e = openOrganisation(a);

		// The company label carries the count 3, one for each seeded member.
		assertEquals("星河科技(3)", ((TextView) e.findViewById(R.id.group_tv)).getText().toString());
		ExpandableListView tree = e.listview;
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// One group for the principal plus one for each of the two departments.
		assertEquals(3, adapter.getGroupCount());
		assertEquals("张三", groupText(tree, 0)); // the principal first
		assertEquals("研发部(1)", groupText(tree, 1));
		assertEquals("市场部(1)", groupText(tree, 2));
		assertEquals("李四", ((DBContactsEntity) adapter.getChild(1, 0)).getUserAlias());
		// Tapping a member row opens that member's profile, with friendId passed as a long.
		adapter.getChildView(1, 0, false, null, tree).performClick();
		Intent profile = shadowOf(e).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(16L, profile.getLongExtra("friendId", 0));

		// A department added on the server (测试组 under 研发部) shows over the cached tree.
		backend.table("departments").add(new JSONObject().put("departmentId", 14).put("companyId", 302)
				.put("departmentName", "测试组").put("parentId", 11));
		e = openOrganisation(a);
		adapter = e.listview.getExpandableListAdapter();
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("测试组", ((DBOrganizationEntity) adapter.getChild(1, 1)).getDepartmentName());
	}

	@Test
	public void chatPickerLeavesMeOutInTheListAndTheTree() throws Exception {
		Activity main = logIn();
		// Reaches the picker through the main screen's top-right button, the conversation list's
		// menu and its "发起聊天" entry.
		main.findViewById(R.id.two_top_ib_right).performClick();
		MessageListActivity conversations = TestSession.open(main, MessageListActivity.class);
		conversations.findViewById(R.id.two_top_ib_right).performClick();
		PopupWindow menu = shadowOf(TestSession.app()).getLatestPopupWindow();
		find(menu.getContentView(), "发起聊天").performClick();
		ContactsActivity a = TestSession.open(conversations, ContactsActivity.class);

		assertEquals("选择联系人", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		// In picker mode the logged-in user 张三 is left out of the list.
		assertEquals(Arrays.asList("李四", "王五"), rows(a));
		ExpandableListActivity e = openOrganisation(a);
		ExpandableListAdapter adapter = e.listview.getExpandableListAdapter();
		adapter.getGroupView(0, false, null, e.listview).performClick(); // me, the principal
		// Tapping my own entry starts nothing.
		assertNull(shadowOf(e).getNextStartedActivity());
		adapter.getChildView(2, 0, false, null, e.listview).performClick(); // 王五, in 市场部
		Intent chat = shadowOf(e).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals(ImFixture.voip(17), chat.getStringExtra("VOIP_ID"));
		// Picking a colleague opens the chat and also finishes the tree screen.
		assertTrue(e.isFinishing());
	}

	/** The view showing the label. */
	private static View find(View v, String label) {
		// Depth-first search that returns the first TextView whose text equals the label, or null
		// if there is none.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition rechecks instanceof, so leaf views end the search at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the entry (the label's row) that shows the label. */
	private static void tap(Activity a, String label) {
		((View) find(a.getWindow().getDecorView(), label).getParent()).performClick();
	}

	@Test
	public void inviteSendsTheCompanyCodeAndInvitesByPhone() throws Exception {
		ContactsActivity a = openContacts(logIn());
		// The contacts screen's top-right button opens Invite.
		a.findViewById(R.id.two_top_ib_right).performClick();
		Invite invite = TestSession.open(a, Invite.class);

		tap(invite, "通讯录短信邀请");
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").startsWith("邀请您加入企信，公司邀请码:XH3020,请注册使用。"));
		// Wechat's share count is read first, so the test checks only the one share this tap adds.
		int n = ShareSDK.getPlatform("Wechat").getShared().size();
		tap(invite, "微信邀请");
		List<Platform.ShareParams> wechat = ShareSDK.getPlatform("Wechat").getShared();
		assertEquals(n + 1, wechat.size());
		assertTrue(wechat.get(n).getText().contains("公司邀请码:XH3020"));

		invite.findViewById(R.id.llInvitePhone).performClick();
		PhoneInvite p = TestSession.open(invite, PhoneInvite.class);
		ViewGroup rows = (ViewGroup) p.findViewById(R.id.llFriends);
		((EditText) rows.getChildAt(0).findViewById(R.id.etName)).setText("小王");
		((EditText) rows.getChildAt(0).findViewById(R.id.etPhone)).setText("13812345678");
		p.findViewById(R.id.tvAdd).performClick();
		View row2 = rows.getChildAt(1);
		// With two rows on screen the counter reads 8; after the successful send below, with no
		// rows left, it reads 10.
		assertEquals("您还可以邀请8位同事", ((TextView) p.findViewById(R.id.tvInviteNums)).getText().toString());
		// A number of the wrong form is refused before anything is sent.
		((EditText) row2.findViewById(R.id.etPhone)).setText("23812345678");
		p.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("你输入的手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) row2.findViewById(R.id.etPhone)).setText("1381234");
		p.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt reached the backend.
		assertTrue(backend.table("invitations").isEmpty());

		((EditText) row2.findViewById(R.id.etPhone)).setText("13987654321");
		p.findViewById(R.id.back_top_tv_right).performClick();
		// Lets the asynchronous send and its reply finish before the toast is read.
		TestSession.settle();
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows.getChildCount());
		assertEquals("您还可以邀请10位同事", ((TextView) p.findViewById(R.id.tvInviteNums)).getText().toString());
		assertEquals("XH3020", backend.find("invitations", "phone", "13987654321").optString("inviteCode"));
		// Both rows were sent: the first row's 13812345678 as well as 13987654321.
		assertEquals(2, backend.table("invitations").size());
		// The next invitation starts over from the first row.
		p.findViewById(R.id.tvAdd).performClick();
		assertEquals("邀请同事1", ((TextView) rows.getChildAt(0).findViewById(R.id.tvInviteWorker)).getText().toString());
	}

	@Test
	public void aFailedDownloadSaysSoAndKeepsTheCachedList() throws Exception {
		Activity main = logIn(); // Main downloaded the address book
		// Port 1 on loopback has no listener, so every RPC from here on fails.
		Constant.BASE_URL = "http://127.0.0.1:1/service/jsonRpcServlet"; // nothing listens there
		main.findViewById(R.id.rlPhone).performClick();
		final ContactsActivity a = TestSession.open(main, ContactsActivity.class);
		// Waits until any toast appears, which here is the error from the failed refresh.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The list still shows the members downloaded at login, in the same order.
		assertEquals(Arrays.asList("李四", "王五", "张三"), rows(a));
	}

	@Test
	public void aColleaguesChangedProfileReachesTheAddressBookThroughTheImSystemMessage() throws Exception {
		Activity main = logIn();
		// 李四 changes the job on the own phone; the server tells the company through the IM cloud.
		ImFixture.call(backend, "13800000016", "secret2", "user.updateUserInfo",
				new JSONObject().put("userInfos", new JSONObject().put("designer", "架构师")));
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm("system");
		msg.setTo(ImFixture.voip(15));
		// A text message from "system" whose JSON body has type 2 and userid 16.
		msg.setBody(new ECTextMessageBody("{\"systemMessage\":{\"type\":2,\"body\":{\"userid\":16}}}"));
		// Delivers the message through the listener registered with ECDevice.
		ECDevice.getOnChatReceiveListener().onReceivedMessage(msg);
		TestSession.settle();

		// Builds the profile screen directly from an intent with friendId 16 instead of going
		// through the list.
		Intent profile = new Intent(main, PersonalInfoActivity.class).putExtra("friendId", 16L);
		PersonalInfoActivity p = org.robolectric.Robolectric.buildActivity(PersonalInfoActivity.class, profile)
				.setup().get();
		assertEquals("架构师", ((TextView) p.findViewById(R.id.tv_post)).getText().toString());
	}
}
