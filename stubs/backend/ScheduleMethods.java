/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Schedules and the calendar (shared/notes/area4-schedules-calendar.md)
 */
package backend;

import org.json.JSONObject;

final class ScheduleMethods {

	private ScheduleMethods() {
	}

	static void register(final Backend b) {
	}

	/** This area's part of dynamics.work (Main's counters): schedule {totalNum, unReadCount} and todayCountResult.scheduleNum. */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
