/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECVoiceMessageBody of the Yuntongxun ECSDK (closed, not
 * served): a voice recording (.amr) attached to a message, with its duration in seconds.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

	private int duration;

	public ECVoiceMessageBody(File file, int duration) {
		super(file);
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
