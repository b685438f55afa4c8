/*
 * Part of the backend stand-in (see Backend): the methods of one area of the app.
 * Contacts, IM groups and notices (shared/notes/area2-contacts-im.md)
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class ContactMethods {

	private ContactMethods() {
	}

	static void register(final Backend b) {
		// The address book: every member of the caller's company (ContactsController.getContactJsonData).
		b.on("user.SelFriendMemberList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray friends = new JSONArray();
				for (JSONObject m : colleagues(b, c)) {
					friends.put(contact(b, m));
				}
				return new JSONObject().put("friends", friends);
			}
		});
		// The organisation tree, two levels (ContactsController.getOrganizationJSONObject).
		b.on("user.getDepartmentMemberList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				c.session();
				JSONArray organize = new JSONArray();
				for (JSONObject d : b.select("departments", "companyId", c.companyId())) {
					if (d.optLong("parentId") == 0) {
						JSONArray subs = new JSONArray();
						for (JSONObject s : b.select("departments", "parentId", d.optLong("departmentId"))) {
							subs.put(department(s));
						}
						organize.put(department(d).put("subOrganizeList", subs));
					}
				}
				return new JSONObject().put("organizeList", organize);
			}
		});
		// One colleague by user id (ContactsController.getUserOneInfo).
		b.on("user.getInfoById", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject m = colleague(b, c, c.params.optLong("userId"));
				if (m == null) {
					throw new Backend.RpcError(1, "该用户不在本公司");
				}
				return new JSONObject().put("info", contact(b, m));
			}
		});
		// Colleagues by IM account (updateOneInfo / updateOneInfos): those not of the company are left out.
		b.on("user.getUserInfoByImid", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray imIds = c.params.optJSONArray("imIds");
				JSONArray infos = new JSONArray();
				for (int i = 0; imIds != null && i < imIds.length(); i++) {
					JSONObject user = b.find("users", "voipAccount", imIds.optString(i));
					JSONObject m = user == null ? null : colleague(b, c, user.optLong("userId"));
					if (m != null) {
						infos.put(contact(b, m));
					}
				}
				return new JSONObject().put("userInfos", infos);
			}
		});
		registerGroups(b);
		registerNotices(b);
		// Invitations by SMS (PhoneInvite): each number gets the company's invite code.
		b.on("user.sendInvitationCode", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject company = b.find("companies", "companyId", c.companyId());
				String[] phones = c.params.optString("phoneNum").split(",");
				for (String phone : phones) {
					if (company == null || !phone.matches("1\\d{10}")) {
						return new JSONObject().put("invitationResult",
								new JSONObject().put("success", "0").put("message", "手机号码不正确"));
					}
				}
				for (String phone : phones) {
					b.table("invitations").add(new JSONObject().put("phone", phone).put("companyId", c.companyId())
							.put("inviteCode", company.optString("inviteCode")).put("invitedBy", c.userId())
							.put("time", System.currentTimeMillis()));
				}
				return new JSONObject().put("invitationResult", new JSONObject().put("success", "1"));
			}
		});
	}

	/** The IM groups kept by the backend: they live in the IM stand-in's store (ECGroupManager). */
	private static void registerGroups(final Backend b) {
		// A group of the caller and the given accounts (legacy SelectContacts): {groupAllInfos}.
		b.on("user.CreateGroups", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String me = c.user().optString("voipAccount");
				List<String> members = new ArrayList<String>();
				StringBuilder name = new StringBuilder();
				JSONArray memberList = new JSONArray();
				JSONArray given = c.params.optJSONArray("members");
				for (int i = 0; given != null && i < given.length(); i++) {
					String voip = given.optJSONObject(i).optString("voipAccount");
					JSONObject user = b.find("users", "voipAccount", voip);
					JSONObject m = user == null ? null : colleague(b, c, user.optLong("userId"));
					if (m == null) {
						throw new Backend.RpcError(1, "成员不在本公司: " + voip);
					}
					members.add(voip);
					memberList.put(contact(b, m));
					name.append(name.length() == 0 ? "" : "、").append(user.optString("userName"));
				}
				if (members.isEmpty()) {
					throw new Backend.RpcError(1, "请选择群聊成员");
				}
				String groupId = ECGroupManager.hostGroup(me, name.toString(), 1, null, members);
				return new JSONObject().put("groupAllInfos", new JSONObject().put("groupId", groupId)
						.put("imGroupId", groupId).put("groupName", name.toString()).put("type", "1")
						.put("groupIconUrl", "").put("groupMemberCount", String.valueOf(members.size() + 1))
						.put("memberList", memberList));
			}
		});
		// The caller's groups (legacy QunChat), as DBImGroupInfoEntity rows.
		b.on("user.selExsitsIMGroupList", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray list = new JSONArray();
				for (ECGroup g : ECGroupManager.groupsOf(c.user().optString("voipAccount"))) {
					list.put(new JSONObject().put("imGroupId", g.getGroupId()).put("groupName", g.getName())
							.put("groupIconUrl", "").put("owner", g.getOwner())
							.put("groupType", String.valueOf(g.getGroupType())));
				}
				return new JSONObject().put("selExsitsIMGroupList", list);
			}
		});
		// The owner dissolves the group, a member leaves it (legacy QunChat): {deleteResult}.
		b.on("user.quitAndDeleteGroups", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				boolean done = ECGroupManager.leaveGroup(c.params.optString("groupId"),
						c.user().optString("voipAccount"));
				return new JSONObject().put("deleteResult", new JSONObject().put("success", done ? "1" : "0"));
			}
		});
		// A group's name, declaration and QR code (a PNG of the group's id), for its members.
		b.on("user.getGroupInfos", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String groupId = c.params.optString("imGroupId");
				for (ECGroup g : ECGroupManager.groupsOf(c.user().optString("voipAccount"))) {
					if (g.getGroupId().equals(groupId)) {
						return new JSONObject().put("groupInfos", new JSONObject().put("groupName", g.getName())
								.put("qrCode", qrCode(b, groupId)).put("groupInfos", g.getDeclare()));
					}
				}
				throw new Backend.RpcError(1, "群组不存在");
			}
		});
		// A task's chat groups: the link of a task to an IM group its member created.
		b.on("addTaskImGroup", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String groupId = c.params.optString("imGroupId");
				List<String> members = ECGroupManager.membersOf(groupId);
				if (members == null || !members.contains(c.user().optString("voipAccount"))) {
					return new JSONObject().put("status", "FAIL").put("message", "群组不存在");
				}
				if (taskGroup(b, c, groupId) == null) {
					b.table("taskImGroups").add(new JSONObject().put("taskId", c.params.optString("taskId"))
							.put("imGroupId", groupId).put("companyId", c.companyId()));
				}
				return new JSONObject().put("status", "SUCCESS");
			}
		});
		// Unlinks a group that is gone (dissolved) or that the caller owns.
		b.on("deleteTaskImGroup", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String groupId = c.params.optString("imGroupId");
				JSONObject link = taskGroup(b, c, groupId);
				String owner = ECGroupManager.ownerOf(groupId);
				if (link == null || owner != null && !owner.equals(c.user().optString("voipAccount"))) {
					return new JSONObject().put("status", "FAIL");
				}
				b.table("taskImGroups").remove(link);
				return new JSONObject().put("status", "SUCCESS");
			}
		});
		// The task's groups that still exist: data is the text of a JSON array of group ids.
		b.on("getTaskImGroup", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONArray ids = new JSONArray();
				for (JSONObject link : b.select("taskImGroups", "taskId", c.params.optString("taskId"))) {
					if (link.optLong("companyId") == c.companyId()
							&& ECGroupManager.membersOf(link.optString("imGroupId")) != null) {
						ids.put(link.optString("imGroupId"));
					}
				}
				return new JSONObject().put("status", "SUCCESS").put("data", ids.toString());
			}
		});
	}

	/** The served QR code picture of a group ({"imGroupId": id}), made once. */
	private static String qrCode(Backend b, String groupId) throws Exception {
		JSONObject kept = b.find("groupQrCodes", "imGroupId", groupId);
		if (kept == null) {
			String text = new JSONObject().put("imGroupId", groupId).toString();
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			kept = new JSONObject().put("imGroupId", groupId).put("url", b.keepFile(groupId + ".png", png.toByteArray()));
			b.table("groupQrCodes").add(kept);
		}
		return kept.optString("url");
	}

	private static JSONObject taskGroup(Backend b, Backend.Call c, String groupId) {
		for (JSONObject link : b.select("taskImGroups", "imGroupId", groupId)) {
			if (link.optLong("companyId") == c.companyId()
					&& link.optString("taskId").equals(c.params.optString("taskId"))) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Notices (GroupCall): table reqResps {rqrpId, companyId, type, content, createUserId, time,
	 * recipients [userId], confirmed {userId: time}, read [userId], hidden [userId]}.
	 */
	private static void registerNotices(final Backend b) {
		b.on("user.createReqRepV131", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				String content = c.params.optString("content").trim();
				int type = c.params.optInt("type");
				JSONArray userIds = c.params.optJSONArray("userIds");
				JSONArray recipients = new JSONArray();
				for (int i = 0; userIds != null && i < userIds.length(); i++) {
					long id = userIds.optLong(i);
					if (colleague(b, c, id) == null) {
						throw new Backend.RpcError(1, "通知对象不在本公司");
					}
					if (id != c.userId()) {
						recipients.put(id);
					}
				}
				if (content.length() == 0 || type < 1 || type > 3 || recipients.length() == 0) {
					throw new Backend.RpcError(1, "请填写内容并选择通知对象");
				}
				JSONObject n = new JSONObject().put("rqrpId", String.valueOf(b.newId()))
						.put("companyId", c.companyId()).put("type", type).put("content", content)
						.put("createUserId", c.userId()).put("time", System.currentTimeMillis())
						.put("recipients", recipients).put("confirmed", new JSONObject())
						.put("read", new JSONArray()).put("hidden", new JSONArray());
				b.table("reqResps").add(n);
				JSONObject result = listItem(b, n, c.userId());
				return new JSONObject().put("ReqRepResult", result.put("createTime", time(n, "yyyy-MM-dd HH:mm:ss")));
			}
		});
		// The caller's notices (published or received), newest first, a page at a time.
		b.on("user.getReqRespByUserId", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				List<JSONObject> mine = visible(b, c);
				int count = Math.max(1, c.params.optInt("pageCount", 12));
				int from = (Math.max(1, c.params.optInt("pageNum", 1)) - 1) * count;
				JSONArray list = new JSONArray();
				for (int i = mine.size() - 1 - from; i >= 0 && list.length() < count; i--) {
					list.put(listItem(b, mine.get(i), c.userId()));
				}
				return new JSONObject().put("reqRespList", list);
			}
		});
		// The publisher deletes a notice for all; a recipient takes it off the own list.
		b.on("user.deleteReqResp", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject n = notice(b, c);
				if (n == null) {
					return new JSONObject().put("deleteResult", new JSONObject().put("success", "0"));
				}
				if (n.optLong("createUserId") == c.userId()) {
					b.table("reqResps").remove(n);
				} else {
					n.getJSONArray("hidden").put(c.userId());
				}
				return new JSONObject().put("deleteResult", new JSONObject().put("success", "1"));
			}
		});
		// The detail, read by the caller, with who has confirmed and who has not.
		b.on("user.getConfirmMembers", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject n = notice(b, c);
				if (n == null) {
					throw new Backend.RpcError(1, "公告不存在");
				}
				if (!contains(n.getJSONArray("read"), c.userId())) {
					n.getJSONArray("read").put(c.userId());
				}
				JSONObject creator = b.find("users", "userId", n.optLong("createUserId"));
				JSONArray confirmed = new JSONArray();
				JSONArray open = new JSONArray();
				JSONArray recipients = n.getJSONArray("recipients");
				for (int i = 0; i < recipients.length(); i++) {
					JSONObject u = b.find("users", "userId", recipients.optLong(i));
					String at = n.getJSONObject("confirmed").optString(String.valueOf(recipients.optLong(i)), "");
					JSONObject member = new JSONObject().put("memberName", u.optString("userName"))
							.put("memberIcon", u.optString("userIconUrl")).put("confirmTime", at);
					(at.length() > 0 ? confirmed : open).put(member);
				}
				JSONObject detail = new JSONObject().put("rqrpId", n.optString("rqrpId"))
						.put("content", n.optString("content")).put("type", n.optInt("type"))
						.put("createTime", time(n, "yyyy-MM-dd HH:mm"))
						.put("createUsername", creator.optString("userName"))
						.put("userIconUrl", creator.optString("userIconUrl"))
						.put("isConfirm", confirmedBy(n, c.userId()) ? 1 : 0).put("confirmList", confirmed)
						.put("unconfirmList", open);
				return new JSONObject().put("confirmMemberList", detail);
			}
		});
		// A recipient confirms a notice once.
		b.on("user.reqRepIsConfirm", new Backend.Method() {
			public Object call(Backend.Call c) throws Exception {
				JSONObject n = notice(b, c);
				JSONObject result = new JSONObject();
				if (n == null || !contains(n.getJSONArray("recipients"), c.userId())) {
					return new JSONObject().put("isConfirmResult",
							result.put("success", "0").put("message", "您不是该公告的通知对象"));
				}
				JSONObject confirmed = n.getJSONObject("confirmed");
				if (!confirmed.has(String.valueOf(c.userId()))) {
					confirmed.put(String.valueOf(c.userId()),
							new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				}
				return new JSONObject().put("isConfirmResult", result.put("success", "1"));
			}
		});
	}

	/** The notice the request names, if the caller may see it. */
	private static JSONObject notice(Backend b, Backend.Call c) throws Exception {
		JSONObject n = b.find("reqResps", "rqrpId", c.params.optString("qxReqRespId"));
		return n != null && visible(b, c).contains(n) ? n : null;
	}

	/** The notices of the caller's company that the caller published or received, oldest first. */
	private static List<JSONObject> visible(Backend b, Backend.Call c) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject n : b.select("reqResps", "companyId", c.companyId())) {
			if ((n.optLong("createUserId") == c.userId() || contains(n.getJSONArray("recipients"), c.userId()))
					&& !contains(n.getJSONArray("hidden"), c.userId())) {
				mine.add(n);
			}
		}
		return mine;
	}

	private static boolean confirmedBy(JSONObject n, long userId) throws Exception {
		return n.optLong("createUserId") == userId || n.getJSONObject("confirmed").has(String.valueOf(userId));
	}

	/** A notice as the list shows it to a user (QxReqRespEntity). */
	private static JSONObject listItem(Backend b, JSONObject n, long userId) throws Exception {
		JSONObject creator = b.find("users", "userId", n.optLong("createUserId"));
		boolean read = n.optLong("createUserId") == userId || contains(n.getJSONArray("read"), userId);
		return new JSONObject().put("rqrpId", n.optString("rqrpId")).put("type", n.optInt("type"))
				.put("content", n.optString("content")).put("createTime", time(n, "yyyyMMddHHmmss"))
				.put("createUserId", String.valueOf(n.optLong("createUserId")))
				.put("createUserName", creator.optString("userName")).put("userIcon", creator.optString("userIconUrl"))
				.put("isConfirm", confirmedBy(n, userId) ? 1 : 0).put("isRead", read ? 1 : 0);
	}

	private static String time(JSONObject n, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(n.optLong("time")));
	}

	private static boolean contains(JSONArray a, long value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	/** The joined members of the caller's company. */
	private static List<JSONObject> colleagues(Backend b, Backend.Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : b.select("members", "companyId", c.companyId())) {
			if (LoginMethods.JOINED.equals(m.optString("status"))) {
				list.add(m);
			}
		}
		return list;
	}

	/** The membership of a user in the caller's company, if joined. */
	private static JSONObject colleague(Backend b, Backend.Call c, long userId) {
		for (JSONObject m : colleagues(b, c)) {
			if (m.optLong("userId") == userId) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject department(JSONObject d) throws Exception {
		return new JSONObject().put("departmentId", String.valueOf(d.optLong("departmentId")))
				.put("departmentName", d.optString("departmentName"));
	}

	/**
	 * A member as a contact. roleId: "1" the company's principal; every other member an employee
	 * ("2"), as the organisation tree lists them.
	 */
	private static JSONObject contact(Backend b, JSONObject m) throws Exception {
		JSONObject user = b.find("users", "userId", m.optLong("userId"));
		JSONObject d = b.find("departments", "departmentId", m.optLong("departmentId"));
		String id = String.valueOf(m.optLong("userId"));
		JSONObject contact = new JSONObject().put("userId", id).put("friendId", id)
				.put("userName", user.optString("userName")).put("userAlias", user.optString("userName"))
				.put("friendName", user.optString("userName")).put("voipAccount", user.optString("voipAccount"))
				.put("iconUrl", user.optString("userIconUrl")).put("phone", user.optString("phone"))
				.put("email", user.optString("email")).put("sex", user.optString("sex"))
				.put("designer", user.optString("job")).put("roleId", "1".equals(m.optString("roleId")) ? "1" : "2")
				.put("isDelete", "0");
		if (d != null) {
			contact.put("departmentId", String.valueOf(d.optLong("departmentId")))
					.put("departmentName", d.optString("departmentName"));
			if (d.optLong("parentId") != 0) {
				contact.put("parentDepId", String.valueOf(d.optLong("parentId")));
			}
		}
		return contact;
	}

	/** This area's part of dynamics.work (Main's counters): todayCountResult.reqRespNum (notices for the user today). */
	static void work(Backend.Call c, JSONObject result) throws Exception {
		Backend b = c.backend();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int n = 0;
		for (JSONObject notice : visible(b, c)) {
			if (contains(notice.getJSONArray("recipients"), c.userId()) && time(notice, "yyyyMMdd").equals(today)) {
				n++;
			}
		}
		result.getJSONObject("todayCountResult").put("reqRespNum", String.valueOf(n));
	}
}
