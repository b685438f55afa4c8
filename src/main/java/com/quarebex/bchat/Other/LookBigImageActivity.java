/*
 * Shows a full-screen, swipeable gallery of the image addresses passed in the launching Intent,
 * starting at the given position. The inner adapter creates one PhotoView page per address as the
 * pager needs it. Loaded bitmaps are cached in pathMap by address, so a long press can forward or
 * save the bitmap of the pressed page. A row of dots follows the current page through
 * onPageSelected. In "CreatePirture" mode a delete button removes the current address, rebuilds
 * the adapter and the dots, and records the removed index, and finishActivity returns the
 * remaining list and those indices as result code 11.
 */
package com.quarebex.bchat.Other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.WorkSendFriendActivity;
import com.quarebex.bchat.utils.BitmapCompTool;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.widget.DensityUtil;
import com.quarebex.bchat.widget.ListViewDailog;
import com.quarebex.bchat.widget.ShowSavePhotoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LookBigImageActivity extends ParentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager lookBigPhotoHvp;
	private ArrayList<String> lookImageUrlLists;
	private List<View> points;
	private PhotoView[] mImageViews;
	private ImageAdapter adapter;
	private ImageView imageIv;
	/**
	 * Index of the shown page. It is set from the "position" extra, updated by onPageSelected and
	 * clamped by initPoints after a deletion, and the delete button removes the address at this
	 * index.
	 */
	private int mIndex = 0;
	private int mtotalSize;
	private String look_im;
	private Bitmap lookImageBitmap;
	private ListViewDailog dailog;
	private boolean isSave;
	private ShowSavePhotoView lookBigSaveSpv;
	private LinearLayout lookBigPhotoNumberLl;
	private ImageButton lookBigDeleteIbtn;
	private RelativeLayout lookBigDeleteRl;
	/**
	 * Indices removed by the delete button, stored as strings in click order. Each is relative to
	 * the list as it stood at that click: deleting index 1 of three items and then index 1 again
	 * removes the original second and third items.
	 */
	private ArrayList<String> removeListIndex;
	// 已加载图片：地址 -> 位图
	private HashMap<String, Bitmap> pathMap = new HashMap<String, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bigphoto_layout);
		Intent intent = getIntent();
		lookImageUrlLists=intent.getStringArrayListExtra("urlLists");
		LogUtil.LuoYiLog().i("查看原图地址："+lookImageUrlLists);
		// getExtras() is dereferenced directly, so the Intent must carry extras; a missing
		// "position" key yields 0.
		mIndex = intent.getExtras().getInt("position");
		look_im = intent.getStringExtra("IM");
		// An absent or empty "IM" extra falls back to "LOOKIM", so the later equals checks on
		// look_im never run on null.
		if (look_im == null || look_im.equals("")) {
			look_im = "LOOKIM";
		}
		lookBigPhotoHvp = (HackyViewPager) findViewById(R.id.look_big_photo_hvp);
		lookBigSaveSpv = (ShowSavePhotoView) findViewById(R.id.look_big_save_spv);
		lookBigPhotoNumberLl = (LinearLayout) findViewById(R.id.look_big_photo_number_ll);
		lookBigDeleteRl =(RelativeLayout) findViewById(R.id.look_big_delete_rl);
		lookBigDeleteIbtn =(ImageButton) findViewById(R.id.look_big_delete_ibtn);
		initData();
	}

	private void initData() {
		mtotalSize = lookImageUrlLists.size();
		removeListIndex=new ArrayList<String>();
		// The adapter wraps this array itself, so the array length fixes the page count; the slots
		// stay empty until the pager instantiates each page.
		mImageViews = new PhotoView[mtotalSize];
		adapter = new ImageAdapter(mImageViews);
		lookBigPhotoHvp.setAdapter(adapter);
		lookBigPhotoHvp.setPageMargin(10);
		// The start page is set before the listener is attached, so onPageSelected does not fire
		// for it; initPoints reads mIndex directly to highlight the right dot.
		lookBigPhotoHvp.setCurrentItem(mIndex);
		lookBigPhotoHvp.setOnPageChangeListener(this);
		// Dots are built only for more than one image outside "MessageHistory" mode, and
		// onPageSelected applies the same test before touching points.
		if (lookImageUrlLists.size() > 1 && !look_im.equals("MessageHistory")) {
			initPoints(mtotalSize);//初始化点
		}
		if(look_im.equals("CreatePirture")){
			lookBigDeleteRl.setVisibility(View.VISIBLE);
		lookBigDeleteIbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// mIndex is -1 only after initPoints clamped it against an empty list, so a click
				// after the last image is gone just closes without setting a result here.
				if(mIndex==-1){
					finish();
					return;
				}
				// Removing an address shifts the later ones down, so mIndex now names the next
				// image, or one past the end if the last was removed. Example: with three images,
				// deleting index 2 leaves size 2, and initPoints then sets mIndex to 1.
				lookImageUrlLists.remove(mIndex);
				removeListIndex.add(mIndex+"");
				mtotalSize=lookImageUrlLists.size();
				mImageViews = new PhotoView[mtotalSize];
				// For an empty list, finishActivity returns an empty "file" list, and the lines
				// below still run with a zero-length array.
				if(mtotalSize==0){
					finishActivity();
				}
				initPoints(mtotalSize);
				// A new adapter over the new array is needed because getCount reads the array
				// length, which must match the shortened list.
				adapter = new ImageAdapter(mImageViews);
				lookBigPhotoHvp.setAdapter(adapter);
				lookBigPhotoHvp.setCurrentItem(mIndex);
			}
		});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lookImageUrlLists != null) {
			lookImageUrlLists.clear();
		}
		// pathMap is nulled after clearing, which is why onLoadingComplete checks it before
		// caching a bitmap that arrives late.
		if (pathMap != null) {
			pathMap.clear();
			pathMap = null;
		}
	}

	/**
	 * Pager adapter whose page count is the length of the wrapped array. Each page view is also
	 * the key object returned to the pager, so isViewFromObject compares the two by identity.
	 */
	private class ImageAdapter extends PagerAdapter {
		private PhotoView[] innerMImageViews;

		public ImageAdapter(PhotoView[] mImageViews) {
			this.innerMImageViews = mImageViews;
		}

		@Override
		public int getCount() {
			return innerMImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@SuppressLint("ClickableViewAccessibility") @Override
		public Object instantiateItem(View arg0, final int position) {
			// Pages are created into the array the adapter was given. destroyItem removes them
			// from the pager.
			innerMImageViews[position] = new PhotoView(LookBigImageActivity.this);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			innerMImageViews[position].setLayoutParams(lp);
			innerMImageViews[position]
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Looks up the cached bitmap for this page's address. It stays null
							// until loading completes, and the dialog handlers then skip writing a
							// file.
							lookImageBitmap = pathMap.get(lookImageUrlLists
									.get(position));
							dailog = new ListViewDailog(
									LookBigImageActivity.this, new String[]{"转发","保存到手机","取消"});
							dailog.show(getFragmentManager(), "");
							dailog.setOnItemClickListener(new LookBigImageOnDialogItemClick());
							return false;
						}
					});

			innerMImageViews[position]
					.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

						@Override
						public void onViewTap(View arg0, float arg1, float arg2) {
							// A single tap closes the viewer through finishActivity, so the
							// current list and the removals are still returned.
							finishActivity();
						}
					});
			// Loads asynchronously, sharing one progress view: it is shown when loading starts and
			// hidden on failure or completion. Each completed bitmap is cached under the address
			// it was loaded from.
			ImageLoader.getInstance().displayImage(lookImageUrlLists.get(position), innerMImageViews[position], new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					aq.id(R.id.progress).visible();
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					aq.id(R.id.progress).gone();
					MyToast(LookBigImageActivity.this, "加载失败");
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					aq.id(R.id.progress).gone();
					if(pathMap!=null){
						pathMap.put(arg0, arg2);
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
			((ViewPager) arg0).addView(innerMImageViews[position]);
			return innerMImageViews[position];
		}


		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}
	}

	/**
	 * onPageScrollStateChanged
	 * 
	 * PageChangeListener中的方法
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * onPageScrolled
	 * 
	 * PageChangeListener中的方法
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * onPageSelected
	 * 
	 * PageChangeListener中的方法
	 */
	@Override
	public void onPageSelected(int pos) {
		// mIndex must track the visible page because the delete button removes the address at
		// mIndex.
		mIndex = pos;
		if (lookImageUrlLists.size() > 1 && !look_im.equals("MessageHistory")) {
			updatePointBg(pos);
		}
	}
	
	/**
	 * initPoints
	 * 
	 * 初始化点
	 */
	private void initPoints(int totalSize) {

		// Old dots are removed first so that a rebuild after a deletion replaces the row instead
		// of appending to it.
		lookBigPhotoNumberLl.removeAllViews();
		points = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtil.dip2px(this, 5);
		params.rightMargin = DensityUtil.dip2px(this, 5);
		// Clamps mIndex to the new last index. For totalSize 0 this gives -1, which the delete
		// button checks for.
		if (mIndex > totalSize - 1) {
			mIndex = totalSize - 1;
		}

		// Creates one dot per image, drawing the dot at mIndex as current; every dot shares the
		// same params with 5dp side margins.
		for (int i = 0; i < totalSize; i++) {
			imageIv = new ImageView(this);
			if (i == mIndex) {
				imageIv.setBackgroundResource(R.drawable.oval_current_image);
			} else {
				imageIv.setBackgroundResource(R.drawable.oval_default_image);
			}
			imageIv.setLayoutParams(params);

			lookBigPhotoNumberLl.addView(imageIv);

			points.add(imageIv);
		}
	}

	/**
	 * Highlights only the dot at pos; a pos outside points highlights none.
	 */
	private void updatePointBg(int pos) {
		int length = points.size();
		for (int i = 0; i < length; i++) {

			if (i == pos) {
				points.get(i).setBackgroundResource(R.drawable.oval_current_image);
			} else {
				points.get(i).setBackgroundResource(R.drawable.oval_default_image);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press sets the result; super.onKeyDown still runs
		// afterwards in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts the remaining addresses under "file" and the removed indices under "removeindex", sets
	 * result code 11, then closes.
	 */
	public void finishActivity() {
		Intent mIntent = new Intent();
		mIntent.putStringArrayListExtra("file",changeListName(lookImageUrlLists));
		mIntent.putStringArrayListExtra("removeindex", removeListIndex);
		setResult(11, mIntent);
		finish();
	}

	class LookBigImageOnDialogItemClick implements ListViewDailog.OnDialogItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				SimpleDateFormat mFormats = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The file name is the current time as yyyyMMddHHmmss followed by "_transmit.jpg".
				String transmit = mFormats.format(new Date()) + "_transmit.jpg";
				if (lookImageBitmap != null && !lookImageBitmap.equals("")) {
					BitmapCompTool.transmitBitmap(lookImageBitmap, transmit);
				}
				LogUtil.LuoYiLog().i("转发图片路径："+Constant.PATH_TRANSMIT+"/"+transmit);
				// The path is built from non-empty parts, so forwarding depends only on the bitmap
				// having loaded. The path reaches WorkSendFriendActivity through the static
				// Constant.PHOTOURL, not through the Intent.
				if (lookImageBitmap != null&&!TextUtils.isEmpty(Constant.PATH_TRANSMIT+"/"+transmit)) {
					Constant.PHOTOURL =Constant.PATH_TRANSMIT+"/"+transmit;
					Intent intent = new Intent(LookBigImageActivity.this,WorkSendFriendActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(LookBigImageActivity.this, "图片加载失败，不能转发", Toast.LENGTH_LONG).show();
				}
				dailog.dismiss();
				break;
			case 1:
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String imageName = mFormat.format(new Date()) + ".jpg";
				if (lookImageBitmap != null && !lookImageBitmap.equals("")) {
					LogUtil.LuoYiLog().i(lookImageBitmap+"~~~~~"+imageName);
					BitmapCompTool.saveBitmap(LookBigImageActivity.this,lookImageBitmap, imageName);
				}
				// isSave limits the success toast to the first save in this activity instance;
				// later saves still write a file but show no toast.
				if (lookImageBitmap != null && !isSave) {
					Toast.makeText(LookBigImageActivity.this, "图片已成功保存至相册",
							Toast.LENGTH_LONG).show();
					isSave = true;
				}
				dailog.dismiss();
				break;

			case 2:
				dailog.dismiss();
				break;
			}
		}
	}
	private ArrayList<String> changeListName(ArrayList<String> lookImageUrlLists) {
		ArrayList<String> list=new ArrayList<String>();
		for (int i = 0; i < lookImageUrlLists.size(); i++) {
			if (lookImageUrlLists.get(i).startsWith("file://")) {
				list.add(lookImageUrlLists.get(i).substring(7, lookImageUrlLists.get(i).length()));
			}else {
				list.add(lookImageUrlLists.get(i));
			}
			
		}
		return list;
	}
}
