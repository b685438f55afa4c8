package com.quarebex.bchat.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Message.ImFixture;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.Other.PhoneInvite;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.widget.SideBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The address book (Main's "我的企信" → ContactsActivity): download, the A–Z list with its search
 * and side bar, the organisation tree, a colleague's profile (call / message) and the invites.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		ImFixture.reset();
		server = TestSession.start();
		TestSession.login("1", "100", "我自己", ImFixture.ME_VOIP);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		ImFixture.reset();
	}

	private static JSONObject friend(long id, String alias, String voip, long dep, String depName, String role)
			throws Exception {
		return new JSONObject().put("userId", String.valueOf(id)).put("friendId", String.valueOf(id))
				.put("userAlias", alias).put("userName", alias).put("voipAccount", voip)
				.put("departmentId", String.valueOf(dep)).put("departmentName", depName).put("roleId", role)
				.put("isDelete", "0").put("phone", "1390000000" + (id % 10)).put("email", "u" + id + "@corp.example")
				.put("designer", "工程师").put("sex", "1").put("iconUrl", "http://img.example/u" + id + ".png");
	}

	private void replyFriends(JSONObject... friends) throws Exception {
		JSONArray arr = new JSONArray();
		for (JSONObject f : friends) {
			arr.put(f);
		}
		server.reply("user.SelFriendMemberList",
				new JSONObject().put("result", new JSONObject().put("friends", arr)).toString());
	}

	/** Me, and four colleagues: 研发部 (10) with its 测试组 (11), 市场部 (20). */
	private void replyCompany() throws Exception {
		replyFriends(friend(1, "我自己", ImFixture.ME_VOIP, 20, "市场部", "2"),
				friend(2, "张三", "80000000002", 10, "研发部", "2"),
				friend(3, "Alice", "80000000003", 10, "研发部", "3"),
				friend(4, "李四", "80000000004", 11, "测试组", "2"),
				friend(5, "赵总", "80000000005", 10, "研发部", "1"));
	}

	private ContactsActivity openContacts(Intent intent) throws Exception {
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		server.await("user.SelFriendMemberList", 1);
		return a;
	}

	private static Intent intent(Class<?> c) {
		return new Intent(TestSession.app(), c);
	}

	/** The contacts the list shows (its rows after the header row), in order. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		int n = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 1; i < n; i++) {
			names.add(((DBContactsEntity) adapter.getItem(i - 1 + list.getHeaderViewsCount())).getUserAlias());
		}
		return names;
	}

	@Test
	public void addressBookDownloadsColleaguesAndListsThemAtoZ() throws Exception {
		replyCompany();
		ContactsActivity a = openContacts(intent(ContactsActivity.class));

		assertEquals("通讯录", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		// Header row ("部门", "群聊"), then the colleagues sorted by the pinyin letter of their names.
		assertEquals(Arrays.asList("Alice", "李四", "我自己", "张三", "赵总"), rows(list));
		DBContactsEntity saved = DBContactsBiz.getInstance(a).loadFriendId(4L);
		assertEquals("L", saved.getSortLetters());
		assertEquals("80000000004", saved.getVoipAccount());
	}

	@Test
	public void searchByLetterOrNameNarrowsTheList() throws Exception {
		replyCompany();
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		EditText search = (EditText) a.findViewById(R.id.tv_contactsearch);

		search.setText("z"); // one letter: the sort letter
		assertEquals(Arrays.asList("张三", "赵总"), rows(list));
		search.setText("李"); // anything else: the name
		assertEquals(Arrays.asList("李四"), rows(list));
		search.setText("");
		assertEquals(5, rows(list).size());
	}

	@Test
	public void sideBarLetterScrollsToTheFirstColleagueOfThatLetter() throws Exception {
		List<JSONObject> many = new ArrayList<JSONObject>();
		String[] names = { "Adam", "Anna", "Bob", "Bill", "Carl", "Cody", "Dan", "Dave", "Eve", "Emma", "Fred",
				"Finn", "Gary", "Gina", "Hank", "Hugo", "Ivan", "Iris", "Jack", "Jill", "Kate", "Kurt", "Liam",
				"Lily", "Mark", "Mona" };
		for (int i = 0; i < names.length; i++) {
			many.add(friend(10 + i, names[i], "800000000" + (10 + i), 10, "研发部", "2"));
		}
		replyFriends(many.toArray(new JSONObject[0]));
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		SideBar bar = (SideBar) a.findViewById(R.id.fast_scroller);

		// Press "F" (letter 6 of 27) on the bar.
		float y = bar.getHeight() * (5 + 0.5f) / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// The header row takes list position 0, so "Fred" (the 11th colleague) is at position 11.
		assertEquals(11, list.getFirstVisiblePosition());
		assertEquals("F", ((TextView) a.findViewById(R.id.fast_position)).getText().toString());
		TextView top = (TextView) list.getChildAt(0).findViewById(R.id.contact_tv_name);
		assertEquals("Fred", top.getText().toString());
	}

	@Test
	public void colleagueProfileShowsTheContactAndOffersMessageAndCall() throws Exception {
		replyCompany();
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);

		shadowOf(list).performItemClick(2); // 李四 (row 0 is the header)
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(4L, profile.getLongExtra("friendId", 0));

		PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
		assertEquals("李四", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("测试组", ((TextView) p.findViewById(R.id.tv_department)).getText().toString());
		assertEquals("13900000004", ((TextView) p.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("u4@corp.example", ((TextView) p.findViewById(R.id.tv_email)).getText().toString());

		p.findViewById(R.id.person_send_message_ibtn).performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals("80000000004", chat.getStringExtra("VOIP_ID"));
		assertEquals("李四", chat.getStringExtra("name"));

		p.findViewById(R.id.person_telp_hone_ibtn).performClick();
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000004"), dial.getData());

		p.findViewById(R.id.person_head_civ).performClick(); // the avatar, large
		Intent big = shadowOf(p).getNextStartedActivity();
		assertEquals(LookBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(Arrays.asList("http://img.example/u4_big.png"), big.getStringArrayListExtra("urlLists"));
	}

	@Test
	public void chatPickerLeavesMeOutAndOpensTheChosenChat() throws Exception {
		replyCompany();
		// MessageListActivity's top-right menu, item 1.
		ContactsActivity a = openContacts(intent(ContactsActivity.class).putExtra("activityname", "Tab1"));
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);

		assertEquals("选择联系人", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals(Arrays.asList("Alice", "李四", "张三", "赵总"), rows(list));
		shadowOf(list).performItemClick(3); // 张三
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals("80000000002", chat.getStringExtra("VOIP_ID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCompanyOfOnlyMeOffersTheInviteWhichSendsPhoneInvitations() throws Exception {
		// Only I am in the (cached and downloaded) address book.
		ImFixture.contact(1L, "我自己", ImFixture.ME_VOIP, 20L, "市场部");
		replyFriends(friend(1, "我自己", ImFixture.ME_VOIP, 20, "市场部", "2"));
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);

		assertEquals(1, list.getFooterViewsCount());
		a.findViewById(R.id.invitebtn).performClick();
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(Invite.class.getName(), invite.getComponent().getClassName());
		Invite inv = Robolectric.buildActivity(Invite.class, invite).setup().get();
		inv.findViewById(R.id.llInvitePhone).performClick();
		Intent phone = shadowOf(inv).getNextStartedActivity();
		assertEquals(PhoneInvite.class.getName(), phone.getComponent().getClassName());

		PhoneInvite p = Robolectric.buildActivity(PhoneInvite.class, phone).setup().get();
		View row1 = ((android.view.ViewGroup) p.findViewById(R.id.llFriends)).getChildAt(0);
		((EditText) row1.findViewById(R.id.etName)).setText("小王");
		((EditText) row1.findViewById(R.id.etPhone)).setText("13812345678");
		p.findViewById(R.id.tvAdd).performClick();
		View row2 = ((android.view.ViewGroup) p.findViewById(R.id.llFriends)).getChildAt(1);
		assertEquals("邀请同事2", ((TextView) row2.findViewById(R.id.tvInviteWorker)).getText().toString());
		assertEquals("您还可以邀请8位同事", ((TextView) p.findViewById(R.id.tvInviteNums)).getText().toString());

		// A number of the wrong form is refused before anything is sent.
		((EditText) row2.findViewById(R.id.etPhone)).setText("23812345678");
		p.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("你输入的手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) row2.findViewById(R.id.etPhone)).setText("1381234");
		p.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count("user.sendInvitationCode"));

		server.reply("user.sendInvitationCode", "{\"result\":{\"invitationResult\":{\"success\":\"1\"}}}");
		((EditText) row2.findViewById(R.id.etPhone)).setText("13987654321");
		p.findViewById(R.id.back_top_tv_right).performClick();
		server.await("user.sendInvitationCode", 1);
		assertEquals("13812345678,13987654321", server.params("user.sendInvitationCode").getString("phoneNum"));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((android.view.ViewGroup) p.findViewById(R.id.llFriends)).getChildCount());
	}

	@Test
	public void aFailedDownloadSaysSoAndKeepsTheCachedList() throws Exception {
		ImFixture.contact(2L, "张三", "80000000002", 10L, "研发部");
		Constant.BASE_URL = "http://127.0.0.1:1/service/jsonRpcServlet"; // nothing listens there
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class, intent(ContactsActivity.class))
				.setup().get();
		RpcServer.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("张三"), rows((ListView) a.findViewById(R.id.acbuwa_list)));
	}

	// ---- the organisation tree ("部门" in the list header) ----

	private void replyOrganisation(String... departments) throws Exception {
		JSONArray org = new JSONArray();
		org.put(new JSONObject().put("departmentId", "10").put("departmentName", "研发部")
				.put("subOrganizeList", new JSONArray().put(
						new JSONObject().put("departmentId", "11").put("departmentName", "测试组"))));
		for (int i = 0; i < departments.length; i++) {
			org.put(new JSONObject().put("departmentId", String.valueOf(20 + i)).put("departmentName", departments[i])
					.put("subOrganizeList", new JSONArray()));
		}
		server.reply("user.getDepartmentMemberList",
				new JSONObject().put("result", new JSONObject().put("organizeList", org)).toString());
	}

	private ExpandableListActivity openOrganisation(ContactsActivity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
		list.getChildAt(0).findViewById(R.id.rl_zu).performClick();
		Intent org = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ExpandableListActivity.class.getName(), org.getComponent().getClassName());
		shadowOf(a).getNextStartedActivity(); // taken: later starts are the tree's own
		ExpandableListActivity e = Robolectric.buildActivity(ExpandableListActivity.class, org).setup().get();
		server.await("user.getDepartmentMemberList", 1);
		return e;
	}

	private static String groupText(ExpandableListView tree, int group) {
		View v = tree.getExpandableListAdapter().getGroupView(group, false, null, tree);
		TextView t = (TextView) v.findViewById(R.id.group_tag_depart);
		if (t == null) {
			t = (TextView) v.findViewById(R.id.group_name);
		}
		return t.getText().toString();
	}

	@Test
	public void organisationTreeListsPrincipalsThenDepartmentsWithTheirMembers() throws Exception {
		replyCompany();
		replyOrganisation("市场部");
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ExpandableListActivity e = openOrganisation(a);

		assertEquals("company100(5)", ((TextView) e.findViewById(R.id.group_tv)).getText().toString());
		ExpandableListView tree = e.listview;
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("赵总", groupText(tree, 0)); // the principal first
		// 研发部 counts its own members and those of 测试组 (the principal is listed above).
		assertEquals("研发部(3)", groupText(tree, 1));
		assertEquals("市场部(1)", groupText(tree, 2));

		// 研发部 opens to its members, then its sub-department.
		assertEquals(3, adapter.getChildrenCount(1));
		assertEquals("张三", ((DBContactsEntity) adapter.getChild(1, 0)).getUserAlias());
		assertEquals("测试组", ((DBOrganizationEntity) adapter.getChild(1, 2)).getDepartmentName());

		View member = adapter.getChildView(1, 0, false, null, tree);
		member.performClick();
		Intent profile = shadowOf(e).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2L, profile.getLongExtra("friendId", 0));
	}

	@Test
	public void organisationTreeAsChatPickerOpensAColleaguesChatButNotMine() throws Exception {
		replyCompany();
		replyOrganisation("市场部");
		ContactsActivity a = openContacts(intent(ContactsActivity.class).putExtra("activityname", "Tab1"));
		ExpandableListActivity e = openOrganisation(a);
		ExpandableListAdapter adapter = e.listview.getExpandableListAdapter();

		adapter.getChildView(2, 0, false, null, e.listview).performClick(); // me, in 市场部
		assertNull(shadowOf(e).getNextStartedActivity());
		assertFalse(e.isFinishing());
		adapter.getChildView(1, 1, false, null, e.listview).performClick(); // Alice, in 研发部
		Intent chat = shadowOf(e).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals("80000000003", chat.getStringExtra("VOIP_ID"));
		assertTrue(e.isFinishing());
	}

	@Test
	public void organisationTreeShowsTheDownloadedTreeOverTheCachedOne() throws Exception {
		replyCompany();
		DBOrganizationEntity old = new DBOrganizationEntity();
		old.setDepartmentId(99L);
		old.setDepartmentName("旧部门");
		DBOrganizationBiz.getInstance(TestSession.app()).saveData(old);
		replyOrganisation("市场部", "销售部");
		ContactsActivity a = openContacts(intent(ContactsActivity.class));
		ExpandableListActivity e = openOrganisation(a);

		ExpandableListView tree = e.listview;
		assertEquals(4, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("研发部(3)", groupText(tree, 1));
		assertEquals("销售部(0)", groupText(tree, 3));
		for (DBOrganizationEntity d : DBOrganizationBiz.getInstance(e).loadOrganizationAllData()) {
			assertFalse("旧部门".equals(d.getDepartmentName()));
		}
	}
}
