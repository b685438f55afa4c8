package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * Boxed Long ids stay null until assigned; unboxing an unset id throws NullPointerException.
 */
public class QxBackDiscuss implements Serializable {

	/** 该动态下的评论id*/
	 public Long discussId;
	/** 该评论所属动态id*/
	 public Long recordId;
	/** 若为0，评论动态；若为-1，点赞；否则是评论下的回复*/
	 public String type;
	/** 评论和回复的内容*/
	 public String content;
	/** 评论的时间，回复上级的id。若没有上级，该字段为null*/
	 public Long time;
	
	 public Long createUserId;// 用户智信id
	 public Long replyId;// 回复id
	 public String replyName;// 回复的呢称

	 //发评论用
	 public String picUrl;// 图片id ","分隔图片可能有多张图片。
	 public String vedioUrl;// 视频链接
	 public String voiceUrl;// 音频链接
	 
	 
	 public String fileUrl;// 附件链接
	 public String fileName;// 附件名称
	  
	  
		//返回评论用
	  public String userIcon;// 用户头像
	  public String userName;//呢称
}
