/*
 * Holds one process-wide cache, created lazily, made of a string-keyed value map plus contact,
 * friend-id and organisation lists. Every accessor is synchronized: getInstance on the class, the
 * rest on the instance. The setters keep the caller's list object itself rather than a copy.
 */
package com.quarebex.bchat.utils;

import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {
	private static DataCache instance;
	private HashMap<String, Object> dataMap = new HashMap<>();
	private ArrayList<DBContactsEntity> contactList = new ArrayList<>();
	private ArrayList<String> friendIdList = new ArrayList<>();
	private List<DepartmentMemberNew> orgList = new ArrayList<>();

	public synchronized static DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	public synchronized Map<String, Object> getDataMap() {
		return dataMap;
	}

	public synchronized Object getDataVal(String key) {
		return dataMap.get(key);
	}

	/**
	 * Int keys are turned into decimal strings, so putDataVal(5, x) and getDataVal("5") reach the
	 * same entry.
	 */
	public synchronized Object getDataVal(int key) {
		return dataMap.get(String.valueOf(key));
	}

	public synchronized void putDataVal(String key, Object value) {
		dataMap.put(key, value);
	}

	public synchronized void putDataVal(int key, Object value) {
		dataMap.put(String.valueOf(key), value);
	}

	public synchronized void removeDataVal(String key) {
		dataMap.remove(key);
	}

	public synchronized void removeDataVal(int key) {
		dataMap.remove(String.valueOf(key));
	}

	/**
	 * Only the map is emptied. orgList and friendIdList become null while contactList is kept, so
	 * getOrgList and getFriendIdList return null until their setters run again.
	 */
	public synchronized void removeDataAll() {
		dataMap.clear();
		orgList = null;
		friendIdList = null;
	}

	public synchronized void setOrgList(List<DepartmentMemberNew> list) {
		orgList = list;
	}

	public synchronized List<DepartmentMemberNew> getOrgList() {
		return orgList;
	}

	public synchronized void setContactList(ArrayList<DBContactsEntity> list) {
		this.contactList = list;
	}

	public synchronized ArrayList<DBContactsEntity> getContactList() {
		return contactList;
	}

	public synchronized void setFriendIdList(ArrayList<String> list) {
		this.friendIdList = list;
	}

	public synchronized ArrayList<String> getFriendIdList() {
		return friendIdList;
	}
}
