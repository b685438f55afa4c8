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
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.PersonDataContrller;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

/** The profile (PersonDataActivity) and the editing of one of its fields (PersonDataEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonDataTest {
	private RpcServer server;
	private App app;

	private static final String PROFILE = "{\"result\":{\"userInfos\":{\"userIcon\":\"\",\"userAlias\":\"张三\","
			+ "\"designer\":\"工程师\",\"departmentName\":\"研发部\",\"birthday\":\"1990-5-7\",\"sex\":\"1\","
			+ "\"iphoneNumber\":\"13800000015\",\"email\":\"zhang@example.com\"}}}";
	private static final String UPDATED = "{\"result\":{\"userInfoUpdateResult\":{\"success\":\"1\"}}}";

	@Before
	public void setUp() throws Exception {
		// Singletons that keep the context or database of an earlier test's application.
		for (String name : new String[] { "instance" }) {
			Field f = PersonDataContrller.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field biz = DBContactsBiz.class.getDeclaredField("instance");
		biz.setAccessible(true);
		biz.set(null, null);
		server = TestSession.start();
		app = TestSession.app();
		TestSession.login("15", "301", "张三", "v15");
		server.reply("user.getUserInfos", PROFILE);
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(app);
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PersonDataActivity openProfile() throws Exception {
		PersonDataActivity page = Robolectric.buildActivity(PersonDataActivity.class,
				new Intent(app, PersonDataActivity.class)).setup().get();
		server.await("user.getUserInfos", 1);
		return page;
	}

	@Test
	public void theProfileShowsTheServersData() throws Exception {
		PersonDataActivity page = openProfile();
		assertEquals("张三", text(page, R.id.person_data_name_tv));
		assertEquals("工程师", text(page, R.id.person_data_job_tv));
		assertEquals("研发部", text(page, R.id.tvDepartment));
		assertEquals("1990-5-7", text(page, R.id.person_data_birthday_tv));
		assertEquals("女", text(page, R.id.person_data_sex_tv));
		assertEquals("13800000015", text(page, R.id.person_data_phone_tv));
		assertEquals("zhang@example.com", text(page, R.id.person_data_email_tv));
	}

	@Test
	public void aBirthdayIsSavedButNotOneInTheFuture() throws Exception {
		server.reply("user.updateUserInfo", UPDATED);
		PersonDataActivity page = openProfile();
		page.findViewById(R.id.person_data_birthday_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		assertEquals(1990, picker.getYear());
		assertEquals(4, picker.getMonth());
		assertEquals(7, picker.getDayOfMonth());

		Calendar future = Calendar.getInstance();
		future.add(Calendar.DAY_OF_MONTH, 2);
		picker.updateDate(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.closeBtn).performClick();
		assertEquals("暂未开启穿越到未来的功能", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		settle();

		// The server then holds the new birthday.
		server.reply("user.getUserInfos", PROFILE.replace("1990-5-7", "1991-6-8"));
		picker.updateDate(1991, 5, 8);
		dialog.findViewById(R.id.closeBtn).performClick();
		server.await("user.updateUserInfo", 1);
		JSONObject sent = server.params("user.updateUserInfo").getJSONObject("userInfos");
		assertEquals("1991-6-8", sent.getString("birthday"));
		assertEquals("工程师", sent.getString("designer"));
		assertEquals("张三", sent.getString("userAlias"));
		assertEquals("zhang@example.com", sent.getString("email"));
		assertFalse(dialog.isShowing());
		// The profile is read again after the update and shows what the server holds.
		server.await("user.getUserInfos", 2);
		assertEquals("1991-6-8", text(page, R.id.person_data_birthday_tv));
	}

	private PersonDataEditActivity openEdit(PersonDataActivity page, int rowId, int personType) {
		page.findViewById(rowId).performClick();
		Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(PersonDataEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(personType, edit.getIntExtra("personType", 0));
		return Robolectric.buildActivity(PersonDataEditActivity.class, edit).setup().get();
	}

	@Test
	public void aNewNameIsSavedOnTheServerAndLocally() throws Exception {
		server.reply("user.updateUserInfo", UPDATED);
		PersonDataEditActivity edit = openEdit(openProfile(), R.id.person_data_name_tv, 1);
		EditText name = (EditText) edit.findViewById(R.id.et_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("张三", name.getText().toString());
		View save = edit.findViewById(R.id.back_top_tv_right);

		name.setText("  ");
		save.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("张三#");
		save.performClick();
		assertEquals("不允许输入表情和特殊字符！", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.updateUserInfo"));

		name.setText("张三丰");
		save.performClick();
		server.await("user.updateUserInfo", 1);
		JSONObject sent = server.params("user.updateUserInfo").getJSONObject("userInfos");
		assertEquals("张三丰", sent.getString("userAlias"));
		assertEquals("工程师", sent.getString("designer"));
		assertEquals("1", sent.getString("sex"));
		assertTrue(edit.isFinishing());
		assertEquals("张三丰", app.getUserInfo().result.loginResultInfo.userName);
		DBContactsEntity me = DBContactsBiz.getInstance(app).loadFriendId(15L);
		assertEquals("张三丰", me.getUserAlias());
		assertEquals("v15", me.getVoipAccount());
	}

	@Test
	public void aBadEmailIsRefusedAndAFailedUpdateSaysSo() throws Exception {
		server.reply("user.updateUserInfo", "{\"result\":{\"userInfoUpdateResult\":{\"success\":\"0\"}}}");
		PersonDataEditActivity edit = openEdit(openProfile(), R.id.person_data_email_tv, 4);
		EditText email = (EditText) edit.findViewById(R.id.et_email);
		View save = edit.findViewById(R.id.back_top_tv_right);

		email.setText("zhang.example.com");
		save.performClick();
		assertEquals("邮箱格式不正确，请仔细检查！", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, server.count("user.updateUserInfo"));

		email.setText("zhang@corp.example.com");
		save.performClick();
		server.await("user.updateUserInfo", 1);
		assertEquals("zhang@corp.example.com",
				server.params("user.updateUserInfo").getJSONObject("userInfos").getString("email"));
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theSexIsChosenByTapping() throws Exception {
		server.reply("user.updateUserInfo", UPDATED);
		PersonDataEditActivity edit = openEdit(openProfile(), R.id.person_data_sex_tv, 5);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_woman).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.iv_man).getVisibility());

		edit.findViewById(R.id.rl_man).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_man).getVisibility());
		edit.findViewById(R.id.back_top_tv_right).performClick();
		server.await("user.updateUserInfo", 1);
		assertEquals("0", server.params("user.updateUserInfo").getJSONObject("userInfos").getString("sex"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aCroppedPictureIsUploadedAsTheNewAvatar() throws Exception {
		new File(Constant.PATH_HEAD).mkdirs();
		app.getUserInfo().result.loginResultInfo.uploadInfos.uploadUrl = server.url() + "/upload";
		server.reply("/upload", "{\"id\":1,\"result\":{\"updateResult\":{\"success\":\"1\","
				+ "\"iconUrl\":\"http://127.0.0.1/icons/15.png\"}}}");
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

		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		server.await("/upload", 1);

		String body = "";
		for (JSONObject request : server.requests) {
			if ("/upload".equals(request.optString("method"))) {
				body = request.optString("body");
			}
		}
		assertTrue(body.contains("user.upDateUserIcon"));
		assertTrue(body.contains("head_pic.jpg"));
		assertEquals("http://127.0.0.1/icons/15.png", app.getUserInfo().result.loginResultInfo.userIconUrl);
		server.await("user.getUserInfos", 2);
	}
}
