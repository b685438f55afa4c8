/*
 * Serializable comment or reply record: ids of the comment, its record and the reply target, type
 * and content, attached picture, video, voice and file links, author icon and name, list
 * positions, and the nested replies as QxBackDiscuss entries.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

public class QxDiscussEntity implements Serializable {


	/**评论或回复的返回来的数据放在此实体层中*/
	 public Long discussId;// 该评论（回复）的动态id
	 public String type;// 若为0，评论动态；若为-1，点赞；否则是评论下的回复
	 public Long recordId;// 该评论所属动态id
	 public String content;// 评论（回复）的内容
	 public Long time;// 评论的时间，回复上级的id。若没有上级，该字段为null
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
	  /**
	   * friendId is a boxed Long and stays null unless set.
	   */
	  public Long friendId;
	  
	  
	  public int position; //记录所属评论的动态，如列表中的第3条动态
	  public int objectPosition; //记录所属回复的评论，如在第4条动态中，第3条评论的第5条回复
	  
	  /**评论的回复列表*/
	  public List<QxBackDiscuss> discussList;
	  
	  /**
	   * Builds a debug string from every field, printing null for unset ones; discussList elements
	   * print in Object's default class-and-hash form, since QxBackDiscuss defines no toString.
	   */
	  @Override
	public String toString() {
		return "QxDiscussEntity [discussId=" + discussId + ", type=" + type + ", recordId=" + recordId + ", content=" + content
				+ ", time=" + time + ", createUserId=" + createUserId + ", replyId=" + replyId + ", replyName=" + replyName
				+ ", picUrl=" + picUrl + ", vedioUrl=" + vedioUrl + ", voiceUrl=" + voiceUrl + ", fileUrl=" + fileUrl
				+ ", fileName=" + fileName + ", userIcon=" + userIcon + ", userName=" + userName + ", friendId="
				+ friendId + ", position=" + position + ", objectPosition=" + objectPosition + ", discussList="
				+ discussList + "]";
	}
}
