/*
 * Holds one group's details as public fields with null defaults. The three int constants name the
 * group modes, though every field here, permission and type included, is a String.
 */
package com.quarebex.bchat.Message.model;

/**
 * 群组实体类
 */
public class IMGroup {
	/**
	 * 普通组
	 */
	public static final int MODEL_GROUP_PUBLIC = 0;
	/**
	 * 需要认证的私有组
	 */
	public static final int MODEL_GROUP_AUTHENTICATION = 1;
	/**
	 * 私有组
	 */
	public static final int MODEL_GROUP_PRIVATE = 2;

	private static final long serialVersionUID = 1317673848969906965L;

	public String groupId = null;

	public String name = null;

	public String type = null;

	public String declared = null; //组公告

	public String createdDate = null;

	public String permission = null;

	public String owner; //创建者

	public String count;
}
