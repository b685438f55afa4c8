/*
 * Full-screen activity that loads the image named by the "url" intent extra into one ImageView,
 * scaled to fit inside the view while keeping its aspect ratio. Loading goes through the shared
 * ImageLoader. Its listener shows the progress view when loading starts and hides it on success or
 * failure; a failure also shows a toast. Tapping the image finishes the activity.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class ShowImgPager extends ParentActivity {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_img);
		// The launching intent must carry extras holding a "url" string; with no extras at all,
		// getExtras returns null and this line throws.
		url = getIntent().getExtras().getString("url");
		initView();
	}

	/**
	 * 获取数据
	 */
	private void initView() {
		WindowManager winManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The display size is read only for the log lines below and does not affect how the image
		// is shown.
		int width = winManager.getDefaultDisplay().getWidth();
		int hight = winManager.getDefaultDisplay().getHeight();
		ImageView img_show = (ImageView) findViewById(R.id.img_show);
		Log.i("zj", "宽:" + width);
		Log.i("zj", "高:" + hight);
		img_show.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(url, img_show,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						aq.id(R.id.progress).visible();
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						aq.id(R.id.progress).gone();
						MyToast(ShowImgPager.this, "加载失败");
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						aq.id(R.id.progress).gone();
					}

					// A cancelled load leaves the progress view as it was.
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		img_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
