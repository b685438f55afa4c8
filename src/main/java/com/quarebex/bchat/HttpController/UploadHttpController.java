/*
 * Uploads a batch of image and voice files to Constant.UPLOAD_URL and reports the collected
 * resource URLs to a Handler. postResources starts a background thread that resets the shared
 * picUrls, voiceUrl and latch under batchLock, then hands each real file to a three-thread pool of
 * UploadThread tasks. Each task posts the raw file bytes with type, name, auth and intent headers.
 * It passes the response to the synchronized netCallBack, which records a thumbnail or voice URL,
 * and then counts the latch down. After the latch reaches zero, getUploadEntity summarizes the
 * batch and the result is sent to the handler as a Message.
 */
package com.quarebex.bchat.HttpController;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 上传图片和语音文件 */
public class UploadHttpController {

	private static UploadHttpController instance = null;

	/**
	 * Counted down once per file, whether it is skipped, of an unsupported type, failed or
	 * uploaded, so await returns only after every file has been handled.
	 */
	private CountDownLatch latch;
	/**
	 * Written by the pool threads through netCallBack and read by getUploadEntity after the latch
	 * opens.
	 */
	private List<String> picUrls = null;
	private String voiceUrl = "";
	private ExecutorService exec;
	/**
	 * A second batch's thread blocks here until the first batch has sent its message, so the
	 * shared state is never reset in the middle of a batch.
	 */
	private final Object batchLock = new Object();

	/** 单例的Service实例 */
	public static UploadHttpController getInstance() {
		if (instance == null) {
			instance = new UploadHttpController();
		}
		return instance;
	}

	/**
	 * 上传文件，全部结束后通过 handler 发送 UploadEntity
	 * */
	public void postResources(final List<File> files, final String intent, final Handler handler) {

		final int length = files.size();

		new Thread() {
			@Override
			public void run() {
				synchronized (batchLock) {
				if (picUrls == null) {
					picUrls = new ArrayList<String>();
				} else {
					picUrls.clear();
				}

				voiceUrl = "";
				// An empty list gives a latch of zero, so await returns at once and the result
				// reports success false.
				latch = new CountDownLatch(length);
				exec = Executors.newFixedThreadPool(3);

				for (int i = 0; i < length; i++) {
					if (files.get(i) == null || !files.get(i).isFile()) {
						latch.countDown();
						continue;
					}
					// UploadThread is used only as a Runnable here; the pool's own threads run it.
					exec.execute(new UploadThread(files.get(i), intent));
				}

				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				exec.shutdown();

				UploadEntity uploadEntity = getUploadEntity(length);
				Message msg = new Message();
				msg.obj = uploadEntity;
				handler.sendMessage(msg);
				}
			}
		}.start();
	}

	class UploadThread extends Thread {

		private File file;
		private String intent;

		public UploadThread(File file, String intent) {
			this.file = file;
			this.intent = intent;
		}

		@Override
		public void run() {
			String name = file.getName();
			// The file name is sent URL-safe Base64 encoded, with the line breaks added by the
			// encoder removed.
			String base64Name = Base64.encodeToString(name.getBytes(), Base64.URL_SAFE).replace("\n", "");

			String type = "";
			// Only these suffixes are uploaded; any other file is counted down and skipped, and so
			// it later makes the count fall short of length.
			if (name.endsWith(".jpg") || name.endsWith(".JPG")) {
				type = "image/jpeg";
			} else if (name.endsWith(".png") || name.endsWith(".PNG")) {
				type = "image/png";
			} else if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
				type = "audio/mp3";
			} else {
				latch.countDown();
				return;
			}

			HttpPost httppost = new HttpPost(Constant.UPLOAD_URL);

			httppost.setHeader("Content-Type", type);
			httppost.addHeader("Filename", base64Name);// 额外的加一个自己定义的头，
			httppost.addHeader("Auth", App.getInstance().AUTH);
			httppost.addHeader("Intent", intent);

			byte[] formImage = FileUtils.getBytesFromFile(file);
			ByteArrayEntity formentity = new ByteArrayEntity(formImage);
			httppost.setEntity(formentity);

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response;
			try {
				response = httpclient.execute(httppost);
				netCallBack(response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				// Placed in finally so that an exception thrown by execute still releases the
				// waiting batch thread.
				latch.countDown();
			}
		}
	}

	// called concurrently from the upload pool threads
	private synchronized void netCallBack(HttpResponse response) {
		String rev;
		try {
			if (response.getStatusLine().getStatusCode() == 200) {
				rev = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(rev);

				// Only SUCCESS replies are recorded; if several VOICE replies arrive, the last one
				// processed sets voiceUrl.
				if (json.getString("status").equals("SUCCESS")) {

					JSONObject result = json.getJSONObject("result");
					String type = result.getString("type");
					String resPath;

					if (type.equals("IMAGE")) {
						resPath = result.getString("thumbnail");
						if (!TextUtils.isEmpty(resPath)) {
							picUrls.add(resPath);
						}
					} else if (type.equals("VOICE")) {
						resPath = result.getString("raw");
						if (!TextUtils.isEmpty(resPath)) {
							voiceUrl = resPath;
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private UploadEntity getUploadEntity(int length) {
		UploadEntity uploadEntity = new UploadEntity();

		// A copy of the controller's list, so the next postResources call does not affect it.
		uploadEntity.picUrls = new ArrayList<String>(picUrls);
		uploadEntity.voiceUrl = voiceUrl;

		int currentLength;
		if (TextUtils.isEmpty(voiceUrl)) {
			currentLength = picUrls.size();
		} else {
			currentLength = picUrls.size() + 1;
		}

		if (picUrls.size() == 0 && TextUtils.isEmpty(uploadEntity.voiceUrl)) {
			uploadEntity.success = false;
		} else if (currentLength == length) {
			uploadEntity.success = true;
		} else {
			uploadEntity.success = false;
		}

		return uploadEntity;
	}

	public class UploadEntity {
		public List<String> picUrls;
		public String voiceUrl;
		public boolean success;
	}
}
