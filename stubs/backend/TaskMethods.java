/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Tasks and Main's counters (shared/notes/area3-tasks.md)
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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

	/** Progress entries older than this can no longer be deleted (code -33). */
	static final long DELETE_WINDOW = 5 * 60 * 1000L;
	/** The longest comment the server keeps. */
	static final int MAX_COMMENT = 500;

	private static long lastTime;

	/** Now in ms, strictly later than any time given before (so updateTime orders every change). */
	static synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "SUCCESS");
	}

	static JSONObject refused(int code, String message) throws Exception {
		return new JSONObject().put("status", "ERROR").put("code", code).put("message", message);
	}

	static boolean in(JSONArray a, long id) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	static void add(JSONArray a, long id) {
		if (!in(a, id)) {
			a.put(id);
		}
	}

	static void remove(JSONArray a, long id) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optLong(i) == id) {
				a.remove(i);
			}
		}
	}

	/** An active member of the company. */
	static boolean colleague(Backend b, long companyId, long userId) {
		for (JSONObject m : b.select("members", "userId", userId)) {
			if (m.optLong("companyId") == companyId && LoginMethods.JOINED.equals(m.optString("status"))) {
				return true;
			}
		}
		return false;
	}

	/** The roles of a user in a task (none once it is deleted). */
	static List<Integer> roles(JSONObject t, long userId) {
		List<Integer> roles = new ArrayList<Integer>();
		if (t.optBoolean("disable")) {
			return roles;
		}
		if (t.optLong("auditer") == userId) {
			roles.add(AUDITOR);
		}
		if (t.optLong("hander") == userId) {
			roles.add(LEADER);
		}
		if (in(t.optJSONArray("members"), userId)) {
			roles.add(MEMBER);
		}
		if (t.optLong("creater") == userId) {
			roles.add(CREATOR);
		}
		return roles;
	}

	/** The status a user sees: a decision made on the user's request until acknowledged, else the task's. */
	static String status(JSONObject t, long userId) {
		JSONObject notice = t.optJSONObject("notice");
		return notice == null ? t.optString("status") : notice.optString(String.valueOf(userId), t.optString("status"));
	}

	/** The task of the caller's company, if the caller takes part in it; else null. */
	static JSONObject task(Backend.Call c, long taskId) {
		JSONObject t = c.backend().find("tasks", "taskId", taskId);
		if (t == null || t.optLong("companyId") != c.companyId() || roles(t, c.userId()).isEmpty()) {
			return null;
		}
		return t;
	}

	/** Records a change: newer updateTime, and (when others should look) unread for all but the actor. */
	static void touch(JSONObject t, long actor, boolean unread) throws Exception {
		t.put("updateTime", now());
		if (unread) {
			t.put("read", new JSONArray().put(actor));
		}
	}

	/** The users who were told of a task: its people now and those taken out of it. */
	static List<Long> concerned(JSONObject t) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(t.optLong("creater"));
		ids.add(t.optLong("hander"));
		ids.add(t.optLong("auditer"));
		JSONArray[] lists = { t.optJSONArray("members"), t.optJSONArray("removed") };
		for (JSONArray a : lists) {
			for (int i = 0; a != null && i < a.length(); i++) {
				ids.add(a.optLong(i));
			}
		}
		return ids;
	}

	/** A row of taskCenter and todayTask, as the user sees it. */
	static JSONObject row(JSONObject t, long userId) throws Exception {
		List<Integer> roles = roles(t, userId);
		JSONArray taskRole = new JSONArray();
		for (int r : roles) {
			taskRole.put(r);
		}
		JSONObject row = new JSONObject().put("taskId", t.optLong("taskId")).put("title", t.optString("title"))
				.put("status", status(t, userId)).put("creater", String.valueOf(t.optLong("creater")))
				.put("hander", String.valueOf(t.optLong("hander")))
				.put("auditer", String.valueOf(t.optLong("auditer")))
				.put("createTime", String.valueOf(t.optLong("createTime")))
				.put("startTime", String.valueOf(t.optLong("startTime")))
				.put("deadLine", String.valueOf(t.optLong("deadLine")))
				.put("updateTime", String.valueOf(t.optLong("updateTime"))).put("priority", t.optString("priority"))
				.put("isRead", in(t.optJSONArray("read"), userId)).put("disable", roles.isEmpty())
				.put("taskRole", taskRole);
		String[] optional = { "completeTime", "delayDeadline", "delayReason", "postponeReason", "finishDesc" };
		for (String key : optional) {
			if (t.has(key)) {
				row.put(key, String.valueOf(t.get(key)));
			}
		}
		// Today's list reads the reason a request was refused under this name.
		if (t.has("postponeReason")) {
			row.put("nopassReason", t.optString("postponeReason"));
		}
		return row;
	}

	/** Whether a user's view of a task falls under a taskCenter status filter (as DbTaskBiz groups them). */
	static boolean statusFilter(String status, int filter) {
		switch (filter) {
		case 11:
			return !"10".equals(status) && !"12".equals(status) && !"13".equals(status) && !"14".equals(status)
					&& !"16".equals(status);
		case 10:
			return "10".equals(status) || "14".equals(status);
		case 12:
			return "12".equals(status);
		case 13:
			return "13".equals(status) || "16".equals(status);
		default:
			return true;
		}
	}

	/** Start of today and start of tomorrow, in ms. */
	static long[] today() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		return new long[] { start, day.getTimeInMillis() };
	}

	/** A task that runs today (its time span meets today). */
	static boolean runsToday(JSONObject t) {
		long[] day = today();
		return t.optLong("startTime") < day[1] && t.optLong("deadLine") >= day[0];
	}

	/** The tasks of the caller's company that the caller sees (deleted ones and those the caller left too: their rows say disable). */
	static List<JSONObject> visible(Backend.Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : c.backend().select("tasks", "companyId", c.companyId())) {
			if (concerned(t).contains(c.userId())) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * One page of rows by updateTime: opType 0 the newest, 1 those changed after updateTime
	 * (all of them), -1 those older than updateTime.
	 */
	static JSONArray page(List<JSONObject> tasks, long userId, int opType, long updateTime, int pageSize)
			throws Exception {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject t : tasks) {
			long u = t.optLong("updateTime");
			boolean live = !roles(t, userId).isEmpty();
			if (opType == 1 ? u > updateTime : opType == -1 ? live && u < updateTime : live) {
				chosen.add(t);
			}
		}
		Collections.sort(chosen, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("updateTime"), a.optLong("updateTime"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject t : chosen) {
			if (opType != 1 && rows.length() >= pageSize) {
				break;
			}
			rows.put(row(t, userId));
		}
		return rows;
	}

	/** The user-facing fields of a taskDto (createTask, updateTask) onto a task. */
	static void fields(JSONObject t, JSONObject dto) throws Exception {
		t.put("title", dto.optString("taskTitle").trim()).put("hander", dto.optLong("taskHanderId"))
				.put("auditer", dto.optLong("taskAuditorId", t.optLong("auditer")))
				.put("startTime", dto.optLong("taskStartTime")).put("deadLine", dto.optLong("taskEndTime"))
				.put("scheduleNotice", dto.optString("scheduleNotice", "0"))
				.put("noticeRate", dto.optString("noticeRate", "0"))
				.put("noticeTimeStr", dto.optString("noticeTimeStr", ""))
				.put("noticeTime", dto.optInt("noticeTime", 1))
				.put("scheduleNoticeArray", dto.optJSONArray("scheduleNoticeArray") == null ? new JSONArray()
						: dto.getJSONArray("scheduleNoticeArray"))
				.put("shareUserList", dto.optJSONArray("shareUserList") == null ? new JSONArray()
						: dto.getJSONArray("shareUserList"))
				.put("shareType", dto.optString("shareType", "0")).put("isShare", dto.optString("isShare", "0"));
		if (dto.has("priority")) {
			t.put("priority", dto.optString("priority"));
		}
	}

	/** What is wrong with a task's people or times, or null. */
	static String check(Backend b, long companyId, JSONObject t) {
		if (t.optString("title").isEmpty()) {
			return "请输入任务标题";
		}
		if (t.optLong("deadLine") < t.optLong("startTime")) {
			return "截止时间不能小于开始时间";
		}
		List<Long> people = new ArrayList<Long>();
		people.add(t.optLong("hander"));
		people.add(t.optLong("auditer"));
		JSONArray members = t.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			people.add(members.optLong(i));
		}
		for (long id : people) {
			if (!colleague(b, companyId, id)) {
				return "人员不在本公司";
			}
		}
		return null;
	}

	/** The alias and icon of a user, as AuditorUser and the lists read them. */
	static JSONObject person(Backend b, long userId) throws Exception {
		JSONObject u = b.find("users", "userId", userId);
		return new JSONObject().put("friendId", String.valueOf(userId))
				.put("userAlias", u == null ? "" : u.optString("userName"))
				.put("iconUrl", u == null ? "" : u.optString("userIconUrl"));
	}

	/** The detail of a task as the user sees it (getTaskInfo's data). */
	static JSONObject info(JSONObject t, long me) throws Exception {
		JSONArray taskRole = new JSONArray();
		for (int r : roles(t, me)) {
			taskRole.put(r);
		}
		long start = t.optLong("startTime");
		long end = t.optLong("deadLine");
		String status = status(t, me);
		double percentage = "12".equals(status) ? 1
				: Math.max(0, Math.min(1, end <= start ? 1 : (System.currentTimeMillis() - start) / (double) (end - start)));
		JSONObject data = new JSONObject().put("taskId", String.valueOf(t.optLong("taskId")))
				.put("taskTitle", t.optString("title")).put("taskDesc", t.optString("desc"))
				.put("taskCreateTime", t.optLong("createTime")).put("createId", t.optLong("creater"))
				.put("taskStartTime", start).put("taskDeadLine", end)
				.put("taskHanderId", String.valueOf(t.optLong("hander")))
				.put("taskAuditorId", String.valueOf(t.optLong("auditer")))
				.put("taskMemberList", t.getJSONArray("members")).put("status", status)
				.put("percentage", percentage).put("taskRole", taskRole).put("priority", t.optString("priority"))
				.put("scheduleNotice", t.optString("scheduleNotice")).put("noticeRate", t.optString("noticeRate"))
				.put("noticeTimeStr", t.optString("noticeTimeStr")).put("noticeTime", t.optInt("noticeTime"))
				.put("scheduleNoticeArray", t.getJSONArray("scheduleNoticeArray"))
				.put("isShare", t.optString("isShare")).put("shareType", t.optString("shareType"))
				.put("iconUrls", t.getJSONArray("iconUrls")).put("voiceTime", String.valueOf(t.optLong("voiceTime")));
		if (!t.optString("recordUrl").isEmpty()) {
			data.put("recordUrl", t.optString("recordUrl"));
		}
		if (t.has("completeTime")) {
			data.put("taskCompleteTime", t.optLong("completeTime"));
		}
		return data;
	}

	/** Whether a task is shared with the caller: the work circle (1), the caller's department (2) or the caller (3). */
	static boolean sharedWith(Backend b, JSONObject t, Backend.Call c) {
		JSONArray ids = t.optJSONArray("shareUserList");
		String type = t.optString("shareType");
		JSONObject me = LoginMethods.membership(b, c.userId(), c.companyId());
		return "1".equals(type) || "3".equals(type) && in(ids, c.userId())
				|| "2".equals(type) && me != null && in(ids, me.optLong("departmentId"));
	}

	/** Keeps the task's work-circle post (dyType 3) as the task stands: there while it is shared with the circle. */
	static void post(Backend b, JSONObject t) throws Exception {
		JSONObject post = null;
		for (JSONObject p : b.select("dynamics", "dyShareId", String.valueOf(t.optLong("taskId")))) {
			if (p.optInt("dyType") == 3) {
				post = p;
			}
		}
		if (!"1".equals(t.optString("shareType")) || t.optBoolean("disable")) {
			b.table("dynamics").remove(post);
			return;
		}
		if (post == null) {
			post = new JSONObject().put("dyId", b.newId()).put("companyId", t.optLong("companyId"))
					.put("ownerId", t.optLong("creater")).put("dyType", 3).put("pics", new JSONArray())
					.put("time", t.optLong("createTime") / 1000).put("dyShareId", String.valueOf(t.optLong("taskId")));
			b.table("dynamics").add(post);
		}
		post.put("dyTitle", t.optString("title")).put("dyContent", t.optString("desc"));
	}

	/** Whether the action table lets any of the user's roles take the action on the task as it stands. */
	static boolean allowed(JSONObject t, long userId, String action) {
		for (String[][] status : ACTIONS) {
			if (status[0][0].equals(t.optString("status"))) {
				for (int role : roles(t, userId)) {
					if (Arrays.asList(status[role]).contains(action)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The task of the request's taskId if the caller may take the action on it (per ACTIONS) and it
	 * stands in one of the given statuses; else throws the refusal as the reply.
	 */
	static JSONObject acting(Backend.Call c, String action, String... statuses) throws Exception {
		JSONObject t = task(c, c.params.optLong("taskId"));
		if (t == null) {
			throw new Refused(refused(-11, "您已不在任务成员中"));
		}
		if (!allowed(t, c.userId(), action) || !Arrays.asList(statuses).contains(t.optString("status"))) {
			throw new Refused(refused(-13, "任务状态已改变"));
		}
		return t;
	}

	/** A refused request, answered with its reply as the result. */
	static class Refused extends RuntimeException {
		final JSONObject reply;

		Refused(JSONObject reply) {
			this.reply = reply;
		}
	}

	/** A method whose refusals (Refused) become its result. */
	abstract static class Action implements Backend.Method {
		public Object call(Backend.Call c) throws Exception {
			try {
				return act(c);
			} catch (Refused r) {
				return r.reply;
			}
		}

		abstract Object act(Backend.Call c) throws Exception;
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
		b.on("createTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject dto = c.params.getJSONObject("taskDto");
				long me = c.userId();
				long taskId = b.newId();
				long now = now();
				JSONObject t = new JSONObject().put("taskId", taskId).put("companyId", c.companyId())
						.put("creater", me).put("createTime", now).put("priority", "1")
						.put("members", dto.optJSONArray("taskMemberArray") == null ? new JSONArray()
								: dto.getJSONArray("taskMemberArray"))
						.put("removed", new JSONArray()).put("notice", new JSONObject())
						.put("desc", dto.optString("taskDesc")).put("voiceTime", dto.optLong("voiceTime"))
						.put("recordUrl", dto.optString("recordUrl"))
						.put("iconUrls", dto.optJSONArray("iconUrls") == null ? new JSONArray()
								: dto.getJSONArray("iconUrls"));
				fields(t, dto);
				if (!dto.has("taskAuditorId")) {
					t.put("auditer", me);
				}
				String wrong = check(b, c.companyId(), t);
				if (wrong != null) {
					return refused(-1, wrong);
				}
				// A task the creator audits runs at once; any other waits for its auditor's approval.
				t.put("status", t.optLong("auditer") == me ? "11" : "10");
				touch(t, me, true);
				b.table("tasks").add(t);
				post(b, t);
				return ok().put("data", taskId);
			}
		});
		// Only the creator edits; members come and go by taskAddMemberArray/taskDeleteMemberArray.
		b.on("updateTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject dto = c.params.getJSONObject("taskDto");
				c.params.put("taskId", dto.optLong("taskId"));
				JSONObject t = acting(c, "101", "10", "11");
				JSONObject changed = new JSONObject(t.toString());
				fields(changed, dto);
				JSONArray members = changed.getJSONArray("members");
				JSONArray added = dto.optJSONArray("taskAddMemberArray");
				JSONArray deleted = dto.optJSONArray("taskDeleteMemberArray");
				for (int i = 0; added != null && i < added.length(); i++) {
					add(members, added.optLong(i));
				}
				for (int i = 0; deleted != null && i < deleted.length(); i++) {
					remove(members, deleted.optLong(i));
				}
				String wrong = check(b, c.companyId(), changed);
				if (wrong != null) {
					return refused(-1, wrong);
				}
				// Whoever is out of the task now is told so by a disabled row.
				for (long id : concerned(t)) {
					if (roles(changed, id).isEmpty()) {
						add(changed.getJSONArray("removed"), id);
					}
				}
				b.table("tasks").remove(t);
				touch(changed, c.userId(), true);
				b.table("tasks").add(changed);
				post(b, changed);
				return ok();
			}
		});
		b.on("taskCenter", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long me = c.userId();
				int role = c.params.optInt("taskUserType");
				int status = c.params.optInt("taskStatus");
				String priority = c.params.isNull("priority") ? null : c.params.optString("priority");
				List<JSONObject> tasks = new ArrayList<JSONObject>();
				for (JSONObject t : visible(c)) {
					List<Integer> roles = roles(t, me);
					if (!roles.isEmpty() && (role != 0 && !roles.contains(role)
							|| !statusFilter(status(t, me), status)
							|| priority != null && !priority.equals(t.optString("priority")))) {
						continue;
					}
					tasks.add(t);
				}
				JSONArray rows = page(tasks, me, c.params.optInt("opType"), c.params.optLong("updateTime"),
						c.params.optInt("pageSize", 100));
				return ok().put("data", new JSONObject().put("totalCount", rows.length()).put("rows", rows));
			}
		});
		b.on("todayTask", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				List<JSONObject> tasks = new ArrayList<JSONObject>();
				for (JSONObject t : visible(c)) {
					if (runsToday(t)) {
						tasks.add(t);
					}
				}
				JSONArray rows = page(tasks, c.userId(), c.params.optInt("opType"), c.params.optLong("updateTime"),
						c.params.optInt("pageSize", 10));
				return new JSONObject().put("data", new JSONObject().put("pageSize", rows.length()).put("rows", rows));
			}
		});
		// The detail (viewType 1) and the progress header (0); looking marks the task read.
		b.on("getTaskInfo", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject t = task(c, c.params.optLong("taskId"));
				if (t == null) {
					return refused(-11, "您已不在任务成员中");
				}
				add(t.getJSONArray("read"), c.userId());
				return ok().put("data", info(t, c.userId()));
			}
		});
		// The detail opened from the work circle: also for those the task is shared with.
		b.on("getTaskInfoToDyc", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject t = b.find("tasks", "taskId", c.params.optLong("taskId"));
				if (t == null || t.optLong("companyId") != c.companyId() || t.optBoolean("disable")
						|| roles(t, c.userId()).isEmpty() && !sharedWith(b, t, c)) {
					return refused(-11, "您已不在任务成员中");
				}
				return ok().put("data", info(t, c.userId()));
			}
		});
		// Acknowledging a decision on one's own request (15-18): the user sees the task's status again.
		b.on("changeTaskStatus", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = task(c, c.params.optLong("taskId"));
				if (t == null) {
					return refused(-11, "您已不在任务成员中");
				}
				String me = String.valueOf(c.userId());
				if (!c.params.optString("status").equals(t.getJSONObject("notice").optString(me))) {
					return refused(-13, "任务状态已改变");
				}
				t.getJSONObject("notice").remove(me);
				touch(t, c.userId(), false);
				return ok();
			}
		});
		b.on("doneTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "104", "11");
				t.put("status", "12").put("completeTime", now()).put("finishDesc", c.params.optString("doneContent"));
				touch(t, c.userId(), true);
				return ok();
			}
		});
		b.on("stopTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "102", "11", "14");
				t.put("status", "13").put("finishDesc", c.params.optString("stopContent")).put("notice", new JSONObject());
				touch(t, c.userId(), true);
				return ok();
			}
		});
		b.on("delayTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "105", "11");
				long until = c.params.optLong("extensionTime");
				if (until <= t.optLong("deadLine")) {
					return refused(-1, "延期时间不能小于截止时间");
				}
				t.put("status", "14").put("delayDeadline", until).put("delayReason", c.params.optString("extensionContent"));
				t.remove("postponeReason");
				touch(t, c.userId(), true);
				return ok();
			}
		});
		// The auditor decides on a task application: running (the creator sees 18) or ended (16).
		b.on("verifyTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "103", "10");
				boolean pass = c.params.optInt("isVerify") == 1;
				t.put("status", pass ? "11" : "13");
				if (!pass) {
					t.put("postponeReason", c.params.optString("verifyContent"));
				}
				if (t.optLong("creater") != c.userId()) {
					t.getJSONObject("notice").put(String.valueOf(t.optLong("creater")), pass ? "18" : "16");
				}
				touch(t, c.userId(), true);
				return ok();
			}
		});
		// The auditor decides on a postponement: the new deadline (the leader sees 17) or the old one (15).
		b.on("verifyDelayTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "103", "14");
				boolean pass = c.params.optInt("isVerify") == 1;
				t.put("status", "11");
				if (pass) {
					t.put("deadLine", t.optLong("delayDeadline"));
				} else {
					t.put("postponeReason", c.params.optString("verifyContent"));
				}
				if (t.optLong("hander") != c.userId()) {
					t.getJSONObject("notice").put(String.valueOf(t.optLong("hander")), pass ? "17" : "15");
				}
				touch(t, c.userId(), true);
				return ok();
			}
		});
		// The creator withdraws an application: it is gone for everyone.
		b.on("cancelTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "112", "10");
				t.put("disable", true);
				touch(t, c.userId(), true);
				post(b, t);
				return ok();
			}
		});
		// The creator deletes a task: it is gone for everyone.
		b.on("disableTask", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject t = acting(c, "110", "10", "11", "12", "13", "14");
				t.put("disable", true);
				touch(t, c.userId(), true);
				post(b, t);
				return ok();
			}
		});
		// Who may audit: the company's administrators, the asker left out (no one: the asker audits).
		b.on("user.getAuditor", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject m : b.select("members", "companyId", c.companyId())) {
					if ("1".equals(m.optString("roleId")) && LoginMethods.JOINED.equals(m.optString("status"))
							&& m.optLong("userId") != c.userId()) {
						list.put(person(b, m.optLong("userId")));
					}
				}
				return new JSONObject().put("auditorUsers", list);
			}
		});
		// Progress entries of a task: pageTime "0" all, t > 0 those changed after t (deleted ones
		// flagged isDelete "1"), "-t" those posted before t.
		b.on("pageTaskInteraction", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long replyTime = System.currentTimeMillis();
				long taskId = c.params.optLong("taskId");
				if (task(c, taskId) == null) {
					return refused(-11, "您已不在任务成员中").put("replyTime", replyTime);
				}
				String pageTime = c.params.optString("pageTime", "0");
				long time = Math.abs(Long.parseLong(pageTime));
				boolean older = pageTime.startsWith("-");
				List<JSONObject> chosen = new ArrayList<JSONObject>();
				for (JSONObject e : b.select("interactions", "taskId", taskId)) {
					boolean deleted = "1".equals(e.optString("isDelete"));
					if (time == 0 ? !deleted : older ? !deleted && e.optLong("createTime") < time
							: e.optLong("updateTime") > time) {
						chosen.add(e);
					}
				}
				Collections.sort(chosen, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						return Long.compare(y.optLong("createTime"), x.optLong("createTime"));
					}
				});
				int size = c.params.optInt("pageSize", 29);
				JSONArray result = new JSONArray();
				for (JSONObject e : chosen) {
					if (result.length() == size) {
						break;
					}
					JSONArray discuss = new JSONArray();
					for (JSONObject d : b.select("discusses", "recordId", e.optLong("interactionId"))) {
						discuss.put(d);
					}
					result.put(new JSONObject(e.toString()).put("updateTime", String.valueOf(e.optLong("updateTime")))
							.put("discussDtos", discuss).put("discussTotalNumber", String.valueOf(discuss.length())));
				}
				return ok().put("replyTime", replyTime)
						.put("data", new JSONObject().put("totalCount", result.length()).put("result", result));
			}
		});
		b.on("addTaskInteraction", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject dto = c.params.getJSONObject("interactionDto");
				JSONObject t = task(c, dto.optLong("taskId"));
				if (t == null) {
					return refused(-11, "您已不在任务成员中");
				}
				long now = now();
				JSONObject e = new JSONObject().put("interactionId", b.newId()).put("taskId", String.valueOf(t.optLong("taskId")))
						.put("userId", String.valueOf(c.userId())).put("type", "1")
						.put("content", dto.optString("scduContent")).put("createTime", now).put("updateTime", now)
						.put("isDelete", "0").put("picUrls", dto.optJSONArray("picUrls") == null ? new JSONArray()
								: dto.getJSONArray("picUrls"));
				if (dto.has("voiceUrl")) {
					e.put("voiceUrl", dto.optString("voiceUrl")).put("voiceTime", dto.optString("voiceTime"));
				}
				b.table("interactions").add(e);
				touch(t, c.userId(), true);
				return ok().put("replyTime", now);
			}
		});
		b.on("addTaskInteractionDiscuss", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject dto = c.params.getJSONObject("interactionDiscussDto");
				JSONObject e = b.find("interactions", "interactionId", dto.optLong("recordId"));
				if (e == null || "1".equals(e.optString("isDelete")) || task(c, e.optLong("taskId")) == null) {
					return refused(-11, "您已不在任务成员中");
				}
				String content = dto.optString("content").trim();
				if (content.isEmpty() || content.length() > MAX_COMMENT) {
					return refused(-1, "内容太长啦");
				}
				long now = now();
				JSONObject d = new JSONObject().put("discussId", b.newId()).put("recordId", e.optLong("interactionId"))
						.put("createUserId", c.userId()).put("content", content).put("type", "1")
						.put("updateTime", String.valueOf(now)).put("isDelete", "0");
				JSONObject to = dto.has("replyId") ? b.find("users", "userId", dto.optLong("replyId")) : null;
				if (to != null) {
					d.put("replyId", String.valueOf(to.optLong("userId"))).put("replyName", to.optString("userName"));
				}
				b.table("discusses").add(d);
				e.put("updateTime", now);
				return ok().put("replyTime", now);
			}
		});
		// One's own entry, within five minutes of posting (code -33 after).
		b.on("deleteTaskInteraction", new Action() {
			Object act(Backend.Call c) throws Exception {
				long now = now();
				JSONObject e = b.find("interactions", "interactionId", c.params.optLong("interactionId"));
				if (e == null || e.optLong("userId") != c.userId() || task(c, e.optLong("taskId")) == null) {
					return refused(-12, "没有权限").put("replyTime", now);
				}
				if (now - e.optLong("createTime") > DELETE_WINDOW) {
					return refused(-33, "发布时间超过5分钟的进度，不能被删除").put("replyTime", now);
				}
				e.put("isDelete", "1").put("updateTime", now);
				return ok().put("replyTime", now);
			}
		});
		// One's own comment.
		b.on("deleteTaskInteractionDiscuss", new Action() {
			Object act(Backend.Call c) throws Exception {
				JSONObject d = b.find("discusses", "discussId", c.params.optLong("discussId"));
				if (d == null || d.optLong("createUserId") != c.userId()) {
					return refused(-12, "没有权限");
				}
				long now = now();
				d.put("isDelete", "1").put("updateTime", String.valueOf(now));
				JSONObject e = b.find("interactions", "interactionId", d.optLong("recordId"));
				if (e != null) {
					e.put("updateTime", now);
				}
				return ok();
			}
		});
	}

	/** This area's part of dynamics.work (Main's counters): taskCenter {deadNum, doingNum, unReadCount} and todayCountResult.taskNum. */
	static void work(Backend.Call c, JSONObject result) throws Exception {
		long me = c.userId();
		long now = System.currentTimeMillis();
		int unread = 0, doing = 0, dead = 0, today = 0;
		for (JSONObject t : visible(c)) {
			if (roles(t, me).isEmpty()) {
				continue;
			}
			String status = status(t, me);
			boolean over = "12".equals(status) || "13".equals(status) || "16".equals(status);
			if (!in(t.optJSONArray("read"), me)) {
				unread++;
			}
			if (!over && "11".equals(t.optString("status")) && t.optLong("deadLine") < now) {
				dead++;
			} else if (!over) {
				doing++;
			}
			if (!over && runsToday(t)) {
				today++;
			}
		}
		result.put("taskCenter", new JSONObject().put("deadNum", String.valueOf(dead))
				.put("doingNum", String.valueOf(doing)).put("unReadCount", String.valueOf(unread)));
		result.getJSONObject("todayCountResult").put("taskNum", String.valueOf(today));
	}
}
