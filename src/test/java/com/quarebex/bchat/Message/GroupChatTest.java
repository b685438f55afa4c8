/*
 * Robolectric tests of group chats as seen by the account logged in through TestSession: creation
 * from the conversation list and from a one-to-one chat, the group list, a task's groups, the info
 * screen MessageAdd, and the group notices the IM SDK delivers. Helpers prepare state in the IM
 * cloud through ECDevice (switching its user with cloudAs and back), and in the local group tables
 * through the entity biz classes. They then read the results back from both places: cloudMembers
 * queries the cloud, and localMembers and lastStored read the tables. Every SDK step completes
 * only when ImFixture.idle() runs, so helpers idle before reading a listener's result.
 */
package com.quarebex.bchat.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Contacts.GroupChatActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.R;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.widget.GridViewWithHeaderAndFooter;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupNoticeMessage;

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

import backend.Backend;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Group chats: creating one from the conversation list's menu, the group list, the chat info
 * screen (rename, add and remove members, dismiss, quit) and the group notices the IM cloud
 * sends, as the chat and the conversation list show them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	/**
	 * The SDK ids of the accounts ending 15, 16 and 17; ME is the one logged in by setUp.
	 */
	private static final String ME = ImFixture.voip(15);
	private static final String LI = ImFixture.voip(16);
	private static final String WANG = ImFixture.voip(17);
	private Backend backend;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		backend = ImFixture.backend();
		main = TestSession.logIn("13800000015", "secret1"); // 张三
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		ImFixture.reset();
	}

	private static void waitForTasks() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			ImFixture.idle();
		}
	}

	/** Logs the stand-in cloud in as another account (the IM service keeps its listeners). */
	private static void cloudAs(String voip) {
		// After this login, the SDK calls made by the helpers act as the given account.
		ECInitParams p = ECInitParams.createParams();
		p.setUserid(voip);
		ECDevice.login(p);
		ImFixture.idle();
	}

	/** A group in the cloud, created by owner with the members; the cloud is then mine again. */
	private static String cloudGroup(String owner, String name, String... members) {
		cloudAs(owner);
		// A one-element array lets the anonymous listener hand back the new group's id.
		final String[] id = new String[1];
		ECGroup g = new ECGroup();
		g.setName(name);
		g.setGroupType(1);
		ECDevice.getECGroupManager().createGroup(g, new ECGroupManager.OnCreateGroupListener() {
			public void onComplete(ECError e) {
			}

			public void onCreateGroupComplete(ECError e, ECGroup group) {
				id[0] = group.getGroupId();
			}
		});
		// The create callback runs only during this idle; without it id[0] would still be null for
		// the invite.
		ImFixture.idle();
		ECDevice.getECGroupManager().inviteJoinGroup(id[0], "", members, 1,
				new ECGroupManager.OnInviteJoinGroupListener() {
					public void onComplete(ECError e) {
					}

					public void onInviteJoinGroupComplete(ECError e, String gid, String[] m) {
					}
				});
		ImFixture.idle();
		// Switches back so the calls made after the helper act as the logged-in account again.
		cloudAs(ME);
		return id[0];
	}

	/**
	 * The cloud's member order is kept, since tests compare against exact lists.
	 */
	private static List<String> cloudMembers(String groupId) {
		final List<String> out = new ArrayList<String>();
		ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
			public void onComplete(ECError e) {
			}

			public void onQueryGroupMembersComplete(ECError e, List<ECGroupMember> members) {
				// A null member list, as for a dismissed group, gives an empty list; the dismissal
				// test relies on that.
				if (members != null) {
					for (ECGroupMember m : members) {
						out.add(m.getVoipAccount());
					}
				}
			}
		});
		ImFixture.idle();
		return out;
	}

	private static List<String> localMembers(String groupId) {
		List<String> out = new ArrayList<String>();
		for (DBImGroupMemberEntity m : DBImGroupMemberEntitybiz.getInstance(TestSession.app()).loadDataAll(groupId)) {
			// Marks with * each row whose isLoad flag is set; localGroup sets it only for the
			// owner, and the tests expect it on the owner's row.
			out.add(m.getVoipAccount() + (m.getIsLoad() ? "*" : ""));
		}
		return out;
	}

	private static IMChatMessageDetail lastStored(String session) throws Exception {
		ArrayList<IMChatMessageDetail> rows = CCPSqliteManager.getInstance().queryIMMessagesBySessionId(session);
		// The last stored row of the session, or null when there is none or the query returns
		// null.
		return rows == null || rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean clickText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			// Clicks the first matching TextView in depth-first order and passes on performClick's
			// result.
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Idles so the dialog is shown, clicks its confirm button, and idles again for the work that
	 * follows. The dialog is returned so its text can still be checked.
	 */
	private static Dialog confirm() {
		ImFixture.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.right_button).performClick();
		ImFixture.idle();
		return d;
	}

	/** Opens the group's chat as the group list does, then its info screen (top right). */
	private MessageAdd openGroupInfo(String groupId, String name) throws Exception {
		// The same extras the group list passes; taskTo is set true here.
		Intent intent = new Intent(TestSession.app(), MessageHistory.class).putExtra("VOIP_ID", groupId)
				.putExtra("name", name).putExtra("taskTo", true);
		MessageHistory chat = Robolectric.buildActivity(MessageHistory.class, intent).setup().get();
		waitForTasks();
		View right = chat.findViewById(R.id.two_top_ib_right);
		// The info button must be visible for a live group; a dismissal notice later hides it.
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The info screen receives the group id under FRIEND_VOIP_ID.
		assertEquals(groupId, info.getStringExtra("FRIEND_VOIP_ID"));
		MessageAdd add = Robolectric.buildActivity(MessageAdd.class, info).setup().get();
		ImFixture.idle();
		return add;
	}

	/** A group already in the local tables, as creating it or opening it from the list leaves it. */
	private static void localGroup(String groupId, String name, String owner, String... members) {
		// Writes the group row with the given owner, so MessageAdd can tell owner from member
		// without a fetch.
		DBImGroupInfoEntity info = new DBImGroupInfoEntity(groupId, name, "http://img.example/g.png", owner, "1",
				null, null, null);
		DBImGroupInfoEntitybiz.getInstance(TestSession.app()).saveData(info);
		List<DBImGroupMemberEntity> list = new ArrayList<DBImGroupMemberEntity>();
		for (String m : members) {
			DBImGroupMemberEntity e = new DBImGroupMemberEntity();
			e.setImGroupId(groupId);
			e.setVoipAccount(m);
			// Only the owner's row has isLoad set, which localMembers shows as *.
			e.setIsLoad(m.equals(owner));
			list.add(e);
		}
		DBImGroupMemberEntitybiz.getInstance(TestSession.app()).saveDataLists(list);
	}

	private static ListAdapter tiles(MessageAdd add) {
		ListAdapter a = ((GridViewWithHeaderAndFooter) add.findViewById(R.id.gvMembersHeaderAndFooter)).getAdapter();
		// The grid wraps its adapter in a WrapperListAdapter when it has headers or footers;
		// unwrapping makes positions count tiles only.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static View tile(MessageAdd add, int i) {
		return tiles(add).getView(i, null, (GridViewWithHeaderAndFooter) add.findViewById(R.id.gvMembersHeaderAndFooter));
	}

	@Test
	public void aNewGroupChatIsCreatedWithTheChosenColleaguesAndOpens() throws Exception {
		// Main's top-right button leads to the conversation list.
		main.findViewById(R.id.two_top_ib_right).performClick();
		MessageListActivity list = TestSession.open(main, MessageListActivity.class);
		list.findViewById(R.id.two_top_ib_right).performClick(); // the top-right menu
		PopupWindow menu = shadowOf(TestSession.app()).getLatestPopupWindow();
		// The popup item is found by its label text.
		clickText(menu.getContentView(), "发起群聊");
		SelectContactsActivity s = TestSession.open(list, SelectContactsActivity.class);
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		Button ok = (Button) s.findViewById(R.id.grouptruct_top_btn_right);

		// Rows after the header: 李四 (L), 王五 (W), 张三 (Z: me, chosen already).
		ok.performClick();
		// Nobody chosen besides self gives the first refusal.
		assertEquals("您还未选择人！", ShadowToast.getTextOfLatestToast());
		shadowOf(rows).performItemClick(1); // 李四
		ok.performClick();
		// One colleague is not enough: at least two besides self are required.
		assertEquals("请选择除本身外至少2个人发起群聊", ShadowToast.getTextOfLatestToast());
		shadowOf(rows).performItemClick(2); // 王五
		// The counter counts chosen colleagues, so 2 after two picks.
		assertEquals("确定(2/50)", ok.getText().toString());
		ok.performClick();
		ImFixture.idle(); // created, then the two are invited

		Intent chat = shadowOf(s).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		String groupId = chat.getStringExtra("VOIP_ID");
		assertTrue(groupId.startsWith("g"));
		// The name joins the chosen colleagues in the order shown, followed by "...".
		assertEquals("王五、李四...", chat.getStringExtra("name"));
		assertFalse(chat.getBooleanExtra("taskTo", false)); // an ordinary group, not a task group
		assertTrue(s.isFinishing());
		// The cloud lists the creator first, then the two invited accounts.
		assertEquals(Arrays.asList(ME, WANG, LI), cloudMembers(groupId));
		assertEquals("王五、李四...", DBImGroupInfoEntitybiz.getInstance(s).loadData(groupId).getGroupName());
		assertTrue(localMembers(groupId).contains(ME + "*"));
		assertTrue(localMembers(groupId).containsAll(Arrays.asList(WANG, LI)));

		MessageHistory h = Robolectric.buildActivity(MessageHistory.class, chat).setup().get();
		waitForTasks();
		assertEquals("王五、李四...", ((TextView) h.findViewById(R.id.actionbar_title)).getText().toString());
		ListView msgs = (ListView) h.findViewById(R.id.message_history_chat_lv);
		// A new group's chat holds one row, the creation notice.
		assertEquals(1, msgs.getAdapter().getCount());
		String notice = text(row(msgs, 0), R.id.voice_chat_notice_tv);
		assertTrue(notice, notice.startsWith("你邀请王五、李四"));
	}

	@Test
	public void theGroupListShowsMyGroupsAndOpensTheChosenOne() throws Exception {
		// 李四 makes a group with me and 王五 on his phone, and one without me.
		String groupId = ImFixture.call(backend, "13800000016", "secret2", "user.CreateGroups",
				new JSONObject().put("members", new JSONArray().put(new JSONObject().put("voipAccount", ME))
						.put(new JSONObject().put("voipAccount", WANG)))).getJSONObject("groupAllInfos")
				.getString("imGroupId");
		// A group without ME, which the group list must leave out.
		cloudGroup(LI, "不相关的组", WANG);
		main.findViewById(R.id.rlPhone).performClick();
		ContactsActivity contacts = TestSession.open(main, ContactsActivity.class);
		ListView clist = (ListView) contacts.findViewById(R.id.acbuwa_list);
		row(clist, 0).findViewById(R.id.rl_qun).performClick(); // "群聊" in the header row
		Intent groups = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(GroupChatActivity.class.getName(), groups.getComponent().getClassName());

		GroupChatActivity g = Robolectric.buildActivity(GroupChatActivity.class, groups).setup().get();
		ImFixture.idle();
		ListView list = (ListView) g.findViewById(R.id.qun_chat_listview);
		// The adapter's count includes header and footer views, so they are subtracted to count
		// groups only.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("张三、王五", text(item, R.id.qun_chat_tv));

		// Its members are not cached yet: they are fetched, then the chat opens.
		item.performClick();
		ImFixture.idle();
		Intent chat = shadowOf(g).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals(groupId, chat.getStringExtra("VOIP_ID"));
		assertEquals("张三、王五", chat.getStringExtra("name"));
		// Opening the group fetched and cached its members, with the owner marked.
		assertEquals(Arrays.asList(LI + "*", ME, WANG), localMembers(groupId));
	}

	private JSONArray taskGroups(String taskId) throws Exception {
		// Asks the backend for a task's group ids; the reply's "data" holds them as a JSON array
		// string.
		return new JSONArray(ImFixture.call(backend, "13800000016", "secret2", "getTaskImGroup",
				new JSONObject().put("taskId", taskId)).getString("data"));
	}

	@Test
	public void aTasksChatGroupIsLinkedToTheTaskUntilItIsDismissed() throws Exception {
		// The task's 讨论 button opens its groups (none yet).
		Intent discuss = new Intent(TestSession.app(), GroupChatActivity.class).putExtra("taskId", "77")
				.putExtra("groupType", 2).putExtra("imGroupId", "");
		org.robolectric.android.controller.ActivityController<GroupChatActivity> gc = Robolectric
				.buildActivity(GroupChatActivity.class, discuss).setup();
		GroupChatActivity g = gc.get();
		g.findViewById(R.id.two_top_ib_right).performClick();
		SelectContactsActivity s = TestSession.open(g, SelectContactsActivity.class);
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		shadowOf(rows).performItemClick(1); // 李四
		shadowOf(rows).performItemClick(2); // 王五
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		ImFixture.idle();
		// settle lets the backend call that links the group to the task finish.
		TestSession.settle(); // addTaskImGroup
		Intent chat = shadowOf(s).getNextStartedActivity();
		String groupId = chat.getStringExtra("VOIP_ID");
		assertEquals(groupId, taskGroups("77").getString(0));
		// Task 78 has no group, so the link belongs to task 77 only.
		assertEquals(0, taskGroups("78").length());

		// Taking the screen back through restart to resume makes it fetch the task's groups again.
		gc.pause().stop().restart().start().resume(); // back on the task's groups: fetched again
		TestSession.settle();
		ImFixture.idle();
		ListView list = (ListView) g.findViewById(R.id.qun_chat_listview);
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("王五、李四...", text(item, R.id.qun_chat_tv));

		ImFixture.noRecentClick();
		MessageAdd add = openGroupInfo(groupId, "王五、李四...");
		// For the owner, button3 dismisses the group once the dialog is confirmed.
		add.findViewById(R.id.button3).performClick();
		confirm();
		TestSession.settle(); // deleteTaskImGroup
		// Dismissing removes the group from the task's list.
		assertEquals(0, taskGroups("77").length());
	}

	@Test
	public void addingColleaguesToAOneToOneChatStartsAGroupWithThem() throws Exception {
		// A one-to-one chat with LI, opened without a group id.
		MessageHistory chat = Robolectric.buildActivity(MessageHistory.class,
				new Intent(TestSession.app(), MessageHistory.class).putExtra("VOIP_ID", LI).putExtra("name", "李四"))
				.setup().get();
		waitForTasks();
		chat.findViewById(R.id.two_top_ib_right).performClick();
		MessageAdd add = Robolectric.buildActivity(MessageAdd.class,
				shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		ImFixture.idle();
		// The partner, then the add tile.
		assertEquals(2, tiles(add).getCount());
		assertEquals("李四", text(tile(add, 0), R.id.meber_list_name_tv));

		tile(add, 1).findViewById(R.id.meber_list_head_civ).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// The picker is started with mode 0 from the add tile.
		assertEquals(0, pick.getIntExtra("mode", -1));
		SelectContactsActivity s = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		Button ok = (Button) s.findViewById(R.id.grouptruct_top_btn_right);
		assertEquals("确定(1/50)", ok.getText().toString()); // 李四 is in already
		shadowOf(rows).performItemClick(1); // 李四 cannot be dropped
		assertEquals("确定(1/50)", ok.getText().toString());
		shadowOf(rows).performItemClick(2); // 王五
		ImFixture.noRecentClick();
		ok.performClick();
		ImFixture.idle();

		Intent group = shadowOf(s).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), group.getComponent().getClassName());
		String groupId = group.getStringExtra("VOIP_ID");
		assertEquals("王五、李四...", group.getStringExtra("name"));
		// The new group holds self, the newly picked colleague and the former chat partner.
		assertEquals(Arrays.asList(ME, WANG, LI), cloudMembers(groupId));
	}

	@Test
	public void theOwnerRenamesTheGroup() throws Exception {
		String groupId = cloudGroup(ME, "旧名字", LI, WANG);
		localGroup(groupId, "旧名字", ME, ME, LI, WANG);
		MessageAdd add = openGroupInfo(groupId, "旧名字");
		// textView4 shows the group name; for the owner, button3 reads as dismiss.
		assertEquals("旧名字", ((TextView) add.findViewById(R.id.textView4)).getText().toString());
		assertEquals("解散群聊", ((Button) add.findViewById(R.id.button3)).getText().toString());

		ImFixture.noRecentClick();
		add.findViewById(R.id.rl_upate_group).performClick();
		Intent edit = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MessageUpdateGroupName.class.getName(), edit.getComponent().getClassName());
		MessageUpdateGroupName u = Robolectric.buildActivity(MessageUpdateGroupName.class, edit).setup().get();
		EditText name = (EditText) u.findViewById(R.id.et_group_name);
		assertEquals("旧名字", name.getText().toString());

		// group_del empties the field, so saving hits the empty-name check.
		u.findViewById(R.id.group_del).performClick();
		u.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		// Seventeen characters, one over the 16-character limit.
		name.setText("一二三四五六七八九十一二三四五六七");
		u.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("群组名称不能超出16个字符", ShadowToast.getTextOfLatestToast());

		// Leading and trailing spaces are trimmed before the name is checked and saved.
		name.setText("  季度项目组 ");
		u.findViewById(R.id.back_top_tv_right).performClick();
		ImFixture.idle();
		// The screen finishes with result code 0x1a and the new name in the groupName extra.
		assertEquals(0x1a, shadowOf(u).getResultCode());
		assertEquals("季度项目组", shadowOf(u).getResultIntent().getStringExtra("groupName"));
		assertEquals("季度项目组", DBImGroupInfoEntitybiz.getInstance(u).loadData(groupId).getGroupName());

		// Replaying that result makes the info screen update its name label.
		shadowOf(add).receiveResult(edit, 0x1a, shadowOf(u).getResultIntent());
		assertEquals("季度项目组", ((TextView) add.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void theOwnerAddsAColleagueAndRemovesAMember() throws Exception {
		// A second group, so that a notice for it can be checked to leave this group's tiles
		// unchanged.
		String other = cloudGroup(WANG, "另一组", LI);
		String groupId = cloudGroup(ME, "项目组", LI);
		localGroup(groupId, "项目组", ME, ME, LI);
		MessageAdd add = openGroupInfo(groupId, "项目组");
		// Members 张三 (me), 李四, then the add tile and the remove tile.
		assertEquals(4, tiles(add).getCount());
		// textView36 shows the member count, 2 here.
		assertEquals("2 人", ((TextView) add.findViewById(R.id.textView36)).getText().toString());
		// 李四 quitting another group leaves this group's members as they are.
		ECGroupNoticeMessage quit = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.QUIT);
		quit.setGroupId(other);
		quit.setMember(LI);
		ECDevice.getOnChatReceiveListener().onReceiveGroupNoticeMessage(quit);
		ImFixture.idle();
		assertEquals(4, tiles(add).getCount());

		// With two members, tile 2 is the add tile.
		tile(add, 2).findViewById(R.id.meber_list_head_civ).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is told that the request comes from MessageAdd.
		assertEquals("MessageAdd", pick.getStringExtra("activityname"));
		SelectContactsActivity s = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.acbuwa_select_list);
		shadowOf(rows).performItemClick(2); // 王五 (after 李四)
		s.findViewById(R.id.grouptruct_top_btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		ArrayList<String> chosen = shadowOf(s).getResultIntent().getStringArrayListExtra("selectFriendId");
		// The picker returns short ids, the existing members together with the new pick.
		assertTrue(chosen.containsAll(Arrays.asList("15", "16", "17")));

		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		ImFixture.idle();
		assertTrue(cloudMembers(groupId).contains(WANG));
		assertTrue(localMembers(groupId).contains(WANG));
		assertEquals("你邀请王五、加入了群聊", lastStored(groupId).getMessageContent());
		// Three members plus the add and remove tiles make 5.
		assertEquals(5, tiles(add).getCount());

		// The remove tile turns on edit mode; a member's delete mark removes it.
		tile(add, 4).findViewById(R.id.meber_list_head_civ).performClick();
		// The invited colleague takes tile 2, after the two existing members.
		View wangTile = tile(add, 2);
		assertEquals("王五", text(wangTile, R.id.meber_list_name_tv));
		assertEquals(View.VISIBLE, wangTile.findViewById(R.id.meber_list_del_iv).getVisibility());
		// Tile 0 is the owner and gets no delete mark.
		assertEquals(View.GONE, tile(add, 0).findViewById(R.id.meber_list_del_iv).getVisibility()); // the owner
		wangTile.findViewById(R.id.meber_list_del_iv).performClick();
		ImFixture.idle();
		assertFalse(cloudMembers(groupId).contains(WANG));
		assertFalse(localMembers(groupId).contains(WANG));
		IMChatMessageDetail removed = lastStored(groupId);
		// The removal is stored as message type 12 with the removal text.
		assertEquals(12, removed.getMessageType());
		assertEquals("您将王五移除群聊", removed.getMessageContent());
	}

	@Test
	public void aGroupKeepsAtLeastTwoMembers() throws Exception {
		String groupId = cloudGroup(ME, "两人组", LI);
		localGroup(groupId, "两人组", ME, ME, LI);
		MessageAdd add = openGroupInfo(groupId, "两人组");
		// With two members, tile 3 is the remove tile; tile 1 is LI.
		tile(add, 3).findViewById(R.id.meber_list_head_civ).performClick(); // edit mode
		tile(add, 1).findViewById(R.id.meber_list_del_iv).performClick();
		assertEquals("群组成员不能少于2人", ShadowToast.getTextOfLatestToast());
		ImFixture.idle();
		// The refusal happens before any cloud call, so LI is still a member.
		assertTrue(cloudMembers(groupId).contains(LI));
	}

	@Test
	public void theOwnerDismissesTheGroup() throws Exception {
		String groupId = cloudGroup(ME, "项目组", LI, WANG);
		localGroup(groupId, "项目组", ME, ME, LI, WANG);
		MessageAdd add = openGroupInfo(groupId, "项目组");

		add.findViewById(R.id.button3).performClick();
		// The dialog is returned after the click, so its text can be checked afterwards.
		Dialog d = confirm();
		assertEquals("确定要解散该群聊?", ((TextView) d.findViewById(R.id.content_textview)).getText().toString());
		// Result code 24 is set both when dismissing and when quitting.
		assertEquals(24, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		assertEquals("群项目组已被解散", ShadowToast.getTextOfLatestToast());
		// Dismissing deletes the group row, its members and its messages locally.
		assertNull(DBImGroupInfoEntitybiz.getInstance(add).loadData(groupId));
		assertTrue(localMembers(groupId).isEmpty());
		assertNull(lastStored(groupId));
		assertTrue(cloudMembers(groupId).isEmpty()); // gone from the cloud
	}

	@Test
	public void aMemberQuitsTheGroup() throws Exception {
		// LI owns this group and ME is a plain member, so the info screen shows the quit button.
		String groupId = cloudGroup(LI, "项目组", ME, WANG);
		localGroup(groupId, "项目组", LI, LI, ME, WANG);
		MessageAdd add = openGroupInfo(groupId, "项目组");
		assertEquals("退出群聊", ((Button) add.findViewById(R.id.button3)).getText().toString());
		// Three member tiles only: a plain member gets no add or remove tile.
		assertEquals(3, tiles(add).getCount()); // members only: no add or remove tile

		add.findViewById(R.id.button3).performClick();
		Dialog d = confirm();
		assertEquals("确定要退出该群聊?", ((TextView) d.findViewById(R.id.content_textview)).getText().toString());
		assertEquals(24, shadowOf(add).getResultCode());
		assertEquals("成功退出群组", ShadowToast.getTextOfLatestToast());
		// After the quit, the cloud keeps the owner and the remaining member in that order.
		assertEquals(Arrays.asList(LI, WANG), cloudMembers(groupId));
		assertNull(DBImGroupInfoEntitybiz.getInstance(add).loadData(groupId));
	}

	@Test
	public void groupNoticesAreStoredListedAndChangeTheOpenChat() throws Exception {
		String other = cloudGroup(WANG, "另一组", LI);
		String groupId = cloudGroup(LI, "项目组", ME, WANG);
		// 李四 invites me: the notice is stored and the conversation list shows it.
		ECGroupNoticeMessage invite = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.INVITE);
		invite.setGroupId(groupId);
		invite.setGroupName("项目组");
		invite.setAdmin(LI);
		ECDevice.getOnChatReceiveListener().onReceiveGroupNoticeMessage(invite);
		ImFixture.idle();
		// The last broadcast the app sent is the one the notice caused.
		Intent sent = shadowOf(TestSession.app()).getBroadcastIntents()
				.get(shadowOf(TestSession.app()).getBroadcastIntents().size() - 1);
		assertEquals(Constant.BROADCAST_RECEIVEGROUPNOTICEMESSAGE, sent.getAction());
		// The broadcast carries 2 in its "msg" extra.
		assertEquals(2, sent.getIntExtra("msg", 0));
		IMChatMessageDetail stored = lastStored(groupId);
		assertEquals(IMChatMessageDetail.TYPE_NOTICE_INVITED, stored.getMessageType());
		assertEquals(IMChatMessageDetail.STATE_IM_NOTICE, stored.getImState());

		MessageListActivity l = Robolectric.buildActivity(MessageListActivity.class,
				new Intent(TestSession.app(), MessageListActivity.class)).setup().get();
		waitForTasks();
		ListView convs = (ListView) l.findViewById(R.id.listView1);
		assertEquals(1, convs.getAdapter().getCount());
		View conv = row(convs, 0);
		// The conversation is titled with the group name from the notice.
		assertEquals("项目组", text(conv, R.id.message_list_name_tv));
		assertEquals("李四邀请你加入群聊", text(conv, R.id.message_list_last_tv));

		// In the open chat, a rename changes the title and a dismissal hides the info button.
		localGroup(groupId, "项目组", LI, LI, ME, WANG);
		MessageHistory chat = Robolectric.buildActivity(MessageHistory.class,
				new Intent(TestSession.app(), MessageHistory.class).putExtra("VOIP_ID", groupId)
						.putExtra("name", "项目组")).setup().get();
		waitForTasks();
		ListView msgs = (ListView) chat.findViewById(R.id.message_history_chat_lv);
		// The stored invite notice also names the other members.
		assertEquals("李四邀请你加入了群聊，群聊参与人员还有 :王五", text(row(msgs, 0), R.id.voice_chat_notice_tv));
		ECGroupNoticeMessage rename = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.MODIFY_GROUP);
		rename.setGroupId(groupId);
		rename.setGroupName("新项目组");
		rename.setAdmin(LI);
		ECDevice.getOnChatReceiveListener().onReceiveGroupNoticeMessage(rename);
		ImFixture.idle();
		// A rename notice for the open group changes its title in place.
		assertEquals("新项目组", ((TextView) chat.findViewById(R.id.actionbar_title)).getText().toString());

		ECGroupNoticeMessage dismiss = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.DISMISS);
		dismiss.setGroupId(other); // another group's dismissal leaves this chat's button
		dismiss.setAdmin(LI);
		ECDevice.getOnChatReceiveListener().onReceiveGroupNoticeMessage(dismiss);
		waitForTasks();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.two_top_ib_right).getVisibility());
		dismiss = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.DISMISS);
		dismiss.setGroupId(groupId);
		dismiss.setAdmin(LI);
		ECDevice.getOnChatReceiveListener().onReceiveGroupNoticeMessage(dismiss);
		waitForTasks();
		// Dismissal makes the button INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.two_top_ib_right).getVisibility());
		assertEquals(IMChatMessageDetail.TYPE_NOTICE_DISSOLVED, lastStored(groupId).getMessageType());
		// Two rows, the invite and the dismissal; the rename and the other group's dismissal added
		// no row to this chat.
		assertEquals(2, msgs.getAdapter().getCount());
		// The dismissal text uses the group's new name.
		assertEquals("[新项目组]已被群主 [李四] 解散", text(row(msgs, 1), R.id.voice_chat_notice_tv));
	}

	@Test
	public void aGroupMessageGoesOutToTheGroupAndReachesEachMemberAtTheirLogin() throws Exception {
		String groupId = cloudGroup(ME, "项目组", LI, WANG);
		localGroup(groupId, "项目组", ME, ME, LI, WANG);
		Intent open = new Intent(TestSession.app(), MessageHistory.class).putExtra("VOIP_ID", groupId)
				.putExtra("name", "项目组").putExtra("taskTo", true);
		org.robolectric.android.controller.ActivityController<MessageHistory> chat = Robolectric
				.buildActivity(MessageHistory.class, open).setup();
		waitForTasks();
		((EditText) chat.get().findViewById(R.id.chat_footer_content_et)).setText("大家好");
		chat.get().findViewById(R.id.chat_footer_send_iv).performClick();
		ImFixture.idle();
		IMChatMessageDetail mine = lastStored(groupId);
		assertEquals("大家好", mine.getMessageContent());
		// The sent message is stored with the sender's id and display name.
		assertEquals(ME, mine.getSender_voip_id());
		assertEquals("张三", mine.getSender_name());
		assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, mine.getImState());
		chat.pause().stop().destroy();

		// 李四, then 王五, logs in on the phone: the group's conversation has 张三's message.
		for (String[] member : new String[][] { { "13800000016", "secret2" }, { "13800000017", "secret3" } }) {
			// Each pass logs out and in as the next member and replaces main.
			main = ImFixture.logOutAndIn(main, member[0], member[1]);
			MessageListActivity l = Robolectric.buildActivity(MessageListActivity.class,
					new Intent(TestSession.app(), MessageListActivity.class)).setup().get();
			waitForTasks();
			View conv = row((ListView) l.findViewById(R.id.listView1), 0);
			assertEquals("项目组", text(conv, R.id.message_list_name_tv));
			// The group's message shows as one unread message for each member.
			assertEquals("1", text(conv, R.id.message_list_unread_count_tv));
			chat = Robolectric.buildActivity(MessageHistory.class, open).setup();
			waitForTasks();
			View theirs = row((ListView) chat.get().findViewById(R.id.message_history_chat_lv), 0);
			assertEquals("张三", text(theirs, R.id.voice_chat_name_lelft_tv));
			assertEquals("大家好", text(theirs, R.id.file_name_left));
			chat.pause().stop().destroy();
		}
	}

	@Test
	public void theGroupQrCodeShowsACodeOfTheGroup() throws Exception {
		String groupId = cloudGroup(ME, "项目组", LI, WANG);
		localGroup(groupId, "项目组", ME, ME, LI, WANG);
		MessageAdd add = openGroupInfo(groupId, "项目组");
		// Lets pending backend work finish before the code is requested.
		TestSession.settle();

		// The layout's 群二维码 row (android:onClick="OnCodeScan").
		add.OnCodeScan(null);
		Intent code = shadowOf(add).getNextStartedActivity();
		assertEquals(MessageCodeAct.class.getName(), code.getComponent().getClassName());
		// The code screen gets the code image's location in the groupQRCode extra, and the test
		// reads the image from it.
		BufferedImage picture = ImageIO.read(new URL(code.getStringExtra("groupQRCode")));
		// getRGB fills a row-major int array, with the image width as the scan length.
		int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
		// ZXing decodes the pixels; the text it yields is JSON holding the group's imGroupId.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
		assertEquals(groupId, new JSONObject(text).getString("imGroupId"));
		// Building the code screen with that intent checks that it starts without throwing.
		Robolectric.buildActivity(MessageCodeAct.class, code).setup();
	}
}
