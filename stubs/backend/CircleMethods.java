/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Work circle and the app centre (shared/notes/area6-workcircle-knowledge-apps.md)
 */
package backend;

import org.json.JSONObject;

final class CircleMethods {

	private CircleMethods() {
	}

	static void register(final Backend b) {
	}

	/** This area's part of dynamics.work (Main's counters): workWorld {iconUrl, newsNumber} (work-circle unread). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
