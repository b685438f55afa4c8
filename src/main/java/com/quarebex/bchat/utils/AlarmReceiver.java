/*
 * Shows a toast when an alarm broadcast arrives, choosing the message by the intent's action. The
 * two "testalarm" actions show fixed text, but only when the "getDate" extra matches today's
 * weekday. The demo action shows the "noticeMessage" extra and plays the bundled incoming.ogg
 * asset. The MediaPlayer for that sound is kept in a field and released when playback completes.
 */
package com.quarebex.bchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    private String TAG = "AlarmReceiver";
    boolean isServiceRunning = false;
    private MediaPlayer mediaPlayer ;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String getDate = intent.getStringExtra("getDate");
        String noticeMessage = intent.getStringExtra("noticeMessage");
        int currDate = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if(action.equals("testalarm0")){
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives Sunday 0
            // and Monday 1; on a Wednesday (4) this looks for "3" anywhere in getDate, since
            // contains is a substring test.
            if(getDate.contains(String.valueOf(currDate-1))){
                Toast.makeText(context, "上班时间到了", Toast.LENGTH_SHORT).show();
            }
        }else if(action.equals("testalarm1")){
            if(getDate.contains(String.valueOf(currDate-1))){
                Toast.makeText(context, "下班时间到了", Toast.LENGTH_SHORT).show();
            }
        }else if (action.equals("android.alarm.demo.action")){
            Toast.makeText(context, noticeMessage, Toast.LENGTH_SHORT).show();
            AssetManager am = context.getAssets();
            try {
                AssetFileDescriptor afd = am.openFd("incoming.ogg");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor may be closed as soon as setDataSource returns, because the
                // player holds its own reference to the data.
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The player is released only when the sound finishes playing, which frees the
            // instance created for this broadcast.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                }
            });
        }

    }

}
