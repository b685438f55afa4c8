/*
 * Declares a single callback that passes the selected IMConversation to its listener.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.Message.model.IMConversation;

public interface MsgListSelCallBack {
	
	public void userDataIMConversation(IMConversation mIMConversation);
}
