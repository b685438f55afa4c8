/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Schedules and the calendar (shared/notes/area4-schedules-calendar.md): new schedule and its
 * edit (ScheduleNew, JSON or multipart with the recording), detail (ScheduleDetail), delete,
 * today's list (SchedulesToday), the month's marked days and a day's list (CalendarActivity), and
 * the departments a schedule or task may be shared with (ShareRange).
 *
 * A schedule is kept in table "schedules": {scheduleId, companyId, ownerId, scheduleType 2,
 * scheduleDes, recordUrl, duration, priority, startTime, endTime (seconds), createTime,
 * noticeTime, members [userIds], shareType, shareValue [ids], readBy [userIds]}. A user's
 * schedules are those of the user's company that the user owns or takes part in; others of the
 * company may open one that is shared with them (type 1 everyone, 2 their department, 3 them).
 * A schedule shared with the work circle (type 1) is a post of the circle too (see CircleMethods:
 * dyType 2, dyShareId the schedule), kept up to date with it and gone with it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ScheduleMethods {

	private static final long DAY = 24 * 3600;

	private ScheduleMethods() {
	}

	static void register(final Backend b) {
		b.on("schedule.saveSchedule", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject s = c.params.optJSONObject("schedule");
				long companyId = company(c);
				if (s == null) {
					return reply("0001", "参数错误");
				}
				JSONObject row = new JSONObject().put("scheduleId", String.valueOf(b.newId()))
						.put("companyId", companyId).put("ownerId", c.userId()).put("scheduleType", 2)
						.put("priority", s.optInt("priority", 1)).put("createTime", System.currentTimeMillis() / 1000)
						.put("shareType", s.optString("type", "0"))
						.put("shareValue", s.optJSONArray("shareUserList") == null ? new JSONArray()
								: s.optJSONArray("shareUserList"))
						.put("readBy", new JSONArray().put(c.userId()));
				fill(b, c, row, s);
				b.table("schedules").add(row);
				if ("1".equals(row.optString("shareType"))) {
					b.table("dynamics").add(new JSONObject().put("dyId", b.newId()).put("companyId", companyId)
							.put("ownerId", c.userId()).put("dyType", 2).put("pics", new JSONArray())
							.put("time", row.optLong("createTime")).put("dyShareId", row.optString("scheduleId")));
				}
				post(b, row);
				return reply("0000", "创建成功");
			}
		});
		b.on("schedule.updateSchedule", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject s = c.params.optJSONObject("schedule");
				JSONObject row = visible(b, c, s == null ? null : s.optString("scheduleId"));
				if (row == null) {
					return reply("0003", "日程不存在");
				}
				if (row.optLong("ownerId") != c.userId()) {
					return reply("0001", "只有创建人可以修改日程");
				}
				fill(b, c, row, s);
				post(b, row);
				return reply("0000", "修改成功");
			}
		});
		b.on("schedule.delSchedule", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject s = c.params.optJSONObject("schedule");
				JSONObject row = visible(b, c, s == null ? null : s.optString("scheduleId"));
				if (row == null) {
					return reply("0003", "日程不存在");
				}
				if (row.optLong("ownerId") != c.userId()) {
					return reply("0001", "只有创建人可以删除日程");
				}
				b.table("schedules").remove(row);
				JSONObject post = circlePost(b, row);
				if (post != null) {
					b.table("dynamics").remove(post);
				}
				return reply("0000", "删除成功");
			}
		});
		b.on("schedule.scheduleDetail", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject s = c.params.optJSONObject("schedule");
				JSONObject row = visible(b, c, s == null ? null : s.optString("scheduleId"));
				if (row == null) {
					return reply("0003", "日程不存在或已删除");
				}
				if (!in(row.optJSONArray("readBy"), c.userId())) {
					row.getJSONArray("readBy").put(c.userId());
				}
				return reply("0000", "").put("scheduleEntity", entity(b, row));
			}
		});
		b.on("schedule.todaySchedule", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long today = dayStart(System.currentTimeMillis() / 1000);
				return page(b, between(b, c, today, today + DAY), c.params);
			}
		});
		b.on("schedule.selScheduleInListByTime", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long day = dayStart(c.params.optLong("scheduleDate"));
				return page(b, between(b, c, day, day + DAY), c.params);
			}
		});
		// The days ("yyyy-MM-dd") of a month ("yyyy-MM") on which one of the user's schedules runs.
		b.on("schedule.selScheduleInAllMouth", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String[] ym = c.params.optString("scheduleMonth").split("-");
				JSONArray days = new JSONArray();
				if (ym.length == 2) {
					Calendar day = Calendar.getInstance();
					day.clear();
					day.set(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()) - 1, 1);
					int month = day.get(Calendar.MONTH);
					while (day.get(Calendar.MONTH) == month) {
						long from = day.getTimeInMillis() / 1000;
						if (!between(b, c, from, from + DAY).isEmpty()) {
							days.put(String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR), month + 1,
									day.get(Calendar.DAY_OF_MONTH)));
						}
						day.add(Calendar.DAY_OF_MONTH, 1);
					}
				}
				return reply("0000", "").put("scheduleTotal", days);
			}
		});
		// ShareRange's department rows: the departments of the user's company.
		b.on("user.selAllDepartmentList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject d : b.select("departments", "companyId", company(c))) {
					list.put(new JSONObject().put("departmentId", d.optLong("departmentId"))
							.put("departmentName", d.optString("departmentName")));
				}
				return new JSONObject().put("memberList", list);
			}
		});
	}

	/** This area's part of dynamics.work (Main's counters): schedule {totalNum, unReadCount} and todayCountResult.scheduleNum. */
	static void work(Backend.Call c, JSONObject result) throws Exception {
		Backend b = c.backend();
		if (c.companyId() == 0) {
			return;
		}
		List<JSONObject> mine = between(b, c, Long.MIN_VALUE / 2, Long.MAX_VALUE / 2);
		int unread = 0;
		for (JSONObject row : mine) {
			if (!in(row.optJSONArray("readBy"), c.userId())) {
				unread++;
			}
		}
		long today = dayStart(System.currentTimeMillis() / 1000);
		result.put("schedule", new JSONObject().put("totalNum", String.valueOf(mine.size()))
				.put("unReadCount", String.valueOf(unread)));
		result.getJSONObject("todayCountResult").put("scheduleNum",
				String.valueOf(between(b, c, today, today + DAY).size()));
	}

	/** The company of the session; schedules live in a company. */
	private static long company(Backend.Call c) {
		if (c.companyId() == 0) {
			throw new Backend.RpcError(-1, "请先加入公司");
		}
		return c.companyId();
	}

	private static JSONObject reply(String code, String message) throws Exception {
		return new JSONObject().put("resultCode", code).put("message", message);
	}

	/**
	 * Writes what a save or an update sends: times, reminder, participants (only members of the
	 * company, the owner not counted) and the content: a new recording replaces the content, new
	 * text replaces a recording, and neither keeps what was there.
	 */
	private static void fill(Backend b, Backend.Call c, JSONObject row, JSONObject s) throws Exception {
		row.put("startTime", s.optLong("startTime")).put("endTime", s.optLong("endTime"))
				.put("noticeTime", s.optInt("noticeTime", 1));
		JSONArray members = new JSONArray();
		JSONArray sent = s.optJSONArray("scheduleMemberArray");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			long id = sent.optLong(i);
			JSONObject m = member(b, id, row.optLong("companyId"));
			if (m != null && id != row.optLong("ownerId") && !in(members, id)) {
				members.put(id);
			}
		}
		row.put("members", members);
		String file = c.files.get("file");
		String des = s.optString("scheduleDes");
		if (file != null) {
			row.put("recordUrl", file).put("duration", s.optInt("duration")).put("scheduleDes", "");
		} else if (!des.isEmpty() || !row.has("recordUrl")) {
			row.put("recordUrl", "").put("duration", 0).put("scheduleDes", des);
		}
	}

	/** The work-circle post of a schedule, or null. */
	private static JSONObject circlePost(Backend b, JSONObject row) {
		for (JSONObject post : b.select("dynamics", "dyShareId", row.optString("scheduleId"))) {
			if (post.optInt("dyType") == 2) {
				return post;
			}
		}
		return null;
	}

	/** Brings the schedule's circle post (if any) up to date: its time as the title, its text or voice. */
	private static void post(Backend b, JSONObject row) throws Exception {
		JSONObject post = circlePost(b, row);
		if (post == null) {
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		post.put("dyTitle", f.format(new Date(row.optLong("startTime") * 1000)) + "--"
				+ f.format(new Date(row.optLong("endTime") * 1000))).put("dyContent", row.optString("scheduleDes"));
		if (row.optString("recordUrl").isEmpty()) {
			post.remove("voiceUrl");
			post.remove("voiceTime");
		} else {
			post.put("voiceUrl", row.optString("recordUrl")).put("voiceTime", row.optInt("duration"));
		}
	}

	/** The user's membership of a company, if joined, or null. */
	private static JSONObject member(Backend b, long userId, long companyId) {
		JSONObject m = LoginMethods.membership(b, userId, companyId);
		return m != null && LoginMethods.JOINED.equals(m.optString("status")) ? m : null;
	}

	private static boolean in(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** The user's own schedules and those the user takes part in. */
	private static boolean takesPart(JSONObject row, long userId) {
		return row.optLong("ownerId") == userId || in(row.optJSONArray("members"), userId);
	}

	/** A schedule of the user's company that the user takes part in or that is shared with the user, or null. */
	private static JSONObject visible(Backend b, Backend.Call c, String scheduleId) {
		JSONObject row = b.find("schedules", "scheduleId", scheduleId);
		long companyId = company(c);
		if (row == null || row.optLong("companyId") != companyId) {
			return null;
		}
		if (takesPart(row, c.userId())) {
			return row;
		}
		JSONArray ids = row.optJSONArray("shareValue");
		String type = row.optString("shareType");
		JSONObject me = member(b, c.userId(), companyId);
		if ("1".equals(type) || "3".equals(type) && in(ids, c.userId())
				|| "2".equals(type) && me != null && in(ids, me.optLong("departmentId"))) {
			return row;
		}
		return null;
	}

	/** The user's schedules (of the session's company) that run at some time in [from, to), by start time. */
	private static List<JSONObject> between(Backend b, Backend.Call c, long from, long to) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : b.select("schedules", "companyId", company(c))) {
			if (takesPart(row, c.userId()) && row.optLong("startTime") < to && row.optLong("endTime") >= from) {
				found.add(row);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(x.optLong("startTime"), y.optLong("startTime"));
			}
		});
		return found;
	}

	/** Page pageNum (from 1) of pageCount rows, as scheduleCenter. */
	private static JSONObject page(Backend b, List<JSONObject> rows, JSONObject params) throws Exception {
		int size = Math.max(1, params.optInt("pageCount", 10));
		int from = (Math.max(1, params.optInt("pageNum", 1)) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.put(entity(b, rows.get(i)));
		}
		return reply("0000", "").put("scheduleCenter", list);
	}

	private static long dayStart(long seconds) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(seconds * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis() / 1000;
	}

	/** A schedule as the app reads it (WorkScheduleDetailEntity). */
	private static JSONObject entity(Backend b, JSONObject row) throws Exception {
		JSONObject owner = b.find("users", "userId", row.optLong("ownerId"));
		JSONArray members = new JSONArray();
		JSONArray ids = row.optJSONArray("members");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject u = b.find("users", "userId", ids.optLong(i));
			members.put(new JSONObject().put("friendId", String.valueOf(ids.optLong(i)))
					.put("friendName", u == null ? "" : u.optString("userName"))
					.put("iconUrl", u == null ? "" : u.optString("userIconUrl"))
					.put("voipAccount", u == null ? "" : u.optString("voipAccount")));
		}
		JSONArray share = new JSONArray();
		JSONArray shared = row.optJSONArray("shareValue");
		for (int i = 0; shared != null && i < shared.length(); i++) {
			share.put(String.valueOf(shared.optLong(i)));
		}
		return new JSONObject().put("scheduleId", row.optString("scheduleId")).put("ownerId", row.optLong("ownerId"))
				.put("scheduleType", row.optInt("scheduleType")).put("scheduleName", row.optString("scheduleDes"))
				.put("scheduleDes", row.optString("scheduleDes")).put("recordUrl", row.optString("recordUrl"))
				.put("duration", row.optInt("duration")).put("priority", row.optInt("priority"))
				.put("startTime", row.optLong("startTime")).put("endTime", row.optLong("endTime"))
				.put("createTime", row.optLong("createTime")).put("noticeTime", row.optInt("noticeTime"))
				.put("userAlias", owner == null ? "" : owner.optString("userName"))
				.put("userIconUrl", owner == null ? "" : owner.optString("userIconUrl"))
				.put("scheduleMemberArray", members).put("shareType", row.optString("shareType"))
				.put("shareValue", share);
	}
}
