/*
 * Serializable holder for one knowledge post with creator, content, attachment, sharing and media
 * fields. Comments are kept as a list of string maps, and there are forward and praise counts.
 * Every field is public. String fields start empty, and the lists start null until assigned.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QxKnowledgeEntity implements Serializable{
	public String knowledgeId="";
	public String ownerId="";
	public String createName="";
	public String createImg="";
	public long createTime=0;
	public String type="";
	public String content="";
	public String attachmentName="";
	public String attachmentUrl="";
	public String isShare;
	public Long shareTime;
	public String shareType;
	public List<PicArray> picArray=null;
	public List<Map<String,String>> attachmentArray=null;
	public List<Map<String,String>> userList=null;
	public List<Map<String,String>> commentsArray=null;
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
	public int forwardNum=0;
	public int praiseNum=0;


	/**
	 * This is a non-static inner class, so each PicArray is tied to an enclosing QxKnowledgeEntity
	 * and can only be constructed through one.
	 */
	public class PicArray{
		public String picUrl;
	}
	
}
