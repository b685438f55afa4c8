/*
 * A single shared player for voice messages that holds at most one MediaPlayer at a time.
 * playVoice stops any current playback, then prepares and starts a new player synchronously. stop
 * releases the player. When playback ends, the registered listener is told; with no listener, the
 * player is released at once.
 */
package com.quarebex.bchat.Message;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 语音消息播放: 一次只放一条; 扬声器播放走媒体音量, 听筒播放走通话音量.
 */
public class CCPAudioManager {
	public static final String TAG = "CCPAudioManager";

	private static CCPAudioManager sInstance;

	private MediaPlayer mMediaPlayer;
	private OnVoicePlayCompletionListener mListener;

	public interface OnVoicePlayCompletionListener {
		void OnVoicePlayCompletion();
	}

	public static synchronized CCPAudioManager getInstance() {
		if (sInstance == null) {
			sInstance = new CCPAudioManager();
		}
		return sInstance;
	}

	private CCPAudioManager() {
	}

	public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
		mListener = listener;
	}

	public synchronized boolean isPlaying() {
		try {
			// MediaPlayer.isPlaying can throw IllegalStateException in some player states, and
			// that case is reported as not playing.
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * 播放语音文件, speaker 为 true 用扬声器, 否则用听筒
	 */
	public synchronized void playVoice(String path, boolean speaker) {
		// The previous player is released first, so starting a new voice cuts off the one already
		// playing.
		stop();
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The listener is read into a local once, so the null check and the call use the
				// same object.
				OnVoicePlayCompletionListener listener = mListener;
				if (listener != null) {
					listener.OnVoicePlayCompletion();
				} else {
					// With a listener set, releasing the player is left to that listener.
					stop();
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			// The field is set only after start succeeds. On failure mMediaPlayer stays null, and
			// only the new player is released.
			mMediaPlayer = player;
		} catch (IOException e) {
			Log.e(TAG, "playVoice " + path, e);
			player.release();
		} catch (RuntimeException e) {
			Log.e(TAG, "playVoice " + path, e);
			player.release();
		}
	}

	public synchronized void stop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			mMediaPlayer.release();
			// Clearing the field makes a second stop() call, or isPlaying(), see no player.
			mMediaPlayer = null;
		}
	}
}
