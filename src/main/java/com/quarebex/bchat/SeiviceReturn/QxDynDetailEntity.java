/*
 * Feed page with a background, a message count and URL, and a list of DyList items. Each item
 * holds a post's ids, text, pictures, voice clip, attendance times and markers, @ users, praises,
 * comments, list position, location, and share, delete and visibility fields.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class QxDynDetailEntity{
	public String background;
	public List<DyList> dyList;
	public String dyMsgNum;
	public String dyMsgUrl;

    public static class DyList{
	/**
	 * Text fields default to empty strings and flags to "0", so an item built without data still
	 * has values to show; list fields stay null until set.
	 */
	public String dyId = "";  //用于将ID作为键值用
	public String dyNickname = "";
	public String dyTitle="";
	public String dyIcon ="";
	public String dySubTitle = "";
	public String dyContent = "";
	public List<DyPicArray> dyPicArray;
	public String voiceUrl;
	public Long voiceTime;
	public String dyIsPraise = "0";  //当前用户是否已经点赞的标识位
	//考勤状态、时间
	public long workTime = 0;
	public long recordTime = 0;
	public String isLate = "";
	public long lateOrSignEarlyTime = 0;
	public String isEarly = "";
	
	/**行号*/
    public int position;
    public String ownerId;
    
    public int dyType;
	  /**是否收藏，0-未，1-收藏*/
	 public String isCollect = "0";
	  /**是否转发。0-未，1-转发*/
	 public String isForward= "0";
	  /**人员（发@的人员ID多个以","分隔）*/
	   public List<QxWorkUserEntity> dyAtArray;
	  /**赞*/
	   public List<DyPraises> dyPraises;  //dyPraises表示用户列表，trend赞的数据
	  /**评论*/
	   public List<QxDiscussEntity> dyCommentors; //评论
	   /**创建时间*/
	   public int dyCreateTime;      //接口中的CreateTime，这个用于时间显示，没用dyTime。
	   /**
	    * dyLong and dyLat are boxed and start null; a caller must assign a value, such as 0,
	    * before unboxing them.
	    */
	   public Double dyLong;  /**经维度，无时设为0,但还是要传递*/
	   public Double dyLat;
	   public String dyShareId;
	   
	  /**是否删除*/
	   public String dyIsDelete;
	   public String dyIsVisible;
	   public String dyMsgNum;
	   public String dyMsgUrl;
	   public int rankNum = 0;    //点赞数
	   
    public static class DyPraises{
		public String workPraiseName;//点赞人姓名
		public String praiseUserId;//用户id
    }
    
    
    public static class DyPicArray{
		public String url; //上传成功的图片
	}
    
    /**
     * The debug string leaves out workTime, recordTime, isLate, lateOrSignEarlyTime, isEarly and
     * rankNum; dyPraises and dyPicArray elements print in Object's default form, since DyPraises
     * and DyPicArray define no toString.
     */
    @Override
	public String toString() {
		return "DyList [dyId=" + dyId + ", dyNickname=" + dyNickname + ", dyTitle=" + dyTitle + ", dyIcon=" + dyIcon
				+ ", dySubTitle=" + dySubTitle + ", dyCreateTime=" + dyCreateTime + ", dyContent=" + dyContent
				+ ", dyIsPraise=" + dyIsPraise + ", isCollect=" + isCollect + ", isForward=" + isForward
				+ ", dyAtArray=" + dyAtArray + ", dyPraises=" + dyPraises + ", dyCommentors=" + dyCommentors
				+ ", dyType=" + dyType + ", dyLong=" + dyLong + ", dyLat=" + dyLat + ", dyShareId=" + dyShareId
				+ ", dyPicArray=" + dyPicArray + ", voiceUrl=" + voiceUrl + ", voiceTime=" + voiceTime
				+ ", ownerId=" + ownerId + ", position=" + position + ", dyIsDelete=" + dyIsDelete
				+ ", dyIsVisible=" + dyIsVisible + ", dyMsgNum=" + dyMsgNum + ", dyMsgUrl=" + dyMsgUrl + "]";
	}
    }
}
