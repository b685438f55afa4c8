/*
 * Binds each post of a work-circle feed, a list of DyList records, to a recycled row view, and
 * wires the taps for pictures, voice clips, praise names and comments. getView caches the row's
 * views in a ViewHolder and sets visibility by the post's dyType. It passes pictures to picDeal
 * and clock-in posts to signShare, then rebuilds the praise-name and comment child views on every
 * bind. All rows share one MediaPlayer, the last-played URL, the last play icon and a Handler, so
 * starting one clip pauses or replaces another; the host can stop it through playerPause and
 * playerDestroy. Tags set on the row's views carry the position, the item or the owner id, and the
 * shared outer click listener reads them.
 */
package com.quarebex.bchat.Work.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Interfaces.WorkGroupAdapterCallBack;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity.DyList;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity.DyList.DyPicArray;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity.DyList.DyPraises;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.DensityUtil;
import com.quarebex.bchat.widget.EmoticonUtil;
import com.quarebex.bchat.widget.ExpandableTextView;
import com.quarebex.bchat.widget.ListViewDailog;
import com.quarebex.bchat.widget.NestGridView;
import com.quarebex.bchat.widget.PraisesLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新版工作圈 Adapter
 */
public class WorkGroupNewAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor is kept by reference, so the adapter shows whatever the
	 * caller puts into that list.
	 */
	private List<DyList> dyList = new ArrayList<DyList>();
	/**
	 * When false, the new-message banner on the first row stays hidden even if the item carries a
	 * positive count.
	 */
	private Boolean IsMessageShow;
	/**
	 * The `what` code of the progress-update message; handleMessage matches it as case 1, and 0x1
	 * equals 1.
	 */
	private final int UI_EVENT_UPDATE_CURRPOSITION = 0x1;
	/**
	 * The one player shared by every row; it is null when no clip is loaded, and any new clip
	 * first releases the old one.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Created again on every voice tap before mPlayer is assigned, so whenever mPlayer is non-null
	 * this handler exists; playerDestroy and the seek listener rely on that.
	 */
	Handler mUIHandler;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Context mContext;
	private App app;
	private WorkGroupAdapterCallBack workGroupAdapterCallBack;
	private View.OnClickListener onClickListener;
	/**
	 * URL of the clip loaded into mPlayer; a tap on the same URL pauses or resumes, while any
	 * other URL releases the player and starts a new one.
	 */
	private String lastRecordUrl = "";
	/**
	 * Play icon of the row whose clip was loaded last; it is reset to the play image when that
	 * clip is paused by the host or replaced by another clip.
	 */
	private ImageView lastImage;
	/**
	 * Set when the copy dialog opens from a long press on a comment; the next name or content
	 * click on a comment only clears the flag instead of acting, so one tap is consumed after each
	 * long press.
	 */
	private boolean falgOnLongClick = false;
	/**
	 * Expanded or collapsed state of the description, keyed by list position and handed to
	 * ExpandableTextView.setEmojiText, so the state is not tied to whichever recycled row shows
	 * the post.
	 */
	private final SparseBooleanArray mCollapsedStatus;

	/**
	 * onClickListener is the one listener shared by the avatar, box, praise, comment, delete and
	 * banner views of every row; the callback is used only to delete a comment from a long press.
	 */
	public WorkGroupNewAdapter(Context mContext, List<DyList> dyList, View.OnClickListener onClickListener, WorkGroupAdapterCallBack workGroupAdapterCallBack, Boolean isMessageShow) {
		super();
		this.mContext = mContext;
		this.dyList = dyList;
		this.onClickListener = onClickListener;
		this.workGroupAdapterCallBack = workGroupAdapterCallBack;
		IsMessageShow = isMessageShow;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// The application object supplies the logged-in user for ownership checks and the contact
		// list for profile lookups.
		app = (App) mContext.getApplicationContext();

		mCollapsedStatus = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return dyList.size();
	}

	@Override
	public DyList getItem(int position) {
		return dyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list positions, so an item's id changes when items are inserted above it.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 获取一个list实例
		DyList dyItem = getItem(position);

		// A row is inflated only when there is no view to recycle; with a null root the inflated
		// view is not attached to the list here.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.work_group_new_item, null);

			holder = new ViewHolder();

			 //消息
            holder.workGroupMessageRl = (RelativeLayout) convertView.findViewById(R.id.work_group_message_rl); 
            holder.workGroupImageCiv = (CircleImageView) convertView.findViewById(R.id.work_group_image_civ); 
            holder.workGroupMessageTv = (TextView)convertView.findViewById(R.id.work_group_message_tv);
			
			// 头像
			holder.workGroupHeadCiv = (CircleImageView) convertView.findViewById(R.id.work_group_head_civ); 
			// 昵称
			holder.workGroupNameTv = (CCPTextView)convertView.findViewById(R.id.work_group_name_tv); 
			// 内容
			holder.workGroupDesEtv = (ExpandableTextView)convertView.findViewById(R.id.work_group_des_etv); 
			// 标题
			holder.workGroupBoxtitleTv = (CCPTextView)convertView.findViewById(R.id.work_group_boxtitle_tv);  
			// 盒子内容						 
			holder.workGroupBoxdesTv = (CCPTextView)convertView.findViewById(R.id.work_group_boxdes_tv);  
			// 时间
			holder.workGroupTimeTv = (TextView)convertView.findViewById(R.id.work_group_time_tv); 
			// 秒数  
			holder.workGroupSecondTv = (TextView)convertView.findViewById(R.id.work_group_second_tv); 
			// 盒子
			holder.workGroupBoxLl = (LinearLayout)convertView.findViewById(R.id.work_group_box_ll); 
			// 图片
			holder.workGroupPicLl = (LinearLayout)convertView.findViewById(R.id.work_group_pic_ll); 
			//  赞评Layout
			holder.workGroupInteractionLl = (LinearLayout)convertView.findViewById(R.id.work_group_interaction_ll); 
		    //  赞
			holder.workGroupPraiseLl = (LinearLayout)convertView.findViewById(R.id.work_group_praise_ll); 
			//  评论
			holder.workGroupCommentLl = (LinearLayout)convertView.findViewById(R.id.work_group_comment_ll); 
			holder.workGroupCommentChildLl = (LinearLayout)convertView.findViewById(R.id.work_group_comment_child_ll);
			//  赞
			holder.workGroupPraiseviewLl = (LinearLayout)convertView.findViewById(R.id.work_group_praiseview_ll); 
			//  评论
			holder.workGroupCommentviewLl = (LinearLayout)convertView.findViewById(R.id.work_group_commentview_ll); 
			//  赞的名字
			holder.workGroupPraisenameLl = (PraisesLinearLayout)convertView.findViewById(R.id.work_group_praisename_ll);
			// 文本
			holder.workGroupTxtLl = (LinearLayout)convertView.findViewById(R.id.work_group_txt_ll);
			// 语音
			holder.workGroupVoiceLl = (LinearLayout)convertView.findViewById(R.id.work_group_voice_ll);
			
			// 删除
			holder.workGroupDeleteTv = (TextView)convertView.findViewById(R.id.work_group_delete_tv); 
			// 赞
			holder.workGroupPraiseBtn = (ImageButton)convertView.findViewById(R.id.work_group_praise_btn); 
			// 赞
			holder.workGroupPraiseTv = (TextView)convertView.findViewById(R.id.work_group_praise_tv);  
			// 可见模块
			holder.workGroupVisibleIbtn = (ImageButton)convertView.findViewById(R.id.work_group_visible_ibtn);  
			// 一张pic
			holder.workGroupPicIv = (ImageView)convertView.findViewById(R.id.work_group_pic_iv); 
			//  四张图片
			holder.workGroupPicNumberNgv = (NestGridView)convertView.findViewById(R.id.work_group_pic_number_ngv);  
			//  其它多张图片
			holder.workGroupPicManyNgv = (NestGridView)convertView.findViewById(R.id.work_group_pic_many_ngv); 
			// line
			holder.workGroupViewLine = (View)convertView.findViewById(R.id.work_group_view_line); 
			// 播放
			holder.workGroupPlayIv = (ImageView)convertView.findViewById(R.id.work_group_play_iv); 
			// 进度条
			holder.workGroupSeekbarSb = (SeekBar)convertView.findViewById(R.id.work_group_seekbar_sb);  
			
			// logo、盒子、点赞、评论、删除、消息
            holder.workGroupHeadCiv.setOnClickListener(onClickListener); 
            // Listeners are set once per inflated row; the shared listener tells rows apart
            // through the tags written at the end of getView.
            holder.workGroupBoxLl.setOnClickListener(onClickListener); 
            holder.workGroupPraiseviewLl.setOnClickListener(onClickListener); 
            holder.workGroupCommentviewLl.setOnClickListener(onClickListener); 
            holder.workGroupDeleteTv.setOnClickListener(onClickListener); 
            holder.workGroupMessageRl.setOnClickListener(onClickListener); 
            
            convertView.setTag(holder);
            
            
		} else {
			// A recycled row still shows the previous item, so every block below has to set each
			// view's visibility explicitly in both branches.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The delete label shows when the server flag is "1" or when the post's owner id equals
		// the logged-in user's id; the ownership check runs only when user info is present.
		if(dyItem.dyIsDelete != null && dyItem.dyIsDelete.equals("1")) {
			holder.workGroupDeleteTv.setVisibility(View.VISIBLE); 
		}else if(dyItem.ownerId != null && app.getUserInfo() != null  && dyItem.ownerId.equals(app.getUserInfo().result.loginResultInfo.userId)){
			holder.workGroupDeleteTv.setVisibility(View.VISIBLE); 
		}else {
			holder.workGroupDeleteTv.setVisibility(View.GONE); 
		}
		
		// Only the string "1" shows the visibility icon; any other value, including null, hides
		// it.
		if(dyItem.dyIsVisible != null && dyItem.dyIsVisible.equals("1")) {
			holder.workGroupVisibleIbtn.setVisibility(View.VISIBLE); 
		}else {
			holder.workGroupVisibleIbtn.setVisibility(View.GONE);
		}
		
		// The banner can appear only on the first row; dyMsgNum must be numeric text, so "3" gives
		// "3条新消息" together with the sender image from dyMsgUrl.
		if(position == 0 && !TextUtils.isEmpty(dyItem.dyMsgNum) && Integer.parseInt(dyItem.dyMsgNum) > 0 && IsMessageShow) {
	        holder.workGroupMessageRl.setVisibility(View.VISIBLE); 
	        holder.workGroupMessageTv.setText(dyItem.dyMsgNum + "条新消息");
	        imageLoader.displayImage(dyItem.dyMsgUrl, holder.workGroupImageCiv);
	    }else {
	       holder.workGroupMessageRl.setVisibility(View.GONE);
	    }
		
		// text描述信息的长按复制功能
		holder.workGroupDesEtv.setOnLongClickListener(
				new CopyOnLongClickListener(mContext, holder.workGroupDesEtv, dyItem.dyContent));
		
		// dyType chooses the layout: 1 is a plain post, 2 a schedule, 3 a task, 5 a sign-in, 7 to
		// 9 clock-in shares, and any other value, including 4 and 6, is shown as an article.
		switch(dyItem.dyType) {
		
            case 1:// 说说
            	// 内容
            	holder.workGroupBoxLl.setVisibility(View.GONE); 
            	if(TextUtils.isEmpty(dyItem.dyContent)) {
            		holder.workGroupDesEtv.setVisibility(View.GONE); 
            	}else {
            		holder.workGroupDesEtv.setVisibility(View.VISIBLE); 
            		// The collapse map and position let the expandable text restore whether this
            		// post was expanded before.
            		holder.workGroupDesEtv.setEmojiText(dyItem.dyContent, mCollapsedStatus, position);
            	}
            	picDeal(dyItem.dyPicArray, holder); 
                break;
                
            // A schedule shows either text or a voice bar, chosen by whether voiceUrl is empty;
            // pictures are always hidden for this type.
            case 2:// 日程(文本 or 语音)
            	holder.workGroupDesEtv.setVisibility(View.GONE);
            	// 内容
            	holder.workGroupBoxLl.setVisibility(View.VISIBLE); 
            	holder.workGroupBoxLl.setBackgroundResource(R.drawable.schedule); 
            	holder.workGroupPicLl.setVisibility(View.GONE); 
                if(TextUtils.isEmpty(dyItem.voiceUrl)) {
                	holder.workGroupTxtLl.setVisibility(View.VISIBLE);
                	holder.workGroupVoiceLl.setVisibility(View.GONE);
                	// Title and content are compared with equals here, so both must be non-null
                	// for schedule and task posts, unlike the isEmpty checks of the other types.
                	if(dyItem.dyTitle.equals("")){
                		holder.workGroupBoxtitleTv.setVisibility(View.GONE);
                	}else {
                		holder.workGroupBoxtitleTv.setVisibility(View.VISIBLE);
                		holder.workGroupBoxtitleTv.setText(dyItem.dyTitle);
                	}
                	if(dyItem.dyContent.equals("")){
                		holder.workGroupBoxdesTv.setVisibility(View.GONE);
                	}else {
                		holder.workGroupBoxdesTv.setVisibility(View.VISIBLE);
                		holder.workGroupBoxdesTv.setText(dyItem.dyContent);
                	}
                }else {
                	holder.workGroupTxtLl.setVisibility(View.GONE);
                	holder.workGroupVoiceLl.setVisibility(View.VISIBLE);
                	// The boxed voiceTime is turned into text and parsed back to an int for the
                	// duration label.
                	Utils.updateTextViewWithTimeFormat(holder.workGroupSecondTv, Integer.parseInt("" + dyItem.voiceTime));
                	// A new listener is created on each bind so the tap acts on the item and
                	// holder the row shows now, not on what it showed before recycling.
                	holder.workGroupPlayIv.setOnClickListener(new WorkGroupOnClickListener(1, dyItem, holder)); 
                }
            	// The shared click listener reads the item from this tag when the box is tapped.
            	holder.workGroupBoxLl.setTag(dyItem);
                break;
                
            case 3:// 任务
            	holder.workGroupDesEtv.setVisibility(View.GONE);
            	// 内容
            	holder.workGroupBoxLl.setVisibility(View.VISIBLE); 
            	holder.workGroupTxtLl.setVisibility(View.VISIBLE);
            	holder.workGroupVoiceLl.setVisibility(View.GONE);
            	// 背景
            	holder.workGroupBoxLl.setBackgroundResource(R.drawable.task); 
            	// Tasks never show pictures, and their box always uses the text layout.
            	holder.workGroupPicLl.setVisibility(View.GONE); 
            	holder.workGroupBoxLl.setTag(dyItem);
            	
            	if(dyItem.dyTitle.equals("")){
            		holder.workGroupBoxtitleTv.setVisibility(View.GONE);
            	}else {
            		holder.workGroupBoxtitleTv.setVisibility(View.VISIBLE);
            		holder.workGroupBoxtitleTv.setText(dyItem.dyTitle);
            	}
            	if(dyItem.dyContent.equals("")){
            		holder.workGroupBoxdesTv.setVisibility(View.GONE);
            	}else {
            		holder.workGroupBoxdesTv.setVisibility(View.VISIBLE);
            		holder.workGroupBoxdesTv.setText(dyItem.dyContent);
            	}
                break;
            // A sign-in shows only its title in the box; the content goes to the expandable
            // description, and pictures are still shown below.
            case 5:// 签到(文本)
            	// 内容
            	holder.workGroupBoxLl.setVisibility(View.VISIBLE); 
            	holder.workGroupTxtLl.setVisibility(View.VISIBLE);
            	holder.workGroupVoiceLl.setVisibility(View.GONE);
            	// 背景
            	holder.workGroupBoxLl.setBackgroundResource(R.drawable.sign); 
            	// 标题
        		holder.workGroupBoxtitleTv.setVisibility(View.VISIBLE);
            	// 内容
            	holder.workGroupBoxdesTv.setVisibility(View.GONE);
            	holder.workGroupBoxtitleTv.setText(dyItem.dyTitle);
            	holder.workGroupBoxLl.setTag(dyItem);
            	if(TextUtils.isEmpty(dyItem.dyContent)){
            		holder.workGroupDesEtv.setVisibility(View.GONE); 
            	}else {
            		holder.workGroupDesEtv.setVisibility(View.VISIBLE); 
            		holder.workGroupDesEtv.setEmojiText(dyItem.dyContent, mCollapsedStatus, position);
            	}
            	picDeal(dyItem.dyPicArray, holder); 
                break;	
			// 上班签到、下班签退、外出签到
			case 7:
			case 8:
			case 9:
				// Clock-in types 7, 8 and 9 share one layout routine that picks the badge and
				// wording from rankNum, isLate and isEarly.
				signShare(dyItem, holder, position);
				break;
            default:// default为普通的文章
            	// 内容
            	holder.workGroupBoxLl.setVisibility(View.GONE); 
            	// Articles and unknown types use the same handling as a plain post: no box,
            	// optional description, then pictures.
            	if(TextUtils.isEmpty(dyItem.dyContent)) {
            		holder.workGroupDesEtv.setVisibility(View.GONE); 
            	}else {
            		holder.workGroupDesEtv.setVisibility(View.VISIBLE); 
            		holder.workGroupDesEtv.setEmojiText(dyItem.dyContent, mCollapsedStatus, position);
            	}
            	picDeal(dyItem.dyPicArray, holder); 
                break;
		} 
		
		// Avatar, nickname, time and praise state are filled in for every type after the
		// type-specific part.
		imageLoader.displayImage(dyItem.dyIcon, holder.workGroupHeadCiv);
		holder.workGroupNameTv.setText(dyItem.dyNickname);
		holder.workGroupTimeTv.setText(Utils.stringForTime(dyItem.dyCreateTime));
		// Only "1" and "0" change the praise icon and label; any other value leaves what the
		// recycled row showed before.
		if(dyItem.dyIsPraise.equals("1")){
			holder.workGroupPraiseBtn.setBackgroundResource(R.drawable.praiseing);
			holder.workGroupPraiseTv.setText("取消");
		}else if(dyItem.dyIsPraise.equals("0")) {
			holder.workGroupPraiseBtn.setBackgroundResource(R.drawable.praise);
			holder.workGroupPraiseTv.setText("赞");
		}
		// 赞和评论的处理
		
		/**
		 *  赞和评论都没有时interaction完全隐藏
		 */
		if((dyItem.dyPraises != null && dyItem.dyPraises.size() > 0) || (dyItem.dyCommentors != null && dyItem.dyCommentors.size() > 0)){
			// The whole interaction area is shown only if there is at least one praise or one
			// comment.
			holder.workGroupInteractionLl.setVisibility(View.VISIBLE); 					
		
			
		// 赞处理
			
			if(dyItem.dyPraises != null && dyItem.dyPraises.size() > 0)	{
				// praise显示
				holder.workGroupPraiseLl.setVisibility(View.VISIBLE);
				// 防止重影
				holder.workGroupPraisenameLl.removeAllViews();
				// 有多少个点赞的话，就有多少个TextView
				for (int i = 0; i < dyItem.dyPraises.size(); i++) {
					// 点赞名字
					TextView praisesTv = new TextView(mContext);
					// One TextView is created per praiser, and every praiser but the last gets a
					// "、" separator; praisers A, B and C show "A、", "B、" and "C".
					praisesTv.setTextColor(mContext.getResources().getColor(R.color.work_group_blue_color));
					DyPraises dyPraises = dyItem.dyPraises.get(i);
					
					String praiseName;
					if(i == (dyItem.dyPraises.size() -1)){						
						praiseName = dyPraises.workPraiseName;
					}else {
						praiseName = dyPraises.workPraiseName + "、";
					}
					// Tapping a name opens that user's profile, or the "left the company" dialog
					// when the id is not in the contacts.
					String praiseUserId = dyPraises.praiseUserId;
					praisesTv.setText(praiseName);
					// 对名字进行点击的监听
					praisesTv.setOnClickListener(new WorkGroupOnClickListener(2, praiseUserId));
					
					LinearLayout.LayoutParams praiseLL = new LinearLayout.LayoutParams(
							MarginLayoutParams.MATCH_PARENT,MarginLayoutParams.WRAP_CONTENT);
					holder.workGroupPraisenameLl.addView(praisesTv, praiseLL);
				}
			}else {
				holder.workGroupPraiseLl.setVisibility(View.GONE);
			}
			
			
			
			
			// comment处理
			

			if(dyItem.dyCommentors != null && dyItem.dyCommentors.size() > 0){
				// commentLl显示
				holder.workGroupCommentLl.setVisibility(View.VISIBLE); 										
				
			/**
			 * 清空之前的view,否则会出现重影
			 */
			holder.workGroupCommentChildLl.removeAllViews();
			
				// The comment views are rebuilt on every bind after the container is cleared, so a
				// recycled row never keeps another post's comments.
				for (int j = 0; j < dyItem.dyCommentors.size(); j++) {
					// 创建一个TextView，用于中间评论的显示					
					CCPTextView valueName = new CCPTextView(mContext);  
					valueName.setTextColor(Color.BLACK);
					valueName.setPadding(0, 5, 0, 5);
					valueName.setBackgroundResource(R.drawable.work_select_drawable); 
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; addView below replaces these
					// params with lp anyway. Padding is in pixels.
					valueName.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
					
					QxDiscussEntity discussEntity = dyItem.dyCommentors.get(j); 
					// 被回复者、评论者和评论内容
					String replyName = discussEntity.replyName; 
					String userName = discussEntity.userName;  
					String content = discussEntity.content; 
					// 记录位置信息
					discussEntity.objectPosition = position; 
					// The post position and comment index are written into the shared entity;
					// OnClickThird passes this entity on as the view's tag, so the receiver can
					// find both the post and the comment.
					discussEntity.position = j;
					// Type 0 offers copying of the comment text; the delete variant (type 1) is
					// not used here.
					valueName.setOnLongClickListener(new WorkGroupOnLongClickListener(0, content));
					
					// 表情的形式进行显示
					showValueName(valueName, discussEntity, replyName, userName, content);
					// 去点击时的背景颜色
					valueName.setHighlightColor(0);  
					
					// The highlight color 0 is transparent, so tapping a clickable span shows no
					// tinted background.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
					
					holder.workGroupCommentChildLl.addView(valueName, lp);
					// Without LinkMovementMethod the clickable name and content spans would not
					// receive taps.
					valueName.setMovementMethod(LinkMovementMethod.getInstance()); // 标记为可点击
				}
			}else {
				holder.workGroupCommentLl.setVisibility(View.GONE);
			}
			
			
			// line的处理
			if(dyItem.dyPraises != null && dyItem.dyPraises.size() > 0 && dyItem.dyCommentors != null && dyItem.dyCommentors.size() > 0){
				// The divider between the praise and comment areas appears only when both are
				// present.
				holder.workGroupViewLine.setVisibility(View.VISIBLE);
			}else {
				holder.workGroupViewLine.setVisibility(View.GONE);
			}
		}else {
			holder.workGroupInteractionLl.setVisibility(View.GONE);
		}
			
		
		// These tags feed the shared click listener, and their types differ: an Integer position
		// for praise and delete, the DyList for the comment view, and the owner id String for the
		// avatar.
		dyItem.position = position;
		holder.workGroupPraiseviewLl.setTag(position); 
		holder.workGroupCommentviewLl.setTag(dyItem); 
		holder.workGroupHeadCiv.setTag(dyItem.ownerId); 
		holder.workGroupDeleteTv.setTag(position); 
		
		return convertView;
	}
	
	
	/**
	 * 签到分享
	 */
	public void signShare(DyList dyItem, ViewHolder holder,int position) {

		// 内容
		holder.workGroupBoxLl.setVisibility(View.VISIBLE);
		// The box is shown first and switched to text mode; branches below hide it again when
		// there is nothing to show.
		holder.workGroupTxtLl.setVisibility(View.VISIBLE);
		holder.workGroupVoiceLl.setVisibility(View.GONE);

		holder.workGroupBoxtitleTv.setVisibility(View.VISIBLE);
		holder.workGroupBoxdesTv.setVisibility(View.VISIBLE);
		// The record time is formatted as "yyyy-MM-dd HH:mm" and prefixed with a label that
		// depends on the case.
		String time = TimeUtils.longToString(dyItem.recordTime,"yyyy-MM-dd HH:mm");
		switch (dyItem.dyType) {
		case 7: // 上班打卡
			// Ranks 1 to 3 get their own badge and message whether or not the user is late; from
			// rank 4, isLate picks the wording. For example, rankNum 5 with isLate "1" shows the
			// late badge, "T∧T今天签到第5名" and the "迟到：" prefix.
			if (dyItem.rankNum == 1) {
				showSignUI(holder, R.drawable.sign_rank1,"Oh yeah~签到状元就是我!","签到："+time);
			} else if (dyItem.rankNum == 2) {
				showSignUI(holder, R.drawable.sign_rank2,"好心塞，差一点就是状元了!","签到："+time);
			} else if (dyItem.rankNum == 3) {
				showSignUI(holder, R.drawable.sign_rank3,"真可惜，只抢到探花!","签到："+time);
			} else {
				if (dyItem.isLate != null && dyItem.isLate.equals("0")) {
					showSignUI(holder, R.drawable.sign_success,"今天签到第"+dyItem.rankNum+"名~","签到："+time);
				} else if (dyItem.isLate != null && dyItem.isLate.equals("1")) {
					showSignUI(holder, R.drawable.sign_belate,"T∧T今天签到第"+dyItem.rankNum+"名","迟到："+time);
				} else {
					// Rank 4 or lower with an isLate other than "0" or "1" hides the box entirely.
					holder.workGroupBoxLl.setVisibility(View.GONE);
				}
			}
			break;

		case 8: // 下班打卡
			// The worked time is formatted by TimeCalculate; isEarly "1" only swaps in the late
			// badge, while "0" and any other value, including null, use the success badge with the
			// same text.
			String workTime = TimeCalculate.getWorkSignTime2(dyItem.workTime);
			if ("0".equals(dyItem.isEarly)) {
				showSignUI(holder, R.drawable.sign_success,"今天奋斗"+workTime+"!","签退："+time);
			} else if ("1".equals(dyItem.isEarly)) {
				showSignUI(holder, R.drawable.sign_belate,"今天奋斗"+workTime+"!","签退："+time);
			} else {
				showSignUI(holder, R.drawable.sign_success,"今天奋斗"+workTime+"!","签退："+time);
			}
			break;

		case 9: // 外出签到
			String title2 = dyItem.dyTitle;
			// An outing sign-in needs a title, and without one the box is hidden.
			if (title2 != null) {
				showSignUI(holder, R.drawable.sign,title2,"外出："+time);
			} else {
				holder.workGroupBoxLl.setVisibility(View.GONE);
			}
			break;
		default:
			holder.workGroupBoxLl.setVisibility(View.GONE);
			break;
		}
		// The tag is set even when the box is hidden, so the shared listener always finds the
		// current item.
		holder.workGroupBoxLl.setTag(dyItem);
		// As for the other types, the content goes to the expandable description and pictures are
		// handled afterwards.
		if (TextUtils.isEmpty(dyItem.dyContent)) {
			holder.workGroupDesEtv.setVisibility(View.GONE);
		} else {
			holder.workGroupDesEtv.setVisibility(View.VISIBLE);
			holder.workGroupDesEtv.setEmojiText(dyItem.dyContent,mCollapsedStatus, position);
		}
		picDeal(dyItem.dyPicArray, holder);
	}
	
	/**
	 * 签到分享UI显示
	 */
	private void showSignUI(ViewHolder holder,int res,String des,String time){
		// Only background, title and second line are set here; the caller is responsible for
		// visibility.
		holder.workGroupBoxLl.setBackgroundResource(res);
		holder.workGroupBoxtitleTv.setText(des);
		holder.workGroupBoxdesTv.setText(time);
	}
	
	/**
	 *  图片处理
	 * @param dyPicArray
	 * @param holder
	 */
	public void picDeal(List<DyPicArray> dyPicArray, ViewHolder holder) {
		// 带图片的
		if (dyPicArray != null && dyPicArray.size() > 0) {
			// The picture container is shown, and exactly one of its three children is made
			// visible according to the count.
			holder.workGroupPicLl.setVisibility(View.VISIBLE); 
			
			/**
			 *  分情况
			 *  1、如果只有一张就单独显示
			 */
			if(dyPicArray.size() == 1) {
				// 0 is View.VISIBLE. The raw URL is stored as the tag because the click listener
				// reads it from there to open the large view.
				setLayoutVisibility(holder, 0, View.GONE, View.GONE);
				// pic Iv赋值
				holder.workGroupPicIv.setTag(dyPicArray.get(0).url);
				imageLoader.displayImage(dyPicArray.get(0).url, holder.workGroupPicIv); 
				// 进行图片的监听
				holder.workGroupPicIv.setOnClickListener(new WorkGroupOnClickListener(0)); 
			}else 
				
			/**
			 *  图片是4张的情况
			 */
			if(dyPicArray.size() == 4) {  
				// Exactly four pictures use a narrower two-column grid. Its width is (window width
				// minus dip2px of 80) / 2 + 100 pixels; with a window of 1080 and dip2px returning
				// 240, that is 520.
				setLayoutVisibility(holder, View.GONE, View.GONE, 0);
				LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) holder.workGroupPicNumberNgv.getLayoutParams(); 
				
				int windowWidth = WindowDisplay.getWindowWidth(mContext);
				linearParams2.width = (windowWidth-DensityUtil.dip2px(mContext, 80))/2+100;
				holder.workGroupPicNumberNgv.setLayoutParams(linearParams2); // 使设置好的布局参数应用到控件
				ArrayList<String> imageList = getImageList(dyPicArray);
				// A new grid adapter is built on every bind from the converted URL list.
				holder.workGroupPicNumberNgv.setAdapter(new WorkGroupGridViewAdapter(mContext, imageList));
			} else {  // 正常的情况下
				// Counts of 2, 3 and 5 or more use the general grid.
				setLayoutVisibility(holder, View.GONE,0, View.GONE);
				ArrayList<String> imageList = getImageList(dyPicArray); 
				holder.workGroupPicManyNgv.setAdapter(new WorkGroupGridViewAdapter(mContext, imageList));
			}
		}else {
			// A null or empty list hides the whole picture area.
			holder.workGroupPicLl.setVisibility(View.GONE); 
		}
	}
	/**
	 *  封装设置只有一个图和多张图时候的显示Gone和Visible的操作
	 * @param holder
	 * @param PicIvVy
	 * @param PicManyNgvVy
	 * @param PicNumberNgvVy
	 */
	public void setLayoutVisibility(ViewHolder holder, int PicIvVy,
			int PicManyNgvVy, int PicNumberNgvVy) {
    	// Argument order is single image, many-picture grid, then four-picture grid, which callers
    	// must follow.
    	holder.workGroupPicIv.setVisibility(PicIvVy);
    	holder.workGroupPicManyNgv.setVisibility(PicManyNgvVy);
    	holder.workGroupPicNumberNgv.setVisibility(PicNumberNgvVy);
	}
	
	/**
	 * 封装image信息的拿出
	 * @param dyPicArray
	 * @return
	 */
	public ArrayList<String> getImageList(List<DyPicArray> dyPicArray) { 
		// Null URLs are skipped, so the result can be shorter than the input; each URL kept is
		// passed through Utils.GetBigURL.
		ArrayList<String> urlList = new ArrayList<String>();
		for (int j = 0; j < dyPicArray.size(); j++) {
			String url = dyPicArray.get(j).url;
			if(url != null) {
				// 然后利用Utils里面的转换大小的方法
				urlList.add(Utils.GetBigURL(url)); 
			}						
		}
		return urlList;
	}

	// 工作圈的监听
	class WorkGroupOnClickListener implements android.view.View.OnClickListener {
		// 语音播放
		public WorkGroupOnClickListener(int number, DyList dyItem, ViewHolder holder) {
			super();
			this.number = number;
			this.dyItem = dyItem;
			this.holder = holder;
		}
		// 赞的名字
		public WorkGroupOnClickListener(int number, String praiseUserId) {
			super();
			this.number = number;
			this.praiseUserId = praiseUserId;
		}
		public WorkGroupOnClickListener(int number, ViewHolder holder) {
			super();
			this.number = number;
			this.holder = holder;
		}
		// 一张图片
		public WorkGroupOnClickListener(int number) {
			super();
			this.number = number;
		}
		/**
		 * number picks the branch in onClick, and each constructor fills only what its branch
		 * reads: 0 reads the clicked view's tag, 1 needs dyItem and holder, and 2 needs
		 * praiseUserId.
		 */
		private int number;				// 点击类型：0 图片，1 语音，2 赞的名字
		private ViewHolder holder;		// holder
		private DyList dyItem;			// dyItem
		private String praiseUserId; 	// 赞的人的信息
		Boolean flag = true;

		
		public void onClick(View v) {
			switch (number) {
			case 0:		// 1、图片
				// 传入的参数再来做处理
				ArrayList<String> bigUrlList = null;
				if(bigUrlList == null) {
					bigUrlList = new ArrayList<String>();
				}
				bigUrlList.clear();
				String strUrl = v.getTag().toString();
				// 然后利用Utils里面的转换大小的方法
				bigUrlList.add(Utils.GetBigURL(strUrl));
				Intent intent = new Intent();
	            intent.setClass(mContext, LookBigImageActivity.class);
	            intent.putExtra("urlLists", bigUrlList);
	            intent.putExtra("position", 0);
	            mContext.startActivity(intent);
				break;
			case 1:		// 声音播放
				// Each voice tap replaces the shared handler with one bound to this tap's holder.
				// On what 1 it copies the player's duration and position to the seek bar, then
				// reposts itself every 100 ms until mPlayer is null or the messages are removed.
				mUIHandler = new Handler(){
		            @Override
		            public void handleMessage(Message msg) {
		                switch (msg.what) {
		                case 1:
		                    if (mPlayer != null) {
		                        int currPosition = mPlayer.getCurrentPosition();//得到当前播放音乐的位置
		                        int duration = mPlayer.getDuration();//得到节目的长度
		                        holder.workGroupSeekbarSb.setMax(duration);
		                        holder.workGroupSeekbarSb.setProgress(currPosition);
		                        
		                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 100);
		                    }
		                    break;
		                default:
		                    break;
		                }

		            };
		        };
				// The seek bar is usable only after a tap has created the handler that its
				// listener stops and restarts.
				holder.workGroupSeekbarSb.setOnSeekBarChangeListener(new WorkGroupOnSeekBarChangeListener());
				// A tap does nothing unless the item has a non-empty URL and a positive duration.
				if(!TextUtils.isEmpty(dyItem.voiceUrl) && dyItem.voiceTime != null && dyItem.voiceTime > 0) {
					//音频播放，在播放的时候，先判断音乐是否为空，为空在播放，要不然先释放掉为非空的音乐再播放，这样避免当同时有两条语音发出多个mediaplayer同时播放
	                if (mPlayer != null) {{
	                    	if (mPlayer.isPlaying()) {
	                    		if (lastRecordUrl.equals(dyItem.voiceUrl)) {
									mPlayer.pause();
									holder.workGroupPlayIv.setImageResource(R.drawable.schedule_play);
									break;
								}else {
									mPlayer.stop();
									mPlayer.release();
									mPlayer = null;
									lastImage.setImageResource(R.drawable.schedule_play);
									holder.workGroupPlayIv.setImageResource(R.drawable.schedule_play);
								}
								
	                    	}else {
	                    		if (lastRecordUrl.equals(dyItem.voiceUrl)) {
	                    			mPlayer.start();
		                            holder.workGroupPlayIv.setImageResource(R.drawable.schedule_pause);
		                            break;
								}else {
		                            mPlayer.release();
		                            mPlayer = null;
		                            lastImage.setImageResource(R.drawable.schedule_play);
		                            holder.workGroupPlayIv.setImageResource(R.drawable.schedule_play);
								}
							}
	                        
	                	  
	                    }
	                }

	                // lastRecordUrl and lastImage are updated before setDataSource, so a later tap
	                // compares against this clip even if loading fails.
	                mPlayer = new MediaPlayer();
	                
	                try {
	                	lastRecordUrl = dyItem.voiceUrl;
	                	lastImage = holder.workGroupPlayIv;
	                    // 1.指定音频文件路径
	                    mPlayer.setDataSource(dyItem.voiceUrl);
	                    // 2.准备（异步，准备完成后在onPrepared中播放）
	                    mPlayer.prepareAsync();
	                    holder.workGroupPlayIv.setImageResource(R.drawable.schedule_pause);
	                } catch (IllegalArgumentException e) {
	                    e.printStackTrace();
	                    onVoiceError(holder.workGroupPlayIv);
	                    break;
	                } catch (SecurityException e) {
	                    e.printStackTrace();
	                    onVoiceError(holder.workGroupPlayIv);
	                    break;
	                } catch (IllegalStateException e) {
	                    e.printStackTrace();
	                    onVoiceError(holder.workGroupPlayIv);
	                    break;
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    onVoiceError(holder.workGroupPlayIv);
	                    break;
	                }

	                // On preparation the clip starts and the first progress message starts the
	                // update loop.
	                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	                    @Override
	                    public void onPrepared(MediaPlayer mp) {
	                        // 3.播放
	                        mp.start();
	                        // 发消息
	                        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	                    }
	                });
	                
	                // Completion rewinds the bar, releases the player, which also stops the
	                // progress loop, and restores the play icon.
	                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 播放完成以后，进度条回到开始并释放播放器
						public void onCompletion(MediaPlayer arg0) {
							holder.workGroupSeekbarSb.setProgress(0);
							playerDestroy();
							holder.workGroupPlayIv.setImageResource(R.drawable.schedule_play);
						}
	                });
	                
	                // Returning false lets MediaPlayer go on to call the completion listener,
	                // which releases the player.
	                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	                    @Override
	                    public boolean onError(MediaPlayer mp, int what, int extra) {
	                    	holder.workGroupPlayIv.setImageResource(R.drawable.schedule_play);
	                        return false;
	                    }
	                });
				}
				break;
			case 2:		// 2、赞的名字的点击
				// Opens the praiser's profile, or the "left the company" dialog when the id is not
				// in the contacts.
				hintUserTurnover(praiseUserId);
			default:
				break;
			}
		}
	}
	
	/**
	 * 评论内容后长按的复制功能
	 */
	class WorkGroupOnLongClickListener implements View.OnLongClickListener {

		/**
		 * Used for deletion (number 1): discussId identifies the comment and userName is its
		 * author.
		 */
		public WorkGroupOnLongClickListener(int number, long discussId, String userName) {
			super();
			this.number = number;
			this.discussId = discussId;
			this.userName = userName;
		}
		
		public WorkGroupOnLongClickListener(int number, String contentStr) {
			super();
			this.number = number;
			this.contentStr = contentStr;
		}
		/**
		 * 0 copies contentStr and 1 deletes discussId; each constructor fills only the fields its
		 * type reads.
		 */
		private int number;			// 长按类型：0 复制，1 删除
		// 1、复制
		private String contentStr;
		// 2、删除
		private long discussId;
		private String userName;

		@Override
		public boolean onLongClick(View v) {
			switch (number) {
			case 0:
				// 实例化自定义对话框，使其显示出来
				String[] strings = new String[] { "复制" };
				// The dialog has a single "复制" item, and mContext must be an Activity for the
				// fragment manager cast.
				ListViewDailog dailog = new ListViewDailog(mContext, strings);
				dailog.show(((Activity) mContext).getFragmentManager(), "copy");
				// 对对话框进行监听
				dailog.setOnItemClickListener(new WorkGroupDialogItemClick(contentStr));
				// This marks the long press so the comment's next span click is swallowed.
				falgOnLongClick = true;
				break;
			case 1:
				// Deletion goes through the callback only when the logged-in user's name is
				// non-empty and equals the comment author's name.
				ReturnUserlogin userInfo = app.getUserInfo();
				if(userInfo.result.loginResultInfo.userName.equals(userName) && !userInfo.result.loginResultInfo.userName.equals("")){
					workGroupAdapterCallBack.deleteOnClick(v, discussId);
				}
				break;
			default:
				break;
			}
			// Returning true marks every long press as handled, including ignored types.
			return true;
		}

	}
	
	/**
	 * 监听ListViewDialog对话框的点击，并复制其文字
	 */
	class WorkGroupDialogItemClick implements ListViewDailog.OnDialogItemClickListener {
		
		String contentStr;
		// 得到该item中TextView里面的内容
		public WorkGroupDialogItemClick(String contentStr) {
			this.contentStr = contentStr;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// 复制文本
			ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(contentStr);   // 直接输出里面的内容
			// 提示用户已完成复制操作
			((ParentActivity)mContext).MyToast(mContext, "已复制到剪贴板");
		}
	}
	
	class WorkGroupOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Progress updates stop while the thumb is dragged so the loop does not move it back
			// under the finger.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The bar's maximum is the player's duration, so progress is a position in the clip
			// that can be passed straight to seekTo; the update loop restarts afterwards.
			int iseekPos = seekBar.getProgress();
			try {
				if(mPlayer != null){
					mPlayer.seekTo(iseekPos);
				}
				
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			} catch (Exception e) {
				LogUtil.LuoYiLog().e("Exception: " + e.getMessage());
			}
		}
	}
	
	// 评论中名字和内容被点击的处理
	class WorkGroupClickListener implements EmoticonUtil.ClickListener{

		private CCPTextView valueName;
		private QxDiscussEntity discussEntity;
		
		public WorkGroupClickListener(CCPTextView valueName, QxDiscussEntity discussEntity) {
			super();
			this.discussEntity = discussEntity;
			this.valueName = valueName;
		}

		@Override
		public void OnClickFirst() {
			// Each of the three spans first consumes a pending long-press flag; otherwise the
			// first name opens the commenter's profile by createUserId.
			if(falgOnLongClick) {
				falgOnLongClick = false;
			}else {				
				hintUserTurnover(String.valueOf(discussEntity.createUserId));
			}
		}

		@Override
		public void OnClickSecond() {
			if(falgOnLongClick) {
				falgOnLongClick = false;
			}else {				
				// The second name is the user replied to, looked up by friendId.
				hintUserTurnover(String.valueOf(discussEntity.friendId));
			}
		}

		@Override
		public void OnClickThird() {
			if(falgOnLongClick) {
				falgOnLongClick = false;
			}else {			
				// Tapping the content hands the view to WorkGroupActivity.workOnClick with the
				// entity as tag and id 9999, so mContext must be that activity.
				valueName.setTag(discussEntity);
				valueName.setId(9999);
				((WorkGroupActivity)mContext).workOnClick(valueName);
			}
		}
		
	}
	
	/**
	 * 自定义一个类
	 *   解决item重用问题
	 */
	public static class ViewHolder {
		/**
		 * Every field is looked up once when a row is inflated and reused while the row is
		 * recycled.
		 */
		private RelativeLayout workGroupMessageRl;
		private CircleImageView workGroupImageCiv;
		private TextView workGroupMessageTv;
		private CircleImageView workGroupHeadCiv;
		private CCPTextView workGroupNameTv;
		private ExpandableTextView workGroupDesEtv;
		private CCPTextView workGroupBoxtitleTv;
		private CCPTextView workGroupBoxdesTv;
		private TextView workGroupTimeTv;
		private TextView workGroupSecondTv;
		private LinearLayout workGroupBoxLl;
		private LinearLayout workGroupPicLl;
		private LinearLayout workGroupInteractionLl;
		private LinearLayout workGroupPraiseLl;
		private LinearLayout workGroupCommentLl;
		private LinearLayout  workGroupCommentChildLl;
		private LinearLayout workGroupPraiseviewLl;
		private LinearLayout workGroupCommentviewLl;
		private PraisesLinearLayout workGroupPraisenameLl;
		private LinearLayout workGroupTxtLl;
		private LinearLayout workGroupVoiceLl;
		private TextView workGroupDeleteTv;
		private ImageButton workGroupPraiseBtn;
		private TextView workGroupPraiseTv;
		private ImageButton workGroupVisibleIbtn;
		private ImageView workGroupPicIv;
		private NestGridView workGroupPicNumberNgv;
		private NestGridView workGroupPicManyNgv;
		private View workGroupViewLine;
		private ImageView workGroupPlayIv;
		private SeekBar workGroupSeekbarSb;
	}
	
	
	/**
	 *  评论的内容以带表情和可点击名字的方式显示
	 * @param valueName
	 * @param discussEntity
	 * @param replyName
	 * @param userName
	 * @param content
	 */
	public void showValueName(CCPTextView valueName,QxDiscussEntity discussEntity,String replyName, 
			String userName, String content) {
		// 该评论为2个人有交互(replyName有内容)
		if(replyName != null && !replyName.equals("")) {
			// When the commenter and the reply target have the same name, it is shown as a plain
			// comment "abc:  text" with second length 0.
			if(userName != null && !userName.equals("") && userName.equals(replyName)) {  // 评论者和评论发起者为同一个人
				valueName.setEmojiText2(userName + ":  " + content, userName.length(), 0, content.length(), new WorkGroupClickListener(valueName, discussEntity)); 
			}else {  // 两个人
				String userNameStr = "未知";
				int firstlengh = 0;
				int secondlengh = 0;
				if(userName != null && !userName.equals("")){
					userNameStr = userName;
					firstlengh = userNameStr.length();
					secondlengh = replyName.length();
				}else {
					secondlengh = replyName.length();
				}
				// The text reads "commenter回复target:  content"; for "abc", "de" and "ok" the
				// lengths passed are 3, 2 and 2. A missing commenter shows "未知" while the first
				// length stays 0.
				valueName.setEmojiText2(userNameStr + "回复" + replyName + ":  " + content, firstlengh, secondlengh, content.length(), new WorkGroupClickListener(valueName, discussEntity)); 
			}
		}
		else {
			// 该评论只有一个人(replyName为空内容)
			String userStr = "未知";
			int firstleng = 0;
			// The name is used only when both it and the content are non-empty; content must be
			// non-null in every branch because its length is read.
			if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(content)){
				userStr = userName;
				firstleng = userStr.length();
				
			}
			valueName.setEmojiText2(userStr + ":  " + content, firstleng , 0, content.length(), new WorkGroupClickListener(valueName, discussEntity)); 
		}
	}
	

	/**
	 * 用户跳转
	 * @param userId
	 */
	public void hintUserTurnover(String userId) {
		// 获得全部通讯录信息
		List<DBContactsEntity> allUserInfos = app.getContactsData();
		// The contacts are scanned in full, comparing userId with each friend id as text, and the
		// last match wins; a null or empty userId skips the scan.
		DBContactsEntity contactsEntity = new DBContactsEntity();
		if(userId != null && !userId.equals("")){				
			for (int i = 0; i < allUserInfos.size(); i++) {
				if(userId.equals("" + allUserInfos.get(i).getFriendId())){
					contactsEntity = allUserInfos.get(i);
				}
			}
		}

		// 在通讯录中找到表示不是离职员工
		if(contactsEntity.getFriendId() != null){
			// 跳转到个人信息界面
			Intent personIntent = new Intent(mContext, PersonalInfoActivity.class);
			personIntent.putExtra("friendId", contactsEntity.getFriendId());
			mContext.startActivity(personIntent);
		}else {
			CustomDialog customDialog = new CustomDialog("该用户已离职", "确定");
			customDialog.show(((Activity) mContext).getFragmentManager(), "taskDetailDialog");
		}
	}
	
	

   
	/**
	 * Releases the player, which also stops the progress loop, resets the icon and shows "语音播放失败";
	 * mContext must be a ParentActivity.
	 */
	private void onVoiceError(ImageView playIv) {
		playerDestroy();
		playIv.setImageResource(R.drawable.schedule_play);
		((ParentActivity)mContext).MyToast(mContext, "语音播放失败");
	}

	/**
	 * For the host to call; it only pauses, keeping the player and its URL, so a later tap on the
	 * same clip resumes it. Progress messages keep being posted while mPlayer stays non-null.
	 */
	public void playerPause(){
    	if(mPlayer!=null){
    		mPlayer.pause(); 
    		lastImage.setImageResource(R.drawable.schedule_play);
    	}
    }

    /**
     * Releases and clears the shared player and drops pending progress messages; a second call
     * does nothing because mPlayer is then null.
     */
    public void playerDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        }
    }
	
}
