package com.quarebex.bchat.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.Other.GroupCall;
import com.quarebex.bchat.Other.GroupCallAdd;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One-to-one chat through the IM service (CService, logged in to the ECSDK stand-in): sending a
 * text, receiving one in the open chat or elsewhere, the conversation list with its unread badge,
 * and Main's entries into contacts, messages and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private static final String ZHANG = "80000000002";
	private static final String LI = "80000000004";
	private RpcServer server;

	@Before
	public void setUp() throws Exception {
		ImFixture.reset();
		server = TestSession.start();
		TestSession.login("1", "100", "我自己", ImFixture.ME_VOIP);
		ImFixture.contact(1L, "我自己", ImFixture.ME_VOIP, 20L, "市场部");
		ImFixture.contact(2L, "张三", ZHANG, 10L, "研发部");
		ImFixture.contact(4L, "李四", LI, 10L, "研发部");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		ImFixture.reset();
	}

	/** A chat as PersonalInfoActivity's message button opens it. */
	private MessageHistory openChat(String voip, String name) throws Exception {
		return openChatController(voip, name).get();
	}

	private ActivityController<MessageHistory> openChatController(String voip, String name) throws Exception {
		Intent intent = new Intent(TestSession.app(), MessageHistory.class).putExtra("VOIP_ID", voip)
				.putExtra("name", name).putExtra("taskTo", true);
		ActivityController<MessageHistory> c = Robolectric.buildActivity(MessageHistory.class, intent).setup();
		final MessageHistory chat = c.get();
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(chat, "mMyService") != null; // bound; the history load ran
			}
		});
		waitForTasks();
		return c;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Lets the screens' AsyncTasks (database reads) finish and post their results. */
	private static void waitForTasks() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			ImFixture.idle();
		}
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ECMessage incoming(String from, String id, String text) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(from);
		msg.setTo(ImFixture.ME_VOIP);
		msg.setMsgId(id);
		msg.setMsgTime(System.currentTimeMillis());
		msg.setBody(new ECTextMessageBody(text));
		return msg;
	}

	private static IMChatMessageDetail stored(String session, int i) throws Exception {
		ArrayList<IMChatMessageDetail> rows = CCPSqliteManager.getInstance().queryIMMessagesBySessionId(session);
		return rows == null || rows.size() <= i ? null : rows.get(i);
	}

	@Test
	public void aSentTextIsShownStoredAndMarkedSentAlsoAfterReopening() throws Exception {
		TestSession.imService();
		MessageHistory chat = openChat(ZHANG, "张三");
		EditText input = (EditText) chat.findViewById(R.id.chat_footer_content_et);
		input.setText("你好，张三");
		chat.findViewById(R.id.chat_footer_send_iv).performClick();

		assertEquals("", input.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.message_history_chat_lv);
		assertEquals(1, list.getAdapter().getCount());
		View bubble = row(list, 0);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.voice_item_right_layout).getVisibility());
		assertEquals("你好，张三", text(bubble, R.id.file_name_right));

		ImFixture.idle(); // the cloud reports the send
		IMChatMessageDetail saved = stored(ZHANG, 0);
		assertEquals("你好，张三", saved.getMessageContent());
		assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, saved.getImState());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.error_Icon).getVisibility());

		// Opened again, the sent text is still sent, not failed.
		chat.finish();
		MessageHistory again = openChat(ZHANG, "张三");
		ListView list2 = (ListView) again.findViewById(R.id.message_history_chat_lv);
		assertEquals(1, list2.getAdapter().getCount());
		assertEquals(View.GONE, row(list2, 0).findViewById(R.id.error_Icon).getVisibility());
		assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, stored(ZHANG, 0).getImState());
	}

	@Test
	public void blankOrOverlongTextsAreRefusedAndKeptInTheInput() throws Exception {
		TestSession.imService();
		MessageHistory chat = openChat(ZHANG, "张三");
		EditText input = (EditText) chat.findViewById(R.id.chat_footer_content_et);

		input.setText("   ");
		chat.findViewById(R.id.chat_footer_send_iv).performClick();
		assertEquals("发送失败，不能只发送空字符！", ShadowToast.getTextOfLatestToast());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			longText.append('字');
		}
		input.setText(longText);
		chat.findViewById(R.id.chat_footer_send_iv).performClick();
		assertEquals("发送失败，原因输入字符超长，请分段发送！", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, input.getText().length());
		ImFixture.idle();
		assertEquals(0, ((ListView) chat.findViewById(R.id.message_history_chat_lv)).getAdapter().getCount());
		assertEquals(null, stored(ZHANG, 0));
	}

	@Test
	public void aTextReceivedInTheOpenChatIsStoredReadAndShown() throws Exception {
		TestSession.imService();
		MessageHistory chat = openChat(ZHANG, "张三");
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(ZHANG, "in-1", "下午开会"));
		waitForTasks();

		ListView list = (ListView) chat.findViewById(R.id.message_history_chat_lv);
		assertEquals(1, list.getAdapter().getCount());
		View bubble = row(list, 0);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.voice_item_left_layout).getVisibility());
		assertEquals("下午开会", text(bubble, R.id.file_name_left));
		IMChatMessageDetail saved = stored(ZHANG, 0);
		assertEquals(IMChatMessageDetail.STATE_IM_RECEIVE, saved.getImState());
		assertEquals("张三", saved.getSender_name());
		assertEquals(IMChatMessageDetail.STATE_READED, saved.getReadStatus());
		// Shown in its chat: no notification.
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aTextReceivedElsewhereIsNotifiedAndListedUnreadUntilItsChatIsOpened() throws Exception {
		TestSession.imService();
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-2", "周报发你了"));
		ImFixture.idle();

		List<Intent> sent = shadowOf(TestSession.app()).getBroadcastIntents();
		assertEquals(Constant.BROADCAST_RECEIVE_MSG, sent.get(sent.size() - 1).getAction());
		NotificationManager nm = (NotificationManager) TestSession.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(4));

		// Main's message icon opens the conversation list.
		ActivityController<MessageListActivity> lc = Robolectric.buildActivity(MessageListActivity.class,
				new Intent(TestSession.app(), MessageListActivity.class)).setup();
		waitForTasks();
		ListView list = (ListView) lc.get().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		View conv = row(list, 0);
		assertEquals("李四", text(conv, R.id.message_list_name_tv));
		assertEquals("周报发你了", text(conv, R.id.message_list_last_tv));
		assertEquals(View.VISIBLE, conv.findViewById(R.id.message_list_unread_count_tv).getVisibility());
		assertEquals("1", text(conv, R.id.message_list_unread_count_tv));

		// Another message while the list is open: the broadcast reloads it with 2 unread.
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-3", "记得看"));
		waitForTasks();
		assertEquals("2", text(row(list, 0), R.id.message_list_unread_count_tv));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(lc.get()).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), open.getComponent().getClassName());
		assertEquals(LI, open.getStringExtra("VOIP_ID"));
		assertEquals("李四", open.getStringExtra("name"));
		assertTrue(open.getBooleanExtra("ToListMsg", false));
		assertNull(shadowOf(nm).getNotification(4)); // opening it clears its notification
		MessageHistory chat = Robolectric.buildActivity(MessageHistory.class, open).setup().get();
		waitForTasks();
		assertEquals(2, ((ListView) chat.findViewById(R.id.message_history_chat_lv)).getAdapter().getCount());

		lc.pause().resume();
		waitForTasks();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.message_list_unread_count_tv).getVisibility());
	}

	@Test
	public void aLongPressDeletesAConversationAfterConfirming() throws Exception {
		TestSession.imService();
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-4", "你好"));
		ImFixture.idle();
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class,
				new Intent(TestSession.app(), MessageListActivity.class)).setup().get();
		waitForTasks();
		ListView list = (ListView) a.findViewById(R.id.listView1);

		View first = row(list, 0);
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		ImFixture.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗？", ((TextView) dialog.findViewById(R.id.content_textview)).getText().toString());
		dialog.findViewById(R.id.right_button).performClick();

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.group_list_empty).getVisibility());
		assertEquals(null, stored(LI, 0));
	}

	@Test
	public void chatInfoMutesAConversationAndClearsItsHistory() throws Exception {
		TestSession.imService();
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-6", "第一条"));
		ImFixture.idle();
		NotificationManager nm = (NotificationManager) TestSession.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		ActivityController<MessageHistory> chatScreen = openChatController(LI, "李四");
		MessageHistory chat = chatScreen.get();
		chat.findViewById(R.id.two_top_ib_right).performClick();
		Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
		MessageAdd add = Robolectric.buildActivity(MessageAdd.class, info).setup().get();
		ImFixture.idle();

		// 消息免打扰: a muted conversation still arrives, without a notification.
		((android.widget.CompoundButton) add.findViewById(R.id.switch11)).setChecked(true);
		assertEquals(LI + "##", add.GetServiceData("MessageIDDoNotDisturb"));
		chatScreen.pause().stop().destroy(); // back to the conversation list and out of it
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-7", "第二条"));
		ImFixture.idle();
		assertEquals("第二条", stored(LI, 1).getMessageContent());
		assertEquals(0, shadowOf(nm).size());

		// 清空聊天记录
		// The row holding the label is wired to OnClearMessage in the layout.
		((View) findText(add.getWindow().getDecorView(), "清空聊天记录").getParent()).performClick();
		ImFixture.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确认清空吗？", ((TextView) d.findViewById(R.id.content_textview)).getText().toString());
		d.findViewById(R.id.right_button).performClick();
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(25, shadowOf(add).getResultCode());
		assertNull(stored(LI, 0));
	}

	/** The TextView showing the label. */
	private static TextView findText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((android.view.ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void mainLogsInToTheImServiceAndOpensContactsMessagesAndNotices() throws Exception {
		server.reply("user.SelFriendMemberList", "{\"result\":{\"friends\":[]}}");
		TestSession.imService();
		Main main = Robolectric.buildActivity(Main.class, new Intent(TestSession.app(), Main.class)).setup().get();
		ImFixture.idle();
		assertNotNull(field(main, "mMyService")); // Main bound the IM service, which is logged in
		assertNotNull(ECDevice.getECChatManager());
		assertNotNull(ECDevice.getOnChatReceiveListener());
		android.widget.ImageButton messages = (android.widget.ImageButton) main.findViewById(R.id.two_top_ib_right);
		assertEquals(R.drawable.main_msg, shadowOf(messages.getDrawable()).getCreatedFromResId());
		// A message arrives: the message icon shows there is something unread.
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-5", "在吗"));
		ImFixture.idle();
		assertEquals(R.drawable.main_msg_new, shadowOf(messages.getDrawable()).getCreatedFromResId());

		int[] ids = { R.id.rlPhone, R.id.two_top_ib_right, R.id.llTodayMessage, R.id.llGroupCall };
		Class<?>[] screens = { ContactsActivity.class, MessageListActivity.class, GroupCall.class,
				GroupCallAdd.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
