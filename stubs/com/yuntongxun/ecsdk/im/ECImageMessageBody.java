/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECImageMessageBody of the Yuntongxun ECSDK (closed, not
 * served): a picture attached to a message.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECImageMessageBody extends ECFileMessageBody {

	public ECImageMessageBody() {
	}

	public ECImageMessageBody(File file) {
		super(file);
	}
}
