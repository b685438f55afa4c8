package com.quarebex.bchat.HttpController;

import android.app.Activity;

/**
 * Keeps the activity from the first getInstance call; later calls ignore their argument.
 */
public class CreateWorkGroupController {
	private Activity activity;

	private static CreateWorkGroupController instance = null;

	public static synchronized CreateWorkGroupController getInstance(Activity activity) {
		if (instance == null) {
			instance = new CreateWorkGroupController(activity);
		}
		return instance;
	}

	public CreateWorkGroupController(Activity activity) {
		this.activity = activity;
	}
}
