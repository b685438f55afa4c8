/*
 * Holds a list of dyMsgList items, each one dynamic message with its creator icon and nickname,
 * text, picture URL, type, praise flag and numeric id; both classes implement Serializable.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;


public class WorkGroupMessageEntity implements Serializable{

	public String jsonrpc;
	public int id;
	public List<dyMsgList> dyMsgList;
	
	public class dyMsgList implements Serializable{
		/**
		 * Long rather than long, so a missing creation time stays null instead of becoming 0.
		 */
		public Long dyMsgCreateTime;
        public String dyContent;
        public String dyMsgIcon;
        public String dyMsgId;
        public String dyPicUrl;
        public String dyMsgNickname;
        public String dyMsgContent;
        public String dyMsgType;
        public int dyMsgIsPraise;
        
        public String dyType;
        
        public int dynId;
        
        
	}
	
}
