/*
 * Stand-in for com.yuntongxun.ecsdk.OnChatReceiveListener of the Yuntongxun ECSDK (closed, not
 * served): what the IM cloud delivers to the logged-in account. A message sent to the account (or
 * to a group of it) arrives at its login, or at once while it is logged in (ECChatManager); what
 * else arrives (group notices: the stand-in cloud sends none) a test delivers through the listener
 * that ECDevice.getOnChatReceiveListener() returns.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroupNoticeMessage;

public interface OnChatReceiveListener {

	/** A message for this account, one-to-one (to = this account) or in a group (to = group id). */
	void onReceivedMessage(ECMessage msg);

	/** A change of a group this account belongs to. */
	void onReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);
}
