/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Start, login, companies, profile and settings (shared/notes/area1-start-login-settings.md).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoginMethods {

	private LoginMethods() {
	}

	static void register(final Backend b) {
		// The update check: no minimum version, and no relocation of the servers.
		b.on("app.getloginconfig", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject android = new JSONObject().put("min", "0");
				return new JSONObject().put("server",
						new JSONObject().put("main", new JSONObject().put("versionctl",
								new JSONObject().put("android", android))));
			}
		});
		b.on("user.loginv13", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject user = b.find("users", "phone", c.params.optString("username"));
				if (user == null || !user.optString("password").equals(c.params.optString("password"))) {
					return new JSONObject().put("message", "用户名或密码错误");
				}
				return loginResult(b, user, c.params.optLong("companyId"));
			}
		});
		// The heartbeat: the session's last sign of life.
		b.on("addActive", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				c.session().put("active", System.currentTimeMillis());
				return new JSONObject().put("success", true);
			}
		});
		b.on("user.getJoinedCompanyList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject m : b.select("members", "userId", c.userId())) {
					JSONObject company = b.find("companies", "companyId", m.optLong("companyId"));
					list.put(new JSONObject().put("companyId", String.valueOf(m.optLong("companyId")))
							.put("companyName", company.optString("companyName"))
							.put("applyId", m.optInt("applyId")).put("companyStatus", m.optInt("status"))
							.put("isChecked", String.valueOf(company.optInt("isCheck")))
							.put("remindCount", 0).put("status", m.optString("status")));
				}
				return new JSONObject().put("companyList", list);
			}
		});
	}

	/** The membership a login lands in: the asked company if active there, else the first active. */
	static JSONObject landing(Backend b, long userId, long companyId) {
		JSONObject pending = null;
		for (JSONObject m : b.select("members", "userId", userId)) {
			if ("2".equals(m.optString("status"))) {
				if (companyId == 0 || m.optLong("companyId") == companyId) {
					return m;
				}
				if (pending == null || !"2".equals(pending.optString("status"))) {
					pending = m;
				}
			} else if (pending == null) {
				pending = m;
			}
		}
		return pending;
	}

	/**
	 * The loginResultInfo reply (ReturnUserloginV13) for a user, with new sessions: the account
	 * token, and the token of the company it lands in. applyStatus: 0 no company, 1 an application
	 * still waiting, 2 a member.
	 */
	static JSONObject loginResult(Backend b, JSONObject user, long companyId) throws Exception {
		long userId = user.optLong("userId");
		JSONObject member = landing(b, userId, companyId);
		String applyStatus = member == null ? "0" : "2".equals(member.optString("status")) ? "2" : "1";
		long landed = "2".equals(applyStatus) ? member.optLong("companyId") : 0;
		JSONObject config = new JSONObject().put("phone", user.optString("phone"))
				.put("email", user.optString("email")).put("userIconUrl", user.optString("userIconUrl"))
				.put("companyId", landed).put("tokenId", b.openSession(userId, landed))
				.put("imSubaccountInfo", new JSONObject().put("voipAccount", user.optString("voipAccount"))
						.put("imId", user.optString("voipAccount")));
		if (landed != 0) {
			JSONObject company = b.find("companies", "companyId", landed);
			JSONObject department = b.find("departments", "departmentId", member.optLong("departmentId"));
			config.put("companyName", company.optString("companyName"))
					.put("agencyId", company.optString("agencyId"))
					.put("compInviteCode", company.optString("inviteCode"))
					.put("roleId", member.optString("roleId"))
					.put("departmentId", member.optLong("departmentId"))
					.put("department", department == null ? "" : department.optString("departmentName"));
		}
		JSONObject info = new JSONObject().put("userId", String.valueOf(userId))
				.put("userName", user.optString("userName")).put("applyStatus", applyStatus)
				.put("accountToken", b.openSession(userId, landed)).put("userConfigInfos", config)
				.put("uploadInfos", new JSONObject().put("uploadUrl", b.url() + "/service/phoneFileUpload"));
		return new JSONObject().put("loginResultInfo", info);
	}
}
