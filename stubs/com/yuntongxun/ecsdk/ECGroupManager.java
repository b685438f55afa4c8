/*
 * Stand-in for com.yuntongxun.ecsdk.ECGroupManager of the Yuntongxun ECSDK (closed, not served):
 * the groups of the IM cloud, kept in memory for the life of the process (they outlive logout,
 * as the cloud's do). The account acting is the one logged in through ECDevice. Each call
 * answers through its listener on the main thread, after the call returns. The owner is the
 * creator and the first member; only the owner may dismiss, remove members or rename, and the
 * owner cannot quit. Group ids are "g" followed by 8 digits.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ECGroupManager {

	public interface OnCreateGroupListener {
		void onComplete(ECError error);

		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnInviteJoinGroupListener {
		void onComplete(ECError error);

		void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
	}

	public interface OnQueryOwnGroupsListener {
		void onComplete(ECError error);

		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnGetGroupDetailListener {
		void onComplete(ECError error);

		void onGetGroupDetailComplete(ECError error, ECGroup group);
	}

	public interface OnQueryGroupMembersListener {
		void onComplete(ECError error);

		void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
	}

	public interface OnDeleteGroupListener {
		void onComplete(ECError error);

		void onDeleteGroupComplete(ECError error, String groupId);
	}

	public interface OnDeleteGroupMembersListener {
		void onComplete(ECError error);

		void onDeleteGroupMembersComplete(ECError error, String groupId, String member);
	}

	public interface OnQuitGroupListener {
		void onComplete(ECError error);

		void onQuitGroupComplete(ECError error, String groupId);
	}

	public interface OnModifyGroupListener {
		void onComplete(ECError error);

		void onModifyGroupComplete(ECError error, ECGroup group);
	}

	/** One group as the cloud keeps it. */
	private static class Record {
		String groupId;
		String name;
		String declare;
		ECGroup.Permission permission;
		ECGroup.Scope scope;
		int groupType;
		String groupDomain;
		String owner;
		final Set<String> members = new LinkedHashSet<String>();

		ECGroup toGroup() {
			ECGroup group = new ECGroup();
			group.setGroupId(groupId);
			group.setName(name);
			group.setDeclare(declare);
			group.setPermission(permission);
			group.setScope(scope);
			group.setGroupType(groupType);
			group.setGroupDomain(groupDomain);
			group.setOwner(owner);
			return group;
		}
	}

	private static final Map<String, Record> sGroups = new LinkedHashMap<String, Record>();
	private static int sNextId = 80000001;

	ECGroupManager() {
	}

	/*
	 * The cloud's side for the app's backend (stubs/backend), which creates and looks up groups
	 * in this same store: a group it makes is found by group info, members and chat.
	 */

	/** Creates a group owned by owner (its first member) with the members; returns its id. */
	public static String hostGroup(String owner, String name, int groupType, String domain, List<String> members) {
		synchronized (sGroups) {
			Record record = new Record();
			record.groupId = "g" + (sNextId++);
			record.name = name;
			record.permission = ECGroup.Permission.AUTO_JOIN;
			record.scope = ECGroup.Scope.VIP_SENIOR;
			record.groupType = groupType;
			record.groupDomain = domain;
			record.owner = owner;
			record.members.add(owner);
			record.members.addAll(members);
			sGroups.put(record.groupId, record);
			return record.groupId;
		}
	}

	/** The members of a group (the owner first), or null when there is no such group. */
	public static List<String> membersOf(String groupId) {
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			return record == null ? null : new ArrayList<String>(record.members);
		}
	}

	/** The owner of a group, or null when there is no such group. */
	public static String ownerOf(String groupId) {
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			return record == null ? null : record.owner;
		}
	}

	/** The groups an account is a member of. */
	public static List<ECGroup> groupsOf(String account) {
		List<ECGroup> groups = new ArrayList<ECGroup>();
		synchronized (sGroups) {
			for (Record record : sGroups.values()) {
				if (record.members.contains(account)) {
					groups.add(record.toGroup());
				}
			}
		}
		return groups;
	}

	/** The owner dismisses the group, a member leaves it; false when the account is no member. */
	public static boolean leaveGroup(String groupId, String account) {
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			if (record == null || !record.members.contains(account)) {
				return false;
			}
			if (same(account, record.owner)) {
				sGroups.remove(groupId);
			} else {
				record.members.remove(account);
			}
			return true;
		}
	}

	private static boolean same(String account, String other) {
		return account != null && account.equals(other);
	}

	private static ECError ok() {
		return new ECError(ECError.SUCCESS, "ok");
	}

	private static ECError notExist(String groupId) {
		return new ECError(ECError.GROUP_NOT_EXIST, "group " + groupId + " does not exist");
	}

	private static ECError denied(String what) {
		return new ECError(ECError.PERMISSION_DENIED, what);
	}

	private static ECError notMember(String account, String groupId) {
		return new ECError(ECError.NOT_GROUP_MEMBER, account + " is not a member of " + groupId);
	}

	public void createGroup(ECGroup group, final OnCreateGroupListener listener) {
		final ECGroup created;
		synchronized (sGroups) {
			Record record = new Record();
			record.groupId = "g" + (sNextId++);
			record.name = group.getName();
			record.declare = group.getDeclare();
			record.permission = group.getPermission();
			record.scope = group.getScope();
			record.groupType = group.getGroupType();
			record.groupDomain = group.getGroupDomain();
			record.owner = ECDevice.currentUser();
			record.members.add(record.owner);
			sGroups.put(record.groupId, record);
			created = record.toGroup();
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onCreateGroupComplete(ok(), created);
			}
		});
	}

	/** Adds the accounts to the group (confirm 1: they join without confirming). */
	public void inviteJoinGroup(final String groupId, String declare, final String[] members, int confirm,
			final OnInviteJoinGroupListener listener) {
		final ECError error;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			String me = ECDevice.currentUser();
			if (record == null) {
				error = notExist(groupId);
			} else if (!record.members.contains(me)) {
				error = notMember(me, groupId);
			} else {
				record.members.addAll(Arrays.asList(members));
				error = ok();
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onInviteJoinGroupComplete(error, groupId, members);
			}
		});
	}

	/** The groups the logged-in account is a member of. */
	public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
		final List<ECGroup> groups = new ArrayList<ECGroup>();
		synchronized (sGroups) {
			String me = ECDevice.currentUser();
			for (Record record : sGroups.values()) {
				if (record.members.contains(me)) {
					groups.add(record.toGroup());
				}
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryOwnGroupsComplete(ok(), groups);
			}
		});
	}

	public void getGroupDetail(String groupId, final OnGetGroupDetailListener listener) {
		final ECError error;
		final ECGroup group;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			error = record == null ? notExist(groupId) : ok();
			group = record == null ? null : record.toGroup();
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGroupDetailComplete(error, group);
			}
		});
	}

	public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
		final ECError error;
		final List<ECGroupMember> members;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			if (record == null) {
				error = notExist(groupId);
				members = null;
			} else {
				error = ok();
				members = new ArrayList<ECGroupMember>();
				for (String account : record.members) {
					ECGroupMember member = new ECGroupMember();
					member.setBelong(groupId);
					member.setVoipAccount(account);
					members.add(member);
				}
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryGroupMembersComplete(error, members);
			}
		});
	}

	/** Dismisses the group (owner only). */
	public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
		final ECError error;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			if (record == null) {
				error = notExist(groupId);
			} else if (!same(ECDevice.currentUser(), record.owner)) {
				error = denied("only the owner may dismiss " + groupId);
			} else {
				sGroups.remove(groupId);
				error = ok();
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onDeleteGroupComplete(error, groupId);
			}
		});
	}

	/** Removes a member from the group (owner only). */
	public void deleteGroupMember(final String groupId, final String member,
			final OnDeleteGroupMembersListener listener) {
		final ECError error;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			if (record == null) {
				error = notExist(groupId);
			} else if (!same(ECDevice.currentUser(), record.owner) || same(member, record.owner)) {
				error = denied("only the owner may remove members of " + groupId);
			} else if (!record.members.remove(member)) {
				error = notMember(member, groupId);
			} else {
				error = ok();
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onDeleteGroupMembersComplete(error, groupId, member);
			}
		});
	}

	/** The logged-in account leaves the group (the owner dismisses it instead). */
	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		final ECError error;
		synchronized (sGroups) {
			Record record = sGroups.get(groupId);
			String me = ECDevice.currentUser();
			if (record == null) {
				error = notExist(groupId);
			} else if (same(me, record.owner)) {
				error = denied("the owner cannot quit " + groupId);
			} else if (!record.members.remove(me)) {
				error = notMember(me, groupId);
			} else {
				error = ok();
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onQuitGroupComplete(error, groupId);
			}
		});
	}

	/** Changes the name (and the declare and domain when given) of the group (owner only). */
	public void modifyGroup(ECGroup group, final OnModifyGroupListener listener) {
		final ECError error;
		final ECGroup modified;
		synchronized (sGroups) {
			Record record = sGroups.get(group.getGroupId());
			if (record == null) {
				error = notExist(group.getGroupId());
				modified = null;
			} else if (!same(ECDevice.currentUser(), record.owner)) {
				error = denied("only the owner may modify " + group.getGroupId());
				modified = null;
			} else {
				if (group.getName() != null) {
					record.name = group.getName();
				}
				if (group.getDeclare() != null) {
					record.declare = group.getDeclare();
				}
				if (group.getGroupDomain() != null) {
					record.groupDomain = group.getGroupDomain();
				}
				error = ok();
				modified = record.toGroup();
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onModifyGroupComplete(error, modified);
			}
		});
	}
}
