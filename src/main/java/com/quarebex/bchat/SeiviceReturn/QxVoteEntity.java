package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

/**
 * No field has a default, so all start null. Counts such as maxOption and voteSum are boxed, so
 * unboxing them unset throws NullPointerException.
 */
public class QxVoteEntity implements Serializable {
	//投票id
	public Long voteId;
	//主题
	public String title;
	 //开始时间
    public Long startTime;
    //截至时间
    public Long deadTime;
    //创建人名
    public String createName;
    //创建人Id
    public Long ownerId;
    //创建人icon
    public String createImg;
    //类型（投票，表决）
    public String voteType;
    //最多选择几项（针对多选）
    public Integer maxOption;

    //参与人数
    public Integer voteSum;

    //是否有效
    public String isValid;

    //创建时间
    public Long createTime;

    //内容描述
    public String content;

    //投票选项列表
    public List<VoteItemList> voteItemList;

    //投票选项，投票人列表
    public List<VoteUserList> voteUserList;

    //是否共享
    public String isShare;

    //多选
    public List<String> shareUserList;

    //关联文档
    public String fileUrl;

    public String fileName;

    //照片
    public String picUrl;

    //视频
    public String vedioUrl;

    //音频
    public String voiceUrl;
    
    //用户数据对象，用于固定用户进行投票的情景
    public String josnVote;

    /**
     * VoteItemList and VoteUserList are inner classes, so each instance needs an enclosing
     * QxVoteEntity. sum and isVote are strings, not numbers.
     */
    public class VoteItemList implements Serializable {
        //投票选项id
        public String itemId;

        //投票选项标题
        public String content;

        //总票数
        public String sum;

        //当前用户是否投票
        public String isVote;

        //选项图片
        public String picUrl;
    }

    public class VoteUserList implements Serializable {
        //投票id
        public String voteId;

        //投票选项
        public String voteItem;

        //用户名
        public String userName;

        //投票人id
        public String userId;

        //投票记录id
        public String voteUserId;

    }
}
