/*
 * Records the microphone to one file with MediaRecorder and reports each outcome to an optional
 * Handler as an empty message whose what is one of the MSG_ constants. start() checks the rate and
 * target folder, then configures and starts a recorder and keeps it in mRecorder; stop() takes it
 * back, stops it and releases it. Both are synchronized on the instance. Error and size-limit
 * callbacks from the recorder call stop() themselves, so the recorder is released once, whichever
 * side ends the recording.
 */
package com.quarebex.bchat.utils.mp3recvoice;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Handler;

/**
 * 从麦克风录音到文件 (android.media.MediaRecorder, 单声道 AAC, 采样率由调用者给出;
 * 文件名按调用者给的路径, 内容是 MPEG-4 封装的 AAC 音频)。
 * 状态通过 setHandle 的 Handler 以 Message.what 通知:
 * 0 开始录音, 1 录音结束, 2 采样率不可用, 3 无法创建文件, 4 无法开始录音,
 * 5 麦克风不可用 (通常是没有录音权限), 6 录音出错, 7 文件写满, 8 结束录音出错。
 */
public class RecMicToMp3 {

	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	/** 编码码率 (bit/s) */
	private static final int BIT_RATE = 32000;

	private String mFilePath;
	private int mSampleRate;
	/**
	 * True only between a successful start() and the next stop(); it guards both methods against
	 * repeated calls.
	 */
	private boolean mIsRecording = false;
	private Handler mHandler;
	private MediaRecorder mRecorder;

	/**
	 * @param filePath
	 *            录音文件的路径
	 * @param sampleRate
	 *            采样率 (Hz)
	 */
	public RecMicToMp3(String filePath, int sampleRate) {
		if (sampleRate <= 0) {
			throw new IllegalArgumentException("Invalid sample rate specified.");
		}
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	/**
	 * 接收录音状态的 Handler
	 */
	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 开始录音 (已在录音时不做任何事)
	 */
	public synchronized void start() {
		if (mIsRecording) {
			return;
		}
		// Rates outside 8000..48000 Hz are rejected before the recorder is touched, and this case
		// is reported with the MSG_ERROR_GET_MIN_BUFFERSIZE code.
		if (mSampleRate < 8000 || mSampleRate > 48000) {
			send(MSG_ERROR_GET_MIN_BUFFERSIZE);
			return;
		}
		File file = new File(mFilePath == null ? "" : mFilePath);
		File dir = file.getParentFile();
		// A null or empty path, a path with no parent folder, or a folder that neither exists nor
		// can be created each end as MSG_ERROR_CREATE_FILE.
		if (mFilePath == null || mFilePath.length() == 0 || dir == null
				|| (!dir.exists() && !dir.mkdirs())) {
			send(MSG_ERROR_CREATE_FILE);
			return;
		}

		// Every failure path below releases this recorder before returning, because it holds
		// native resources and is not yet stored in mRecorder for stop() to free.
		final MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		} catch (RuntimeException e) {
			// 没有麦克风或没有录音权限
			recorder.release();
			send(MSG_ERROR_AUDIO_RECORD);
			return;
		}
		try {
			// MediaRecorder needs this order: audio source, then output format, then encoder and
			// its settings, then output file, then prepare and start.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(mSampleRate);
			recorder.setAudioEncodingBitRate(BIT_RATE);
			recorder.setOutputFile(file.getAbsolutePath());
		} catch (RuntimeException e) {
			recorder.release();
			send(MSG_ERROR_CREATE_FILE);
			return;
		}
		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				// stop() takes the same lock as start(), and its guard makes it a no-op if the
				// recording has already ended.
				send(MSG_ERROR_AUDIO_ENCODE);
				stop();
			}
		});
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					send(MSG_ERROR_WRITE_FILE);
					stop();
				}
			}
		});
		try {
			recorder.prepare();
		} catch (IOException e) {
			recorder.release();
			send(MSG_ERROR_REC_START);
			return;
		} catch (RuntimeException e) {
			recorder.release();
			send(MSG_ERROR_REC_START);
			return;
		}
		try {
			recorder.start();
		} catch (RuntimeException e) {
			// 麦克风被占用或没有录音权限
			recorder.release();
			send(MSG_ERROR_AUDIO_RECORD);
			return;
		}
		// The recorder is stored and the flag set only after start succeeds, so a failed start
		// leaves the object ready for another try.
		mRecorder = recorder;
		mIsRecording = true;
		send(MSG_REC_STARTED);
	}

	/**
	 * 结束录音
	 */
	public synchronized void stop() {
		if (!mIsRecording || mRecorder == null) {
			return;
		}
		// The flag and field are cleared before stopping, so a reentrant or concurrent stop()
		// returns at the guard.
		mIsRecording = false;
		MediaRecorder recorder = mRecorder;
		mRecorder = null;
		boolean ok = true;
		try {
			// release runs in finally even when stop throws, so native resources are freed on both
			// paths and only the reported message differs.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间太短等, 文件无效
			ok = false;
		} finally {
			recorder.release();
		}
		send(ok ? MSG_REC_STOPPED : MSG_ERROR_CLOSE_FILE);
	}

	/**
	 * @return 是否正在录音
	 */
	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * Messages are dropped silently when no Handler has been set.
	 */
	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
