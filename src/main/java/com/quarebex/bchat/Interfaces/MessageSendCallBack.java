/*
 * Declares one no-argument notice, invoked after a message is sent successfully.
 */
package com.quarebex.bchat.Interfaces;

public interface MessageSendCallBack {
	public void messageSuccessBack();
}
