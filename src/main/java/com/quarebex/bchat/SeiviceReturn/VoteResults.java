/*
 * Holds a reply whose result carries knowledgeList entries. Each entry is one vote with title,
 * owner, creator, deadline and two lists: the options with their counts and whether the user
 * voted, and the users who voted with the item they chose.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;



public class VoteResults {

	public String jsonrpc;
	public String id;
	public result result;
	public class result{
		public List<knowledgeList> knowledgeList;
	}
	public class voteItemList{		
		public String content;
		public String sum;
		public String isVote;
		public String itemId;
		public String picUrl; 
		
	}
	public class voteUserList{
		public String userId;
		public String userName;
		public String voteItem;
		public String voteId;
		public String voteUserId;	
	}
	public class knowledgeList{
		public String isValid;
		public String title;
		public String ownerId;
		public String maxOption;
		/**
		 * A long, unlike the string fields around it, so a missing value reads as 0.
		 */
		public long deadTime;
		public String voteId;
		public String createName;
		public String createImg;
		public List<voteUserList> voteUserList;
		public List<voteItemList> voteItemList;
		
	}
}
