/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Start, login, companies, profile and settings (shared/notes/area1-start-login-settings.md).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

final class LoginMethods {

	static final String JOINED = "0";
	static final String WAITING = "1";
	private static final Random RANDOM = new Random();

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
				return logIn(b, c, c.params.optLong("companyId"));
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
							.put("isChecked", current(c, m)).put("remindCount", 0).put("status", m.optString("status")));
				}
				return new JSONObject().put("companyList", list);
			}
		});
		b.on("user.login", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return logIn(b, c, c.companyId());
			}
		});
		// Register, step 1: a new SMS code for a phone not registered yet (the client compares it).
		b.on("user.registerVeryCodeV13", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				if (b.find("users", "phone", c.params.optString("phoneNum")) != null) {
					return new JSONObject().put("isExists", "1");
				}
				return new JSONObject().put("isExists", "0").put("code", code(b, c.params.optString("phoneNum")));
			}
		});
		b.on("user.phoneVerify", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				boolean exists = b.find("users", "phone", c.params.optString("phoneNum")) != null;
				return new JSONObject().put("isExists", exists ? "1" : "0");
			}
		});
		// Forgot password: a new SMS code for a registered phone.
		b.on("user.ResetVeryCode", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				if (b.find("users", "phone", c.params.optString("phoneNum")) == null) {
					throw new Backend.RpcError(-32000, "你的账号还没有注册");
				}
				return new JSONObject().put("code", code(b, c.params.optString("phoneNum")));
			}
		});
		// Register, step 2: the account, with no company yet; it is logged in.
		b.on("user.registerAccount", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String phone = c.params.optString("phoneNum");
				if (b.find("codes", "phone", phone) == null) {
					throw new Backend.RpcError(-32000, "请先获取正确的验证码");
				}
				if (b.find("users", "phone", phone) != null) {
					throw new Backend.RpcError(-32000, "号码已经注册");
				}
				long userId = b.newId();
				JSONObject user = new JSONObject().put("userId", userId).put("userName", c.params.optString("name"))
						.put("phone", phone).put("password", c.params.optString("password"))
						.put("voipAccount", "800000000" + userId).put("sex", "0").put("email", "").put("job", "")
						.put("userIconUrl", "").put("birthday", "");
				b.table("users").add(user);
				b.table("codes").remove(b.find("codes", "phone", phone));
				return loginResult(b, user, 0);
			}
		});
		b.on("user.findMyPassword", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String phone = c.params.optString("phoneNum");
				JSONObject user = b.find("users", "phone", phone);
				if (user == null || b.find("codes", "phone", phone) == null) {
					throw new Backend.RpcError(-32000, "请先获取正确的验证码");
				}
				user.put("password", c.params.optString("newPassword"));
				b.table("codes").remove(b.find("codes", "phone", phone));
				return new JSONObject().put("operationResult",
						loginResult(b, user, 0).getJSONObject("loginResultInfo"));
			}
		});
		// Type 1 by name, type 2 by invite code.
		b.on("user.companyCheckExist", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String text = c.params.optString("companyName");
				JSONObject company = "2".equals(c.params.optString("type")) ? b.find("companies", "inviteCode", text)
						: b.find("companies", "companyName", text);
				if (company == null) {
					return new JSONObject().put("isExists", "0");
				}
				long companyId = company.optLong("companyId");
				return new JSONObject().put("isExists", "1")
						.put("isJoin", membership(b, c.userId(), companyId) != null ? "1" : "0").put("isFull", "0")
						.put("isChecked", String.valueOf(company.optInt("isCheck")))
						.put("companyId", String.valueOf(companyId)).put("companyName", company.optString("companyName"));
			}
		});
		b.on("user.companySearch", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String text = c.params.optString("companyName");
				JSONArray found = new JSONArray();
				for (JSONObject company : b.table("companies")) {
					if (found.length() < c.params.optInt("pageCount", 30) && !text.isEmpty()
							&& company.optString("companyName").contains(text)) {
						found.put(new JSONObject().put("companyId", String.valueOf(company.optLong("companyId")))
								.put("companyName", company.optString("companyName")));
					}
				}
				return new JSONObject().put("company", found);
			}
		});
		// A new company, with the user as its first member and manager, and a new invite code.
		b.on("user.buildCompany", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String name = c.params.optString("companyName").trim();
				if (b.find("companies", "companyName", name) != null) {
					throw new Backend.RpcError(-32000, "公司已存在");
				}
				long companyId = b.newId();
				b.table("companies").add(new JSONObject().put("companyId", companyId).put("companyName", name)
						.put("inviteCode", "C" + companyId).put("isCheck", 0).put("agencyId", "9"));
				JSONObject member = new JSONObject().put("userId", c.userId()).put("companyId", companyId)
						.put("departmentId", 0).put("roleId", "1").put("status", JOINED);
				b.table("members").add(member);
				return operation(b, c.user(), member);
			}
		});
		b.on("user.joinCompany", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return join(b, c, c.params.optLong("companyId"), 0);
			}
		});
		// A company QR code: {"companyId":..,"departmentId":..} or a URL with those parameters.
		b.on("user.getInfosByScanQRCode", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject company = b.find("companies", "companyId", c.params.optString("companyId"));
				JSONObject department = b.find("departments", "departmentId", c.params.optString("departmentId"));
				if (company == null || department != null && department.optLong("companyId") != company.optLong("companyId")) {
					return new JSONObject().put("success", "0");
				}
				JSONObject member = membership(b, c.userId(), company.optLong("companyId"));
				JSONObject infos = new JSONObject().put("companyName", company.optString("companyName"))
						.put("departmentName", department == null ? "" : department.optString("departmentName"))
						.put("isCheck", String.valueOf(company.optInt("isCheck"))).put("isExists", "1")
						.put("isJoin", member != null && JOINED.equals(member.optString("status")) ? "1" : "0")
						.put("isFull", "0");
				return new JSONObject().put("success", "1").put("qrCodeStatus", "1")
						.put("applyStatus", member == null ? "" : member.optString("status"))
						.put("applyId", member == null ? "" : String.valueOf(member.optLong("applyId")))
						.put("companyInfos", infos);
			}
		});
		b.on("user.joinCompany4QRCode", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return join(b, c, c.params.optLong("companyId"), c.params.optLong("departmentId"));
			}
		});
		b.on("user.cancelCompanyVerifyV13", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject member = application(b, c);
				b.table("members").remove(member);
				return new JSONObject().put("success", "1");
			}
		});
		b.on("user.resetCompanyVerifyV13", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject member = application(b, c);
				member.put("status", WAITING).put("applyTime", System.currentTimeMillis());
				return new JSONObject().put("isFull", "0").put("success", "1");
			}
		});
		b.on("user.getRelatedCompanyList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject m : b.select("members", "userId", c.userId())) {
					JSONObject company = b.find("companies", "companyId", m.optLong("companyId"));
					list.put(new JSONObject().put("companyId", String.valueOf(m.optLong("companyId")))
							.put("companyName", company.optString("companyName")).put("status", m.optInt("status"))
							.put("isChecked", current(c, m)).put("applyId", m.optLong("applyId")));
				}
				return new JSONObject().put("companyList", list);
			}
		});
		b.on("user.gotoCompanyById", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject member = membership(b, c.userId(), c.params.optLong("companyId"));
				if (member == null) {
					throw new Backend.RpcError(-32000, "你已不在该组织");
				}
				return operation(b, c.user(), member);
			}
		});
		// Leaving a company needs the account's password.
		b.on("user.exitCompany", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				if (!c.user().optString("password").equals(c.params.optString("password"))) {
					return new JSONObject().put("success", "0").put("message", "密码错误");
				}
				JSONObject member = membership(b, c.userId(), c.params.optLong("companyId"));
				if (member == null) {
					return new JSONObject().put("success", "0").put("message", "你已不在该组织");
				}
				b.table("members").remove(member);
				return new JSONObject().put("success", "1").put("message", "");
			}
		});
		b.on("user.getUserInfos", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject user = c.user();
				JSONObject member = membership(b, c.userId(), c.companyId());
				JSONObject department = member == null ? null
						: b.find("departments", "departmentId", member.optLong("departmentId"));
				JSONObject infos = new JSONObject().put("userIcon", user.optString("userIconUrl"))
						.put("userAlias", user.optString("userName")).put("designer", user.optString("job"))
						.put("departmentName", department == null ? "未分配部门员工" : department.optString("departmentName"))
						.put("birthday", user.optString("birthday")).put("sex", user.optString("sex"))
						.put("iphoneNumber", user.optString("phone")).put("email", user.optString("email"));
				return new JSONObject().put("userInfos", infos);
			}
		});
		b.on("user.updateUserInfo", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject infos = c.params.optJSONObject("userInfos");
				JSONObject user = c.user();
				user.put("userName", infos.optString("userAlias", user.optString("userName")))
						.put("job", infos.optString("designer", user.optString("job")))
						.put("birthday", infos.optString("birthday", user.optString("birthday")))
						.put("sex", infos.optString("sex", user.optString("sex")))
						.put("phone", infos.optString("iphoneNumber", user.optString("phone")))
						.put("email", infos.optString("email", user.optString("email")));
				return new JSONObject().put("userInfoUpdateResult", new JSONObject().put("success", "1"));
			}
		});
		b.on("user.upDateUserIcon", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String url = c.files.get("file");
				if (url == null) {
					return new JSONObject().put("updateResult", new JSONObject().put("success", "0"));
				}
				c.user().put("userIconUrl", url);
				return new JSONObject().put("updateResult", new JSONObject().put("success", "1").put("iconUrl", url));
			}
		});
		b.on("user.updatePassword", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject user = c.user();
				if (user.optString("password").equals(c.params.optString("newPassword"))) {
					return new JSONObject().put("message", "不能与原密码相同").put("success", "0");
				}
				user.put("password", c.params.optString("newPassword"));
				return new JSONObject().put("message", "修改成功").put("success", "1");
			}
		});
		b.on("user.logout", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				b.table("sessions").remove(c.session());
				return new JSONObject().put("success", "1");
			}
		});
	}

	/** A new 4-digit SMS code for a phone (the client compares it with what the user types). */
	private static String code(Backend b, String phone) throws Exception {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		b.table("codes").remove(b.find("codes", "phone", phone));
		b.table("codes").add(new JSONObject().put("phone", phone).put("code", code));
		return code;
	}

	/**
	 * A login with the phone (username) and password: the server's message when they don't match,
	 * else the login result in the company; the push id (deviceUuid) it sends is kept.
	 */
	private static JSONObject logIn(Backend b, Backend.Call c, long companyId) throws Exception {
		JSONObject user = b.find("users", "phone", c.params.optString("username"));
		if (user == null || !user.optString("password").equals(c.params.optString("password"))) {
			return new JSONObject().put("message", "用户名或密码错误");
		}
		if (!c.params.optString("deviceUuid").isEmpty()) {
			user.put("deviceUuid", c.params.optString("deviceUuid"));
		}
		return loginResult(b, user, companyId);
	}

	/** In the company lists, isChecked marks the company the session is in. */
	private static String current(Backend.Call c, JSONObject member) {
		return member.optLong("companyId") == c.companyId() ? "1" : "0";
	}

	/** The user's membership of a company, or null. */
	static JSONObject membership(Backend b, long userId, long companyId) {
		for (JSONObject m : b.select("members", "userId", userId)) {
			if (m.optLong("companyId") == companyId) {
				return m;
			}
		}
		return null;
	}

	/** The user's application that the request's applyId names. */
	private static JSONObject application(Backend b, Backend.Call c) {
		for (JSONObject m : b.select("members", "userId", c.userId())) {
			if (!JOINED.equals(m.optString("status")) && m.optLong("applyId") == c.params.optLong("applyId")) {
				return m;
			}
		}
		throw new Backend.RpcError(-32000, "申请不存在");
	}

	/** Joins a company: at once, or as an application when the company checks who joins. */
	private static JSONObject join(Backend b, Backend.Call c, long companyId, long departmentId) throws Exception {
		JSONObject company = b.find("companies", "companyId", companyId);
		if (company == null) {
			throw new Backend.RpcError(-32000, "邀请码错误");
		}
		JSONObject member = membership(b, c.userId(), companyId);
		if (member == null) {
			member = new JSONObject().put("userId", c.userId()).put("companyId", companyId)
					.put("departmentId", departmentId).put("roleId", "0");
			b.table("members").add(member);
		}
		if (!JOINED.equals(member.optString("status"))) {
			boolean check = company.optInt("isCheck") == 1;
			member.put("status", check ? WAITING : JOINED);
			if (check) {
				member.put("applyId", b.newId()).put("applyTime", System.currentTimeMillis());
			}
		}
		return operation(b, c.user(), member);
	}

	/**
	 * The reply of a company step ({operationResult: {loginInfo}} in a joined company, with new
	 * sessions, or {operationResult: {applyinfo}} for an application).
	 */
	private static JSONObject operation(Backend b, JSONObject user, JSONObject member) throws Exception {
		long companyId = member.optLong("companyId");
		JSONObject company = b.find("companies", "companyId", companyId);
		JSONObject department = b.find("departments", "departmentId", member.optLong("departmentId"));
		if (!JOINED.equals(member.optString("status"))) {
			JSONObject apply = new JSONObject().put("applyId", member.optLong("applyId")).put("companyId", companyId)
					.put("companyName", company.optString("companyName"))
					.put("applyTime", (int) (member.optLong("applyTime") / 1000))
					.put("departmentId", member.optLong("departmentId"))
					.put("departmentName", department == null ? "" : department.optString("departmentName"));
			return new JSONObject().put("operationResult", new JSONObject().put("applyinfo", apply));
		}
		long userId = user.optLong("userId");
		JSONObject info = new JSONObject().put("userId", String.valueOf(userId))
				.put("userName", user.optString("userName")).put("phone", user.optString("phone"))
				.put("email", user.optString("email")).put("userIconUrl", user.optString("userIconUrl"))
				.put("companyId", companyId).put("companyName", company.optString("companyName"))
				.put("agencyId", company.optString("agencyId")).put("compInviteCode", company.optString("inviteCode"))
				.put("roleId", member.optString("roleId")).put("departmentId", member.optLong("departmentId"))
				.put("department", department == null ? "" : department.optString("departmentName"))
				.put("isChecked", String.valueOf(company.optInt("isCheck")))
				.put("tokenId", b.openSession(userId, companyId)).put("accountToken", b.openSession(userId, companyId))
				.put("imSubaccountInfo", new JSONObject().put("voipAccount", user.optString("voipAccount"))
						.put("imId", user.optString("voipAccount")));
		return new JSONObject().put("operationResult", new JSONObject().put("loginInfo", info)
				.put("uploadInfos", new JSONObject().put("uploadUrl", b.url() + "/service/phoneFileUpload")));
	}

	/**
	 * The membership a login lands in: the asked company if joined there, else the first joined,
	 * else one waiting for approval. A membership's status is "0" joined, "1" waiting.
	 */
	static JSONObject landing(Backend b, long userId, long companyId) {
		JSONObject found = null;
		for (JSONObject m : b.select("members", "userId", userId)) {
			if (JOINED.equals(m.optString("status"))) {
				if (companyId == 0 || m.optLong("companyId") == companyId) {
					return m;
				}
				if (found == null || !JOINED.equals(found.optString("status"))) {
					found = m;
				}
			} else if (found == null) {
				found = m;
			}
		}
		return found;
	}

	/**
	 * The loginResultInfo reply (ReturnUserloginV13) for a user, with new sessions: the account
	 * token, and the token of the company it lands in. applyStatus: 0 no company, 1 an application
	 * still waiting, 2 a member.
	 */
	static JSONObject loginResult(Backend b, JSONObject user, long companyId) throws Exception {
		long userId = user.optLong("userId");
		JSONObject member = landing(b, userId, companyId);
		String applyStatus = member == null ? "0" : JOINED.equals(member.optString("status")) ? "2" : "1";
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
