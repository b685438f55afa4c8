package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Posting to the work circle (Main's "+" menu onGroups and the circle's edit button open ReleaseNew
 * with type 6): text, pictures from the picker, a location, the empty-post check, the multipart
 * upload of dynamics.cdy to Constant.FTP_URL and result 100.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseNewTest {
	private static final String UPLOAD = "/service/phoneFileUpload";
	private RpcServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("7", "3", "张三", "v7");
	}

	@After
	public void tearDown() {
		server.stop();
		// Main logged in to the IM cloud and opened the chat database.
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		com.quarebex.bchat.sqlite.CCPSqliteManager.getInstance().destroy();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	/** Main.onGroups: ReleaseNew with type 6. */
	private ReleaseNew open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseNew.class).putExtra("type", 6);
		return Robolectric.buildActivity(ReleaseNew.class, intent).setup().get();
	}

	private static void send(ReleaseNew a) throws Exception {
		// Sends are throttled to one a second: each send here is the first tap in a while.
		java.lang.reflect.Field last = com.quarebex.bchat.utils.Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		a.findViewById(R.id.sign_top_btn_right).performClick();
	}

	/** A small PNG on disk, as the picker returns it. */
	private String picture(String name) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Picks pictures through the picker: the picture button, then the picker's result 10. */
	private void pick(final ReleaseNew a, String... paths) throws Exception {
		final int had = a.listImageFiles.size();
		a.findViewById(R.id.work_group_picture_iv).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageDialogActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(9, picker.intent.getIntExtra("picInt", 0));
		final int n = paths.length;
		shadowOf(a).receiveResult(picker.intent, 10,
				new Intent().putStringArrayListExtra("file", new ArrayList<String>(Arrays.asList(paths))));
		// The pictures are compressed off the UI thread.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.listImageFiles.size() == had + n;
			}
		});
	}

	private static void finished(final Activity a) throws Exception {
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The multipart body of the last upload. */
	private String upload() {
		for (int i = server.requests.size() - 1; i >= 0; i--) {
			if (UPLOAD.equals(server.requests.get(i).optString("method"))) {
				return server.requests.get(i).optString("body");
			}
		}
		return null;
	}

	/** The value of a text part of a multipart body. */
	private static String part(String body, String name) {
		int at = body.indexOf("name=\"" + name + "\"");
		int start = body.indexOf("\r\n\r\n", at) + 4;
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	private static int count(String body, String s) {
		int n = 0;
		for (int i = body.indexOf(s); i >= 0; i = body.indexOf(s, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void textPostIsUploadedAndReturnsTheNewPostWithResult100() throws Exception {
		ReleaseNew a = open();
		assertEquals("发布动态", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		server.reply(UPLOAD, "{\"result\":{\"dyId\":\"900\",\"dyContent\":\"周五聚餐\"}}");
		((EditText) a.findViewById(R.id.work_group_new_content_cet)).setText("周五聚餐");
		send(a);
		server.await(UPLOAD, 1);

		String body = upload();
		assertEquals("work/dynamic/image", part(body, "moudle"));
		JSONObject rpc = new JSONObject(part(body, "jsonrpc"));
		assertEquals("dynamics.cdy", rpc.getString("method"));
		assertEquals(TestSession.app().AUTH, rpc.getString("auth"));
		JSONObject dyn = rpc.getJSONObject("params").getJSONObject("dyn");
		assertEquals("周五聚餐", dyn.getString("dyContent"));
		assertEquals("1", dyn.getString("type"));
		assertEquals(0, count(body, "name=\"file\""));

		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals("900", new JSONObject(shadowOf(a).getResultIntent().getStringExtra("QxDynDetailEntity"))
				.getString("dyId"));
	}

	@Test
	public void mentionedColleaguesArePutBeforeTheText() throws Exception {
		TestSession.contact(8, "李四", "v8", 1, "研发部");
		TestSession.contact(9, "王五", "v9", 1, "研发部");
		ReleaseNew a = open();
		EditText text = (EditText) a.findViewById(R.id.work_group_new_content_cet);
		text.setText("明天开会");
		a.findViewById(R.id.work_group_call_iv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(com.quarebex.bchat.Contacts.SelectContactsActivity.class.getName(),
				pick.intent.getComponent().getClassName());
		assertEquals(11, pick.requestCode);
		assertEquals("ReleaseNew", pick.intent.getStringExtra("activityname"));

		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("8", "9"))));
		assertEquals("@李四   @王五   明天开会", text.getText().toString());

		server.reply(UPLOAD, "{\"result\":{\"dyId\":\"903\"}}");
		send(a);
		server.await(UPLOAD, 1);
		assertEquals("@李四   @王五   明天开会", new JSONObject(part(upload(), "jsonrpc")).getJSONObject("params")
				.getJSONObject("dyn").getString("dyContent"));
	}

	@Test
	public void emptyPostIsRefusedButOnePictureIsEnoughAndIsUploadedAsAFilePart() throws Exception {
		ReleaseNew a = open();
		send(a);
		assertEquals("还是写点什么吧!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.count(UPLOAD));
		assertTrue(!a.isFinishing());

		pick(a, picture("a.png"));
		GridView grid = (GridView) a.findViewById(R.id.work_group_new_picture_gv);
		// The picture and the "add" tile.
		assertEquals(2, grid.getAdapter().getCount());
		server.reply(UPLOAD, "{\"result\":{\"dyId\":\"901\"}}");
		send(a);
		server.await(UPLOAD, 1);
		String body = upload();
		assertEquals(1, count(body, "name=\"file\""));
		assertTrue(body.contains("filename=\"small_"));
		assertEquals("", new JSONObject(part(body, "jsonrpc")).getJSONObject("params").getJSONObject("dyn")
				.getString("dyContent"));
		finished(a);
		assertEquals(100, shadowOf(a).getResultCode());
	}

	@Test
	public void atMostNinePicturesCanBeAdded() throws Exception {
		ReleaseNew a = open();
		String[] nine = new String[9];
		for (int i = 0; i < 9; i++) {
			nine[i] = picture("p" + i + ".png");
		}
		pick(a, nine);
		a.findViewById(R.id.work_group_picture_iv).performClick();
		assertEquals("一次最多只能发布9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void aPictureRemovedInTheViewerIsNotUploaded() throws Exception {
		ReleaseNew a = open();
		String first = picture("a.png");
		String second = picture("b.png");
		pick(a, first, second);
		GridView grid = (GridView) a.findViewById(R.id.work_group_new_picture_gv);
		View tile = grid.getAdapter().getView(1, null, grid);
		tile.findViewById(R.id.release_new_grid_iv).performClick();
		ShadowActivity.IntentForResult viewer = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LookBigImageActivity.class.getName(), viewer.intent.getComponent().getClassName());
		assertEquals("CreatePirture", viewer.intent.getStringExtra("IM"));
		assertEquals(1, viewer.intent.getIntExtra("position", -1));
		assertEquals(Arrays.asList("file://" + first, "file://" + second), viewer.intent.getStringArrayListExtra("urlLists"));

		// The viewer deleted the second picture.
		shadowOf(a).receiveResult(viewer.intent, 11, new Intent()
				.putStringArrayListExtra("file", new ArrayList<String>(Arrays.asList(first)))
				.putStringArrayListExtra("removeindex", new ArrayList<String>(Arrays.asList("1"))));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, a.listImageFiles.size());
		assertTrue(a.listImageFiles.get(0).getName().endsWith("a.png"));
	}

	@Test
	public void aLocationAloneMakesAType5Post() throws Exception {
		ReleaseNew a = open();
		a.findViewById(R.id.work_group_location_iv).performClick();
		ShadowActivity.IntentForResult loc = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(QXLocation.class.getName(), loc.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(loc.intent, Activity.RESULT_OK,
				new Intent().putExtra("LOC", "软件园二期").putExtra("dyLong", 118.18).putExtra("dyLat", 24.49));
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_group_signin).getVisibility());
		assertEquals("软件园二期", ((TextView) a.findViewById(R.id.signin_des)).getText().toString());

		server.reply(UPLOAD, "{\"result\":{\"dyId\":\"902\"}}");
		send(a);
		server.await(UPLOAD, 1);
		JSONObject dyn = new JSONObject(part(upload(), "jsonrpc")).getJSONObject("params").getJSONObject("dyn");
		assertEquals("5", dyn.getString("type"));
		assertEquals("软件园二期", dyn.getString("dyTitle"));
		assertEquals("118.18", dyn.getString("dyLong"));
		assertEquals("24.49", dyn.getString("dyLat"));
	}

	@Test
	public void failedUploadKeepsTheScreenAndLeavingAskedFirst() throws Exception {
		ReleaseNew a = open();
		((EditText) a.findViewById(R.id.work_group_new_content_cet)).setText("周五聚餐");
		com.quarebex.bchat.Constant.FTP_URL = "http://127.0.0.1:1" + UPLOAD;
		final String error = a.getString(R.string.network_error);
		send(a);
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(!a.isFinishing());

		// With text typed, leaving asks first: the back button of the bar and the back key.
		a.findViewById(R.id.sign_top_ib_left).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(a.getFragmentManager().findFragmentByTag("taskDetailDialog"));
		assertTrue(!a.isFinishing());
		((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("taskDetailDialog")).dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(a.getFragmentManager().findFragmentByTag("taskDetailDialog"));
		assertTrue(!a.isFinishing());

		// Nothing typed: back leaves at once, as abandoned.
		ReleaseNew empty = open();
		empty.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		empty.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}

	@Test
	public void mainsPlusMenuOpensTheEditorAndAPostOpensTheCircle() throws Exception {
		com.quarebex.bchat.TestSession.imService();
		com.quarebex.bchat.Main main = Robolectric.buildActivity(com.quarebex.bchat.Main.class).setup().get();
		// The "+" menu, then its work-circle entry.
		((android.widget.CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlAction).getVisibility());
		main.findViewById(R.id.llGroups).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ReleaseNew.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(6, edit.intent.getIntExtra("type", 0));
		assertEquals(50, edit.requestCode);
		shadowOf(main).clearNextStartedActivities();
		// Leaving the editor without a post opens nothing.
		shadowOf(main).receiveResult(edit.intent, 0, new Intent());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		shadowOf(main).receiveResult(edit.intent, 100, new Intent().putExtra("QxDynDetailEntity", "{}"));
		assertEquals(WorkGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
