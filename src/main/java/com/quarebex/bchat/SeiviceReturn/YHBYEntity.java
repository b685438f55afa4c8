/*
 * Holds one record's content, creator name and icon URL, creation time, group id, type and rqrpId,
 * all as strings.
 */
package com.quarebex.bchat.SeiviceReturn;

public class YHBYEntity {
	public String createTime;
	public String content;
	public String createUserUrl;
	public String rqrpId;
	public String groupId;
	public String createUserName;
	public String type;
}
