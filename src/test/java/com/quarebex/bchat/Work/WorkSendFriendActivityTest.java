/*
 * Drives the forward-to-chat screen end to end under Robolectric against a local backend. Each
 * test logs 张三 in with three colleagues and sets what is forwarded: a picture or text in
 * Constant.PHOTOURL, or a picture chosen from the image viewer's menu. It then picks a target and
 * checks the toast, the screen finishing and the message stored for the target's session. Targets
 * come from three places: the contacts screen started for a result, the recent-chats list filled
 * from stored messages, and the pinyin search list. sent() polls the message store because sends
 * complete asynchronously, and setUp and tearDown give each test a fresh backend that is stopped
 * and cleaned afterwards.
 */
package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.Other.LookBigImageActivityTest;
import com.quarebex.bchat.CService;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.sqlite.CCPSqliteManager;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Forwarding to a chat (the viewer's 转发, a chat message's 转发): a post's picture to a new chat
 * picked in the contacts screen, recent chats and a contact search as targets, the confirm dialog,
 * and the message sent through the IM service and stored in the chat history.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSendFriendActivityTest {
	/**
	 * Created anew in setUp and stopped in tearDown, so no backend outlives a single test.
	 */
	private Backend backend;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		WorkGroupActivityTest.newController();
		backend = TestSession.backend();
	}

	@After
	public void tearDown() throws Exception {
		// The backend is stopped first, then ReleaseNewTest's shared cleanup runs; logIn goes
		// through ReleaseNewTest, so both are needed after every test.
		backend.stop();
		ReleaseNewTest.cleanUp();
	}

	/** 张三 logged in, with his colleagues in the address book. */
	private static Main logIn() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		// 张三 is listed too, as v15, the account the forwards come from. 李四 (v16) is the only name
		// the pinyin search "li" matches, and 王五 (v17) is the session used for the open-the-chat
		// case.
		TestSession.contact(15, "张三", "v15", 11, "研发部");
		TestSession.contact(16, "李四", "v16", 11, "研发部");
		TestSession.contact(17, "王五", "v17", 12, "市场部");
		return main;
	}

	@Test
	public void aPostsPictureIsForwardedToANewChat() throws Exception {
		Main main = logIn();
		LookBigImageActivity viewer = LookBigImageActivityTest.viewer(main, tmp);
		((ViewPager) viewer.findViewById(R.id.look_big_photo_hvp)).getChildAt(0).performLongClick();
		ReleaseNewTest.idle();
		// The menu fragment is found by the empty tag it was shown with; item 0 opens
		// WorkSendFriendActivity.
		ListView menu = (ListView) ((android.app.DialogFragment) viewer.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		WorkSendFriendActivity a = TestSession.open(viewer, WorkSendFriendActivity.class);

		// Creating a new chat starts ContactsActivity for a result, marked with the
		// pictureTransmit extra; the result below carries 李四's alias and account as the contacts
		// screen returns them.
		a.findViewById(R.id.work_friend_create_chat_rl).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("pictureTransmit", pick.getStringExtra("pictureTransmit"));
		shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("sUserAlias", "李四").putExtra("sVoipAccount", "v16"));
		// A new chat gets no confirm dialog: the toast, the finish and the stored picture message
		// (type 2, its file present) follow straight from the result.
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		IMChatMessageDetail forwarded = sent("v16", 1).get(0);
		assertEquals(2, forwarded.getMessageType());
		assertTrue(new File(forwarded.getFilePath()).isFile());
	}

	/** An earlier chat with 李四: one message received from him. */
	private static void chatWithLisi() throws Exception {
		// Stored under session v16 with 李四 as sender and 张三 as receiver, so the recent-chats list
		// has exactly one row and the v16 history already holds one message before any forward.
		IMChatMessageDetail m = IMChatMessageDetail.getGroupItemMessage(1, 0, "v16");
		m.setMessageId("old-1");
		m.setMessageContent("在吗");
		m.setSender_voip_id("v16");
		m.setSender_name("李四");
		m.setReceive_voip_id("v15");
		m.setReceive_name("张三");
		CCPSqliteManager.getInstance().insertIMMessage(m);
	}

	private String picture() throws Exception {
		// A real 40×30 PNG, so the forwarded message's file path points at a readable image; the
		// stream is closed before the path is returned.
		File f = tmp.newFile("forward.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	private WorkSendFriendActivity open(String sessionId) {
		// With sessionId null, no SESSIONID extra is set. setup() takes the activity through
		// create, start and resume, and the idle then runs the work it posted to the main looper.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkSendFriendActivity.class);
		if (sessionId != null) {
			intent.putExtra("SESSIONID", sessionId);
		}
		WorkSendFriendActivity a = Robolectric.buildActivity(WorkSendFriendActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The messages stored for a chat, after the sends have run. */
	private static List<IMChatMessageDetail> sent(final String session, final int n) throws Exception {
		// Polls the store until the session has at least n messages, then queries once more for
		// the returned list. n counts earlier messages too, e.g. 2 when chatWithLisi already
		// stored one.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				List<IMChatMessageDetail> l = CCPSqliteManager.getInstance().queryIMMessagesBySessionId(session);
				return l != null && l.size() >= n;
			}
		});
		return CCPSqliteManager.getInstance().queryIMMessagesBySessionId(session);
	}

	private static void confirm(String name) {
		// Recent-chat and search picks go through this dialog: it must be showing and name the
		// target before its confirm button sends.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(name, ((TextView) d.findViewById(R.id.picture_transmit_name_tv)).getText().toString());
		d.findViewById(R.id.picture_transmit_confirm_btn).performClick();
	}

	@Test
	public void pictureIsForwardedToARecentChatAfterTheConfirmDialog() throws Exception {
		logIn();
		chatWithLisi();
		Constant.PHOTOURL = picture();
		final WorkSendFriendActivity a = open(null);
		final ListView chats = (ListView) a.findViewById(R.id.work_friend_select_lv);
		// The recent chats load after the screen opens, so the test waits until the adapter exists
		// and holds the single 李四 chat.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return chats.getAdapter() != null && chats.getAdapter().getCount() == 1;
			}
		});
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("李四", ((TextView) row.findViewById(R.id.work_friend_contact_name_tv)).getText().toString());

		chats.performItemClick(row, 0, 0);
		confirm("李四");
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// The v16 history now holds the old 在吗 message and the forward; the forward is last and
		// has a non-empty message id and an existing file.
		List<IMChatMessageDetail> history = sent("v16", 2);
		IMChatMessageDetail forwarded = history.get(history.size() - 1);
		assertEquals(2, forwarded.getMessageType());
		assertFalse(forwarded.getMessageId() == null || forwarded.getMessageId().isEmpty());
		assertTrue(new File(forwarded.getFilePath()).isFile());
	}

	@Test
	public void aContactFoundByPinyinGetsTheTextAndTheChatItCameFromOpensThatChat() throws Exception {
		logIn();
		// Text in PHOTOURL is forwarded as a text message (type 1) carrying that content, not as a
		// picture.
		Constant.PHOTOURL = "明天开会";
		WorkSendFriendActivity a = open("v17");
		EditText search = (EditText) a.findViewById(R.id.work_friend_search_et);
		// Typing swaps the create-chat section for the search results. "li" matches only 李四 by
		// pinyin, since 张三 and 王五 begin with zh and w.
		search.setText("li");
		assertEquals(View.GONE, a.findViewById(R.id.work_create_chat_sv).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_contacts_sv).getVisibility());
		ListView found = (ListView) a.findViewById(R.id.work_friend_contacts_lv);
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("李四", ((TextView) row.findViewById(R.id.work_friend_contact_name_tv)).getText().toString());

		found.performItemClick(row, 0, 0);
		confirm("李四");
		IMChatMessageDetail text = sent("v16", 1).get(0);
		assertEquals(1, text.getMessageType());
		assertEquals("明天开会", text.getMessageContent());

		// Clearing the search brings the create-chat section back.
		search.setText("");
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_create_chat_sv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.work_contacts_sv).getVisibility());

		// The chat the text came from: that chat opens with the text instead.
		Constant.PHOTOURL = "明天开会";
		WorkSendFriendActivity b = open("v17");
		b.findViewById(R.id.work_friend_create_chat_rl).performClick();
		// Taking the contacts intent and then clearing the started list means the next
		// getNextStartedActivity returns only what the result handler starts.
		ShadowActivity.IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		shadowOf(b).clearNextStartedActivities();
		shadowOf(b).receiveResult(pick.intent, 100,
				new Intent().putExtra("sUserAlias", "王五").putExtra("sVoipAccount", "v17"));
		// Picking 王五 (v17), the same account the screen was opened with as SESSIONID, opens
		// MessageHistory for that chat with the text in picturePath and finishes the screen
		// instead of sending.
		Intent chat = shadowOf(b).getNextStartedActivity();
		assertEquals(MessageHistory.class.getName(), chat.getComponent().getClassName());
		assertEquals("v17", chat.getStringExtra("VOIP_ID"));
		assertEquals("王五", chat.getStringExtra("name"));
		assertEquals("明天开会", chat.getStringExtra("picturePath"));
		assertTrue(b.isFinishing());
	}
}
