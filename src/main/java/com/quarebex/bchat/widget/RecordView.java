/*
 * Compound view that records microphone audio to an MP3 file through RecMicToMp3, then plays it
 * back with MediaPlayer, all driven by taps on one button. The fields isPlayer, recordPath,
 * mPlayer and animationDraw together hold the state. While the record animation runs, a tap stops
 * recording; otherwise a tap either starts a new recording or toggles playback of the saved file.
 * Three runnables posted on one Handler count seconds, follow the playback position and finish the
 * progress circle, and onPause and onDestroy remove all three. setMode only swaps icons and
 * visibility for the five mode constants.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.utils.mp3recvoice.RecMicToMp3;

import java.io.File;

public class RecordView extends LinearLayout implements View.OnClickListener {
    private View mLayoutRecord;

    private ImageView iv_record;

    private TextView tv_recordtime;

    private ImageView iv_recorddelete;

    private NumberCircleProgressBar pbProgress;


    private Context mContext;

    private Handler handler = new Handler();

    /**
     * When true, the delete icon stays invisible in every mode that would otherwise show it.
     */
    private boolean hiddenDel = false;

    /**
     * Elapsed recording seconds, raised once per tick of runnable, or taken from setPlayPath for
     * existing audio.
     */
    private int recordTime = 0;
    public final static int RECORD_READY = 0;
    public final static int RECORD_ING = 1;
    public final static int PLAYER_READY = 2;
    public final static int PLAYER_ING = 3;
    public final static int PLAYER_PAUSE = 4;

    private MediaPlayer mPlayer = null;
    private RecMicToMp3 mRecMicToMp3 = null;
    private AnimationDrawable animationDraw;
    /**
     * Becomes true once a recording ends or a path is given to setPlayPath; recordClick uses it to
     * choose between recording and playing.
     */
    private Boolean isPlayer = false;

    /**
     * Absolute path of the current MP3; null or empty when there is nothing to play.
     */
    private String recordPath;

    OnRecordListener recordListener;
    /**
     * Last playback position in milliseconds seen by playRunnable, used to skip updates when the
     * position has not moved.
     */
    int lastTime = 0;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mLayoutRecord = inflate(mContext, R.layout.task_record_view, this);
        iv_record = (ImageView) mLayoutRecord.findViewById(R.id.iv_record);
        tv_recordtime = (TextView) mLayoutRecord.findViewById(R.id.tv_recordtime);
        iv_recorddelete = (ImageView) mLayoutRecord.findViewById(R.id.iv_recorddelete);
        pbProgress = (NumberCircleProgressBar) mLayoutRecord.findViewById(R.id.pbProgress);
        iv_record.setOnClickListener(this);
        iv_recorddelete.setOnClickListener(this);
    }

    private void initRecord() {
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each recording gets a new file named by the current millisecond time, so a new recording
        // does not reuse an earlier file name.
        recordPath += "/quarebex/" + System.currentTimeMillis() + ".mp3";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record:
                // recordClick runs only when Utils.onFastClick returns true.
                if (Utils.onFastClick()) {
                    recordClick();
                }
                break;
            case R.id.iv_recorddelete:
                deleteRecord();
                break;
        }
    }


    private void recordClick() {
        // A running record animation is how this view knows recording is in progress.
        if (animationDraw != null && animationDraw.isRunning()) {
            // Stopping is refused until at least one second has been counted, so a tap in the
            // first second is ignored and recording continues.
            if (recordTime >= 1) {
                animationDraw.stop();
                stopRecord();
            }
        } else {
            if (!isPlayer) {
                setMode(RECORD_ING);
                startRecord();
            } else {
                // With no path, for example after deleteRecord or a permission failure, a tap in
                // play mode does nothing.
                if (!TextUtils.isEmpty(recordPath)) {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            setMode(PLAYER_PAUSE);
                        } else {
                            mPlayer.start();
                            setMode(PLAYER_ING);
                            handler.post(playRunnable);
                        }

                    } else {
                        // The first playback creates and prepares the player synchronously. Any
                        // failure while setting the source or preparing releases the player and
                        // returns to PLAYER_READY, so the next tap retries from scratch.
                        mPlayer = new MediaPlayer();
                        try {
                            mPlayer.setDataSource(recordPath);
                            mPlayer.prepare();
                            setMode(PLAYER_ING);
                            // The progress max is the duration in milliseconds, the same unit as
                            // the getCurrentPosition values that playRunnable writes.
                            pbProgress.setMax(mPlayer.getDuration());
                            pbProgress.setProgress(0);
                            handler.post(playRunnable);
                            mPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeCallbacks(playRunnable);
                            mPlayer.release();
                            mPlayer = null;
                            setMode(PLAYER_READY);
                            return;
                        }

                        // The player is kept after completion, so the next tap goes through the
                        // start branch above and plays again.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The icon is changed here directly instead of through setMode, so
                                // the progress circle stays visible.
                                iv_record.setBackgroundResource(R.drawable.record_paly);
                                if (hiddenDel) {
                                    iv_recorddelete.setVisibility(View.INVISIBLE);
                                } else {
                                    iv_recorddelete.setVisibility(View.VISIBLE);
                                }
                                handler.removeCallbacks(playRunnable);
                                // Polling every 10 ms can lag the real end of playback; if the
                                // circle is not full, lastRunnable animates the rest.
                                if (pbProgress.getProgress() != pbProgress.getMax()) {
                                    handler.post(lastRunnable);
                                }
                            }
                        });
                        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                handler.removeCallbacks(playRunnable);
                                // On error the player is released and dropped so the next tap
                                // builds a new one; the mode icons are left as they were.
                                mPlayer.release();
                                mPlayer = null;
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    private void startRecord() {
        initRecord();
        RecStart(recordPath);
        // The first tick is posted one second after the recorder starts, so recordTime counts
        // whole seconds.
        handler.postDelayed(runnable, 1000);
    }

    private void stopRecord() {
        handler.removeCallbacks(runnable);
        setMode(PLAYER_READY);
        RecStop();
        // Flipping isPlayer makes the next tap play the file just recorded.
        isPlayer = true;
        if (recordListener != null) {
            recordListener.OnRecordEnd();
        }
    }

    /**
     * Removes the file, resets the counter and text, releases any player and returns to
     * RECORD_READY. The listener is told even when there was no path.
     */
    public void deleteRecord() {

        if (!TextUtils.isEmpty(recordPath)) {
            File file = new File(recordPath);
            // The result of delete is not checked, so a missing file does not stop the reset.
            file.delete();
            setMode(RECORD_READY);
            tv_recordtime.setText("");
            recordTime = 0;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            isPlayer = false;
        }

        recordPath = null;
        if (recordListener != null) {
            recordListener.OnRecordDelete();
        }

    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            recordTime++;
            Utils.updateTextViewWithTimeFormat(tv_recordtime, recordTime);
            // On the 300th tick, which is five minutes, recording is stopped and a toast shown
            // instead of scheduling another tick.
            if (recordTime > 299) {
                stopRecord();
                Toast.makeText(mContext, "录音最多5分钟！", Toast.LENGTH_SHORT).show();
            } else {
                handler.postDelayed(this, 1000);
            }

        }
    };
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 10 ms while a player exists and ends once mPlayer is set to
            // null. After a pause the position equals lastTime, so the circle and the text are
            // left unchanged.
            if (mPlayer != null) {
                if (mPlayer.getCurrentPosition() > lastTime) {
                    pbProgress.setProgress(mPlayer.getCurrentPosition());
                    Utils.updateTextViewWithTimeFormat(tv_recordtime, mPlayer.getCurrentPosition() / 1000);
                }
                lastTime = mPlayer.getCurrentPosition();
                handler.postDelayed(this, 10);
            }

        }
    };
    Runnable lastRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances the circle by 72 every 10 ms. For example, with max 10000 and progress 9800
            // it sets 9872, then 9944; since 10016 would pass the max, it sets 10000 and stops.
            if ((pbProgress.getProgress() + 72) < pbProgress.getMax()) {
                pbProgress.setProgress(pbProgress.getProgress() + 72);
                handler.postDelayed(this, 10);
            } else {
                pbProgress.setProgress(pbProgress.getMax());
                handler.removeCallbacks(lastRunnable);
            }
        }
    };

    public String getRecordPath() {
        // Asking for the path while recording stops the recording first, so the caller gets a
        // finished file.
        if (animationDraw != null && animationDraw.isRunning()) {
            stopRecord();
        }

        // Never returns null; when there is no recording it returns an empty string.
        if (recordPath == null) {
            recordPath = "";
        }

        return recordPath;
    }

    public int getRecordTime() {
        // Once a player exists, its duration in whole seconds is used instead of the counter; for
        // example, 4700 ms gives 4.
        return mPlayer != null ? mPlayer.getDuration() / 1000 : recordTime;
    }

    /**
     * Loads existing audio without recording: the given time is shown, and the next tap plays the
     * file at path.
     */
    public void setPlayPath(String path, int time) {
        recordPath = path;
        recordTime = time;
        Utils.updateTextViewWithTimeFormat(tv_recordtime, time);
        setMode(PLAYER_READY);
        isPlayer = true;
    }

    public void onPause() {
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(lastRunnable);
        if (mPlayer != null) {
            // Shows the full length rather than the paused position. Because the player is
            // released, later playback prepares again and starts from the beginning.
            Utils.updateTextViewWithTimeFormat(tv_recordtime, mPlayer.getDuration() / 1000);

            mPlayer.release();
            mPlayer = null;
            setMode(PLAYER_READY);
        } else if (animationDraw != null && animationDraw.isRunning()) {
            // A recording in progress is ended as a normal stop, which also calls OnRecordEnd.
            stopRecord();
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(lastRunnable);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // The view is reset and the path dropped only if a player existed, but the recorder is
            // stopped in every case.
            setMode(RECORD_READY);
            recordPath = null;
        }
        RecStop();
    }

    public void setMode(int mode) {
        switch (mode) {
            case RECORD_READY:
                iv_record.setBackgroundResource(R.drawable.recordanim);
                iv_recorddelete.setVisibility(View.INVISIBLE);
                if (animationDraw != null) {
                    // Stopping the animation leaves the record icon still.
                    animationDraw.stop();
                }
                break;
            case RECORD_ING:
                iv_record.setBackgroundResource(R.drawable.recordanim);
                // Takes the animation from the background just set, so recordanim must be an
                // AnimationDrawable for this cast to work.
                animationDraw = (AnimationDrawable) iv_record.getBackground();
                animationDraw.start();
                iv_recorddelete.setVisibility(View.INVISIBLE);
                break;
            case PLAYER_READY:
                iv_record.setBackgroundResource(R.drawable.record_prepare);
                if (hiddenDel) {
                    iv_recorddelete.setVisibility(View.INVISIBLE);
                } else {
                    iv_recorddelete.setVisibility(View.VISIBLE);
                }
                pbProgress.setVisibility(View.INVISIBLE);
                // Other methods check whether this animation is running to detect recording, so
                // stopping it here ends that state.
                if (animationDraw != null && animationDraw.isRunning()) {
                    animationDraw.stop();
                }
                break;
            case PLAYER_ING:
                iv_recorddelete.setVisibility(View.INVISIBLE);
                pbProgress.setVisibility(View.VISIBLE);
                iv_record.setBackgroundResource(R.drawable.record_pause);
                break;
            case PLAYER_PAUSE:
                iv_record.setBackgroundResource(R.drawable.record_paly);
                if (hiddenDel) {
                    iv_recorddelete.setVisibility(View.INVISIBLE);
                } else {
                    iv_recorddelete.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    public void hiddenDel(boolean hidden) {
        this.hiddenDel = hidden;
    }

    public interface OnRecordListener {
        void OnRecordDelete();

        void OnRecordEnd();
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void RecStart(String path) {
        // A new recorder is created for each recording. Its status messages arrive on the Handler
        // created here and are passed to getRecStatus by their what value.
        mRecMicToMp3 = new RecMicToMp3(path, 8000);
        mRecMicToMp3.setHandle(new Handler() {

            @Override

            public void handleMessage(Message msg) {
                // Only what values 0 through 8 are forwarded; any other value is dropped.
                switch (msg.what) {
                    case 0:
                        getRecStatus(0);
                        break;
                    case 1:
                        getRecStatus(1);
                        break;
                    case 2:
                        getRecStatus(2);
                        break;
                    case 3:
                        getRecStatus(3);
                        break;
                    case 4:
                        getRecStatus(4);
                        break;
                    case 5:
                        getRecStatus(5);
                        break;
                    case 6:
                        getRecStatus(6);
                        break;
                    case 7:
                        getRecStatus(7);
                        break;
                    case 8:
                        getRecStatus(8);
                        break;
                }
            }

        });
        mRecMicToMp3.start();
    }

    public void getRecStatus(int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                // Status 5 aborts the recording: the timer is removed, the UI reset, the path set
                // to empty, the recorder stopped and a toast shown. No other status has any
                // effect.
                handler.removeCallbacks(runnable);
                setMode(RECORD_READY);
                recordTime = 0;
                recordPath = "";
                tv_recordtime.setText("");
                RecStop();
                Toast.makeText(mContext, "没有录音权限，请检查权限设置", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
        }
    }

    public void RecStop() {
        // Does nothing before the first RecStart; the recorder reference is kept after stopping.
        if (mRecMicToMp3 != null) {
            mRecMicToMp3.stop();
        }
    }

}
