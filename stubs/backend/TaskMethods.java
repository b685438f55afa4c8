/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Tasks and Main's counters (shared/notes/area3-tasks.md)
 */
package backend;

import org.json.JSONObject;

final class TaskMethods {

	private TaskMethods() {
	}

	static void register(final Backend b) {
	}

	/** This area's part of dynamics.work (Main's counters): taskCenter {deadNum, doingNum, unReadCount} and todayCountResult.taskNum. */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
