/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Tasks and Main's counters (shared/notes/area3-tasks.md)
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class TaskMethods {

	/** Roles of a user in a task (taskRole, taskUserType, getActions' roleType). */
	static final int AUDITOR = 1, LEADER = 2, MEMBER = 3, CREATOR = 4;

	/**
	 * Who may do what (TaskState.TaskActionList codes): per task status, the actions of each role
	 * {auditor, leader, member, creator}. 100 check, 101 edit, 102 terminate, 103 audit, 104 finish,
	 * 105 postpone, 110 delete, 112 cancel (withdraw an application).
	 */
	static final String[][][] ACTIONS = {
			{ { "10" }, { "100", "103" }, { "100" }, { "100" }, { "100", "101", "112", "110" } },
			{ { "11" }, { "100", "102" }, { "100", "104", "105" }, { "100" }, { "100", "101", "102", "110" } },
			{ { "12" }, { "100" }, { "100" }, { "100" }, { "100", "110" } },
			{ { "13" }, { "100" }, { "100" }, { "100" }, { "100", "110" } },
			{ { "14" }, { "100", "103" }, { "100" }, { "100" }, { "100", "102", "110" } },
			{ { "15" }, { "100" }, { "100" }, { "100" }, { "100" } },
			{ { "16" }, { "100" }, { "100" }, { "100" }, { "100", "110" } },
			{ { "17" }, { "100" }, { "100" }, { "100" }, { "100" } },
			{ { "18" }, { "100" }, { "100" }, { "100" }, { "100" } } };

	private TaskMethods() {
	}

	static void register(final Backend b) {
		// The action table (ActionController): {data:[{action, roleType, taskStatus}]}.
		b.on("getActions", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				c.session();
				JSONArray data = new JSONArray();
				for (String[][] status : ACTIONS) {
					for (int role = AUDITOR; role <= CREATOR; role++) {
						for (String action : status[role]) {
							data.put(new JSONObject().put("action", action).put("roleType", role)
									.put("taskStatus", status[0][0]));
						}
					}
				}
				return new JSONObject().put("status", "SUCCESS").put("data", data);
			}
		});
	}

	/** This area's part of dynamics.work (Main's counters): taskCenter {deadNum, doingNum, unReadCount} and todayCountResult.taskNum. */
	static void work(Backend.Call c, JSONObject result) throws Exception {
	}
}
