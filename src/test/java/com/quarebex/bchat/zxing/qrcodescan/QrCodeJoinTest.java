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
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Login.CreateCompany;
import com.quarebex.bchat.Login.WebAudit;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.SeiviceReturn.ReturnjoinResult;
import com.quarebex.bchat.TestSession;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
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
	private static final String CODE = "{\"companyId\":\"302\",\"departmentId\":\"7\"}";
	private static final String LOGIN_INFO = "{\"userId\":\"15\",\"userName\":\"张三\",\"companyId\":302,"
			+ "\"companyName\":\"星河科技\",\"tokenId\":\"tok-302\",\"accountToken\":\"acc-302\","
			+ "\"imSubaccountInfo\":{\"voipAccount\":\"v15\"}}";

	private RpcServer server;
	private App app;

	@Before
	public void setUp() throws Exception {
		PushAgent.setTestDeviceToken("device-7");
		server = TestSession.start();
		app = TestSession.app();
		TestSession.login("15", "301", "张三", "v15");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The scanner as CreateCompany's "扫一扫" opens it, with its preview surface ready. */
	private QrCodeActivity openScanner() {
		CreateCompany page = Robolectric.buildActivity(CreateCompany.class,
				new Intent(app, CreateCompany.class)).setup().get();
		page.findViewById(R.id.qrcode_textview).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
		QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, next).setup().get();
		// The window's surface comes up (the system does this once the screen shows).
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.qrcode_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return scanner;
	}

	/** The camera shows the QR code of text: an NV21 preview frame of the camera's preview size. */
	private static void showCode(QrCodeActivity scanner, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side
						&& code.get(x - left, y - top);
				frame[y * size.width + x] = dark ? (byte) 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static String scanReply(String applyStatus, String isJoin, String isFull) {
		return "{\"result\":{\"success\":\"1\",\"qrCodeStatus\":\"1\",\"applyStatus\":\"" + applyStatus
				+ "\",\"applyId\":\"88\",\"companyInfos\":{\"companyName\":\"星河科技\",\"departmentName\":\"研发部\","
				+ "\"isCheck\":\"0\",\"isExists\":\"1\",\"isJoin\":\"" + isJoin + "\",\"isFull\":\"" + isFull + "\"}}}";
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aScannedCodeIsConfirmedJoinedAndOpensMain() throws Exception {
		server.reply("user.getInfosByScanQRCode", scanReply("", "0", "0"));
		server.reply("user.joinCompany4QRCode", "{\"result\":{\"operationResult\":{\"loginInfo\":" + LOGIN_INFO + "}}}");
		QrCodeActivity scanner = openScanner();
		showCode(scanner, CODE);
		server.await("user.getInfosByScanQRCode", 1);

		JSONObject scan = server.params("user.getInfosByScanQRCode");
		assertEquals("302", scan.getString("companyId"));
		assertEquals("7", scan.getString("departmentId"));
		assertEquals(CODE, scan.getString("qrCode"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否加入星河科技 研发部?", message(confirm));

		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.await("user.joinCompany4QRCode", 1);
		JSONObject join = server.params("user.joinCompany4QRCode");
		assertEquals("302", join.getString("companyId"));
		assertEquals("7", join.getString("departmentId"));
		assertEquals("0", join.getString("isCheck"));
		assertEquals("device-7", join.getString("deviceUuid"));

		assertEquals(Main.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scanner.isFinishing());
		assertEquals("tok-302", app.AUTH);
		assertEquals("15_302", Constant.DATABASE_NAME);
	}

	@Test
	public void aFullOrganisationSaysSoAndJoinsNothing() throws Exception {
		server.reply("user.getInfosByScanQRCode", scanReply("", "0", "1"));
		QrCodeActivity scanner = openScanner();
		showCode(scanner, CODE);
		server.await("user.getInfosByScanQRCode", 1);

		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理", message(full));
		full.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, server.count("user.joinCompany4QRCode"));
		assertEquals(0, server.count("user.gotoCompanyById"));
		assertEquals(null, shadowOf(scanner).getNextStartedActivity());
		// Scanning goes on: the same code is looked up again.
		showCode(scanner, CODE);
		server.await("user.getInfosByScanQRCode", 2);
	}

	@Test
	public void aCodeOfAnOrganisationUnderReviewOpensTheAuditPage() throws Exception {
		server.reply("user.getInfosByScanQRCode", scanReply("1", "0", "0"));
		server.reply("user.gotoCompanyById", "{\"result\":{\"operationResult\":{\"applyinfo\":"
				+ "{\"applyId\":88,\"companyId\":302,\"companyName\":\"星河科技\",\"applyTime\":0}}}}");
		QrCodeActivity scanner = openScanner();
		showCode(scanner, CODE);
		server.await("user.gotoCompanyById", 1);

		JSONObject go = server.params("user.gotoCompanyById");
		assertEquals("302", go.getString("companyId"));
		assertEquals("1", go.getString("status"));
		assertEquals("88", go.getString("applyId"));
		Intent audit = shadowOf(scanner).getNextStartedActivity();
		assertEquals(WebAudit.class.getName(), audit.getComponent().getClassName());
		assertEquals("1", audit.getStringExtra("applyStatus"));
		assertEquals(88L, ((ReturnjoinResult.Result.ApplyInfo) audit.getSerializableExtra("ApplyInfo")).applyId);
		assertEquals(0, server.count("user.joinCompany4QRCode"));
	}
}
