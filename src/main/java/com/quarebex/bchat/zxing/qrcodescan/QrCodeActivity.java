/*
 * Scans QR codes from the camera preview and uses them to enter or join an organisation. The
 * camera opens only once the surface exists and camera permission is held. Frames are requested
 * one at a time through a one-shot callback, decoded on a background HandlerThread, and the result
 * is posted back to the main thread. There the code either asks for the next frame or, on success,
 * sets decoding and passes the text to onScanned, which parses the ids and queries the server.
 * qrcodeCallback then navigates, shows a message, or offers to join. Every dialog button except a
 * confirmed join calls continuePreview, which clears decoding and restarts the frame loop.
 */
package com.quarebex.bchat.zxing.qrcodescan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.androidquery.AQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarebex.bchat.HttpController.CompanyRelatedController;
import com.quarebex.bchat.Interfaces.QrcodeCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QrcodeEntity;
import com.quarebex.bchat.widget.QuarebexAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: 扫描公司/部门二维码加入组织.
 * 相机预览帧用 zxing 解码; 二维码内容带 companyId 和 departmentId (网址参数或 JSON 字段),
 * 整段内容作为 qrCode 交给 user.getInfosByScanQRCode 查询, 然后按结果进入已加入/审核中的组织
 * (gotoCompanyById) 或者确认后加入 (joinCompanyAndDepart).
 */
public class QrCodeActivity extends ParentActivity implements QrcodeCallback,
		SurfaceHolder.Callback {
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Ids given to QuarebexAlertDialog so the shared click listener can tell an information
	 * message, which only resumes scanning, from a join offer.
	 */
	private static final int DIALOG_INFO = 1;
	private static final int DIALOG_JOIN = 2;

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera needs a surface, so
	 * onResume and the permission result open the camera only while this is true.
	 */
	private boolean hasSurface = false;
	private boolean previewing = false;
	// 解码成功后停止取帧, 直到 continuePreview
	private boolean decoding = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mainHandler = new Handler();
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
			DecodeHintType.class);
	private QrcodeEntity scanEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan_act);
		((AQuery) aq.id(R.id.actionbar_title)).text("扫一扫");
		surfaceView = (SurfaceView) findViewById(R.id.qrcode_preview);
		// TRY_HARDER makes zxing spend more time on each frame looking for a code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
		// Decoding runs on its own looper so frame analysis never blocks the UI thread; the thread
		// lives until onDestroy quits it.
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		// If the surface survived the pause, the camera can open at once; otherwise it opens from
		// surfaceCreated.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// With a live surface the holder callback stays registered, so surfaceDestroyed can still
		// clear hasSurface later.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private boolean hasCameraPermission() {
		// Runtime permission checks exist only from API 23 (M); on earlier versions CAMERA is
		// granted at install.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void openCamera(SurfaceHolder holder) {
		// onResume, surfaceCreated and the permission result can each reach this point, so a call
		// made while a camera is already held does nothing.
		if (camera != null) {
			return;
		}
		if (!hasCameraPermission()) {
			// Returns without a camera; onRequestPermissionsResult opens it if the user grants the
			// permission.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (camera == null) {
				showDialog("无法打开相机");
				return;
			}
			// Rotates only the on-screen preview by 90 degrees for portrait; the frame bytes
			// passed to the callback stay in sensor orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
			// If a scan result is still waiting for the user, decoding stays true and the loop is
			// not restarted until continuePreview.
			if (!decoding) {
				requestFrame();
			}
		} catch (IOException e) {
			Log.e(TAG, "camera preview failed", e);
			closeCamera();
			showDialog("无法打开相机");
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed", e);
			closeCamera();
			showDialog("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any armed one-shot callback before release so no frame is delivered for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// An empty grantResults array, as from a cancelled request, counts as a denial and
			// closes the screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					openCamera(surfaceView.getHolder());
				}
			} else {
				MyToast(this, "没有相机权限，无法扫描二维码");
				finish();
			}
		}
	}

	// 取下一帧预览
	private void requestFrame() {
		// Only one frame is armed at a time, so at most one frame waits for decoding; the next is
		// requested only after the last result comes back.
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera cam) {
			final Camera.Size size;
			try {
				// getParameters can throw once the camera has been released. The frame is then
				// dropped and no further frame is requested, so the loop stays stopped until
				// openCamera or continuePreview arms it again.
				size = cam.getParameters().getPreviewSize();
			} catch (RuntimeException e) {
				return;
			}
			final int width = size.width;
			final int height = size.height;
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					final String text = decode(data, width, height);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread, so decoding is read and written only there;
							// a frame that finishes after a success has set decoding does nothing.
							if (text != null) {
								decoding = true;
								onScanned(text);
							} else if (!decoding) {
								requestFrame();
							}
						}
					});
				}
			});
		}
	};

	/**
	 * 解码一帧 YUV 预览图像, 没有二维码时返回 null
	 */
	String decode(byte[] data, int width, int height) {
		// The luminance source reads the first width*height bytes as the Y plane, so a shorter
		// buffer is rejected; for example 640x480 needs at least 307200 bytes.
		if (data == null || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset is in finally because the same reader instance is reused for every frame.
			reader.reset();
		}
	}

	/**
	 * 扫到二维码: 取出公司和部门后向服务器查询
	 */
	void onScanned(String text) {
		// Content without a company id shows a dialog whose OK button resumes scanning.
		String[] ids = parseCode(text);
		if (ids == null) {
			showDialog("您的二维码无效");
			return;
		}
		// The full scanned text is sent along with the two parsed ids.
		CompanyRelatedController.getInstance().getInfosByScanQRCode(this, aq,
				ids[0], ids[1], text, this);
	}

	/**
	 * @return {companyId, departmentId}; 内容里没有 companyId 时返回 null
	 */
	static String[] parseCode(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String companyId = null;
		String departmentId = null;
		String trimmed = text.trim();
		// JSON form: {"companyId":"12","departmentId":"5"} gives {"12","5"}. Malformed JSON, or a
		// missing key, which optString turns into null, leaves no usable id.
		if (trimmed.startsWith("{")) {
			try {
				JSONObject obj = new JSONObject(trimmed);
				companyId = obj.optString("companyId", null);
				departmentId = obj.optString("departmentId", null);
			} catch (JSONException e) {
				return null;
			}
		} else {
			Uri uri = Uri.parse(trimmed);
			// Opaque strings such as plain text yield no query parameters and end as null. Names
			// match in any letter case, so a query CompanyID=12 with no department gives
			// {"12",""}.
			if (uri.isHierarchical()) {
				for (String name : uri.getQueryParameterNames()) {
					if ("companyId".equalsIgnoreCase(name)) {
						companyId = uri.getQueryParameter(name);
					} else if ("departmentId".equalsIgnoreCase(name)) {
						departmentId = uri.getQueryParameter(name);
					}
				}
			}
		}
		// An empty companyId is treated the same as a missing one.
		if (TextUtils.isEmpty(companyId)) {
			return null;
		}
		return new String[] { companyId, departmentId == null ? "" : departmentId };
	}

	@Override
	public void qrcodeCallback(QrcodeEntity qrcodeEntity) {
		scanEntity = qrcodeEntity;
		// The checks run in order: joined or pending comes first, so such a result never reaches
		// the existence or capacity checks.
		if ("1".equals(qrcodeEntity.getIsJoin())
				|| "1".equals(qrcodeEntity.getApplyStatus())) {
			// 已加入或者审核中: 进入该组织 / 审核页
			CompanyRelatedController.getInstance().gotoCompanyById(this, aq,
					qrcodeEntity.getCompanyId(), qrcodeEntity.getApplyStatus(),
					qrcodeEntity.getApplyId());
		} else if ("0".equals(qrcodeEntity.getIsExists())) {
			showDialog("您的二维码无效");
		} else if ("1".equals(qrcodeEntity.getIsFull())) {
			showDialog("抱歉，您要加入的组织授权人数已达上限，请联系组织管理员进行处理");
		} else {
			// The prompt names the company, followed by the department when there is one; a null
			// company name becomes empty.
			String name = qrcodeEntity.getCompanyName() == null ? ""
					: qrcodeEntity.getCompanyName();
			if (!TextUtils.isEmpty(qrcodeEntity.getDepartmentName())) {
				name += " " + qrcodeEntity.getDepartmentName();
			}
			QuarebexAlertDialog dialog = new QuarebexAlertDialog(this);
			// The join prompt uses DIALOG_JOIN, so its positive button joins instead of resuming
			// scanning.
			dialog.showDialog(DIALOG_JOIN, "您是否加入" + name + "?", "确定", "取消");
			dialog.setDialogClickListener(dialogClickListener);
		}
	}

	/**
	 * 提示信息, 确定后继续扫描
	 */
	public void showDialog(String msg) {
		QuarebexAlertDialog dialog = new QuarebexAlertDialog(this);
		dialog.showDialog(DIALOG_INFO, msg, "确定");
		dialog.setDialogClickListener(dialogClickListener);
	}

	/**
	 * 继续扫描下一个二维码
	 */
	public void continuePreview() {
		decoding = false;
		// Restarts the preview only when a camera is open but not previewing.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
		requestFrame();
	}

	private final QuarebexAlertDialog.DialogClickListener dialogClickListener = new QuarebexAlertDialog.DialogClickListener() {
		@Override
		public void onPositive(DialogInterface dialog, int id) {
			dialog.dismiss();
			// Needs scanEntity from the last qrcodeCallback; without it, even a join dialog's
			// positive button just resumes scanning.
			if (id == DIALOG_JOIN && scanEntity != null) {
				CompanyRelatedController.getInstance().joinCompanyAndDepart(
						QrCodeActivity.this, aq, scanEntity.getCompanyId(),
						scanEntity.getDepartmentid(), scanEntity.getIsCheck());
			} else {
				continuePreview();
			}
		}

		@Override
		public void onNegative(DialogInterface dialog, int id) {
			dialog.dismiss();
			continuePreview();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A second surfaceCreated while the flag is already set does not open the camera again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void OnClickTopLeft(View v) {
		finish();
	}
}
