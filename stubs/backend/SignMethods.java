/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Attendance sign-in (shared/notes/area5-attendance-sign.md)
 */
package backend;

import org.json.JSONObject;

final class SignMethods {

	private SignMethods() {
	}

	static void register(final Backend b) {
	}

	/** This area's part of dynamics.work (Main's counters): workConfirm {dateSec, type} (the user's sign-in today). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
