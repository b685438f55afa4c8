/*
 * JSON-RPC response envelope for chat history. result.historyIMessageList carries one
 * HistoryIMessageList per message, with message id, text, type code, sender, file URL, path and
 * extension, creation date and session id. Every field is a String.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnHistoryIMessageList {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"historyIMessageList":[{"msgid":"e2345df3348c46f986a1af4d137004c1","content":"单聊测试","msgtype":"1","sender":"用户甲","fileUrl":"fileUrl_s？？？","filePath":"#20140905140534498@1000000001.jpg","fileExt":"jpg","dateCreated":"2014-09-05 16:28:08 CST","sessionId":"c70fd5cf71bc4913bea15609343fe1fa"},{"msgid":"71ed28dbd4e247bc9d8db391f84db1d3","content":"单聊消息","msgtype":"101","sender":"用户甲","fileUrl":"203.0.113.10:8080/upload/xxx去找","filePath":"xx:xx测试","dateCreated":"2014-09-05 16:23:01 CST","sessionId":"c70fd5cf71bc4913bea15609343fe1fa"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * msgid : e2345df3348c46f986a1af4d137004c1
		 * content : 单聊测试
		 * msgtype : 1
		 * sender : 用户甲
		 * fileUrl : fileUrl_s？？？
		 * filePath : #20140905140534498@1000000001.jpg
		 * fileExt : jpg
		 * dateCreated : 2014-09-05 16:28:08 CST
		 * sessionId : c70fd5cf71bc4913bea15609343fe1fa
		 */

		public List<HistoryIMessageList> historyIMessageList;

		/**
		 * All fields are kept as text, so type codes such as "1" or "101" are compared as strings,
		 * and dateCreated stays in its formatted form, for example "2014-09-05 16:28:08 CST".
		 */
		public static class HistoryIMessageList {
			public String content;
			public String dateCreated;
			/**
			 * Can be absent, as in the second sample message, in which case it stays null.
			 */
			public String fileExt;
			public String filePath;
			public String fileUrl;
			public String msgid;
			public String msgtype;
			public String sender;
			public String sessionId;
		}
	}
}
