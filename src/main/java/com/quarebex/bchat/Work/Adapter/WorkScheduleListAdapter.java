/*
 * Lists schedule, task and sign-in entries (scheduleType 2, 3 and 5), each with its own icon,
 * title and date layout. Schedule rows may carry a voice recording that plays through one
 * MediaPlayer shared by all rows. A play tap pauses or resumes when the URL matches the current
 * record; otherwise it releases the old player and prepares a new one. Shared state ties this
 * together: mPlayer, lastImage, lastRecordUrl and mUIHandler. The handler refreshes the row's
 * SeekBar every 100 ms while playing, and the host is expected to call onPause and onDestroy to
 * stop playback.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkScheduleDetailEntity;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WorkScheduleListAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, which is kept by reference.
	 */
	private List<WorkScheduleDetailEntity> mlist = new ArrayList<WorkScheduleDetailEntity>();
	private LayoutInflater inflater;
	/**
	 * One player serves every row; it is null when nothing is loaded, and after completion, error
	 * or onDestroy.
	 */
	private MediaPlayer mPlayer;
	/**
	 * The play button of the row that owns mPlayer, so another row's tap can reset its icon.
	 */
	private ImageView lastImage;
	/**
	 * Starts as "" rather than null so the equals calls below never need a null check.
	 */
	private String lastRecordUrl = "";
	/**
	 * Recreated on every play tap. mPlayer is only created later in the same tap, so it is
	 * non-null whenever mPlayer is, which onDestroy relies on.
	 */
	Handler mUIHandler;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;

	public WorkScheduleListAdapter(Context context, List<WorkScheduleDetailEntity> list) {
		this.mlist = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public WorkScheduleDetailEntity getItem(int posttion) {
		return mlist.get(posttion);
	}

	@Override
	public long getItemId(int posttion) {
		return posttion;
	}

	@Override
	public View getView(int posttion, View view, ViewGroup parent) {
		final WorkScheduleDetailEntity entity = getItem(posttion);
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.work_schedule_listitem, null);
			holder = new ViewHolder();
			holder.nameTxt = (CCPTextView) view.findViewById(R.id.item_name);
			holder.dateTxt = (TextView) view.findViewById(R.id.item_date);
			holder.iconImage = (CircleImageView) view.findViewById(R.id.item_image);
			holder.iconImage2 = (CircleImageView) view.findViewById(R.id.item_image2);
			holder.llVoice = (LinearLayout) view.findViewById(R.id.llVoice);
			holder.timeOrContentTxt = (CCPTextView) view.findViewById(R.id.tvTimeOrContent);
			holder.priorityBtn = (ImageView) view.findViewById(R.id.priorityBtn);
			holder.imageview = (ImageView) view.findViewById(R.id.imageview);
			holder.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
			holder.ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every type starts with the creation time; type 2 overwrites it below with a start--end
		// range.
		holder.dateTxt.setText(ScheduleTimeUtils.timestampToTime(entity.getCreateTime().longValue()));
		if (entity.getPriority() == 2) {
			holder.priorityBtn.setVisibility(View.VISIBLE);
		} else {
			holder.priorityBtn.setVisibility(View.GONE);
		}

		switch (entity.getScheduleType()) {
		case 2:
			holder.ll_play.setVisibility(View.VISIBLE);
			holder.iconImage.setVisibility(View.GONE);
			holder.iconImage2.setVisibility(View.VISIBLE);
			holder.timeOrContentTxt.setVisibility(View.VISIBLE);
			// 判断是否为语音日程
			if (TextUtils.isEmpty(entity.getRecordUrl())
					|| entity.getDuration() == null
					|| entity.getDuration() <= 0) {
				holder.llVoice.setVisibility(View.GONE);
				holder.timeOrContentTxt.setText(entity.getScheduleDes());
			} else {
				holder.llVoice.setVisibility(View.VISIBLE);
				// The duration is turned into an int through its string form, for example 15
				// becomes "15" and then 15.
				Utils.updateTextViewWithTimeFormat(holder.timeOrContentTxt,
						Integer.parseInt(entity.getDuration() + ""));
			}
			holder.nameTxt.setText(entity.getUserAlias() + "的日程");
			ImageLoader.getInstance().displayImage(entity.getUserIconUrl(),
					holder.iconImage2);
			// Both ends use the "MM-dd HH:mm" pattern, joined with "--".
			holder.dateTxt.setText(ScheduleTimeUtils.timestampToTime(entity.getStartTime(),
					"MM-dd HH:mm")
					+ "--"
					+ ScheduleTimeUtils.timestampToTime(entity.getEndTime(), "MM-dd HH:mm"));

			// Final copies for the anonymous listener to capture.
			final ViewHolder holder1 = holder;
			final WorkScheduleDetailEntity recodeEntyty = entity;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each update message copies the player's position and duration into the
					// SeekBar and reposts itself after 100 ms. The loop stops once mPlayer is null
					// or the messages are removed.
					mUIHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case UI_EVENT_UPDATE_CURRPOSITION:
								if (mPlayer != null) {
									int currPosition = mPlayer
											.getCurrentPosition();
									int duration = mPlayer.getDuration();
									// The maximum is the duration in milliseconds, so SeekBar
									// progress maps straight onto seekTo milliseconds below.
									holder1.seekBar.setMax(duration);
									holder1.seekBar.setProgress(currPosition);
									mUIHandler.sendEmptyMessageDelayed(
											UI_EVENT_UPDATE_CURRPOSITION, 100);
								}
								break;

							default:
								break;
							}
						}
					};

					SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// Pausing updates while dragging keeps the refresh loop from moving
							// the thumb under the user's finger.
							mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// The player is released once playback completes
							if (mPlayer != null) {
								int iseekPos = seekBar.getProgress();
								mPlayer.seekTo(iseekPos);
								mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
							}
						}
					};
					holder1.seekBar.setOnSeekBarChangeListener(osbc1);
					// Rows without a voice record stop here, after the listeners are attached.
					if (TextUtils.isEmpty(recodeEntyty.getRecordUrl())
							|| recodeEntyty.getDuration() == null
							|| recodeEntyty.getDuration() <= 0) {
						return;
					}
					// There are four cases. Playing the same URL pauses; playing another stops it
					// and falls through to build a new player. Paused on the same URL resumes;
					// paused on another releases it and falls through. A player still preparing
					// has lastRecordUrl "", so it always counts as another URL.
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							if (lastRecordUrl.equals(recodeEntyty.getRecordUrl())) {
								mPlayer.pause();
								holder1.imageview.setImageResource(R.drawable.schedule_play);
								return;
							} else {
								mPlayer.stop();
								mPlayer.release();
								mPlayer = null;
								// lastImage is set whenever a player is created, so it is non-null
								// here.
								lastImage.setImageResource(R.drawable.schedule_play);
								holder1.imageview.setImageResource(R.drawable.schedule_play);
							}
						} else {
							if (lastRecordUrl.equals(recodeEntyty.getRecordUrl())) {
								mPlayer.start();
								holder1.imageview.setImageResource(R.drawable.schedule_pause);
								return;
							} else {
								mPlayer.release();
								mPlayer = null;
								lastImage.setImageResource(R.drawable.schedule_play);
								holder1.imageview.setImageResource(R.drawable.schedule_play);
							}
						}
					}

					mPlayer = new MediaPlayer();
					try {
						// This row counts as the current record only once onPrepared runs, so a
						// player that failed to load is rebuilt on the next tap.
						lastRecordUrl = "";
						lastImage = holder1.imageview;
						mPlayer.setDataSource(recodeEntyty.getRecordUrl());
						// prepareAsync() returns at once; playback starts in onPrepared.
						mPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									lastRecordUrl = recodeEntyty.getRecordUrl();
									mp.start();
									holder1.imageview.setImageResource(R.drawable.schedule_pause);
									// Starts the 100 ms SeekBar refresh loop.
									mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
								}
							});

					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer arg0) {
							// Completion rewinds the bar, releases the player through onDestroy
							// (which also stops the refresh loop) and resets the icon, so the next
							// tap builds a fresh player.
							holder1.seekBar.setProgress(0);
							onDestroy();
							holder1.imageview.setImageResource(R.drawable.schedule_play);
						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							holder1.imageview.setImageResource(R.drawable.schedule_play);
							// Returning false makes MediaPlayer go on to call the completion
							// listener, so errors are cleaned up the same way.
							return false;
						}
					});

				}
			});

			break;
		case 3:
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.iconImage2.setVisibility(View.GONE);
			holder.ll_play.setVisibility(View.GONE);
			holder.timeOrContentTxt.setVisibility(View.GONE);
			// Task and sign-in rows hide the voice controls and the avatar, show a fixed icon and
			// a prefixed name, and keep the creation time.
			holder.nameTxt.setText("任务：" + entity.getScheduleName());
			holder.iconImage.setImageResource(R.drawable.img_mission);
			holder.dateTxt.setText(ScheduleTimeUtils.timestampToTime(entity.getCreateTime().longValue()));
			break;
		case 5:
			holder.iconImage.setVisibility(View.VISIBLE);
			holder.iconImage2.setVisibility(View.GONE);
			holder.ll_play.setVisibility(View.GONE);
			holder.timeOrContentTxt.setVisibility(View.GONE);
			holder.nameTxt.setText("签到：" + entity.getScheduleName());
			holder.iconImage.setImageResource(R.drawable.img_sign_in);
			holder.dateTxt.setText(ScheduleTimeUtils.timestampToTime(entity.getCreateTime().longValue()));
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * Keeps the player, so a later tap on the same row resumes from where it stopped.
	 */
	public void onPause() {
		if (mPlayer != null) {
			mPlayer.pause();
			lastImage.setImageResource(R.drawable.schedule_play);
		}
	}

	/**
	 * Releasing also stops the refresh loop. A second call does nothing because mPlayer is already
	 * null.
	 */
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		}
	}

	public class ViewHolder {
		CCPTextView nameTxt;
		TextView dateTxt;
		CCPTextView timeOrContentTxt;
		CircleImageView iconImage;
		CircleImageView iconImage2;
		ImageView priorityBtn;
		ImageView imageview;
		LinearLayout llVoice;
		LinearLayout ll_play;
		SeekBar seekBar;
	}
}
