/*
 * Lazily created shared instance that only stores the context from the first getInstance call;
 * later arguments are ignored.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;

public class IMChatGroupController {

	private Context appContext;

	private static IMChatGroupController instance = null;

	public static synchronized IMChatGroupController getInstance(Context context) {
		if (instance == null) {
			instance = new IMChatGroupController(context);
		}
		return instance;
	}

	public IMChatGroupController(Context context) {
		this.appContext = context;
	}
}
