/*
 * Checks the picture viewer in two ways: opened from a real circle post, and built directly from
 * file URLs with a start position and an optional IM mode. The public static viewer helper posts a
 * picture with ReleaseNewTest's helpers and taps it in the circle. It then waits through
 * RpcServer.until for the viewer's private pathMap to fill, so other tests can reuse a viewer
 * whose picture is ready. The direct tests read the ViewPager, the page dots and the result, which
 * is code 11 with the file list and the removed indexes as strings. Each test starts its own
 * backend and clears ReleaseNewTest's state afterwards.
 */
package com.quarebex.bchat.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.ReleaseNewTest;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.Work.WorkGroupActivityTest;
import com.quarebex.bchat.Work.WorkSendFriendActivity;
import com.quarebex.bchat.utils.Utils;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The big-picture viewer: a post's picture opens in it from the circle (at its big URL, which the
 * backend serves), a long press forwards it to a chat; paging with the page dots; deleting in
 * ReleaseNew's "CreatePirture" mode and leaving with result 11.
 */
@RunWith(RobolectricTestRunner.class)
public class LookBigImageActivityTest {
	private Backend backend;

	/**
	 * Holds the picture files. JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		backend = TestSession.backend();
		ParentActivity.alive = new Object();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Both the viewer helper and picture go through ReleaseNewTest, so its cleanUp runs after
		// every test.
		ReleaseNewTest.cleanUp();
	}

	private String picture(String name) throws Exception {
		return ReleaseNewTest.picture(tmp, name);
	}

	/**
	 * 张三 posts a picture through Main's "+" menu; a tap on it in the circle opens the viewer,
	 * returned once the picture has loaded.
	 */
	public static LookBigImageActivity viewer(Main main, TemporaryFolder tmp) throws Exception {
		ReleaseNew editor = ReleaseNewTest.editor(main);
		ReleaseNewTest.pick(editor, Arrays.asList(ReleaseNewTest.picture(tmp, "post.png")));
		// Picks the single file post.png, sends the post and returns the circle screen with the
		// new post at row 0.
		WorkGroupActivity circle = ReleaseNewTest.send(main, editor);
		View pic = WorkGroupActivityTest.row(circle, 0).findViewById(R.id.work_group_pic_iv);
		pic.performClick();
		final LookBigImageActivity viewer = TestSession.open(circle, LookBigImageActivity.class);
		// The viewer receives one URL, the big form that Utils.GetBigURL derives from the
		// thumbnail's tag.
		assertEquals(Arrays.asList(Utils.GetBigURL(pic.getTag().toString())),
				viewer.getIntent().getStringArrayListExtra("urlLists"));
		final java.lang.reflect.Field loaded = LookBigImageActivity.class.getDeclaredField("pathMap");
		loaded.setAccessible(true);
		// Polls until pathMap has an entry, so the caller gets a viewer whose picture has loaded.
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !((HashMap<?, ?>) loaded.get(viewer)).isEmpty();
			}
		});
		return viewer;
	}

	@Test
	public void aPostsPictureOpensLoadedAndALongPressForwardsOrSavesIt() throws Exception {
		Main main = ReleaseNewTest.logIn(ReleaseNewTest.ZHANG, ReleaseNewTest.ZHANG_PASS);
		LookBigImageActivity viewer = viewer(main, tmp);
		assertEquals(1, pager(viewer).getAdapter().getCount());

		pager(viewer).getChildAt(0).performLongClick();
		idle();
		// The long press adds a dialog fragment under an empty tag, found after idling. Its list's
		// first item is 转发.
		ListView menu = (ListView) ((android.app.DialogFragment) viewer.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		assertEquals("转发", menu.getAdapter().getItem(0));
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// Forwarding starts WorkSendFriendActivity and leaves a real file at Constant.PHOTOURL
		// under PATH_TRANSMIT.
		Intent forward = shadowOf(viewer).getNextStartedActivity();
		assertEquals(WorkSendFriendActivity.class.getName(), forward.getComponent().getClassName());
		assertTrue(Constant.PHOTOURL.startsWith(Constant.PATH_TRANSMIT + "/"));
		assertTrue(new File(Constant.PHOTOURL).isFile());

		pager(viewer).getChildAt(0).performLongClick();
		idle();
		menu = (ListView) ((android.app.DialogFragment) viewer.getFragmentManager().findFragmentByTag(""))
				.getDialog().findViewById(R.id.dialog_listview);
		// Item 1 saves to the gallery, which is checked only through the toast.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		assertEquals("图片已成功保存至相册", ShadowToast.getTextOfLatestToast());

		// A tap leaves.
		pager(viewer).getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	private LookBigImageActivity open(String mode, int position, String... paths) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String p : paths) {
			urls.add("file://" + p);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookBigImageActivity.class)
				.putStringArrayListExtra("urlLists", urls).putExtra("position", position);
		// IM is put only for a non-null mode, so null opens the plain looking mode.
		if (mode != null) {
			intent.putExtra("IM", mode);
		}
		return Robolectric.buildActivity(LookBigImageActivity.class, intent).setup().get();
	}

	private static ViewPager pager(LookBigImageActivity a) {
		return (ViewPager) a.findViewById(R.id.look_big_photo_hvp);
	}

	/** The page dot that is drawn as the current one. */
	private static int currentDot(LookBigImageActivity a) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.look_big_photo_number_ll);
		int current = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The current dot is the one whose background came from oval_current_image. The
			// assertion fails if a second dot has it, and -1 is returned when none does.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.oval_current_image) {
				assertEquals(-1, current);
				current = i;
			}
		}
		return current;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesAreMarkedByTheDotsAndATapLeavesWithTheListUnchanged() throws Exception {
		String a = picture("a.png"), b = picture("b.png"), c = picture("c.png");
		// Three files opened at position 1 give three pages, current item 1, three dots and dot 1
		// marked.
		LookBigImageActivity viewer = open(null, 1, a, b, c);
		assertEquals(3, pager(viewer).getAdapter().getCount());
		assertEquals(1, pager(viewer).getCurrentItem());
		assertEquals(3, ((ViewGroup) viewer.findViewById(R.id.look_big_photo_number_ll)).getChildCount());
		assertEquals(1, currentDot(viewer));
		// Looking only: no delete button.
		assertEquals(View.GONE, viewer.findViewById(R.id.look_big_delete_rl).getVisibility());

		pager(viewer).setCurrentItem(2);
		// The dot moves to 2 only after the looper runs the page-change callback.
		idle();
		assertEquals(2, currentDot(viewer));

		pager(viewer).getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(11, shadowOf(viewer).getResultCode());
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(Arrays.asList(a, b, c), result.getStringArrayListExtra("file"));
		assertEquals(0, result.getStringArrayListExtra("removeindex").size());

		// A chat's pictures show no dots.
		LookBigImageActivity chat = open("MessageHistory", 0, a, b);
		// MessageHistory mode adds no dots, even with two pictures.
		assertEquals(0, ((ViewGroup) chat.findViewById(R.id.look_big_photo_number_ll)).getChildCount());
	}

	@Test
	public void createModeDeletesTheShownPictureAndReportsWhichWasRemoved() throws Exception {
		String a = picture("a.png"), b = picture("b.png"), c = picture("c.png");
		LookBigImageActivity viewer = open("CreatePirture", 1, a, b, c);
		View delete = viewer.findViewById(R.id.look_big_delete_ibtn);
		// Opened in CreatePirture mode at page 1, the viewer shows the delete bar.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.look_big_delete_rl).getVisibility());

		delete.performClick();
		idle();
		// Deleting page 1 of 3 leaves two pages and two dots, and the viewer stays open.
		assertEquals(2, pager(viewer).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.look_big_photo_number_ll)).getChildCount());
		assertTrue(!viewer.isFinishing());

		viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The back key reports 11 with files a and c. removeindex holds the removed position as
		// the string "1".
		assertEquals(11, shadowOf(viewer).getResultCode());
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(Arrays.asList(a, c), result.getStringArrayListExtra("file"));
		assertEquals(Arrays.asList("1"), result.getStringArrayListExtra("removeindex"));

		// Deleting the only picture leaves with an empty list.
		LookBigImageActivity one = open("CreatePirture", 0, a);
		one.findViewById(R.id.look_big_delete_ibtn).performClick();
		idle();
		// Deleting the only picture finishes the viewer at once, with an empty file list and
		// removeindex holding "0".
		assertTrue(one.isFinishing());
		assertEquals(0, shadowOf(one).getResultIntent().getStringArrayListExtra("file").size());
		assertEquals(Arrays.asList("0"), shadowOf(one).getResultIntent().getStringArrayListExtra("removeindex"));
	}
}
