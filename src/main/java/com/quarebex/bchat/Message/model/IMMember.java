/*
 * Holds one group member's profile: text fields that start as null, plus two int fields for
 * invitation banning, isBan and rule, that start at 0.
 */
package com.quarebex.bchat.Message.model;

public class IMMember {
	private static final long serialVersionUID = 604352159818994119L;

	/**
	 * 成员VOIP账号
	 */
	public String voipAccount = null;

	/**
	 * 成员显示名
	 */
	public String displayName = null;

	/**
	 * 性别
	 */
	public String sex = null;

	/**
	 * 生日
	 */
	public String birth = null;

	/**
	 * 电话
	 */
	public String tel = null;

	/**
	 * 个性签名
	 */
	public String sign = null;

	/**
	 * 邮件地址
	 */
	public String mail = null;

	/**
	 * 备注
	 */
	public String remark = null;

	/**
	 * 所属域
	 */
	public String belong = null;

	/**
	 * 是否被禁止邀请
	 */
	public int isBan = 0;

	/**
	 * 禁止邀请的规则
	 */
	public int rule = 0;
}
