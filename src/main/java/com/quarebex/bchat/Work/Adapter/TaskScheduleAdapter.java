/*
 * Binds task schedule records into list rows that show the poster's avatar, a shortened name with
 * the content, the creation time, a picture grid, a voice clip with a seek bar, and the record's
 * discussion comments. The constructor and setList first load each record's picture and comment
 * lists from the database, and getView then reads them. Taps go through
 * TaskScheduleOnClickListener, whose number picks the action; comment and content taps are handed
 * to a TaskScheduleAct host. One MediaPlayer, plus lastRecordUrl and lastImage, is shared by every
 * row, so only one clip plays at a time. Missing names are filled from contacts and saved back,
 * and the Contacts flag asks the host to reload contacts.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.Work.TaskCenter.TaskScheduleAct;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DbPicurlEntity;
import com.quarebex.bchat.db.bean.DbTaskScheduleListEntity;
import com.quarebex.bchat.db.bean.DbtaskCommentsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DbPicurlEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskCommentsEntityBiz;
import com.quarebex.bchat.db.biz.DbTaskScheduleBiz;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.WindowDisplay;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.DensityUtil;
import com.quarebex.bchat.widget.NestGridView;
import com.quarebex.bchat.widget.NestListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The context must be an Activity because the constructor casts it to one, and comment or content
 * taps also cast it to TaskScheduleAct.
 */
public class TaskScheduleAdapter extends BaseAdapter {

	private Context context;// 上下文
	/**
	 * Must be non-null when passed to the constructor or setList, because initListCommentandPicurl
	 * calls size() on it; getCount alone tolerates null.
	 */
	private List<DbTaskScheduleListEntity> interactionEntities;// 实体类

	private App app;
	private ImageLoader imageLoader;// 图片加载

	/**
	 * Replaced by a new player on each new clip and set to null on completion or when switching
	 * clips, so the reference the caller passed in is not updated.
	 */
	private MediaPlayer mPlayer;// 媒体播放器
	/**
	 * Holds the URL of the clip whose player reached onPrepared; an empty string means none, so
	 * the next tap always builds a new player.
	 */
	private String lastRecordUrl = "";// 上个语音URL
	/**
	 * Holds the play icon of the row that last started a clip, so it can be reset to the play
	 * image when another clip takes over.
	 */
	private ImageView lastImage;
	/**
	 * Status code compared in getView to pick the status icon; the same code applies to every row.
	 */
	private String status;
	/**
	 * Attached only to the delete button, which carries its row's record as its tag, so the
	 * listener can read the record through getTag.
	 */
	private android.view.View.OnClickListener clickListener;

	/**
	 * Recreated on every voice tap; it refreshes the tapped row's seek bar every 100 ms while the
	 * player exists.
	 */
	Handler mUIHandler;

	private final int UI_EVENT_UPDATE_CURRPOSITION = 0x01;

	public TaskScheduleAdapter(Context context, List<DbTaskScheduleListEntity> interactionEntities, MediaPlayer mPlayer, String status, View.OnClickListener clickListener) {
		this.context = context;
		this.interactionEntities = interactionEntities;
		this.mPlayer = mPlayer;
		this.status = status;
		this.clickListener = clickListener;
		imageLoader = ImageLoader.getInstance();
		// Cast at construction, so a non-Activity context fails here rather than later.
		app = (App) ((Activity)this.context).getApplication();
		
		// 初始化图片和讨论
		initListCommentandPicurl();
	}

	private double percentage = 0;

	/**
	 * Fraction of progress; getView multiplies it by 100, so 0.85 is read as 85.
	 */
	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	/**
	 * Takes effect the next time rows are bound; nothing here triggers a redraw.
	 */
	public void setStatue(String status) {
		this.status = status;
	}

	@Override
	public int getCount() {
		return interactionEntities == null ? 0 : interactionEntities.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the record, so callers must index the list
	 * themselves.
	 */
	@Override
	public Object getItem(int postion) {
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.task_schedule_item, null);
			holder.taskScheduleHeadCiv = (CircleImageView) convertView.findViewById(R.id.task_schedule_head_civ);
			holder.taskScheduleStatusIv = (ImageView) convertView.findViewById(R.id.task_schedule_status_iv);

			holder.taskScheduleTimeTv = (TextView) convertView.findViewById(R.id.task_schedule_time_tv);
			holder.taskScheduleSecondTv = (TextView) convertView.findViewById(R.id.task_schedule_second_tv);
			holder.taskScheduleTopicTv = (CCPTextView) convertView.findViewById(R.id.task_schedule_topic_tv);

			holder.taskScheduleTaskRl = (RelativeLayout) convertView.findViewById(R.id.task_schedule_task_rl);
			holder.taskSchedulePicsNgv = (NestGridView) convertView.findViewById(R.id.task_schedule_pics_ngv);

			holder.taskScheduleVoiceLl = (LinearLayout) convertView.findViewById(R.id.task_schedule_voice_ll);
			holder.taskScheduleRl = (RelativeLayout) convertView.findViewById(R.id.task_schedule_rl);
			holder.taskScheduleDiscussLl = (LinearLayout) convertView.findViewById(R.id.task_schedule_discuss_ll);
			holder.taskSchedulePlayIv = (ImageView) convertView.findViewById(R.id.task_schedule_play_iv);
			holder.seekbar = (SeekBar) convertView.findViewById(R.id.seekbar);
			holder.taskScheduleDeleteTv = (TextView) convertView.findViewById(R.id.task_schedule_delete_tv);
			holder.llDTop = (LinearLayout) convertView.findViewById(R.id.llDTop);

			// Set only when the row is inflated, because a recycled row keeps its listener and
			// only its tag changes.
			if (clickListener != null) {
				holder.taskScheduleDeleteTv.setOnClickListener(clickListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset first because a recycled row may still show the button from an earlier record.
		holder.taskScheduleDeleteTv.setVisibility(View.GONE);
		final DbTaskScheduleListEntity interactionEntity = interactionEntities.get(postion);
		if (interactionEntity != null) {
			// Delete is offered only on the signed-in user's own records, and only while
			// TimeCalculate.isTimeDifference returns true for the creation time and the "tasktime"
			// service value, which must parse as a long.
			if (app.getUserInfo() != null && String.valueOf(interactionEntity.getUserId()).equals( app.getUserInfo().result.loginResultInfo.userId )){

				long replyTime = Long.parseLong(App.getInstance().GetServiceData("tasktime"));
				if (TimeCalculate.isTimeDifference(interactionEntity.getCreateTime(), replyTime)){
					holder.taskScheduleDeleteTv.setVisibility(View.VISIBLE);
				}else{
					holder.taskScheduleDeleteTv.setVisibility(View.GONE);
				}
			}else{
				holder.taskScheduleDeleteTv.setVisibility(View.GONE);
			}
			holder.taskScheduleDeleteTv.setTag(interactionEntity);
			// An empty or literal "null" name is filled from the contact alias (and icon), then
			// saved so the lookup is not repeated on the next load; the flag is set even when no
			// contact is found.
			if (TextUtils.isEmpty(interactionEntity.getUserName()) || "null".equals(interactionEntity.getUserName())) {
				Contacts = true;
				if (!TextUtils.isEmpty(interactionEntity.getUserId())) {
					// The user id string is parsed as a Long to key the contact lookup.
					DBContactsEntity contactsEntity = DBContactsBiz.getInstance(context).loadFriendId(Long.valueOf(interactionEntity.getUserId()));
					if (contactsEntity != null && contactsEntity.getUserAlias() != null) {
						interactionEntity.setUserName(contactsEntity.getUserAlias());
						Log.e("图片url",""+contactsEntity.getIconUrl());
						if(contactsEntity.getIconUrl() != null){
							interactionEntity.setUserIcon(contactsEntity.getIconUrl());
						}
						DbTaskScheduleBiz.getInstance(App.getInstance()).saveData(interactionEntity);
					}
				}
			}

			// Names longer than four characters are cut to four plus "...", so "Alexander" shows
			// as "Alex..."; an empty name leaves the text starting with ": ".
			String name = "";
			if (!TextUtils.isEmpty(interactionEntity.getUserName())) {
				if (interactionEntity.getUserName().length() > 4) {
					name = interactionEntity.getUserName().substring(0, 4) + "...";
				} else {
					name = interactionEntity.getUserName();
				}

			}
			// Number 3 has no case in onClick, so an avatar tap reaches the default branch.
			holder.taskScheduleHeadCiv.setOnClickListener(new TaskScheduleOnClickListener(3, holder, interactionEntity));// 点击头像
			imageLoader.displayImage(interactionEntity.getUserIcon(), holder.taskScheduleHeadCiv);// 任务发布人头像
			holder.taskScheduleTopicTv.setEmojiText(name + ": " + interactionEntity.getContent());// 任务发布人姓名
			// Content taps and row taps both use number 4, which passes the position and current
			// record to the host.
			holder.taskScheduleTopicTv.setOnClickListener(new TaskScheduleOnClickListener(4, postion, null));// 点击内容
			holder.taskScheduleTopicTv.setOnLongClickListener(new CopyOnLongClickListener(context, interactionEntity.getContent()));// 长按复制消息

			if (interactionEntity.getCreateTime() != null) {
				// Going through String.valueOf lets the parse work whether the creation time is
				// held as a number or as a numeric string.
				long mTimeStamp = Long.parseLong(String.valueOf(interactionEntity.getCreateTime()));// 发布时间
				holder.taskScheduleTimeTv.setText(TimeCalculate.timeToDateTask(mTimeStamp));
			}

			// 图片
			ArrayList<DbPicurlEntity> templist = interactionEntities.get(postion).getUrllist();
			// Built fresh per bind from the picture entities that initListCommentandPicurl
			// attached to this record.
			final ArrayList<String> urllist = new ArrayList<String>();
			for (int i = 0; i < templist.size(); i++) {
				urllist.add(templist.get(i).getUrl());

			}
			if (urllist != null && urllist.size() > 0) {
				// Four pictures use two columns with right padding of one picture width, giving a
				// 2x2 grid; with a 1080 px window and 150 dp equal to 450 px, the padding is (1080
				// - 450) / 3 = 210 px.
				if (urllist.size() == 4) {
					int windowWidth = WindowDisplay.getWindowWidth(context);
					int picWidth = (windowWidth - DensityUtil.dip2px(context, 150)) / 3;
					holder.taskSchedulePicsNgv.setPadding(0, 0, picWidth, DensityUtil.dip2px(context, 10));
					holder.taskSchedulePicsNgv.setNumColumns(2);
				} else {
					holder.taskSchedulePicsNgv.setPadding(0, 0, 0, DensityUtil.dip2px(context, 10));
					holder.taskSchedulePicsNgv.setNumColumns(3);
				}
				// The field is overwritten on every bind; each grid keeps its own adapter
				// instance.
				picAdapter = new SimpleImageViewAdapter(context, urllist);
				holder.taskSchedulePicsNgv.setVisibility(View.VISIBLE);
				holder.taskSchedulePicsNgv.setAdapter(picAdapter);
				holder.taskSchedulePicsNgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int gvPosition, long arg3) {

						// Converts every URL to its large form unless it is empty or already ends
						// in _big.png or _big.jpg, then opens the viewer at the tapped index.
						int size = urllist.size();
						ArrayList<String> biglist = new ArrayList<String>();
						for (int i = 0; i < size; i++) {

							if (TextUtils.isEmpty(urllist.get(i)) || urllist.get(i).endsWith("_big.png") || urllist.get(i).endsWith("_big.jpg")) {
								biglist.add(urllist.get(i));
							} else {
								biglist.add(Utils.GetBigURL(urllist.get(i)));
							}
						}
						Intent intent = new Intent();
						intent.setClass(context, LookBigImageActivity.class);
						intent.putExtra("urlLists", biglist);
						intent.putExtra("position", gvPosition);
						context.startActivity(intent);
					}
				});
			} else {
				holder.taskSchedulePicsNgv.setVisibility(View.GONE);
			}

			// 语音
			if (!TextUtils.isEmpty(interactionEntity.getVoiceUrl())) {
				holder.taskScheduleVoiceLl.setVisibility(View.VISIBLE);
				holder.taskScheduleSecondTv.setVisibility(View.VISIBLE);
				holder.taskScheduleSecondTv.setText(interactionEntity.getVoiceTime() + "''");
			} else {
				holder.taskScheduleVoiceLl.setVisibility(View.GONE);
				holder.taskScheduleSecondTv.setVisibility(View.GONE);
			}

			// 讨论
			ArrayList<DbtaskCommentsEntity> commentlist = interactionEntities.get(postion).getCommentlist();
			if (commentlist != null && commentlist.size() > 0) {
				holder.llDTop.setVisibility(View.VISIBLE);
				// A recycled row still holds the previous record's comment views and show-all bar,
				// so they are cleared before rebuilding.
				holder.taskScheduleDiscussLl.removeAllViews();
				for (int i = 0; i < commentlist.size(); i++) {
					View view = LayoutInflater.from(context).inflate(R.layout.task_schedule_dis_item, null);
					CCPTextView tvDiscuss = (CCPTextView) view.findViewById(R.id.tvDiscuss);
					TextView tvDiscussTime = (TextView) view.findViewById(R.id.tvDiscussTime);
					View vLine = view.findViewById(R.id.vLine);

					DbtaskCommentsEntity discussEntity = commentlist.get(i);
					if (discussEntity != null) {

						// Same fill-in as the record name above, but the comment is saved through
						// DbTaskCommentsEntityBiz.
						if (TextUtils.isEmpty(discussEntity.getUserName()) || "null".equals(discussEntity.getUserName())) {
							Contacts = true;
							if (discussEntity.getCreateUserId() != null) {
								// Looks up the commenter by createUserId.
								DBContactsEntity contactsEntity = DBContactsBiz.getInstance(context).loadFriendId(Long.valueOf(discussEntity.getCreateUserId()));
								if (contactsEntity != null && contactsEntity.getUserAlias() != null) {
									discussEntity.setUserName(contactsEntity.getUserAlias());
									DbTaskCommentsEntityBiz.getInstance(App.getInstance()).saveData(discussEntity);
								}
							}
						}

						String username = "";
						if (!TextUtils.isEmpty(discussEntity.getUserName())) {
							if (discussEntity.getUserName().length() > 4) {
								username = discussEntity.getUserName().substring(0, 4) + "...";
							} else {
								username = discussEntity.getUserName();
							}
						}
						String replyName = "";
						if (!TextUtils.isEmpty(discussEntity.getReplyName())) {
							if (discussEntity.getReplyName().length() > 4) {
								replyName = discussEntity.getReplyName().substring(0, 4) + "...";
							} else {
								replyName = discussEntity.getReplyName();
							}

						}

						String str = "";
						// A reply needs both reply id and reply name; otherwise it is shown as a
						// plain "user: content" line.
						if (TextUtils.isEmpty(discussEntity.getReplyId()) || TextUtils.isEmpty(discussEntity.getReplyName())) {
							str = username + ": " + discussEntity.getContent();
						} else {
							str = username + "回复" + replyName + ": " + discussEntity.getContent();
						}
						tvDiscuss.setEmojiText(str);
						tvDiscuss.setOnClickListener(new TaskScheduleOnClickListener(0, postion, discussEntity));
						tvDiscuss.setOnLongClickListener(new CopyOnLongClickListener(context, discussEntity.getContent()));
					}

					// Comments from today show only HH:mm, older ones MM-dd HH:mm, and a missing
					// update time leaves the field empty.
					if (!TextUtils.isEmpty(discussEntity.getUpdateTime())) {
						long time = Long.parseLong(discussEntity.getUpdateTime());
						if (ScheduleTimeUtils.isToday(ScheduleTimeUtils.timestampToTime(time)))
							tvDiscussTime.setText(TimeUtils.longToString(time, "HH:mm"));
						else
							tvDiscussTime.setText(TimeUtils.longToString(time, "MM-dd HH:mm"));
					} else {
						tvDiscussTime.setText("");
					}

					// The divider is hidden under the last comment only.
					if (i == commentlist.size() - 1) {
						vLine.setVisibility(View.GONE);
					} else {
						vLine.setVisibility(View.VISIBLE);
					}

					holder.taskScheduleDiscussLl.addView(view);

					// The whole comment row, not just its text, opens the reply flow through case
					// 0.
					view.setOnClickListener(new TaskScheduleOnClickListener(0, postion, discussEntity));

				}

				// With more than four comments only the first two and last two stay visible; for 6
				// comments, indices 2 and 3 are hidden (i > 1 and i < 6 - 2) and the bar goes in
				// at index 2, reading the total count.
				if (commentlist.size() > 4) {
					View showHide = LayoutInflater.from(context).inflate(R.layout.show_hide_bar, null);
					TextView tvShowHide = (TextView) showHide.findViewById(R.id.tvShowHide);
					tvShowHide.setText("阅读全部" + commentlist.size() + "条消息");
					View viewFour = holder.taskScheduleDiscussLl.getChildAt(4);
					// The collapse runs only while the fifth child is visible.
					if (viewFour.getVisibility() == View.VISIBLE) {
						for (int i = 0; i < holder.taskScheduleDiscussLl.getChildCount(); i++) {
							if (i > 1 && i < holder.taskScheduleDiscussLl.getChildCount() - 2) {
								View view = holder.taskScheduleDiscussLl.getChildAt(i);
								view.setVisibility(View.GONE);
							}
						}
					}

					// The bar listener needs the holder and the bar itself so it can unhide the
					// comments between them and then remove the bar.
					showHide.setOnClickListener(new TaskScheduleOnClickListener(1, holder, showHide));
					holder.taskScheduleDiscussLl.addView(showHide, 2);
				}
			} else {
				holder.llDTop.setVisibility(View.GONE);
			}
		}

		if (status != null) {
			// For "12" the icon is green; for 11, 15, 16, 17 and 18 it is red when percentage *
			// 100 is in [80, 100) and green otherwise (0.9 gives red, 1.2 gives green); "13" is
			// grey, any other code red, and a null status leaves the recycled icon unchanged.
			if (status.equals("11") || status.equals("12") || status.equals("15") || status.equals("16") || status.equals("17") || status.equals("18")) {
				if (status.equals("12"))
					holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_green);
				else {
					if ((percentage * 100) >= 100) {
						holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_green);
					} else if ((percentage * 100) >= 80 && (percentage * 100) < 100) {
						holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_red);
					} else {
						holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_green);
					}
				}
			} else if (status.equals("13")) {
				holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_grey);
			} else {
				holder.taskScheduleStatusIv.setImageResource(R.drawable.schedule_red);
			}
		}

		holder.taskScheduleRl.setOnClickListener(new TaskScheduleOnClickListener(4, postion, null));
		// 语音播放暂停
		holder.taskSchedulePlayIv.setOnClickListener(new TaskScheduleOnClickListener(2, holder, interactionEntity));
		// Runs after the row is bound whenever any row has ever needed a name lookup, since the
		// flag is never cleared in this class.
		if (Contacts && (context instanceof TaskScheduleAct)) {
			((TaskScheduleAct) context).loadConstacts();
		}

		return convertView;
	}

	/**
	 * Set during binding when a name had to be looked up; read at the end of getView.
	 */
	boolean Contacts = false;

	/**
	 * The number selects the action (0 comment, 1 expand, 2 voice, 4 content); each constructor
	 * fills only the fields its action reads.
	 */
	class TaskScheduleOnClickListener implements View.OnClickListener {

		int postion;
		ViewHolder holder;
		DbTaskScheduleListEntity interactionEntity;
		DbtaskCommentsEntity discussEntity;
		View showHide;
		int number;

		public TaskScheduleOnClickListener(int number) {
			this.number = number;
		}

		public TaskScheduleOnClickListener(int number, ViewHolder holder, DbTaskScheduleListEntity interactionEntity) {
			this.number = number;
			this.interactionEntity = interactionEntity;
			this.holder = holder;
		}

		public TaskScheduleOnClickListener(int number, int postion, DbtaskCommentsEntity discussEntity) {
			this.number = number;
			this.postion = postion;
			this.discussEntity = discussEntity;
		}

		public TaskScheduleOnClickListener(int number, ViewHolder holder, View showHide) {
			this.number = number;
			this.holder = holder;
			this.showHide = showHide;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:// 讨论
				// Comment taps with no comment entity do nothing.
				if (discussEntity != null) {
					((TaskScheduleAct) context).setCommentDiscuss(postion, discussEntity);
				}
				break;
			case 1:
				// After the bar sits at index 2, child count is comments + 1; for 6 comments i
				// runs 2 to 4, skipping the bar and unhiding the two hidden comments.
				for (int i = 0; i < holder.taskScheduleDiscussLl.getChildCount(); i++) {
					if (i > 1 && i < holder.taskScheduleDiscussLl.getChildCount() - 2) {
						View view = holder.taskScheduleDiscussLl.getChildAt(i);
						if (view != showHide) {
							view.setVisibility(View.VISIBLE);
						}

					}
				}
				holder.taskScheduleDiscussLl.removeView(showHide);
				break;
			case 2:
				// The handler reschedules itself every 100 ms and stops when mPlayer is null or
				// the message is removed.
				mUIHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case UI_EVENT_UPDATE_CURRPOSITION:
							if (mPlayer != null) {
								int currPosition = mPlayer.getCurrentPosition();
								int duration = mPlayer.getDuration();
								holder.seekbar.setMax(duration);
								holder.seekbar.setProgress(currPosition);
								mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 100);
							}
							break;
						}
					}
				};
				// Dragging pauses the progress loop so it does not fight the thumb; releasing
				// seeks the shared player and restarts the loop.
				SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int iseekPos = seekBar.getProgress();
						if (mPlayer != null) {
							mPlayer.seekTo(iseekPos);
							mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				};

				holder.seekbar.setOnSeekBarChangeListener(osbc1);

				// A missing URL or a voice time of zero or less leaves the tap with no effect.
				if (TextUtils.isEmpty(interactionEntity.getVoiceUrl()) || Long.valueOf(interactionEntity.getVoiceTime()) <= 0) {

				} else {
					if (mPlayer != null) {
						// Same clip playing: pause. Other clip playing: stop, release and reset
						// the old icon. Same clip paused: resume. Other clip paused: release.
						// Breaking out skips building a new player.
						if (mPlayer.isPlaying()) {
							if (lastRecordUrl.equals(interactionEntity.getVoiceUrl())) {

								mPlayer.pause();
								holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_play);
								break;

							} else {
								mPlayer.stop();
								mPlayer.release();
								mPlayer = null;
								lastImage.setImageResource(R.drawable.schedule_play);
								holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_play);
							}

						} else {
							if (lastRecordUrl.equals(interactionEntity.getVoiceUrl())) {

								mPlayer.start();
								holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_pause);
								break;

							} else {
								mPlayer.release();
								mPlayer = null;
								lastImage.setImageResource(R.drawable.schedule_play);
								holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_play);
							}
						}
					}
					// A new player is built for a new clip, after a previous one completed, or
					// while an earlier clip never reached onPrepared.
					mPlayer = new MediaPlayer();
					boolean started = false;
					try {
						// This row counts as the current record only once onPrepared runs, so a
						// player still loading is rebuilt on the next tap.
						lastRecordUrl = "";
						lastImage = holder.taskSchedulePlayIv;

						mPlayer.setDataSource(interactionEntity.getVoiceUrl());
						// prepareAsync() returns at once; playback starts in onPrepared. On any
						// caught exception the icon stays unchanged.
						mPlayer.prepareAsync();
						started = true;

						holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_pause);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any caught setup exception releases the half-built player and shows a
					// failure toast instead of attaching listeners.
					if (!started) {
						mPlayer.release();
						mPlayer = null;
						Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
						break;
					}
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Recording the URL only now marks this clip as current, so later taps
							// pause or resume instead of rebuilding.
							lastRecordUrl = interactionEntity.getVoiceUrl();
							mp.start();
							mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
						}
					});

					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							// On completion the bar goes back to zero, the player is released and
							// the progress loop is stopped so it does not poll a released player.
							holder.seekbar.setProgress(0);
							if (mPlayer != null) {
								mPlayer.release();
								mPlayer = null;
								mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
							}
							holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_play);

						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							holder.taskSchedulePlayIv.setImageResource(R.drawable.schedule_play);
							// Returning false makes MediaPlayer also call the completion listener,
							// which releases the player and resets the bar.
							return false;
						}
					});
				}
				break;
			case 4:
				// The record is read at tap time, so a list swapped by setList is used.
				DbTaskScheduleListEntity interactionEntity = interactionEntities.get(postion);
				((TaskScheduleAct) context).setScheduleDiscuss(postion, interactionEntity);
				break;
			default:
				break;

			}
		}

	}

	/**
	 * Cached child views stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		LinearLayout llDTop;
		CircleImageView taskScheduleHeadCiv;
		ImageView taskScheduleStatusIv;
		TextView taskScheduleTimeTv;
		TextView taskScheduleSecondTv;
		CCPTextView taskScheduleTopicTv;
		RelativeLayout taskScheduleTaskRl;
		NestGridView taskSchedulePicsNgv;
		NestListView lvDiscuss;
		LinearLayout taskScheduleVoiceLl;
		RelativeLayout taskScheduleRl;
		SeekBar seekbar;
		LinearLayout taskScheduleDiscussLl;
		ImageView taskSchedulePlayIv;
		TextView taskScheduleDeleteTv;
	}

	/**
	 * Replaces the data and reloads picture and comment lists, but does not call
	 * notifyDataSetChanged itself.
	 */
	public void setList(List<DbTaskScheduleListEntity> interactionEntities) {
		this.interactionEntities = interactionEntities;
		initListCommentandPicurl();
	}

	private SimpleImageViewAdapter picAdapter;

	/**
	 * Runs two database queries per record, keyed by its interaction id as a string, and attaches
	 * the results for getView to read.
	 */
	private void initListCommentandPicurl() {
		for (int i = 0; i < interactionEntities.size(); i++) {
			ArrayList<DbPicurlEntity> urllist = DbPicurlEntityBiz.getInstance(context).loadAllData("" + interactionEntities.get(i).getInteractionId());
			ArrayList<DbtaskCommentsEntity> commentlist = DbTaskCommentsEntityBiz.getInstance(context).loadAllData("" + interactionEntities.get(i).getInteractionId());
			interactionEntities.get(i).setUrllist(urllist);
			interactionEntities.get(i).setCommentlist(commentlist);
		}
	}

}
