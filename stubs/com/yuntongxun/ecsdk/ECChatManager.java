/*
 * Stand-in for com.yuntongxun.ecsdk.ECChatManager of the Yuntongxun ECSDK (closed, not served):
 * sending messages to the in-process IM cloud, fetching their files, and recording voice.
 * - sendMessage gives the message its id at once; the cloud keeps a copy of it (direction
 *   RECEIVE; a file body keeps the sender's file, its remote URL is that file's file:// URL) for
 *   the receiver, or for each member of the group but the sender, and the listener then reports
 *   success on the main thread. A file body whose file is missing fails with
 *   ECError.FILE_NOT_EXIST.
 * - A kept message is handed once to the receive listener (ECDevice.setOnChatReceiveListener), on
 *   the main thread, when its account logs in, or at once while that account is logged in.
 * - downloadMediaMessage copies the file behind a file:// remote URL to the body's local path
 *   (the in-process cloud has no network: other URLs fail with ECError.FILE_NOT_EXIST).
 * - startVoiceRecording records AMR from the microphone (android.media.MediaRecorder) into the
 *   voice body's file, reports the amplitude (0..100) every 100 ms and stops by itself after 60 s
 *   (onRecordingTimeOut).
 */
package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ECChatManager {

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnDownloadMessageListener {
		void onDownloadMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnRecordTimeoutListener {
		void onComplete(ECError error);

		void onRecordingTimeOut(long duration);

		void onRecordingAmplitude(double amplitude);
	}

	/** The longest recording, in ms. */
	private static final long MAX_RECORD_TIME = 60000;
	private static final long AMPLITUDE_INTERVAL = 100;

	private static final String FILE_URL = "file://";

	/** The messages the cloud keeps for each account until they are delivered there. */
	private static final Map<String, List<ECMessage>> sKept = new HashMap<String, List<ECMessage>>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private OnRecordTimeoutListener recordListener;
	private File recordFile;
	private long recordStart;

	ECChatManager() {
	}

	public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		if (message.getMsgId() == null || message.getMsgId().length() == 0) {
			message.setMsgId(UUID.randomUUID().toString());
		}
		if (message.getForm() == null) {
			message.setForm(ECDevice.currentUser());
		}
		if (message.getMsgTime() == 0) {
			message.setMsgTime(System.currentTimeMillis());
		}
		message.setDirection(ECMessage.Direction.SEND);
		ECError error = new ECError(ECError.SUCCESS, "sent");
		int length = 0;
		if (message.getBody() instanceof ECFileMessageBody) {
			ECFileMessageBody body = (ECFileMessageBody) message.getBody();
			File file = body.getLocalUrl() == null ? null : new File(body.getLocalUrl());
			if (file == null || !file.isFile()) {
				error = new ECError(ECError.FILE_NOT_EXIST, "no file " + body.getLocalUrl());
			} else {
				body.setLength(file.length());
				body.setRemoteUrl(FILE_URL + file.getAbsolutePath());
				length = (int) file.length();
			}
		}
		if (error.errorCode == ECError.SUCCESS) {
			keep(message);
		}
		final ECError result = error;
		final int total = length;
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (total > 0) {
					listener.onProgress(message.getMsgId(), total, total);
				}
				listener.onSendMessageComplete(result, message);
			}
		});
		deliver();
	}

	/** Keeps a receiver's copy for the account sent to, or for each member of the group but the sender. */
	private static void keep(ECMessage message) {
		List<String> receivers = new ArrayList<String>();
		if (!message.getTo().startsWith("g")) {
			receivers.add(message.getTo());
		} else {
			List<String> members = ECGroupManager.membersOf(message.getTo());
			if (members != null) {
				receivers.addAll(members);
				receivers.remove(message.getForm());
			}
		}
		synchronized (sKept) {
			for (String account : receivers) {
				if (!sKept.containsKey(account)) {
					sKept.put(account, new ArrayList<ECMessage>());
				}
				sKept.get(account).add(received(message));
			}
		}
	}

	/** The message as the cloud delivers it: direction RECEIVE, a file body with its remote URL only. */
	private static ECMessage received(ECMessage sent) {
		ECMessage copy = ECMessage.createECMessage(sent.getType());
		copy.setMsgId(sent.getMsgId());
		copy.setForm(sent.getForm());
		copy.setTo(sent.getTo());
		copy.setSessionId(sent.getSessionId());
		copy.setDirection(ECMessage.Direction.RECEIVE);
		copy.setUserData(sent.getUserData());
		copy.setMsgTime(sent.getMsgTime());
		copy.setBody(sent.getBody());
		if (sent.getBody() instanceof ECFileMessageBody) {
			ECFileMessageBody file = (ECFileMessageBody) sent.getBody();
			ECFileMessageBody body = file instanceof ECVoiceMessageBody
					? new ECVoiceMessageBody(null, ((ECVoiceMessageBody) file).getDuration())
					: file instanceof ECImageMessageBody ? new ECImageMessageBody() : new ECFileMessageBody();
			body.setFileName(file.getFileName());
			body.setRemoteUrl(file.getRemoteUrl());
			body.setLength(file.getLength());
			copy.setBody(body);
		}
		return copy;
	}

	/** Hands the messages kept for the logged-in account to the receive listener, on the main thread. */
	static void deliver() {
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				OnChatReceiveListener listener = ECDevice.getOnChatReceiveListener();
				List<ECMessage> messages;
				synchronized (sKept) {
					messages = listener == null ? null : sKept.remove(ECDevice.currentUser());
				}
				if (messages != null) {
					for (ECMessage message : messages) {
						listener.onReceivedMessage(message);
					}
				}
			}
		});
	}

	public void downloadMediaMessage(final ECMessage message, final OnDownloadMessageListener listener) {
		ECError error = new ECError(ECError.SUCCESS, "downloaded");
		int length = 0;
		ECFileMessageBody body = message.getBody() instanceof ECFileMessageBody
				? (ECFileMessageBody) message.getBody() : null;
		String remote = body == null ? null : body.getRemoteUrl();
		if (remote == null || !remote.startsWith(FILE_URL) || body.getLocalUrl() == null
				|| !new File(remote.substring(FILE_URL.length())).isFile()) {
			error = new ECError(ECError.FILE_NOT_EXIST, "nothing to download at " + remote);
		} else {
			File from = new File(remote.substring(FILE_URL.length()));
			File to = new File(body.getLocalUrl());
			try {
				if (!from.getCanonicalPath().equals(to.getCanonicalPath())) {
					copy(from, to);
				}
				length = (int) to.length();
			} catch (IOException e) {
				error = new ECError(ECError.FILE_NOT_EXIST, e.toString());
			}
		}
		final ECError result = error;
		final int total = length;
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (total > 0) {
					listener.onProgress(message.getMsgId(), total, total);
				}
				listener.onDownloadMessageComplete(result, message);
			}
		});
	}

	private static void copy(File from, File to) throws IOException {
		File dir = to.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Records into the voice body's file; throws when the microphone cannot be opened. */
	public void startVoiceRecording(ECMessage message, OnRecordTimeoutListener listener) throws IOException {
		cancelVoiceRecording();
		ECVoiceMessageBody body = (ECVoiceMessageBody) message.getBody();
		File file = new File(body.getLocalUrl());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			mediaRecorder.release();
			throw e;
		} catch (RuntimeException e) {
			mediaRecorder.release();
			throw e;
		}
		recorder = mediaRecorder;
		recordListener = listener;
		recordFile = file;
		recordStart = SystemClock.elapsedRealtime();
		handler.postDelayed(poll, AMPLITUDE_INTERVAL);
	}

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			long duration = SystemClock.elapsedRealtime() - recordStart;
			OnRecordTimeoutListener listener = recordListener;
			if (duration >= MAX_RECORD_TIME) {
				stopVoiceRecording();
				if (listener != null) {
					listener.onRecordingTimeOut(duration);
				}
				return;
			}
			if (listener != null) {
				listener.onRecordingAmplitude(recorder.getMaxAmplitude() * 100.0 / 32768);
			}
			handler.postDelayed(this, AMPLITUDE_INTERVAL);
		}
	};

	/** Ends the recording and keeps the file. */
	public void stopVoiceRecording() {
		OnRecordTimeoutListener listener = recordListener;
		ECError error = new ECError(ECError.SUCCESS, "recorded");
		if (release(true) && listener != null) {
			listener.onComplete(error);
		}
	}

	/** Ends the recording and drops the file. */
	public void cancelVoiceRecording() {
		release(false);
	}

	private boolean release(boolean keep) {
		handler.removeCallbacks(poll);
		MediaRecorder mediaRecorder = recorder;
		File file = recordFile;
		recorder = null;
		recordListener = null;
		recordFile = null;
		if (mediaRecorder == null) {
			return false;
		}
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet
			keep = false;
		}
		mediaRecorder.release();
		if (!keep) {
			file.delete();
		}
		return keep;
	}
}
