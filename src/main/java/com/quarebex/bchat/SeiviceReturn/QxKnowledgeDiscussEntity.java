/*
 * Serializable holder for one knowledge post. It carries creator, content, attachment, sharing and
 * media fields, the discussion thread as QxDiscussEntity items in commentsArray, and counts of
 * replies, forwards and praises. Every field is public and read or written directly. String fields
 * start empty, and the list fields start null until assigned.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QxKnowledgeDiscussEntity implements Serializable{
	public String knowledgeId="";
	public String ownerId="";
	public String createName="";
	public String createImg="";
	public long createTime=0l;
	public String type="";
	public String content="";
	public String attachmentName="";
	public String attachmentUrl="";
	public Integer replyNum;
	public String isShare;
	public Long shareTime;
	public String shareType;
	public List<PicArray> picArray=null;
	public List<Map<String,String>> attachmentArray=null;
	public List<Map<String,String>> userList=null;
	public List<String> shareUserList = null;
	public String jsonKnowledge=null;
	public String picUrl;
	public String vedioUrl;
	public String voiceUrl;
	//是否有效
	public String isValid;
	//文件显示名
	public String fileName;
	//文件下载名
	public String fileUrl;
	public List<QxDiscussEntity> commentsArray;
	public int forwardNum=0;
	public int praiseNum=0;


	/**
	 * Declared static, so a PicArray can be created on its own without an enclosing entity
	 * instance.
	 */
	public static class PicArray {
		public String picUrl;
	}
	
}
