/*
 * System message envelope: systemMessage nests an int type and a body carrying content, operation,
 * user id, token, message id and a result msg and code.
 */
package com.quarebex.bchat.SeiviceReturn;

public class MessageEntity { 
 
	 
	public SystemMessage systemMessage;
	public static class SystemMessage{
		public int type;
		public Body body;
		public static class Body{
			public String content;//System 表示系统消息
			public String operation;//invite 消息内容是组织邀请id，
			public long userid;
			public String token;
			public String messageid;
			
			public String msg;//操作结果描述
			public int code;//操作结果码 返回1为成功，返回1024为拉取条数已达上限，是任务消息函数时code：1024表示菜单撤销
		}
	}
}
