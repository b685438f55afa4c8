/*
 * Holds a member's name, icon and confirm time, each preset to "".
 */
package com.quarebex.bchat.SeiviceReturn;

public class RqRpMember {
	public String memberName = "";// 成员姓
	public String memberIcon = "";// 成员Icon地址
	public String confirmTime = "";// 确认时间戳
}
