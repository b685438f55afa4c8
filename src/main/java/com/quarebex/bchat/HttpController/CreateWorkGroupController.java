package com.quarebex.bchat.HttpController;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the activity from the first getInstance call; later calls ignore their argument.
 */
public class CreateWorkGroupController {
	private WeakReference<Activity> activityRef;

	private static CreateWorkGroupController instance = null;

	public static synchronized CreateWorkGroupController getInstance(Activity activity) {
		if (instance == null) {
			instance = new CreateWorkGroupController(activity);
		}
		return instance;
	}

	public CreateWorkGroupController(Activity activity) {
		this.activityRef = new WeakReference<>(activity);
	}
}
