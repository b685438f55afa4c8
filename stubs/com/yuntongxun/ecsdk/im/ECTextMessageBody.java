/*
 * Stand-in for com.yuntongxun.ecsdk.im.ECTextMessageBody of the Yuntongxun ECSDK (closed, not
 * served): the text of a text message.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECTextMessageBody extends ECMessageBody {

	private final String message;

	public ECTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
