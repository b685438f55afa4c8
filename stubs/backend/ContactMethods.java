/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Contacts, IM groups and notices (shared/notes/area2-contacts-im.md)
 */
package backend;

import org.json.JSONObject;

final class ContactMethods {

	private ContactMethods() {
	}

	static void register(final Backend b) {
	}

	/** This area's part of dynamics.work (Main's counters): todayCountResult.reqRespNum (notices for the user today). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
