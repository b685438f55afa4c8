/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Attendance sign-in (shared/notes/area5-attendance-sign.md)
 *
 * Rules (table signPolicies, one a policy of a company) are set by the company's sign managers
 * (members with roleId "1") and apply to the company, departments or users they are mapped to
 * (signMappings {policyId, companyId, type COMPANY/DEPARTMENT/USER, objId}); a user's rule is the
 * enabled (NORMAL) one mapped to the user, else to the user's department, else to the company.
 * Its effect date is kept and given back, not enforced: the app's form allows only tomorrow or
 * later, and a member signs by the rule as it is. signPolicyClock {companyId, time} is the last
 * change of a company's rules (synData's signPolicyLastUpdateTime).
 * Signs (signs): a sign-in (type 0) or sign-out (type 1) within range of a rule's address, on
 * time, late or early by the rule's working hours on the server's clock; a proof (signDeviation)
 * is a sign from out of range with pictures and a remark (its proof id is its signId). Outings
 * (signOuts), praises of the day's ranks (signPraises {kind early/duration, signId, fromId,
 * targetEmpId, targetDay}). A shared sign result becomes a post of the work circle (dynamics).
 */
package backend;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class SignMethods {

	static final long DAY = 86400000L;

	private SignMethods() {
	}

	static void register(final Backend b) {
		// Whether the company is certified (the sign-in screen needs it).
		b.on("signin.signConfigV13", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject company = b.find("companies", "companyId", c.companyId());
				return new JSONObject().put("isChecked",
						company == null ? "0" : String.valueOf(company.optInt("isCheck")));
			}
		});
		b.on("synData", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				member(b, c);
				JSONObject clock = b.find("signPolicyClock", "companyId", c.companyId());
				String changed = clock == null ? "0" : String.valueOf(clock.optLong("time"));
				return new JSONObject().put("status", "SUCCESS").put("code", "0")
						.put("replyTime", String.valueOf(System.currentTimeMillis()))
						.put("data", new JSONObject().put("signPolicyLastUpdateTime", changed)
								.put("departmenLastUpdateTime", "0").put("employeeLastUpdateTime", "0"));
			}
		});
		// The rule of the user: code 10001 when none applies.
		b.on("getSignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject policy = policyOf(b, c.userId(), member(b, c));
				JSONObject reply = new JSONObject().put("replyTime", String.valueOf(System.currentTimeMillis()));
				if (policy == null) {
					return reply.put("status", "ERROR").put("code", "10001").put("msg", "您的公司还没有设置考勤规则");
				}
				return reply.put("status", "SUCCESS").put("code", "0").put("msg", "Success").put("data", dto(policy));
			}
		});
		b.on("sign", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return sign(b, c, c.params.optJSONObject("signDto"), false);
			}
		});
		b.on("signDeviation", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return sign(b, c, c.params.optJSONObject("signDeviationDto"), true);
			}
		});
		b.on("getSignManagerList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray ids = new JSONArray();
				for (JSONObject m : b.select("members", "companyId", member(b, c))) {
					if ("1".equals(m.optString("roleId")) && LoginMethods.JOINED.equals(m.optString("status"))) {
						ids.put(String.valueOf(m.optLong("userId")));
					}
				}
				return success().put("data", new JSONObject().put("userIdList", ids));
			}
		});
		b.on("isSignManager", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return success().put("data", manager(b, c) ? 1 : 0);
			}
		});

		// Outings: signOut stores one, the lists and the detail read them.
		b.on("signOut", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				JSONObject dto = c.params.optJSONObject("signOutDto");
				if (dto == null || dto.optString("remark").trim().isEmpty()) {
					return error(1, "请填写外出事由");
				}
				long now = System.currentTimeMillis();
				long sent = dto.optLong("signOutTime");
				long time = Math.abs(sent - now) < 300000L ? sent : now;
				JSONObject out = new JSONObject().put("signOutId", b.newId()).put("userId", c.userId())
						.put("companyId", companyId).put("signOutTime", time).put("day", midnight(time))
						.put("address", dto.optString("address")).put("longitude", dto.optDouble("longitude", 0))
						.put("latitude", dto.optDouble("latitude", 0)).put("remark", dto.optString("remark"))
						.put("imgs", urls(dto.optJSONArray("imgs")));
				b.table("signOuts").add(out);
				return success().put("code", 0).put("data", new JSONObject().put("signOutId", out.optLong("signOutId")));
			}
		});
		b.on("getSignOutsByCompany", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				JSONArray data = new JSONArray();
				for (JSONObject o : page(outings(b, companyId, 0, midnight(c.params.optLong("day")), DAY), c.params,
						"pageNo", "pageSize")) {
					data.put(new JSONObject().put("signOutId", o.optLong("signOutId"))
							.put("signOutTime", String.valueOf(o.optLong("signOutTime"))).put("address", o.optString("address"))
							.put("empId", String.valueOf(o.optLong("userId"))));
				}
				return success().put("data", data);
			}
		});
		b.on("getSignOutsByEmployee", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				JSONArray data = new JSONArray();
				for (JSONObject o : page(outings(b, companyId, c.params.optLong("empId"), midnight(c.params.optLong("day")),
						DAY), c.params, "pageNo", "pageSize")) {
					data.put(outing(o));
				}
				return success().put("data", data);
			}
		});
		b.on("getSignOut", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject o = b.find("signOuts", "signOutId", c.params.optLong("signOutId"));
				if (o == null || o.optLong("companyId") != member(b, c)) {
					return error(1, "外出记录不存在");
				}
				return success().put("data", outing(o));
			}
		});
		b.on("getSignOutsideDetailByUserId", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long from = monthStart(c.params.optLong("monthDate"));
				JSONArray data = new JSONArray();
				for (JSONObject o : page(outings(b, companyId, c.userId(), from, monthEnd(from) - from), c.params,
						"pageNum", "pageCount")) {
					data.put(outing(o));
				}
				return success().put("data", data);
			}
		});
		// The record's delete (WorkSignRecordActivity): one's own outing.
		b.on("signin.deleteAttendance", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject o = b.find("signOuts", "signOutId", c.params.optLong("signId"));
				if (o == null || o.optLong("userId") != c.userId()) {
					throw new Backend.RpcError(-32000, "只能删除自己的外出记录");
				}
				b.table("signOuts").remove(o);
				return new JSONObject().put("message", "删除成功");
			}
		});

		// Proof of a sign (the abnormal list's picture icon).
		b.on("getSignProof", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject s = b.find("signs", "signId", c.params.optLong("signProofId"));
				if (s == null || !s.optBoolean("proof") || s.optLong("companyId") != member(b, c)) {
					return error(1, "考勤证明不存在");
				}
				return success().put("data", new JSONObject().put("signAddress", s.optString("address"))
						.put("outSideTime", s.optLong("signTime")).put("longitude", s.optDouble("lng", 0))
						.put("latitude", s.optDouble("lat", 0)).put("content", s.optString("remark"))
						.put("imgs", s.optJSONArray("imgs")));
			}
		});
		// The record of a day: one row a working slot of the day, with its sign-in and sign-out.
		b.on("getSignListByDay", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long day = midnight(c.params.optLong("day"));
				JSONArray data = new JSONArray();
				for (long[] slot : slots(b, c.params.optLong("empId"), companyId, day)) {
					data.put(new JSONObject().put("signInTimeSetting", slot[0]).put("signOutTimeSetting", slot[1])
							.put("signInTime", slot[2]).put("signOutTime", slot[3]));
				}
				return success().put("data", data);
			}
		});
		// The month's working time: each slot's sign-out less its sign-in.
		b.on("getMonthDuration", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long total = 0;
				long from = monthStart(c.params.optLong("month"));
				for (long day = from; day < monthEnd(from); day = midnight(day + DAY + 3600000L)) {
					for (long[] slot : slots(b, c.userId(), companyId, day)) {
						if (slot[2] > 0 && slot[3] > slot[2]) {
							total += slot[3] - slot[2];
						}
					}
				}
				return success().put("data", new JSONObject().put("monthDuration", total));
			}
		});
		// The month's days with a late or missing sign-in, or an early or missing sign-out (a slot
		// not over yet is not missing); 0 marks a sign that was on time, -1 one that is missing.
		b.on("getAbnormalSignList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long now = System.currentTimeMillis();
				long from = monthStart(c.params.optLong("month"));
				JSONArray data = new JSONArray();
				for (long day = from; day < monthEnd(from) && day <= now; day = midnight(day + DAY + 3600000L)) {
					JSONArray work = new JSONArray();
					for (long[] slot : slots(b, c.userId(), companyId, day)) {
						JSONObject in = slot[4] == 0 ? null : b.find("signs", "signId", slot[4]);
						JSONObject out = slot[5] == 0 ? null : b.find("signs", "signId", slot[5]);
						long signIn = in == null ? (day + slot[0] < now ? -1 : 0) : in.optInt("status") == 2 ? slot[2] : 0;
						long signOut = out == null ? (day + slot[1] < now ? -1 : 0) : out.optInt("status") == 3 ? slot[3] : 0;
						if (signIn != 0 || signOut != 0) {
							work.put(new JSONObject().put("workStartTime", slot[0]).put("workEndTime", slot[1])
									.put("signInTime", signIn).put("signOutTime", signOut)
									.put("signInProofId", in != null && in.optBoolean("proof") ? slot[4] : 0)
									.put("signOutProofId", out != null && out.optBoolean("proof") ? slot[5] : 0));
						}
					}
					if (work.length() > 0) {
						data.put(new JSONObject().put("dateTime", day).put("workList", work.toString()));
					}
				}
				return success().put("data", data);
			}
		});
		b.on("signin.beLateDetail", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return new JSONObject().put("beLateDetailList", monthSigns(b, c, 2, "signinTime"));
			}
		});
		b.on("signin.leaveEarlyDetail", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return new JSONObject().put("leaveEarlyDetailList", monthSigns(b, c, 3, "signoutTime"));
			}
		});

		// Ranks of a day: by the time of the sign-in (earliest first) and by the time worked.
		b.on("getSignEarlyRank", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long day = midnight(c.params.optLong("targetDay"));
				List<JSONObject> ranked = earlyRanked(b, companyId, day);
				JSONArray list = new JSONArray();
				JSONObject mine = null;
				for (int i = 0; i < ranked.size(); i++) {
					JSONObject row = rankRow(b, ranked.get(i), i + 1, ranked.get(i).optLong("offsetTime"), "early", c.userId());
					if (i < c.params.optInt("pageSize", 10)) {
						list.put(row);
					}
					if (ranked.get(i).optLong("userId") == c.userId()) {
						mine = row;
					}
				}
				JSONObject data = new JSONObject().put("todaySignRankingList", list)
						.put("mySignRank", mine == null ? unranked(b, c, companyId, day) : mine);
				if (!ranked.isEmpty()) {
					JSONObject last = ranked.get(ranked.size() - 1);
					data.put("lastSignRankingList", rankRow(b, last, ranked.size(), last.optLong("offsetTime"), "early",
							c.userId()));
				}
				return success().put("data", data);
			}
		});
		b.on("getSignDurationRank", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				long day = midnight(c.params.optLong("targetDay"));
				List<JSONObject> ranked = new ArrayList<JSONObject>();
				for (JSONObject s : b.select("signs", "companyId", companyId)) {
					if (s.optInt("type") == 1 && s.optLong("targetDay") == day && s.optInt("isWorkDay") == 0) {
						long worked = worked(b, s);
						if (worked > 0) {
							ranked.add(new JSONObject(s.toString()).put("worked", worked));
						}
					}
				}
				sort(ranked, "worked", true);
				JSONArray list = new JSONArray();
				JSONObject mine = null;
				for (int i = 0; i < ranked.size(); i++) {
					JSONObject row = rankRow(b, ranked.get(i), i + 1, ranked.get(i).optLong("worked"), "duration",
							c.userId());
					if (i < c.params.optInt("pageSize", 10)) {
						list.put(row);
					}
					if (ranked.get(i).optLong("userId") == c.userId()) {
						mine = row;
					}
				}
				return success().put("data", new JSONObject().put("workTimeRankingList", list)
						.put("myWorkTimeRank", mine == null ? unranked(b, c, companyId, day) : mine));
			}
		});
		b.on("signEarlyRankPraise", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return praise(b, c, "early");
			}
		});
		b.on("signDurationRankPraise", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return praise(b, c, "duration");
			}
		});
		b.on("getEarlyPraiseList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return praisers(b, c, "early");
			}
		});
		b.on("getDurationPraiseList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return praisers(b, c, "duration");
			}
		});

		// A shared sign result (SignShareController, multipart): a post of the work circle of type
		// 7 (sign-in), 8 (sign-out) or 9 (outing) that carries the result; success is a message.
		b.on("signin.shareSign", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return share(b, c, new JSONArray(c.files.values()));
			}
		});
		b.on("signin.attendanceShare", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return share(b, c, new JSONArray());
			}
		});

		// Rule management: sign managers only.
		b.on("getCompanySignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				if (!manager(b, c)) {
					return error(1, "您不是考勤管理员");
				}
				JSONArray data = new JSONArray();
				for (JSONObject p : b.select("signPolicies", "companyId", c.companyId())) {
					data.put(dto(p));
				}
				return success().put("data", data);
			}
		});
		b.on("getMappingsOfPolicys", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				long companyId = member(b, c);
				JSONArray ids = c.params.optJSONArray("policyIds");
				JSONArray data = new JSONArray();
				for (JSONObject m : b.select("signMappings", "companyId", companyId)) {
					for (int i = 0; ids != null && i < ids.length(); i++) {
						if (ids.optLong(i) == m.optLong("policyId")) {
							data.put(new JSONObject().put("policyId", m.optLong("policyId")).put("type", m.optString("type"))
									.put("objId", m.optLong("objId")));
						}
					}
				}
				return success().put("data", data);
			}
		});
		b.on("createSignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return save(b, c, null);
			}
		});
		b.on("updateSignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject dto = c.params.optJSONObject("signPolicyDto");
				JSONObject policy = dto == null ? null : owned(b, c, dto.optLong("policyId"));
				return policy == null ? error(1, "考勤组不存在") : save(b, c, policy);
			}
		});
		b.on("removeSignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject policy = owned(b, c, c.params.optLong("policyId"));
				if (policy == null) {
					return error(1, "考勤组不存在");
				}
				b.table("signPolicies").remove(policy);
				b.table("signMappings").removeAll(b.select("signMappings", "policyId", policy.optLong("policyId")));
				touch(b, c.companyId());
				return success();
			}
		});
		b.on("mapToSignPolicy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject policy = owned(b, c, c.params.optLong("policyId"));
				if (policy == null) {
					return error(1, "考勤组不存在");
				}
				map(b, c, policy.optLong("policyId"), c.params);
				return success();
			}
		});
		b.on("changeSignAddress", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject policy = owned(b, c, c.params.optLong("policyId"));
				if (policy == null) {
					return error(1, "考勤组不存在");
				}
				policy.put("addresses", ids(b, c.params.optJSONArray("addresses"), "addressId"));
				if (c.params.optLong("effectTime") > 0) {
					policy.put("effectTime", c.params.optLong("effectTime"));
				}
				touch(b, c.companyId());
				return success();
			}
		});
	}

	/** This area's part of dynamics.work (Main's counters): workConfirm {dateSec, type} (the user's sign-in today). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
		Backend b = c.backend();
		long today = midnight(System.currentTimeMillis());
		long time = 0;
		int type = -1;
		for (JSONObject s : b.select("signs", "userId", c.userId())) {
			if (s.optLong("companyId") == c.companyId() && s.optLong("targetDay") == today && s.optLong("signTime") > time) {
				time = s.optLong("signTime");
				type = s.optInt("type");
			}
		}
		for (JSONObject o : b.select("signOuts", "userId", c.userId())) {
			if (o.optLong("companyId") == c.companyId() && o.optLong("day") == today && o.optLong("signOutTime") > time) {
				time = o.optLong("signOutTime");
				type = 2;
			}
		}
		result.put("workConfirm", new JSONObject().put("dateSec", String.valueOf(time / 1000))
				.put("type", type < 0 ? "" : String.valueOf(type)));
	}

	static JSONObject success() throws Exception {
		return new JSONObject().put("status", "SUCCESS");
	}

	static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("status", "ERROR").put("code", code).put("msg", msg);
	}

	/** The session's company, of which the user must be a member. */
	static long member(Backend b, Backend.Call c) {
		if (membership(b, c.userId(), c.companyId()) == null) {
			throw new Backend.RpcError(-32000, "您不是该公司的成员");
		}
		return c.companyId();
	}

	static JSONObject membership(Backend b, long userId, long companyId) {
		for (JSONObject m : b.select("members", "userId", userId)) {
			if (m.optLong("companyId") == companyId && LoginMethods.JOINED.equals(m.optString("status"))) {
				return m;
			}
		}
		return null;
	}

	/** A sign manager of the session's company: a member with roleId "1". */
	static boolean manager(Backend b, Backend.Call c) {
		JSONObject m = membership(b, c.userId(), c.companyId());
		return m != null && "1".equals(m.optString("roleId"));
	}

	/** A rule of the session's company, for a sign manager; else null. */
	static JSONObject owned(Backend b, Backend.Call c, long policyId) {
		JSONObject p = b.find("signPolicies", "policyId", policyId);
		return p == null || p.optLong("companyId") != c.companyId() || !manager(b, c) ? null : p;
	}

	/** The enabled rule of a user: mapped to the user, else the department, else the company. */
	static JSONObject policyOf(Backend b, long userId, long companyId) {
		JSONObject m = membership(b, userId, companyId);
		if (m == null) {
			return null;
		}
		String[] types = { "USER", "DEPARTMENT", "COMPANY" };
		long[] objs = { userId, m.optLong("departmentId"), companyId };
		for (int i = 0; i < types.length; i++) {
			for (JSONObject map : b.select("signMappings", "companyId", companyId)) {
				if (types[i].equals(map.optString("type")) && map.optLong("objId") == objs[i]) {
					JSONObject p = b.find("signPolicies", "policyId", map.optLong("policyId"));
					if (p != null && "NORMAL".equals(p.optString("policyType"))) {
						return p;
					}
				}
			}
		}
		return null;
	}

	/** A rule as the app reads it (SignRuleData, SignInFristBean.Data). */
	static JSONObject dto(JSONObject p) throws Exception {
		JSONObject calendar = p.optJSONObject("calendar") == null ? new JSONObject()
				: new JSONObject(p.getJSONObject("calendar").toString());
		for (String key : new String[] { "daysOfWeek", "excludeDaysOfYear", "includeDaysOfYear" }) {
			if (calendar.optJSONArray(key) == null) {
				calendar.put(key, new JSONArray());
			}
		}
		return new JSONObject().put("policyId", String.valueOf(p.optLong("policyId"))).put("companyId", p.optLong("companyId"))
				.put("policyName", p.optString("policyName")).put("policyType", p.optString("policyType"))
				.put("effectTime", p.optLong("effectTime")).put("calendar", calendar)
				.put("addresses", p.optJSONArray("addresses")).put("timeSchedules", p.optJSONArray("timeSchedules"));
	}

	/** Creates (policy null) or updates a rule from createSignPolicy/updateSignPolicy's body. */
	static JSONObject save(Backend b, Backend.Call c, JSONObject policy) throws Exception {
		JSONObject dto = c.params.optJSONObject("signPolicyDto");
		if (!manager(b, c) || dto == null) {
			return error(1, "您不是考勤管理员");
		}
		JSONArray schedules = dto.optJSONArray("timeSchedules");
		JSONArray addresses = dto.optJSONArray("addresses");
		if (dto.optString("policyName").trim().isEmpty() || schedules == null || schedules.length() == 0
				|| addresses == null || addresses.length() == 0) {
			return error(1, "考勤组信息不完整");
		}
		if (policy == null) {
			policy = new JSONObject().put("policyId", b.newId()).put("companyId", c.companyId())
					.put("created", System.currentTimeMillis());
			b.table("signPolicies").add(policy);
		}
		policy.put("policyName", dto.optString("policyName").trim())
				.put("policyType", "DRAFT".equals(dto.optString("policyType")) ? "DRAFT" : "NORMAL")
				.put("effectTime", dto.optLong("effectTime")).put("calendar", dto.optJSONObject("calendar"))
				.put("addresses", ids(b, addresses, "addressId")).put("timeSchedules", ids(b, schedules, "signTimeScheduleId"));
		map(b, c, policy.optLong("policyId"), c.params);
		return success();
	}

	/** Gives each element without one an id under key (as a String, as the app reads it). */
	static JSONArray ids(Backend b, JSONArray list, String key) throws Exception {
		JSONArray out = new JSONArray(list == null ? "[]" : list.toString());
		for (int i = 0; i < out.length(); i++) {
			JSONObject o = out.getJSONObject(i);
			if (o.optString(key).isEmpty()) {
				o.put(key, String.valueOf(b.newId()));
			}
		}
		return out;
	}

	/** The scope of a rule: company, departments and users; each taken from any other rule. */
	static void map(Backend b, Backend.Call c, long policyId, JSONObject params) throws Exception {
		long companyId = c.companyId();
		b.table("signMappings").removeAll(b.select("signMappings", "policyId", policyId));
		List<JSONObject> wanted = new ArrayList<JSONObject>();
		if (params.optBoolean("withCompany")) {
			wanted.add(new JSONObject().put("type", "COMPANY").put("objId", companyId));
		}
		JSONArray departments = params.optJSONArray("departmentIds");
		for (int i = 0; departments != null && i < departments.length(); i++) {
			JSONObject d = b.find("departments", "departmentId", departments.optLong(i));
			if (d != null && d.optLong("companyId") == companyId) {
				wanted.add(new JSONObject().put("type", "DEPARTMENT").put("objId", departments.optLong(i)));
			}
		}
		JSONArray users = params.optJSONArray("userIds");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (membership(b, users.optLong(i), companyId) != null) {
				wanted.add(new JSONObject().put("type", "USER").put("objId", users.optLong(i)));
			}
		}
		for (JSONObject w : wanted) {
			for (JSONObject m : b.select("signMappings", "companyId", companyId)) {
				if (m.optString("type").equals(w.optString("type")) && m.optLong("objId") == w.optLong("objId")) {
					b.table("signMappings").remove(m);
				}
			}
			b.table("signMappings").add(w.put("policyId", policyId).put("companyId", companyId));
		}
		touch(b, companyId);
	}

	/** Marks a change of the company's rules (synData tells the app to fetch its rule again). */
	static void touch(Backend b, long companyId) throws Exception {
		JSONObject clock = b.find("signPolicyClock", "companyId", companyId);
		if (clock == null) {
			clock = new JSONObject().put("companyId", companyId).put("time", 0L);
			b.table("signPolicyClock").add(clock);
		}
		clock.put("time", Math.max(System.currentTimeMillis(), clock.optLong("time") + 1));
	}

	static JSONObject schedule(JSONObject policy, String id) {
		JSONArray all = policy.optJSONArray("timeSchedules");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.optJSONObject(i).optString("signTimeScheduleId").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return all == null || all.length() == 0 ? null : all.optJSONObject(0);
	}

	static long in(JSONObject schedule) {
		return schedule.optJSONObject("signInTime").optLong("time");
	}

	static long out(JSONObject schedule) {
		return schedule.optJSONObject("signOutTime").optLong("time");
	}

	/** A working day of the rule: one of its weekdays (Mon=1..Sun=7) not excluded, or included. */
	static boolean workDay(JSONObject policy, long day) {
		JSONObject calendar = policy.optJSONObject("calendar");
		if (calendar == null) {
			return false;
		}
		if (contains(calendar.optJSONArray("includeDaysOfYear"), day)) {
			return true;
		}
		if (contains(calendar.optJSONArray("excludeDaysOfYear"), day)) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(day);
		int week = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
		return contains(calendar.optJSONArray("daysOfWeek"), week);
	}

	static boolean contains(JSONArray a, long v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i, Long.MIN_VALUE) == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A sign-in or sign-out (sign) or its proof from out of range (proof: pictures and a remark,
	 * no range check). On time, late or early by the rule's slot on the server's clock; offsetTime
	 * is how much earlier than the slot's start a sign-in came, or how much later than its end a
	 * sign-out, negative when late or early. A second sign-in of a slot gets code -10 and the
	 * first one's time; a later sign-out of a slot replaces the earlier one. The reply names the
	 * sign with its rank of the day by arrival.
	 */
	static JSONObject sign(Backend b, Backend.Call c, JSONObject dto, boolean proof) throws Exception {
		long companyId = member(b, c);
		JSONObject policy = policyOf(b, c.userId(), companyId);
		if (policy == null) {
			return error(10001, "您的公司还没有设置考勤规则");
		}
		if (dto == null || dto.optInt("type", -1) != 0 && dto.optInt("type", -1) != 1) {
			return error(1, "参数错误");
		}
		int type = dto.optInt("type");
		double lat = dto.optDouble("signLatitude", 0);
		double lng = dto.optDouble("signLongitude", 0);
		JSONObject address = null;
		if (proof) {
			if (dto.optJSONArray("imgs") == null || dto.optJSONArray("imgs").length() == 0) {
				return error(1, "请拍照证明");
			}
		} else {
			address = inRange(policy, lat, lng);
			if (address == null) {
				return error(1, "您不在考勤范围内");
			}
		}
		long now = System.currentTimeMillis();
		long day = midnight(now);
		boolean work = workDay(policy, day);
		JSONObject slot = work ? schedule(policy, dto.optString("signTimeScheduleId")) : null;
		long offset = 0;
		int status = 0;
		if (slot != null) {
			offset = type == 0 ? day + in(slot) - now : now - (day + out(slot));
			status = offset > 0 ? 1 : type == 0 ? 2 : 3;
		}
		String slotId = slot == null ? "" : slot.optString("signTimeScheduleId");
		JSONObject earlier = null;
		for (JSONObject s : b.select("signs", "userId", c.userId())) {
			if (s.optLong("companyId") == companyId && s.optLong("targetDay") == day && s.optInt("type") == type
					&& s.optString("scheduleId").equals(slotId)) {
				earlier = s;
			}
		}
		if (earlier != null && type == 0) {
			return error(-10, "您已签到").put("data", new JSONObject().put("signId", earlier.optLong("signId"))
					.put("signTime", earlier.optLong("signTime")).put("offsetTime", earlier.optLong("offsetTime"))
					.put("rank", earlyRanked(b, companyId, day).indexOf(earlier) + 1));
		}
		JSONObject s = earlier != null ? earlier : new JSONObject().put("signId", b.newId());
		s.put("userId", c.userId()).put("companyId", companyId).put("policyId", policy.optLong("policyId"))
				.put("scheduleId", slotId).put("inSetting", slot == null ? -1 : in(slot))
				.put("outSetting", slot == null ? -1 : out(slot)).put("targetDay", day).put("type", type)
				.put("signTime", now).put("offsetTime", offset).put("status", status).put("isWorkDay", work ? 0 : 1)
				.put("address", address == null ? "" : address.optString("name"))
				.put("addressId", address == null ? "" : address.optString("addressId")).put("lat", lat).put("lng", lng)
				.put("proof", proof);
		if (proof) {
			s.put("imgs", urls(dto.optJSONArray("imgs"))).put("remark", dto.optString("remark"));
		}
		if (earlier == null) {
			b.table("signs").add(s);
		}
		return success().put("code", 0).put("msg", type == 0 ? "签到成功" : "签退成功").put("data", new JSONObject()
				.put("signId", s.optLong("signId")).put("signTime", now).put("offsetTime", offset).put("status", status)
				.put("rank", earlyRanked(b, companyId, day).indexOf(s) + 1));
	}

	/** The rule's address with a location whose range holds the point, measured as the app does. */
	static JSONObject inRange(JSONObject policy, double lat, double lng) {
		JSONArray addresses = policy.optJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			JSONArray locations = addresses.optJSONObject(i).optJSONArray("locations");
			for (int j = 0; locations != null && j < locations.length(); j++) {
				JSONObject l = locations.optJSONObject(j);
				double d = DistanceUtil.getDistance(new LatLng(l.optDouble("latitude"), l.optDouble("longitude")),
						new LatLng(lat, lng));
				if (d >= 0 && d <= l.optDouble("radius")) {
					return addresses.optJSONObject(i);
				}
			}
		}
		return null;
	}

	/**
	 * The working slots of a user's day: {start, end, sign-in time, sign-out time, sign-in id,
	 * sign-out id} (0 where there is none); the slots of the signs made that day, else those of the
	 * user's rule when the day is one of its working days since the rule was made.
	 */
	static List<long[]> slots(Backend b, long userId, long companyId, long day) {
		List<long[]> slots = new ArrayList<long[]>();
		List<String> ids = new ArrayList<String>();
		for (JSONObject s : b.select("signs", "userId", userId)) {
			if (s.optLong("companyId") == companyId && s.optLong("targetDay") == day && s.optInt("isWorkDay") == 0) {
				int at = ids.indexOf(s.optString("scheduleId"));
				if (at < 0) {
					ids.add(s.optString("scheduleId"));
					slots.add(new long[] { s.optLong("inSetting"), s.optLong("outSetting"), 0, 0, 0, 0 });
					at = slots.size() - 1;
				}
				slots.get(at)[2 + s.optInt("type")] = s.optLong("signTime");
				slots.get(at)[4 + s.optInt("type")] = s.optLong("signId");
			}
		}
		JSONObject policy = policyOf(b, userId, companyId);
		if (slots.isEmpty() && policy != null && day >= midnight(policy.optLong("created")) && workDay(policy, day)) {
			JSONArray all = policy.optJSONArray("timeSchedules");
			for (int i = 0; all != null && i < all.length(); i++) {
				slots.add(new long[] { in(all.optJSONObject(i)), out(all.optJSONObject(i)), 0, 0, 0, 0 });
			}
		}
		Collections.sort(slots, new Comparator<long[]>() {
			public int compare(long[] x, long[] y) {
				return Long.compare(x[0], y[0]);
			}
		});
		return slots;
	}

	/** The session user's signs of a month (monthDate) with a status, as {key: sign time}. */
	static JSONArray monthSigns(Backend b, Backend.Call c, int status, String key) throws Exception {
		long companyId = member(b, c);
		long from = monthStart(c.params.optLong("monthDate"));
		JSONArray list = new JSONArray();
		for (JSONObject s : b.select("signs", "userId", c.userId())) {
			if (s.optLong("companyId") == companyId && s.optInt("status") == status && s.optLong("targetDay") >= from
					&& s.optLong("targetDay") < monthEnd(from)) {
				list.put(new JSONObject().put(key, s.optLong("signTime")));
			}
		}
		return list;
	}

	/** Outings of a company (of one user when userId is not 0) from a time, newest first. */
	static List<JSONObject> outings(Backend b, long companyId, long userId, long from, long length) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : b.select("signOuts", "companyId", companyId)) {
			long t = o.optLong("signOutTime");
			if ((userId == 0 || o.optLong("userId") == userId) && t >= from && t < from + length) {
				list.add(o);
			}
		}
		sort(list, "signOutTime", true);
		return list;
	}

	static JSONObject outing(JSONObject o) throws Exception {
		return new JSONObject().put("signOutId", o.optLong("signOutId"))
				.put("outSideTime", String.valueOf(o.optLong("signOutTime"))).put("signAddress", o.optString("address"))
				.put("longitude", String.valueOf(o.optDouble("longitude"))).put("latitude", String.valueOf(o.optDouble("latitude")))
				.put("content", o.optString("remark")).put("imgs", o.optJSONArray("imgs"));
	}

	static JSONArray urls(JSONArray a) {
		return a == null ? new JSONArray() : a;
	}

	static List<JSONObject> page(List<JSONObject> all, JSONObject params, String no, String size) {
		int n = Math.max(1, params.optInt(no, 1));
		int s = Math.max(1, params.optInt(size, 10));
		return all.subList(Math.min(all.size(), (n - 1) * s), Math.min(all.size(), n * s));
	}

	static void sort(List<JSONObject> list, final String key, final boolean descending) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				int r = Long.compare(x.optLong(key), y.optLong(key));
				return descending ? -r : r;
			}
		});
	}

	/**
	 * A day's ranking by arrival: the members' first sign-ins of a workday, earliest first. The
	 * records are the stored ones, so a sign's rank is its index + 1 (0 when it is not ranked).
	 */
	static List<JSONObject> earlyRanked(Backend b, long companyId, long day) {
		List<JSONObject> ranked = new ArrayList<JSONObject>();
		for (JSONObject s : b.select("signs", "companyId", companyId)) {
			if (s.optInt("type") == 0 && s.optLong("targetDay") == day && s.optInt("isWorkDay") == 0
					&& first(b, s)) {
				ranked.add(s);
			}
		}
		sort(ranked, "signTime", false);
		return ranked;
	}

	/** The user's first sign-in of the day (the one that is ranked). */
	static boolean first(Backend b, JSONObject sign) {
		for (JSONObject s : b.select("signs", "userId", sign.optLong("userId"))) {
			if (s.optInt("type") == 0 && s.optLong("targetDay") == sign.optLong("targetDay")
					&& s.optLong("signTime") < sign.optLong("signTime")) {
				return false;
			}
		}
		return true;
	}

	/** The time worked up to a sign-out: from the sign-in of its slot that day. */
	static long worked(Backend b, JSONObject signOut) {
		for (JSONObject s : b.select("signs", "userId", signOut.optLong("userId"))) {
			if (s.optInt("type") == 0 && s.optLong("targetDay") == signOut.optLong("targetDay")
					&& s.optString("scheduleId").equals(signOut.optString("scheduleId"))) {
				return signOut.optLong("signTime") - s.optLong("signTime");
			}
		}
		return 0;
	}

	/** A row of a rank (WorkSignRankEntity); time is the offset (early) or the time worked. */
	static JSONObject rankRow(Backend b, JSONObject s, int rank, long time, String kind, long viewer) throws Exception {
		int count = 0;
		boolean praised = false;
		for (JSONObject p : b.select("signPraises", "signId", s.optLong("signId"))) {
			if (kind.equals(p.optString("kind"))) {
				count++;
				praised |= p.optLong("fromId") == viewer;
			}
		}
		return new JSONObject().put("empId", s.optLong("userId")).put("signId", s.optLong("signId")).put("rank", rank)
				.put("time", time).put("signTime", s.optLong("signTime")).put("praiseCount", count).put("isPraise", praised)
				.put("isWorkDay", s.optInt("isWorkDay")).put("status", s.optInt("status")).put("address", s.optString("address"))
				.put("signLatitude", s.optDouble("lat")).put("signLongitude", s.optDouble("lng"));
	}

	/** The viewer's own entry when not ranked: rank 0, and whether the day is off for the user. */
	static JSONObject unranked(Backend b, Backend.Call c, long companyId, long day) throws Exception {
		JSONObject policy = policyOf(b, c.userId(), companyId);
		boolean off = policy != null && !workDay(policy, day);
		return new JSONObject().put("empId", c.userId()).put("rank", 0).put("signTime", 0).put("time", 0)
				.put("isWorkDay", off ? 1 : 0);
	}

	/** A praise of a ranked sign of a colleague of the company, once a day and rank. */
	static JSONObject praise(Backend b, Backend.Call c, String kind) throws Exception {
		long companyId = member(b, c);
		JSONObject s = b.find("signs", "signId", c.params.optLong("signId"));
		if (s == null || s.optLong("companyId") != companyId) {
			return error(1, "签到记录不存在");
		}
		for (JSONObject p : b.select("signPraises", "signId", s.optLong("signId"))) {
			if (kind.equals(p.optString("kind")) && p.optLong("fromId") == c.userId()) {
				return error(1, "今天已经赞过了");
			}
		}
		b.table("signPraises").add(new JSONObject().put("kind", kind).put("signId", s.optLong("signId"))
				.put("fromId", c.userId()).put("targetEmpId", s.optLong("userId")).put("targetDay", s.optLong("targetDay")));
		return success().put("msg", "点赞成功");
	}

	static JSONObject praisers(Backend b, Backend.Call c, String kind) throws Exception {
		long companyId = member(b, c);
		JSONArray ids = new JSONArray();
		JSONObject s = b.find("signs", "signId", c.params.optLong("signId"));
		if (s != null && s.optLong("companyId") == companyId) {
			for (JSONObject p : b.select("signPraises", "signId", s.optLong("signId"))) {
				if (kind.equals(p.optString("kind"))) {
					ids.put(String.valueOf(p.optLong("fromId")));
				}
			}
		}
		return success().put("data", new JSONObject().put("praiseUserIds", ids));
	}

	/** A sign result shared to the work circle: a post of type 7, 8 or 9 with the result. */
	static JSONObject share(Backend b, Backend.Call c, JSONArray pics) throws Exception {
		long companyId = member(b, c);
		JSONObject p = c.params;
		int type = p.optInt("type");
		if (type < 7 || type > 9) {
			throw new Backend.RpcError(-32000, "签到数据获取失败");
		}
		JSONObject post = new JSONObject().put("dyId", b.newId()).put("companyId", companyId).put("ownerId", c.userId())
				.put("dyContent", p.optString("content")).put("dyType", type).put("pics", pics)
				.put("time", System.currentTimeMillis() / 1000).put("dyTitle", p.optString("signAddress"))
				.put("signId", p.optLong("signId")).put("rankNum", p.optInt("rank")).put("recordTime", p.optLong("recordTime"))
				.put("workTime", p.optLong("workTime") * 1000).put("isLate", p.optString("isLate"))
				.put("isEarly", p.optString("isEarly")).put("lateOrSignEarlyTime", p.optLong("lateOrSignEarlyTime"))
				.put("dyLong", p.optDouble("longitude", 0)).put("dyLat", p.optDouble("latitude", 0));
		b.table("dynamics").add(post);
		return new JSONObject().put("message", "分享成功").put("dyId", post.optLong("dyId"));
	}

	static long midnight(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long monthStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(midnight(t));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	static long monthEnd(long start) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis();
	}
}
