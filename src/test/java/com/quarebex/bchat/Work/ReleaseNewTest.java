/*
 * Drives the work-circle post editor under Robolectric against the backend TestSession starts.
 * Each test logs a seeded member in through the login form to reach Main, then opens ReleaseNew
 * from Main's menu. It fills the editor by building the screens ReleaseNew starts (the picture
 * picker, the place list, the colleague picker, the picture viewer) and passing their results back
 * through the shadow's receiveResult. Sending resets the click throttle, waits until the editor
 * finishes with result 100, and hands that result to Main, which opens WorkGroupActivity; the
 * feed's rows are then read back. tearDown stops the backend, then runs cleanUp.
 */
package com.quarebex.bchat.Work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.widget.choosepic.ImageDialogActivity;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Posting to the work circle: Main's "+" menu (onGroups) opens ReleaseNew with type 6; text,
 * pictures from the picker and a place from QXLocation go up as dynamics.cdy (a multipart post),
 * and Main opens the circle with the new post. Also the editor's own checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseNewTest {
	/**
	 * Phones and passwords of members in the backend's seed data; ZHANG logs in for every test
	 * here.
	 */
	public static final String ZHANG = "13800000015", ZHANG_PASS = "secret1";
	public static final String LI = "13800000016", LI_PASS = "secret2";
	private Backend backend;

	/**
	 * Holds the PNG files that picture writes; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		cleanUp();
	}

	/** What a logged-in run leaves behind: the controllers' first screens, the IM login, the databases. */
	public static void cleanUp() throws Exception {
		// Resets in order the work-group controller, ApplicationCenterController's static
		// instance, the IM SDK, the CCP SQLite manager, and finally the DAO master on the
		// application.
		WorkGroupActivityTest.newController();
		java.lang.reflect.Field f = com.quarebex.bchat.HttpController.ApplicationCenterController.class
				.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		com.yuntongxun.ecsdk.ECDevice.unInitial();
		com.quarebex.bchat.sqlite.CCPSqliteManager.getInstance().destroy();
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	/** Logs in through the form (again) and returns Main. */
	public static Main logIn(String phone, String password) throws Exception {
		return (Main) TestSession.logIn(phone, password);
	}

	/**
	 * Runs only what is already queued on the main looper. Unlike settle, it does not wait for
	 * network threads.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small PNG on disk. */
	public static String picture(TemporaryFolder tmp, String name) throws Exception {
		// A 40 by 30 ARGB bitmap written as a PNG; the returned absolute path is what the fake
		// media store hands back.
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Main's "+" menu, then its work-circle entry: the editor (request 50, type 6). */
	public static ReleaseNew editor(Main main) throws Exception {
		((CheckBox) main.findViewById(R.id.cbShowMenu)).setChecked(true);
		main.findViewById(R.id.llGroups).performClick();
		return TestSession.open(main, ReleaseNew.class);
	}

	/** The picture button, then the picker over the phone's pictures: each one ticked, then 选择. */
	public static void pick(final ReleaseNew a, final List<String> phone) throws Exception {
		// The count before picking, so the final wait also holds when pictures were added before.
		final int had = a.listImageFiles.size();
		// The phone's media store holds these pictures.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			// MatrixCursor.addRow needs as many values as there are columns, so this answers only
			// a query for a single column, which each path fills.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor images = new MatrixCursor(columns);
				for (String path : phone) {
					images.addRow(new Object[] { path });
				}
				return images;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		a.findViewById(R.id.work_group_picture_iv).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// Each test calls pick once on an editor holding no pictures, and every such call expects
		// picInt 9.
		assertEquals(9, open.getIntExtra("picInt", 0));
		// Delivered as Android delivers it: the extras parcelled, not shared with the editor.
		Parcel parcel = Parcel.obtain();
		open.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ImageDialogActivity picker = Robolectric.buildActivity(ImageDialogActivity.class,
				Intent.CREATOR.createFromParcel(parcel)).setup().get();
		parcel.recycle();
		final GridView grid = (GridView) picker.findViewById(R.id.image_dialog_picture_gv);
		// The grid may still be empty when setup returns; waiting until its count equals the list
		// means every path the provider returned is shown.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == phone.size();
			}
		});
		for (int i = 0; i < phone.size(); i++) {
			// getView with no recycled view builds each tile, and clicking the tile ticks its
			// picture; the select label then shows how many are ticked.
			grid.getAdapter().getView(i, null, grid).performClick();
		}
		TextView select = (TextView) picker.findViewById(R.id.image_dialog_select_tv);
		assertEquals("选择（" + phone.size() + "张）", select.getText().toString());
		select.performClick();
		// The picker's result goes to the editor as onActivityResult would deliver it, keyed by
		// the intent the editor started.
		shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The pictures are compressed off the UI thread.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.listImageFiles.size() == had + phone.size();
			}
		});
	}

	public static void tapSend(ReleaseNew a) throws Exception {
		// Sends are throttled to one a second: each send here is the first tap in a while.
		java.lang.reflect.Field last = com.quarebex.bchat.utils.Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		a.findViewById(R.id.sign_top_btn_right).performClick();
	}

	/** Sends the post; Main, given the editor's result, opens the circle, which is returned. */
	public static WorkGroupActivity send(Main main, final ReleaseNew a) throws Exception {
		tapSend(a);
		// The upload and the post both complete before the editor finishes, so waiting on
		// isFinishing covers the whole send.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(100, shadowOf(a).getResultCode());
		// Result 100 goes to Main with the editor's own intent as the request intent, as Android
		// delivers a result for a started screen.
		shadowOf(main).receiveResult(a.getIntent(), 100, shadowOf(a).getResultIntent());
		return TestSession.open(main, WorkGroupActivity.class);
	}

	/** A text post through Main's "+" menu; returns the circle Main opens afterwards. */
	public static WorkGroupActivity post(Main main, String text) throws Exception {
		ReleaseNew a = editor(main);
		((EditText) a.findViewById(R.id.work_group_new_content_cet)).setText(text);
		return send(main, a);
	}

	@Test
	public void mainsPlusMenuPostsTextPicturesAndAPlaceAndBothCirclesShowIt() throws Exception {
		Main main = logIn(ZHANG, ZHANG_PASS);
		ReleaseNew a = editor(main);
		assertEquals("发布动态", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		((EditText) a.findViewById(R.id.work_group_new_content_cet)).setText("周五聚餐");
		pick(a, Arrays.asList(picture(tmp, "a.png"), picture(tmp, "b.png")));
		// The pictures and the "add" tile.
		assertEquals(3, ((GridView) a.findViewById(R.id.work_group_new_picture_gv)).getAdapter().getCount());

		// The place: QXLocation lists the place of the fix.
		LocationClient.setPosition(24.49, 118.18, "软件园二期", 30f);
		a.findViewById(R.id.work_group_location_iv).performClick();
		Intent where = shadowOf(a).getNextStartedActivity();
		QXLocation place = Robolectric.buildActivity(QXLocation.class, where).setup().get();
		// Lets the location callback fill the list before item 0 is clicked.
		idle();
		((ListView) place.findViewById(R.id.geofence_list)).performItemClick(null, 0, 0);
		// The right top button returns the chosen place; once it reaches the editor, its name
		// shows in signin_des.
		place.findViewById(R.id.back_top_tv_right).performClick();
		shadowOf(a).receiveResult(where, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("软件园二期", ((TextView) a.findViewById(R.id.signin_des)).getText().toString());

		WorkGroupActivity feed = send(main, a);
		// A single row for the new post, with the poster's name, the text, the place and the
		// just-now time label.
		assertEquals(1, WorkGroupActivityTest.rows(feed));
		View row = WorkGroupActivityTest.row(feed, 0);
		assertEquals("张三", WorkGroupActivityTest.text(row, R.id.work_group_name_tv));
		assertEquals("周五聚餐", WorkGroupActivityTest.text(row, R.id.work_group_des_etv));
		assertEquals("软件园二期", WorkGroupActivityTest.text(row, R.id.work_group_boxtitle_tv));
		assertEquals("刚刚", WorkGroupActivityTest.text(row, R.id.work_group_time_tv));
		GridView pics = (GridView) row.findViewById(R.id.work_group_pic_many_ngv);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertEquals(2, pics.getAdapter().getCount());
		// Uploaded pictures come back as URLs under the backend's /files/ path.
		assertTrue(pics.getAdapter().getItem(1).toString().startsWith(backend.url() + "/files/"));

		// Main's "my work" entry: the user's own circle has the post too.
		main.findViewById(R.id.rlMyWork).performClick();
		WorkGroupActivity mine = TestSession.open(main, WorkGroupActivity.class);
		assertEquals(1, WorkGroupActivityTest.rows(mine));
		assertEquals(2, ((GridView) WorkGroupActivityTest.row(mine, 0).findViewById(R.id.work_group_pic_many_ngv))
				.getAdapter().getCount());
	}

	@Test
	public void colleaguesPickedAfterTypingAreMentionedBeforeAllTheText() throws Exception {
		ReleaseNew a = editor(logIn(ZHANG, ZHANG_PASS));
		EditText text = (EditText) a.findViewById(R.id.work_group_new_content_cet);
		text.setText("周五 聚餐");
		a.findViewById(R.id.work_group_call_iv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Returning colleague 16 from the picker puts the mention in front of the text already
		// typed, followed by spaces.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectFriendId", new ArrayList<String>(Arrays.asList("16"))));
		assertEquals("@李四   周五 聚餐", text.getText().toString());
	}

	@Test
	public void emptyPostIsRefusedAndAtMostNinePicturesCanBeAdded() throws Exception {
		Main main = logIn(ZHANG, ZHANG_PASS);
		ReleaseNew a = editor(main);
		// With no text and no pictures, send shows a toast and the editor stays open.
		tapSend(a);
		assertEquals("还是写点什么吧!", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());

		List<String> nine = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			nine.add(picture(tmp, "p" + i + ".png"));
		}
		pick(a, nine);
		// After nine pictures, the picture button refuses with a toast and starts nothing. The
		// null below holds because pick already consumed the picker's start.
		a.findViewById(R.id.work_group_picture_iv).performClick();
		assertEquals("一次最多只能发布9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aPictureRemovedInTheViewerIsNotPosted() throws Exception {
		Main main = logIn(ZHANG, ZHANG_PASS);
		ReleaseNew a = editor(main);
		String first = picture(tmp, "a.png");
		String second = picture(tmp, "b.png");
		pick(a, Arrays.asList(first, second));
		GridView grid = (GridView) a.findViewById(R.id.work_group_new_picture_gv);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.release_new_grid_iv).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals("CreatePirture", viewer.getStringExtra("IM"));
		assertEquals(Arrays.asList("file://" + first, "file://" + second), viewer.getStringArrayListExtra("urlLists"));
		LookBigImageActivity look = Robolectric.buildActivity(LookBigImageActivity.class, viewer).setup().get();
		// Deleting in the viewer and leaving with back returns a result that drops one picture,
		// leaving one picture and the add tile in the grid.
		look.findViewById(R.id.look_big_delete_ibtn).performClick();
		look.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(a).receiveResult(viewer, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, a.listImageFiles.size());

		// Only the remaining picture is posted, so the row shows it alone.
		WorkGroupActivity feed = send(main, a);
		// One picture: shown alone, not in a grid.
		assertEquals(View.VISIBLE, WorkGroupActivityTest.row(feed, 0).findViewById(R.id.work_group_pic_iv).getVisibility());
	}

	@Test
	public void failedUploadKeepsTheScreenAndLeavingAsksFirst() throws Exception {
		Main main = logIn(ZHANG, ZHANG_PASS);
		ReleaseNew a = editor(main);
		((EditText) a.findViewById(R.id.work_group_new_content_cet)).setText("周五聚餐");
		// Nothing is expected to answer on loopback port 1, so the upload fails, the network error
		// toast appears, and the editor stays open.
		Constant.FTP_URL = "http://127.0.0.1:1/service/phoneFileUpload";
		final String error = a.getString(R.string.network_error);
		tapSend(a);
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(!a.isFinishing());

		// With text typed, the back key asks first.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// The confirmation is a fragment tagged taskDetailDialog; idle lets its transaction run
		// before the lookup.
		assertNotNull(a.getFragmentManager().findFragmentByTag("taskDetailDialog"));
		assertTrue(!a.isFinishing());

		// Nothing typed: back leaves at once, and Main opens nothing.
		ReleaseNew empty = editor(main);
		// Back on an empty editor finishes at once with RESULT_CANCELED, and Main, given that
		// result, starts no screen.
		empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		shadowOf(main).receiveResult(empty.getIntent(), Activity.RESULT_CANCELED, shadowOf(empty).getResultIntent());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
