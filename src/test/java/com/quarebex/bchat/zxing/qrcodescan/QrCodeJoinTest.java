/*
 * Runs the QR-code join flow against the in-JVM backend. A user registered through TestSession
 * opens the scanner from CreateCompany, and the QR code is drawn into an NV21 camera preview
 * frame. The test then checks the dialogs and started activities that follow. TestSession.settle
 * is called before results are read, except in the last test, where an RpcServer gives a canned
 * reply and await and count track the calls. The backend from setUp is stopped after each test.
 */
package com.quarebex.bchat.zxing.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.umeng.message.PushAgent;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Joining an organisation by its QR code: CreateCompany's "扫一扫" opens QrCodeActivity, the camera
 * sees the code, user.getInfosByScanQRCode tells what it is, and then user.joinCompany4QRCode or
 * user.gotoCompanyById.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJoinTest {
	/**
	 * Started for each test by TestSession.backend and stopped in tearDown; the scanned codes name
	 * companies 303 and 302 and an unknown 999.
	 */
	private Backend backend;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		ParentActivity.alive = new Object();
		backend = TestSession.backend();
		app = TestSession.app();
		// Camera permission is granted up front so the scanner can open the camera.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The scanner as CreateCompany's "扫一扫" opens it for a newly registered user, with its preview
	 * surface ready.
	 */
	private QrCodeActivity openScanner() throws Exception {
		return openScanner(TestSession.register(backend, "13900000001", "赵六", "secret6"));
	}

	private static QrCodeActivity openScanner(CreateCompany page) {
		page.findViewById(R.id.qrcode_textview).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		// The click must start QrCodeActivity, and the scanner is built from that same intent, so
		// its extras carry over.
		assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
		QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, next).setup().get();
		// The window's surface comes up (the system does this once the screen shows).
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.qrcode_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview))
				.getFakeSurfaceHolder();
		// The callbacks are copied before the loop, so a callback that adds or removes callbacks
		// does not disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return scanner;
	}

	/** The camera shows the QR code of text: an NV21 preview frame of the camera's preview size. */
	private static void showCode(QrCodeActivity scanner, String text) throws Exception {
		// Reads the scanner's private camera field to get the preview size and to feed frames in.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn 40 px smaller than the frame's short side; for example, 640x480 gives
		// a 440-pixel square at left 100, top 20.
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// An NV21 frame is a full-size luma plane followed by an interleaved chroma plane,
		// width*height*3/2 bytes in all. Filling it with 128 leaves the chroma neutral, and only
		// luma is written below.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side
						&& code.get(x - left, y - top);
				// Dark modules are luma 0, and everything else, including the margin around the
				// code, is 255, which gives the code a quiet border.
				frame[y * size.width + x] = dark ? (byte) 0 : (byte) 255;
			}
		}
		// Hands the frame to the scanner's preview callback as if the camera had produced it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aScannedCodeIsConfirmedJoinedAndOpensMain() throws Exception {
		QrCodeActivity scanner = openScanner();
		// The code's text is JSON giving companyId and departmentId.
		showCode(scanner, "{\"companyId\":\"303\",\"departmentId\":\"13\"}");
		TestSession.settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message names the company and department that the lookup returned for 303.
		assertEquals("您是否加入远山物流 运营部?", message(confirm));

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		assertEquals(Main.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scanner.isFinishing());
		assertEquals("303", app.getUserInfo().result.loginResultInfo.companyId);
		// Joining starts Main, finishes the scanner, and moves the stored login info to company
		// 303 and its department.
		assertEquals("运营部", app.getUserInfo().result.loginResultInfo.department);
	}

	@Test
	public void aCodeOfAnOrganisationThatApprovesOpensTheAuditPageAndAnUnknownOneIsInvalid() throws Exception {
		QrCodeActivity scanner = openScanner();
		showCode(scanner, "{\"companyId\":\"999\",\"departmentId\":\"12\"}");
		TestSession.settle();
		// Company 999 gets the invalid-code dialog, and its button is pressed before the next
		// scan.
		assertEquals("您的二维码无效", message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		showCode(scanner, "{\"companyId\":\"302\",\"departmentId\":\"12\"}");
		TestSession.settle();
		// For 302, confirming leads to WebAudit, carrying the apply info under "ApplyInfo".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSession.settle();
		Intent audit = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		assertEquals("星河科技", ((ReturnjoinResult.Result.ApplyInfo) audit.getSerializableExtra("ApplyInfo")).companyName);

		// Scanning it again while the application waits opens its audit page straight away.
		QrCodeActivity again = openScanner(Robolectric.buildActivity(CreateCompany.class,
				new Intent(app, CreateCompany.class)).setup().get());
		showCode(again, "{\"companyId\":\"302\",\"departmentId\":\"12\"}");
		TestSession.settle();
		audit = shadowOf(again).getNextStartedActivity();
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		// The audit page gets applyStatus "1" for the application that is waiting.
		assertEquals("1", audit.getStringExtra("applyStatus"));
	}

	@Test
	public void aFullOrganisationSaysSoAndJoinsNothing() throws Exception {
		QrCodeActivity scanner = openScanner();
		// The backend never fills up: a canned reply.
		RpcServer server = TestSession.start();
		// The canned reply marks the organisation as full with isFull "1", while the code itself
		// exists.
		server.reply("user.getInfosByScanQRCode", "{\"result\":{\"success\":\"1\",\"qrCodeStatus\":\"1\","
				+ "\"applyStatus\":\"\",\"applyId\":\"88\",\"companyInfos\":{\"companyName\":\"星河科技\","
				+ "\"departmentName\":\"研发部\",\"isCheck\":\"0\",\"isExists\":\"1\",\"isJoin\":\"0\",\"isFull\":\"1\"}}}");
		showCode(scanner, "{\"companyId\":\"302\",\"departmentId\":\"11\"}");
		// Waits until the lookup has been called once; after the dialog, the join method must not
		// have been called.
		server.await("user.getInfosByScanQRCode", 1);

		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理", message(full));
		full.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, server.count("user.joinCompany4QRCode"));
		// No activity starts after the full dialog is dismissed.
		assertEquals(null, shadowOf(scanner).getNextStartedActivity());
		// Scanning goes on: the same code is looked up again.
		showCode(scanner, "{\"companyId\":\"302\",\"departmentId\":\"11\"}");
		// A second lookup call shows the scanner took the next frame.
		server.await("user.getInfosByScanQRCode", 2);
		// This server is stopped here, while the backend from setUp is stopped in tearDown.
		server.stop();
	}
}
