/*
 * Logs user 15 in, opens PersonDataActivity from Main's avatar, and edits profile fields through
 * PersonDataEditActivity. Each test checks the page, the app's login info, the local contacts
 * database and the backend's users row. setUp sets the static instance fields of
 * PersonDataContrller and DBContactsBiz to null by reflection, and tearDown stops the backend and
 * passes the app to App.changeDaoMaster. openEdit clicks a profile row, asserts the personType
 * extra of the edit intent and builds the edit activity. The avatar test feeds the picker and crop
 * results by hand and downloads the uploaded picture by its URL.
 */
package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.PersonDataContrller;
import com.quarebex.bchat.R;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The profile (PersonDataActivity) as Main's avatar opens it, and the editing of one of its fields
 * (PersonDataEditActivity), on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonDataTest {
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		// Singletons that keep the context or database of an earlier test's application.
		for (String name : new String[] { "instance" }) {
			Field f = PersonDataContrller.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// DBContactsBiz's static instance is set to null too, so none is left from an earlier
		// test.
		Field biz = DBContactsBiz.class.getDeclaredField("instance");
		biz.setAccessible(true);
		biz.set(null, null);
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
	}

	@After
	public void tearDown() {
		backend.stop();
		App.changeDaoMaster(app);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 张三 logs in and taps his avatar in Main. */
	private PersonDataActivity openProfile() throws Exception {
		Activity main = TestSession.logIn("13800000015", "secret1");
		main.findViewById(R.id.ivHeader).performClick();
		// open is given Main, which the avatar click should have started PersonDataActivity from,
		// and returns the built profile page.
		return TestSession.open(main, PersonDataActivity.class);
	}

	private PersonDataEditActivity openEdit(PersonDataActivity page, int rowId, int personType) throws Exception {
		page.findViewById(rowId).performClick();
		Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(PersonDataEditActivity.class.getName(), edit.getComponent().getClassName());
		// personType selects the field the edit page shows: 1 for the name, 4 for the email and 5
		// for the sex in these tests.
		assertEquals(personType, edit.getIntExtra("personType", 0));
		PersonDataEditActivity opened = Robolectric.buildActivity(PersonDataEditActivity.class, edit).setup().get();
		TestSession.settle();
		return opened;
	}

	@Test
	public void theProfileShowsTheUsersDataAndANewNameIsSavedOnTheServerAndLocally() throws Exception {
		PersonDataActivity page = openProfile();
		assertEquals("张三", text(page, R.id.person_data_name_tv));
		assertEquals("经理", text(page, R.id.person_data_job_tv));
		assertEquals("研发部", text(page, R.id.tvDepartment));
		assertEquals("男", text(page, R.id.person_data_sex_tv));
		assertEquals("13800000015", text(page, R.id.person_data_phone_tv));
		assertEquals("zhangsan@example.com", text(page, R.id.person_data_email_tv));

		PersonDataEditActivity edit = openEdit(page, R.id.person_data_name_tv, 1);
		EditText name = (EditText) edit.findViewById(R.id.et_name);
		assertEquals("张三", name.getText().toString());
		name.setText("张三丰");
		// back_top_tv_right is the save action, and the page is finishing only after the settled
		// update.
		edit.findViewById(R.id.back_top_tv_right).performClick();
		TestSession.settle();
		assertTrue(edit.isFinishing());
		assertEquals("张三丰", app.getUserInfo().result.loginResultInfo.userName);
		// The local contact row of user 15 gets the new alias too, not only the in-memory login
		// info.
		DBContactsEntity me = DBContactsBiz.getInstance(app).loadFriendId(15L);
		assertEquals("张三丰", me.getUserAlias());

		// Opened again, the profile shows what the server now holds.
		assertEquals("张三丰", text(openProfile(), R.id.person_data_name_tv));
	}

	@Test
	public void aBirthdayIsSavedButNotOneInTheFuture() throws Exception {
		PersonDataActivity page = openProfile();
		page.findViewById(R.id.person_data_birthday_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);

		Calendar future = Calendar.getInstance();
		// Two days ahead is in the future at any time of day, so the date is refused and the
		// dialog stays open.
		future.add(Calendar.DAY_OF_MONTH, 2);
		picker.updateDate(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.closeBtn).performClick();
		assertEquals("暂未开启穿越到未来的功能", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		TestSession.settle();
		// The backend's birthday is still empty, so no request was sent for the refused date.
		assertEquals("", backend.find("users", "userId", 15).optString("birthday"));

		// DatePicker months start at 0, so month 5 is June; the profile shows it as 1991-6-8,
		// without zero padding.
		picker.updateDate(1991, 5, 8);
		dialog.findViewById(R.id.closeBtn).performClick();
		TestSession.settle();
		assertFalse(dialog.isShowing());
		// The profile is read again after the update and shows what the server holds.
		assertEquals("1991-6-8", text(page, R.id.person_data_birthday_tv));
		assertEquals("1991-6-8", backend.find("users", "userId", 15).optString("birthday"));
		// The job is unchanged, so saving the birthday leaves the other fields on the server as
		// they were.
		assertEquals("经理", backend.find("users", "userId", 15).optString("job"));
	}

	@Test
	public void badNamesAndEmailsAreRefusedWithoutARequest() throws Exception {
		PersonDataActivity page = openProfile();
		PersonDataEditActivity edit = openEdit(page, R.id.person_data_name_tv, 1);
		EditText name = (EditText) edit.findViewById(R.id.et_name);
		View save = edit.findViewById(R.id.back_top_tv_right);
		// A name of only spaces counts as empty.
		name.setText("  ");
		save.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("张三#");
		save.performClick();
		assertEquals("不允许输入表情和特殊字符！", ShadowToast.getTextOfLatestToast());

		edit = openEdit(page, R.id.person_data_email_tv, 4);
		((EditText) edit.findViewById(R.id.et_email)).setText("zhang.example.com");
		edit.findViewById(R.id.back_top_tv_right).performClick();
		assertEquals("邮箱格式不正确，请仔细检查！", ShadowToast.getTextOfLatestToast());
		TestSession.settle();
		// The edit page stays open and the backend keeps the old name and email, so none of the
		// three refusals sent a request.
		assertFalse(edit.isFinishing());
		assertEquals("张三", backend.find("users", "userId", 15).optString("userName"));
		assertEquals("zhangsan@example.com", backend.find("users", "userId", 15).optString("email"));
	}

	@Test
	public void theSexIsChosenByTapping() throws Exception {
		PersonDataEditActivity edit = openEdit(openProfile(), R.id.person_data_sex_tv, 5);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_man).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.iv_woman).getVisibility());

		edit.findViewById(R.id.rl_woman).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_woman).getVisibility());
		edit.findViewById(R.id.back_top_tv_right).performClick();
		TestSession.settle();
		// Choosing the woman row is saved on the server as sex "1".
		assertEquals("1", backend.find("users", "userId", 15).optString("sex"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aCroppedPictureIsUploadedAsTheNewAvatarAndServedBack() throws Exception {
		// The head-picture directory must exist, because the cropped picture is saved into it as
		// head_pic.jpg before upload.
		new File(Constant.PATH_HEAD).mkdirs();
		PersonDataActivity page = openProfile();
		page.findViewById(R.id.person_data_head_rl).performClick();
		page.findViewById(R.id.btnAlbum).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));

		// A 150 by 150 bitmap, matching outputX, is returned as the crop's "data" extra.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		TestSession.settle();

		String icon = app.getUserInfo().result.loginResultInfo.userIconUrl;
		assertEquals(icon, backend.find("users", "userId", 15).optString("userIconUrl"));
		// Downloading the icon URL must give as many bytes as the local head_pic.jpg, which ties
		// the served avatar to the saved file.
		InputStream served = new URL(icon).openStream();
		assertEquals(new File(Constant.PATH_HEAD, "head_pic.jpg").length(), served.readAllBytes().length);
		served.close();
	}
}
