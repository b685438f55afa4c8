/*
 * Handles uncaught exceptions: it shows a short toast, waits two seconds, sets an alarm that
 * starts CheckIn one second later, then calls application.finishActivity(). The previous default
 * handler is used only when handleException returns false, which happens only for a null
 * throwable.
 */
package com.quarebex.bchat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quarebex.bchat.Login.CheckIn;

public class UnCeHandler  implements Thread.UncaughtExceptionHandler {
	
	App application;
	public static final String TAG = "CatchExcep";
	//系统默认的UncaughtException处理类   
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	public UnCeHandler(App application){
		// Whatever handler is the default at construction time is kept, so this object must be
		// built before it replaces the default.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			  		  //Sleep一会后结束程序
			try {
			  // The pause gives the toast time to show before the app is closed.
			  Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
				Intent intent = new Intent(application.getApplicationContext(),
						CheckIn.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						application.getApplicationContext(), 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) application
						.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						restartIntent); // 1秒钟后重启应用
				 application.finishActivity();

		}		
	}
	
	private boolean handleException(Throwable ex) {
		boolean handle = true;
		  if (ex == null) {
			   return false;
			  }
			  // A toast needs a Looper, which the crashing thread may lack, so a new thread
			  // prepares one and loops to display it.
			  new Thread() {
			   public void run() {
			    Looper.prepare();
			    Toast.makeText(application.getApplicationContext(), "企信重新定义工作",Toast.LENGTH_SHORT).show();
			    Looper.loop();
			   }
			  }.start();
			  return handle;		   
		  }
}
