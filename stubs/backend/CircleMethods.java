/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Work circle and the app centre (shared/notes/area6-workcircle-knowledge-apps.md)
 *
 * Work circle: posts (table dynamics), praises (dyPraises), comments and replies (dyDiscuss) and the
 * notices they leave for the people concerned (dyMsgs); each user's read mark of the notices
 * (dyMsgSeen) and of the feed (dyFeedSeen). A member sees the posts of the company of the session.
 * A post is {dyId (b.newId()), companyId, ownerId, dyContent, dyType (1 text, 2 schedule, 3 task,
 * 5 place, 7-9 attendance), time (seconds), pics [urls], dyTitle, dyLong, dyLat} plus the SHARED
 * fields below: another area that shares into the circle adds such a record to b.table("dynamics").
 * App centre: the catalogue is the seed's "apps", each granted to companies, departments or users
 * (companyIds, departmentIds, userIds); the apps a user has added are kept in userApps.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CircleMethods {

	/**
	 * Fields a post shared from another area may carry, passed on as they are: the schedule or task
	 * (dyShareId, dySubTitle, voiceUrl, voiceTime) or the attendance result (rankNum, workTime,
	 * recordTime, isLate, isEarly, lateOrSignEarlyTime) that the feed's box shows.
	 */
	private static final String[] SHARED = { "dyShareId", "dySubTitle", "voiceUrl", "voiceTime", "rankNum",
			"workTime", "recordTime", "isLate", "isEarly", "lateOrSignEarlyTime" };

	private CircleMethods() {
	}

	static void register(final Backend b) {
		// ReleaseNew's multipart post: params.dyn {dyContent, type "1" or "5" with dyTitle, dyLong,
		// dyLat}, the pictures as file parts. The result is the new post.
		b.on("dynamics.cdy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject dyn = c.params.optJSONObject("dyn");
				long companyId = company(c);
				if (dyn == null) {
					throw new Backend.RpcError(-1, "参数错误");
				}
				JSONArray pics = new JSONArray();
				for (String url : c.files.values()) {
					pics.put(url);
				}
				boolean located = "5".equals(dyn.optString("type"));
				String content = dyn.optString("dyContent").trim();
				if (content.isEmpty() && pics.length() == 0 && !located) {
					throw new Backend.RpcError(-1, "还是写点什么吧!");
				}
				JSONObject post = new JSONObject().put("dyId", b.newId()).put("companyId", companyId)
						.put("ownerId", c.userId()).put("dyContent", content).put("dyType", located ? 5 : 1)
						.put("pics", pics).put("time", System.currentTimeMillis() / 1000);
				if (located) {
					post.put("dyTitle", dyn.optString("dyTitle")).put("dyLong", dyn.optDouble("dyLong", 0))
							.put("dyLat", dyn.optDouble("dyLat", 0));
				}
				b.table("dynamics").add(post);
				return post(b, post, c.userId());
			}
		});
		// The company's feed (trgetUserId 0) and one member's circle: {dyList, dyMsgNum, dyMsgUrl, background}.
		b.on("dynamics.getAllDyNew", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return feed(b, c, 0);
			}
		});
		b.on("dynamics.getAllDy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return feed(b, c, c.params.optLong("trgetUserId"));
			}
		});
		// One post, opened from a notice: {msgDetail}.
		b.on("dynamics.dyMsgDetail", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return new JSONObject().put("msgDetail", post(b, visiblePost(b, c, c.params.opt("dynId")), c.userId()));
			}
		});
		// Praise (type "1") or take it back ("0"): {dyList:[{dyIsPraise, dyPraises}]}.
		b.on("dynamics.dyMutual", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject post = visiblePost(b, c, c.params.opt("dynId"));
				long dyId = post.optLong("dyId");
				JSONObject mine = praise(b, dyId, c.userId());
				String type = c.params.optString("type");
				if ("1".equals(type)) {
					if (mine == null) {
						b.table("dyPraises").add(new JSONObject().put("dyId", dyId).put("userId", c.userId()));
						notice(b, post.optLong("ownerId"), c.userId(), dyId, 1, "", 0);
					}
				} else if ("0".equals(type)) {
					if (mine != null) {
						b.table("dyPraises").remove(mine);
						for (JSONObject m : b.select("dyMsgs", "dyId", dyId)) {
							if (m.optInt("kind") == 1 && m.optLong("fromId") == c.userId()) {
								b.table("dyMsgs").remove(m);
							}
						}
					}
				} else {
					throw new Backend.RpcError(-1, "参数错误");
				}
				return new JSONObject().put("dyList", new JSONArray().put(post(b, post, c.userId())));
			}
		});
		// A comment on a post, or a reply to one of its comments (replyId): {dyCommentors:[the new one]}.
		b.on("works.addDiscuss", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject d = c.params.optJSONObject("discuss");
				if (d == null || d.optString("content").trim().isEmpty()) {
					throw new Backend.RpcError(-1, "评论不能为空");
				}
				JSONObject post = visiblePost(b, c, d.opt("recordId"));
				long dyId = post.optLong("dyId");
				JSONObject comment = new JSONObject().put("discussId", b.newId()).put("dyId", dyId)
						.put("userId", c.userId()).put("content", d.optString("content"))
						.put("time", System.currentTimeMillis());
				long replyTo = 0;
				if (d.has("replyId")) {
					JSONObject replied = b.find("dyDiscuss", "discussId", d.opt("replyId"));
					if (replied == null || replied.optLong("dyId") != dyId) {
						throw new Backend.RpcError(-1, "该评论已删除");
					}
					replyTo = replied.optLong("userId");
					comment.put("replyId", replied.optLong("discussId")).put("replyUserId", replyTo);
				}
				b.table("dyDiscuss").add(comment);
				long owner = post.optLong("ownerId");
				notice(b, owner, c.userId(), dyId, 3, comment.optString("content"), comment.optLong("discussId"));
				if (replyTo != owner) {
					notice(b, replyTo, c.userId(), dyId, 3, comment.optString("content"), comment.optLong("discussId"));
				}
				return new JSONObject().put("dyCommentors", new JSONArray().put(comment(b, comment)));
			}
		});
		// The author deletes a comment: {success "1"}, else "0".
		b.on("dynamics.deleteNetWorkDiscussById", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject comment = b.find("dyDiscuss", "discussId", c.params.opt("discussId"));
				if (comment == null || comment.optLong("userId") != c.userId()) {
					return new JSONObject().put("success", "0");
				}
				b.table("dyDiscuss").remove(comment);
				b.table("dyMsgs").removeAll(b.select("dyMsgs", "discussId", comment.optLong("discussId")));
				return new JSONObject().put("success", "1");
			}
		});
		// The owner deletes a post, with its praises, comments and notices: {message}.
		b.on("dynamics.deldy", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject post = b.find("dynamics", "dyId", c.params.opt("dynId"));
				if (post == null || post.optLong("companyId") != c.companyId()) {
					return new JSONObject().put("message", "该动态已删除");
				}
				if (post.optLong("ownerId") != c.userId()) {
					return new JSONObject().put("message", "只能删除自己的动态");
				}
				long dyId = post.optLong("dyId");
				b.table("dynamics").remove(post);
				b.table("dyPraises").removeAll(b.select("dyPraises", "dyId", dyId));
				b.table("dyDiscuss").removeAll(b.select("dyDiscuss", "dyId", dyId));
				b.table("dyMsgs").removeAll(b.select("dyMsgs", "dyId", dyId));
				return new JSONObject().put("message", "删除成功!");
			}
		});
		// The new notices (those after the user's read mark; opening page 1 moves the mark) and
		// the user's whole notice history: {dyMsgList}.
		b.on("dynamics.dyMsg", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject seen = seen(b, c.userId());
				if (c.params.optInt("pageNum", 1) <= 1) {
					seen.put("before", seen.optLong("seen"));
					for (JSONObject m : b.select("dyMsgs", "userId", c.userId())) {
						seen.put("seen", Math.max(seen.optLong("seen"), m.optLong("dyMsgId")));
					}
				}
				List<JSONObject> fresh = new ArrayList<JSONObject>();
				for (JSONObject m : notices(b, c)) {
					if (m.optLong("dyMsgId") > seen.optLong("before") && m.optLong("dyMsgId") <= seen.optLong("seen")) {
						fresh.add(m);
					}
				}
				return messages(b, fresh, c.params);
			}
		});
		b.on("dynamics.dyMyMsg", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				return messages(b, notices(b, c), c.params);
			}
		});

		// App centre (Constant.APP_URL); replies carry their list in result.data.
		b.on("searchIncrementalAppInfos", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				c.session();
				final boolean up = c.params.optInt("upOrdown", 1) == 1;
				long since = c.params.optLong("updateTime", -1);
				List<JSONObject> apps = new ArrayList<JSONObject>();
				for (JSONObject app : b.table("apps")) {
					if (since < 0 || (up ? app.optLong("updateTime") > since : app.optLong("updateTime") < since)) {
						apps.add(app);
					}
				}
				Collections.sort(apps, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						int order = Long.valueOf(x.optLong("updateTime")).compareTo(y.optLong("updateTime"));
						return up ? order : -order;
					}
				});
				JSONArray list = new JSONArray();
				for (JSONObject app : apps.subList(0, Math.min(apps.size(), c.params.optInt("step", 50)))) {
					list.put(appInfo(app));
				}
				return new JSONObject().put("data", new JSONObject().put("appInfoDtos", list));
			}
		});
		b.on("searchAppInfos", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				c.session();
				JSONArray ids = c.params.optJSONArray("appIds");
				JSONArray list = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject app = b.find("apps", "appId", ids.opt(i));
					if (app != null) {
						list.put(appInfo(app));
					}
				}
				return new JSONObject().put("data", list);
			}
		});
		// The apps granted to a member of the session's company, each with userAddStatus "1"
		// (added) or "0" (granted, not added).
		b.on("listUserApps", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject member = member(b, c, c.params.optLong("searchUserId", c.userId()));
				JSONArray list = new JSONArray();
				for (JSONObject app : b.table("apps")) {
					if (granted(app, member)) {
						boolean added = false;
						for (JSONObject mine : b.select("userApps", "userId", member.optLong("userId"))) {
							added |= mine.optLong("appId") == app.optLong("appId");
						}
						list.put(appInfo(app).put("userAddStatus", added ? "1" : "0"));
					}
				}
				return new JSONObject().put("data", list);
			}
		});
		b.on("addUserApps", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject member = member(b, c, c.userId());
				for (JSONObject app : apps(b, c)) {
					if (!granted(app, member)) {
						throw new Backend.RpcError(-1, "此应用暂未授权");
					}
					if (userApp(b, c.userId(), app.optLong("appId")) == null) {
						b.table("userApps").add(new JSONObject().put("userId", c.userId())
								.put("appId", app.optLong("appId")));
					}
				}
				return new JSONObject().put("message", "添加成功");
			}
		});
		b.on("deleteUserApps", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				for (JSONObject app : apps(b, c)) {
					b.table("userApps").remove(userApp(b, c.userId(), app.optLong("appId")));
				}
				return new JSONObject().put("message", "删除成功");
			}
		});
		b.on("listCompanyApps", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				if (c.params.optLong("companyId") != company(c)) {
					throw new Backend.RpcError(-1, "无权查看");
				}
				return granted(b, "companyIds", c.companyId());
			}
		});
		b.on("listDepartmentApps", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject department = b.find("departments", "departmentId", c.params.optLong("departmentId"));
				if (department == null || department.optLong("companyId") != company(c)) {
					throw new Backend.RpcError(-1, "无权查看");
				}
				return granted(b, "departmentIds", department.optLong("departmentId"));
			}
		});
	}

	/** This area's part of dynamics.work (Main's counters): workWorld {iconUrl, newsNumber} (work-circle unread). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
		Backend b = c.backend();
		if (c.companyId() == 0) {
			return;
		}
		// The newest post of a colleague that the user's feed has not shown yet brings its author's icon.
		JSONObject feedSeen = feedSeen(b, c);
		JSONObject newest = null;
		for (JSONObject post : b.select("dynamics", "companyId", c.companyId())) {
			if (post.optLong("ownerId") != c.userId() && post.optLong("dyId") > feedSeen.optLong("seen")
					&& (newest == null || post.optLong("dyId") > newest.optLong("dyId"))) {
				newest = post;
			}
		}
		String icon = newest == null ? "" : user(b, newest.optLong("ownerId")).optString("userIconUrl");
		result.put("workWorld", new JSONObject().put("iconUrl", icon).put("newsNumber", unread(b, c).size()));
	}

	/** The session's company; none yet is refused. */
	private static long company(Backend.Call c) {
		if (c.companyId() == 0) {
			throw new Backend.RpcError(-1, "请先加入公司");
		}
		return c.companyId();
	}

	private static JSONObject user(Backend b, long userId) {
		JSONObject u = b.find("users", "userId", userId);
		return u == null ? new JSONObject() : u;
	}

	/** A post of the session's company, or the error the client shows. */
	private static JSONObject visiblePost(Backend b, Backend.Call c, Object dyId) {
		JSONObject post = b.find("dynamics", "dyId", dyId);
		if (post == null || post.optLong("companyId") != company(c)) {
			throw new Backend.RpcError(-1, "该动态已删除");
		}
		return post;
	}

	private static JSONObject praise(Backend b, long dyId, long userId) {
		for (JSONObject p : b.select("dyPraises", "dyId", dyId)) {
			if (p.optLong("userId") == userId) {
				return p;
			}
		}
		return null;
	}

	/** A post as the viewer sees it (QxDynDetailEntity.DyList). */
	private static JSONObject post(Backend b, JSONObject post, long viewer) throws Exception {
		long dyId = post.optLong("dyId");
		JSONObject owner = user(b, post.optLong("ownerId"));
		JSONArray pics = new JSONArray();
		JSONArray urls = post.optJSONArray("pics");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			pics.put(new JSONObject().put("url", urls.getString(i)));
		}
		JSONArray praises = new JSONArray();
		for (JSONObject p : b.select("dyPraises", "dyId", dyId)) {
			praises.put(new JSONObject().put("praiseUserId", String.valueOf(p.optLong("userId")))
					.put("workPraiseName", user(b, p.optLong("userId")).optString("userName")));
		}
		JSONArray comments = new JSONArray();
		for (JSONObject d : b.select("dyDiscuss", "dyId", dyId)) {
			comments.put(comment(b, d));
		}
		boolean own = post.optLong("ownerId") == viewer;
		JSONObject json = new JSONObject().put("dyId", String.valueOf(dyId))
				.put("ownerId", String.valueOf(post.optLong("ownerId"))).put("dyNickname", owner.optString("userName"))
				.put("dyIcon", owner.optString("userIconUrl")).put("dyContent", post.optString("dyContent"))
				.put("dyTitle", post.optString("dyTitle")).put("dyType", post.optInt("dyType"))
				.put("dyCreateTime", post.optLong("time")).put("dyPicArray", pics)
				.put("dyIsPraise", praise(b, dyId, viewer) == null ? "0" : "1").put("dyPraises", praises)
				.put("dyCommentors", comments).put("dyIsDelete", own ? "1" : "0");
		if (post.has("dyLong")) {
			json.put("dyLong", post.optDouble("dyLong")).put("dyLat", post.optDouble("dyLat"));
		}
		for (String shared : SHARED) {
			if (post.has(shared)) {
				json.put(shared, post.get(shared));
			}
		}
		return json;
	}

	/** A comment or reply (QxDiscussEntity); friendId is the user replied to. */
	private static JSONObject comment(Backend b, JSONObject d) throws Exception {
		JSONObject author = user(b, d.optLong("userId"));
		JSONObject json = new JSONObject().put("discussId", d.optLong("discussId")).put("type", "1")
				.put("recordId", d.optLong("dyId")).put("content", d.optString("content"))
				.put("time", d.optLong("time")).put("createUserId", d.optLong("userId"))
				.put("userName", author.optString("userName")).put("userIcon", author.optString("userIconUrl"));
		if (d.has("replyId")) {
			json.put("replyId", d.optLong("replyId")).put("friendId", d.optLong("replyUserId"))
					.put("replyName", user(b, d.optLong("replyUserId")).optString("userName"));
		}
		return json;
	}

	/** A notice for a user about someone else's praise (kind 1) or comment (kind 3) on a post. */
	private static void notice(Backend b, long to, long from, long dyId, int kind, String content, long discussId)
			throws Exception {
		if (to == 0 || to == from) {
			return;
		}
		b.table("dyMsgs").add(new JSONObject().put("dyMsgId", b.newId()).put("userId", to).put("fromId", from)
				.put("dyId", dyId).put("kind", kind).put("content", content).put("discussId", discussId)
				.put("time", System.currentTimeMillis()));
	}

	/** The user's notices about posts of the session's company, newest first. */
	private static List<JSONObject> notices(Backend b, Backend.Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : b.select("dyMsgs", "userId", c.userId())) {
			JSONObject post = b.find("dynamics", "dyId", m.optLong("dyId"));
			if (post != null && post.optLong("companyId") == c.companyId()) {
				list.add(0, m);
			}
		}
		return list;
	}

	private static List<JSONObject> unread(Backend b, Backend.Call c) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : notices(b, c)) {
			if (m.optLong("dyMsgId") > seen(b, c.userId()).optLong("seen")) {
				list.add(m);
			}
		}
		return list;
	}

	private static JSONObject seen(Backend b, long userId) throws Exception {
		JSONObject seen = b.find("dyMsgSeen", "userId", userId);
		if (seen == null) {
			seen = new JSONObject().put("userId", userId).put("seen", 0).put("before", 0);
			b.table("dyMsgSeen").add(seen);
		}
		return seen;
	}

	private static JSONObject feedSeen(Backend b, Backend.Call c) throws Exception {
		for (JSONObject s : b.select("dyFeedSeen", "userId", c.userId())) {
			if (s.optLong("companyId") == c.companyId()) {
				return s;
			}
		}
		JSONObject s = new JSONObject().put("userId", c.userId()).put("companyId", c.companyId()).put("seen", 0);
		b.table("dyFeedSeen").add(s);
		return s;
	}

	/** One page of notices: {dyMsgList} (WorkGroupMessageEntity). */
	private static JSONObject messages(Backend b, List<JSONObject> all, JSONObject params) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject m : page(all, params)) {
			JSONObject post = b.find("dynamics", "dyId", m.optLong("dyId"));
			JSONObject from = user(b, m.optLong("fromId"));
			JSONArray pics = post.optJSONArray("pics");
			list.put(new JSONObject().put("dyMsgId", String.valueOf(m.optLong("dyMsgId")))
					.put("dynId", m.optLong("dyId")).put("dyMsgNickname", from.optString("userName"))
					.put("dyMsgIcon", from.optString("userIconUrl")).put("dyMsgContent", m.optString("content"))
					.put("dyMsgIsPraise", m.optInt("kind")).put("dyMsgType", String.valueOf(m.optInt("kind")))
					.put("dyMsgCreateTime", m.optLong("time")).put("dyType", String.valueOf(post.optInt("dyType")))
					.put("dyContent", post.optString("dyContent"))
					.put("dyPicUrl", pics != null && pics.length() > 0 ? pics.getString(0) : ""));
		}
		return new JSONObject().put("dyMsgList", list);
	}

	private static List<JSONObject> page(List<JSONObject> all, JSONObject params) {
		int count = Math.max(1, params.optInt("pageCount", 10));
		int from = Math.max(0, params.optInt("pageNum", 1) - 1) * count;
		return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(all.size(), from + count));
	}

	/** The feed of the session's company, or of one member of it (owner): newest first, paged. */
	private static JSONObject feed(Backend b, Backend.Call c, long owner) throws Exception {
		long companyId = company(c);
		List<JSONObject> posts = new ArrayList<JSONObject>();
		long newest = 0;
		for (JSONObject post : b.select("dynamics", "companyId", companyId)) {
			newest = Math.max(newest, post.optLong("dyId"));
			if (owner == 0 || post.optLong("ownerId") == owner) {
				posts.add(0, post);
			}
		}
		if (owner == 0 && c.params.optInt("pageNum", 1) <= 1) {
			feedSeen(b, c).put("seen", newest);
		}
		JSONArray list = new JSONArray();
		for (JSONObject post : page(posts, c.params)) {
			list.put(post(b, post, c.userId()));
		}
		List<JSONObject> unread = unread(b, c);
		String icon = unread.isEmpty() ? "" : user(b, unread.get(0).optLong("fromId")).optString("userIconUrl");
		return new JSONObject().put("dyList", list).put("dyMsgNum", String.valueOf(unread.size()))
				.put("dyMsgUrl", icon).put("background", "");
	}

	/** The membership of a user in the session's company, or the error. */
	private static JSONObject member(Backend b, Backend.Call c, long userId) throws Exception {
		long companyId = company(c);
		for (JSONObject m : b.select("members", "userId", userId)) {
			if (m.optLong("companyId") == companyId && LoginMethods.JOINED.equals(m.optString("status"))) {
				return m;
			}
		}
		throw new Backend.RpcError(-1, "无权查看");
	}

	private static boolean granted(JSONObject app, JSONObject member) {
		return "1".equals(app.optString("appStatus"))
				&& (contains(app.optJSONArray("companyIds"), member.optLong("companyId"))
						|| contains(app.optJSONArray("departmentIds"), member.optLong("departmentId"))
						|| contains(app.optJSONArray("userIds"), member.optLong("userId")));
	}

	/** {data: the active apps whose grant list (key) holds the id}. */
	private static JSONObject granted(Backend b, String key, long id) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject app : b.table("apps")) {
			if ("1".equals(app.optString("appStatus")) && contains(app.optJSONArray(key), id)) {
				list.put(appInfo(app));
			}
		}
		return new JSONObject().put("data", list);
	}

	private static boolean contains(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** The catalogue entries of params.appIds (unknown ids are refused). */
	private static List<JSONObject> apps(Backend b, Backend.Call c) {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		JSONArray ids = c.params.optJSONArray("appIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject app = b.find("apps", "appId", ids.opt(i));
			if (app == null) {
				throw new Backend.RpcError(-1, "应用不存在");
			}
			apps.add(app);
		}
		return apps;
	}

	private static JSONObject userApp(Backend b, long userId, long appId) {
		for (JSONObject mine : b.select("userApps", "userId", userId)) {
			if (mine.optLong("appId") == appId) {
				return mine;
			}
		}
		return null;
	}

	/** An app's public fields (DBAppInfoDtos), without its grants. */
	private static JSONObject appInfo(JSONObject app) throws Exception {
		JSONObject info = new JSONObject(app.toString());
		info.remove("companyIds");
		info.remove("departmentIds");
		info.remove("userIds");
		return info;
	}
}
