/*
 * Robolectric tests of the one-to-one chat screen MessageHistory, reached from Main through
 * contacts and a profile after a TestSession login. Incoming traffic is injected by calling the
 * listener registered with ECDevice, and outgoing sends complete when ImFixture.idle() runs.
 * Helpers wait for the screen's private mMyService field by reflection, then sleep and idle in
 * rounds so background reads post their results. Each check is made twice, on list rows built
 * fresh from the adapter and in the CCPSqliteManager message table keyed by the partner's id.
 * Every test starts from a fresh backend, and ImFixture is reset afterwards.
 */
package com.quarebex.bchat.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * One-to-one chat through the IM service (CService, logged in to the IM stand-in at the login of
 * 张三 through the form): texts, a picture, a file and a voice recording sent to 李四 from his
 * profile, each shown sent, and at 李四's login on the phone Main's icon, the conversation list
 * with its unread badge and the chat; a text from 李四 in the open chat; deleting a conversation;
 * muting and clearing one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Session id under which messages with the partner are stored, and the sender id given to
	 * injected incoming messages.
	 */
	private static final String LI = ImFixture.voip(16);
	private Backend backend;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		backend = ImFixture.backend();
		main = TestSession.logIn("13800000015", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Runs after backend.stop(), so each test leaves ImFixture reset for the next one.
		ImFixture.reset();
	}

	/** Main's 我的企信 → 李四's profile → 发消息: the chat, with the IM service bound. */
	private MessageHistory openChatWithLi() throws Exception {
		// Callers that never drive the lifecycle take the activity itself; the others use
		// chatWithLi for the controller.
		return chatWithLi().get();
	}

	/**
	 * Returns the controller so a test can later pause, stop and destroy the chat, as a user
	 * leaving it would.
	 */
	private ActivityController<MessageHistory> chatWithLi() throws Exception {
		main.findViewById(R.id.rlPhone).performClick();
		ContactsActivity contacts = TestSession.open(main, ContactsActivity.class);
		// Position 1 of the contact list is the partner's row; the intent the click starts is read
		// by TestSession.open.
		shadowOf((ListView) contacts.findViewById(R.id.acbuwa_list)).performItemClick(1); // 李四
		PersonalInfoActivity profile = TestSession.open(contacts, PersonalInfoActivity.class);
		profile.findViewById(R.id.person_send_message_ibtn).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		// setup() takes the activity through create, start and resume with the profile's intent,
		// before bound waits for the service.
		ActivityController<MessageHistory> c = Robolectric.buildActivity(MessageHistory.class, chat).setup();
		bound(c.get());
		return c;
	}

	/** Waits until the chat has the IM service (its history is loaded then). */
	private static MessageHistory bound(final MessageHistory chat) throws Exception {
		// The condition reads the private field mMyService by reflection; the chat counts as bound
		// once it is non-null.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(chat, "mMyService") != null;
			}
		});
		// Binding is followed by waitForTasks, so the history the bound service loads is already
		// posted to the list when the caller asserts.
		waitForTasks();
		return chat;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Lets the screens' AsyncTasks (database reads) finish and post their results. */
	private static void waitForTasks() throws Exception {
		// Ten rounds of a 20 ms sleep followed by ImFixture.idle(), about 200 ms in all, give
		// background threads time to finish and let their posted results run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			ImFixture.idle();
		}
	}

	private static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(R.id.message_history_chat_lv);
	}

	private static View row(ListView list, int i) {
		// Passing a null convertView makes the adapter build a new row from its current data, so
		// no layout pass is needed before reading it.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ECMessage incoming(String from, String id, String text) {
		// Builds a text message shaped as the SDK delivers one: from the given id, to
		// ImFixture.voip(15), stamped with the current time.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(from);
		msg.setTo(ImFixture.voip(15));
		msg.setMsgId(id);
		msg.setMsgTime(System.currentTimeMillis());
		msg.setBody(new ECTextMessageBody(text));
		return msg;
	}

	private static IMChatMessageDetail stored(String session, int i) throws Exception {
		ArrayList<IMChatMessageDetail> rows = CCPSqliteManager.getInstance().queryIMMessagesBySessionId(session);
		// Yields null rather than throwing when the session has no rows or fewer than i + 1, so
		// tests can assert that nothing was stored.
		return rows == null || rows.size() <= i ? null : rows.get(i);
	}

	/** A sent row: on the right, no spinner, no failure mark. */
	private static void assertShownSent(View bubble) {
		// The right-hand layout is the outgoing bubble; a hidden error icon means the send was not
		// marked failed.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.voice_item_right_layout).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.error_Icon).getVisibility());
	}

	@Test
	public void aSentTextIsShownStoredAndMarkedSentAlsoAfterReopening() throws Exception {
		MessageHistory chat = openChatWithLi();
		EditText input = (EditText) chat.findViewById(R.id.chat_footer_content_et);
		input.setText("你好，李四");
		chat.findViewById(R.id.chat_footer_send_iv).performClick();

		// A successful send empties the input, unlike the refused sends in the next test.
		assertEquals("", input.getText().toString());
		assertEquals(1, messages(chat).getAdapter().getCount());
		assertEquals("你好，李四", text(row(messages(chat), 0), R.id.file_name_right));
		// The row and the stored state are only checked after the idle, because the send result
		// arrives through that callback.
		ImFixture.idle(); // the cloud reports the send
		assertShownSent(row(messages(chat), 0));
		IMChatMessageDetail saved = stored(LI, 0);
		assertEquals("你好，李四", saved.getMessageContent());
		assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, saved.getImState());

		// Opened again, the sent text is still sent, not failed.
		chat.finish();
		// Reopening repeats the whole contacts and profile path, so the reloaded row must take its
		// state from the database.
		MessageHistory again = openChatWithLi();
		assertEquals(1, messages(again).getAdapter().getCount());
		assertShownSent(row(messages(again), 0));
		assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, stored(LI, 0).getImState());
	}

	@Test
	public void blankOrOverlongTextsAreRefusedAndKeptInTheInput() throws Exception {
		MessageHistory chat = openChatWithLi();
		EditText input = (EditText) chat.findViewById(R.id.chat_footer_content_et);

		input.setText("   ");
		chat.findViewById(R.id.chat_footer_send_iv).performClick();
		// Three spaces count as empty and get the blank-text toast.
		assertEquals("发送失败，不能只发送空字符！", ShadowToast.getTextOfLatestToast());
		StringBuilder longText = new StringBuilder();
		// 2000 copies of one character make a text the chat refuses as too long.
		for (int i = 0; i < 2000; i++) {
			longText.append('字');
		}
		input.setText(longText);
		chat.findViewById(R.id.chat_footer_send_iv).performClick();
		assertEquals("发送失败，原因输入字符超长，请分段发送！", ShadowToast.getTextOfLatestToast());
		// The refused text stays in the input, all 2000 characters of it.
		assertEquals(2000, input.getText().length());
		ImFixture.idle();
		// Neither refused attempt reached the list or the database.
		assertEquals(0, messages(chat).getAdapter().getCount());
		assertNull(stored(LI, 0));
	}

	private static MotionEvent touch(int action) {
		// MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) at (5, 5) places the
		// touch inside the talk button.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
	}

	@Test
	public void aTextReceivedInTheOpenChatIsStoredReadAndShown() throws Exception {
		MessageHistory chat = openChatWithLi();
		// Calls the listener the app registered with ECDevice, as the SDK would on receipt.
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-1", "下午开会"));
		waitForTasks();

		View bubble = row(messages(chat), 0);
		// The left-hand layout is the incoming bubble.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.voice_item_left_layout).getVisibility());
		assertEquals("下午开会", text(bubble, R.id.file_name_left));
		IMChatMessageDetail saved = stored(LI, 0);
		assertEquals("李四", saved.getSender_name());
		// Stored as read because the chat for that session was open when the message arrived.
		assertEquals(IMChatMessageDetail.STATE_READED, saved.getReadStatus());
		// Shown in its chat: no notification.
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void textsAPictureAFileAndAVoiceRecordingAreSentAndReachLiAtHisLogin() throws Exception {
		// The microphone may be used, and the storage is in and has room for a recording.
		shadowOf(TestSession.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats(path, blockCount, freeBlocks, availableBlocks): 50000 free blocks let the
		// chat's storage check pass before recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		File photo = new File(Environment.getExternalStorageDirectory(), "合影.gif");
		// Both files get the same six ASCII bytes; one is sent as a gallery picture, the other
		// picked in the file browser.
		for (File f : new File[] { photo, new File(photo.getParent(), "周报.jpg") }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write("GIF89a".getBytes("US-ASCII"));
			out.close();
		}
		ActivityController<MessageHistory> chatScreen = chatWithLi();
		MessageHistory chat = chatScreen.get();
		for (String t : new String[] { "下午开会", "周报发你了" }) {
			((EditText) chat.findViewById(R.id.chat_footer_content_et)).setText(t);
			chat.findViewById(R.id.chat_footer_send_iv).performClick();
		}
		// A picture from the gallery picker.
		chat.findViewById(R.id.llChoosePic).performClick();
		// Replays the picker's intent with result code 10 and a "file" list holding the photo's
		// path, which is what the chat reads as the picked picture.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 10,
				new Intent().putStringArrayListExtra("file", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		waitForTasks();
		// A file chosen from the storage.
		chat.findViewById(R.id.llFile).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.file_browser_lv);
		// The browser's rows are searched by name, so the click does not depend on the directory's
		// listing order.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("周报.jpg".equals(text(row(files, i), R.id.file_browser_item_name_tv))) {
				shadowOf(files).performItemClick(i);
			}
		}
		assertEquals("周报.jpg", shadowOf(browser).getResultIntent().getStringExtra("file_name"));
		// The browser's own result code and intent are passed into the chat unchanged.
		shadowOf(chat).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		// A voice recording: hold to talk.
		chat.findViewById(R.id.chat_footer_send_voice_iv).performClick();
		View talk = chat.findViewById(R.id.chat_footer_voice_btn);
		// Advancing the looper's clock by 1 s separates the press from the voice-toggle click
		// above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// The microphone records 3 s of AMR (150 frames of 12.2 kbit/s, 20 ms each) into the file.
		FileOutputStream out = new FileOutputStream(
				new File(MessageHistory.getVoicePathName(), (String) field(chat, "fileName")));
		// The AMR header is followed by 150 frames of 32 bytes, first byte set and the rest zero;
		// 150 × 20 ms = 3000 ms, which row 4 shows as 3''. The file name is read from the chat's
		// fileName field, which is set by the press.
		out.write("#!AMR\n".getBytes("US-ASCII"));
		for (int i = 0; i < 150; i++) {
			byte[] frame = new byte[32];
			frame[0] = 0x3c;
			out.write(frame);
		}
		out.close();
		// Releasing the button ends the recording, and the idle then completes all five sends.
		talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		ImFixture.idle();

		// Five rows in send order: two texts, then the picture, the file (row 3) and the recording
		// (row 4).
		assertEquals(5, messages(chat).getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertShownSent(row(messages(chat), i));
			assertEquals(IMChatMessageDetail.STATE_IM_SEND_SUCCESS, stored(LI, i).getImState());
		}
		assertEquals("周报.jpg", text(row(messages(chat), 3), R.id.file_name_right));
		assertEquals("3''", text(row(messages(chat), 4), R.id.voice_content_len_r));

		// 张三 leaves the chat and logs out, 李四 logs in: the five are notified and listed unread.
		chatScreen.pause().stop().destroy();
		// logOutAndIn returns the new Main, which replaces the field so later clicks go to the
		// other account's screen.
		main = ImFixture.logOutAndIn(main, "13800000016", "secret2");
		ImageButton icon = (ImageButton) main.findViewById(R.id.two_top_ib_right);
		// The icon must come from main_msg_new, the drawable Main sets when new messages wait.
		assertEquals(R.drawable.main_msg_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
		NotificationManager nm = (NotificationManager) TestSession.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(15)); // id: the account's last 8 digits
		icon.performClick();
		ActivityController<MessageListActivity> lc = Robolectric
				.buildActivity(MessageListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		waitForTasks();
		ListView list = (ListView) lc.get().findViewById(R.id.listView1);
		// All five messages come from one sender, so they form one conversation.
		assertEquals(1, list.getAdapter().getCount());
		View conv = row(list, 0);
		assertEquals("张三", text(conv, R.id.message_list_name_tv));
		assertEquals("5", text(conv, R.id.message_list_unread_count_tv));

		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(nm).getNotification(15)); // opening it clears its notification
		// Opening the conversation starts MessageHistory; bound waits until its history is loaded.
		MessageHistory received = bound(TestSession.open(lc.get(), MessageHistory.class));
		ListView rows = messages(received);
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("下午开会", text(row(rows, 0), R.id.file_name_left));
		assertEquals("周报发你了", text(row(rows, 1), R.id.file_name_left));
		assertEquals("周报.jpg", text(row(rows, 3), R.id.file_name_left));
		assertEquals("3''", text(row(rows, 4), R.id.voice_content_len_l));
		// Rows 2 to 4 are the media messages; on the receiving side they are stored under the
		// sender's session, ImFixture.voip(15), with a path to the downloaded file.
		for (int i = 2; i < 5; i++) { // the picture, the file and the recording are downloaded
			assertTrue(new File(stored(ImFixture.voip(15), i).getFilePath()).isFile());
		}
		// Pausing and resuming the list reloads it, so the badge reflects that the chat was read.
		lc.pause().resume();
		waitForTasks();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.message_list_unread_count_tv).getVisibility());
	}

	@Test
	public void aLongPressDeletesAConversationAfterConfirming() throws Exception {
		// The injected message creates the conversation before the list is opened.
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-4", "你好"));
		ImFixture.idle();
		main.findViewById(R.id.two_top_ib_right).performClick();
		MessageListActivity a = TestSession.open(main, MessageListActivity.class);
		waitForTasks();
		ListView list = (ListView) a.findViewById(R.id.listView1);

		// The long-click listener is called directly with row 0's view, position 0 and id 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ImFixture.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗？", ((TextView) dialog.findViewById(R.id.content_textview)).getText().toString());
		// right_button is the dialog's confirm button.
		dialog.findViewById(R.id.right_button).performClick();

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The empty view appears once the last conversation is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.group_list_empty).getVisibility());
		assertNull(stored(LI, 0));
	}

	@Test
	public void chatInfoMutesAConversationAndClearsItsHistory() throws Exception {
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-6", "第一条"));
		ImFixture.idle();
		NotificationManager nm = (NotificationManager) TestSession.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first message's notification is cancelled here, so the count of 0 checked later can
		// only come from the muted message.
		nm.cancelAll();
		ActivityController<MessageHistory> chatScreen = chatWithLi();
		MessageHistory chat = chatScreen.get();
		chat.findViewById(R.id.two_top_ib_right).performClick();
		Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
		MessageAdd add = Robolectric.buildActivity(MessageAdd.class, info).setup().get();
		ImFixture.idle();

		// 消息免打扰: a muted conversation still arrives, without a notification.
		((android.widget.CompoundButton) add.findViewById(R.id.switch11)).setChecked(true);
		// Muting stores the partner's id followed by "##" under the MessageIDDoNotDisturb key.
		assertEquals(LI + "##", add.GetServiceData("MessageIDDoNotDisturb"));
		chatScreen.pause().stop().destroy(); // back to the conversation list and out of it
		ECDevice.getOnChatReceiveListener().onReceivedMessage(incoming(LI, "in-7", "第二条"));
		ImFixture.idle();
		assertEquals("第二条", stored(LI, 1).getMessageContent());
		assertEquals(0, shadowOf(nm).size());
		// Turned off again on the same screen, the conversation is no longer muted.
		((android.widget.CompoundButton) add.findViewById(R.id.switch11)).setChecked(false);
		// Unmuting the only muted conversation leaves the stored value empty.
		assertEquals("", add.GetServiceData("MessageIDDoNotDisturb"));

		// 清空聊天记录: the row holding the label is wired to OnClearMessage in the layout.
		((View) findText(add.getWindow().getDecorView(), "清空聊天记录").getParent()).performClick();
		ImFixture.idle();
		// The confirm dialog appears only after the idle that follows the click.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确认清空吗？", ((TextView) d.findViewById(R.id.content_textview)).getText().toString());
		d.findViewById(R.id.right_button).performClick();
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		// Clearing sets result code 25 for the chat that opened this screen.
		assertEquals(25, shadowOf(add).getResultCode());
		assertNull(stored(LI, 0));
	}

	/** The TextView showing the label. */
	private static TextView findText(View v, String label) {
		// Depth-first search in child order; the first TextView whose text equals the label wins,
		// and null comes back if none does.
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
}
