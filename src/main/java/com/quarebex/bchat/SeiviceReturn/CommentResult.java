/*
 * JSON-RPC reply whose result holds a list of dyCommentors, each a flat comment or reply with its
 * ids, type, content, author icon and name, and a time.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class CommentResult {
	
	 public String id;
	 public String jsonrpc;
	 public result result;
	 
	public class dyCommentors{

		 public long createUserId;
		 public long replyId;
		 public String replyName;
		 public long discussId;
		 public long recordId;
		 public String type;
		 public String content;
		 public String userIcon;
		 public String userName;//呢称
		 public long time;

	}
	public class result{
		public List<dyCommentors> dyCommentors;
	}
}
