/*
 * Shows a six-page image walkthrough in a ViewPager with a row of dot indicators beneath it.
 * onCreate binds the views, then initData fills the pager and calls initPoints to add one dot per
 * page. Selecting a page highlights the matching dot, and on the last page the dot row is swapped
 * for an enter button. Clicking that button stores "1" under "isFirstRun" through the parent
 * activity's save method and closes the screen. The page count is written in three places: the six
 * image views, the six dots and the index 5.
 */
package com.quarebex.bchat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarebex.bchat.Work.Adapter.ViewPagerAdapter;
import com.quarebex.bchat.widget.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时引导页
 */
public class GuidePageAct extends ParentActivity implements View.OnClickListener{
	private ViewPager vpGuidPoints;
	private Button btnGuidEnter;
	private LinearLayout llGuidPoints;
	// 用来存储小圆点
	private List<View> points;
	@Override
	protected void onCreate(Bundle savedInstanceSatte) {
		super.onCreate(savedInstanceSatte);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_page_act);
		// initView has to run first because initData uses vpGuidPoints and initPoints adds dots to
		// llGuidPoints.
		initView();
		initData();

	}

	private void initView() {
		vpGuidPoints = (ViewPager) findViewById(R.id.vpGuidPoints);
		btnGuidEnter = (Button) findViewById(R.id.btnGuidEnter);
		llGuidPoints = (LinearLayout) findViewById(R.id.llGuidPoints);
		btnGuidEnter.setOnClickListener(this);
		// changeListener is a field initializer, so it already exists when onCreate runs.
		vpGuidPoints.setOnPageChangeListener(changeListener);
	}

	private void initData() {
		List<View> views = new ArrayList<View>();
		
		ImageView page1 = new ImageView(this);
		page1.setImageResource(R.drawable.guide_page1);
		page1.setBackgroundResource(R.color.white);
		views.add(page1);

		ImageView page2 = new ImageView(this);
		page2.setImageResource(R.drawable.guide_page2);
		page2.setBackgroundResource(R.color.white);
		views.add(page2);

		ImageView page3 = new ImageView(this);
		page3.setImageResource(R.drawable.guide_page3);
		page3.setBackgroundResource(R.color.white);
		views.add(page3);
		
		ImageView page4 = new ImageView(this);
		page4.setImageResource(R.drawable.guide_page4);
		page4.setBackgroundResource(R.color.white);
		views.add(page4);

		ImageView page5 = new ImageView(this);
		page5.setImageResource(R.drawable.guide_page5);
		page5.setBackgroundResource(R.color.white);
		views.add(page5);

		ImageView page6 = new ImageView(this);
		page6.setImageResource(R.drawable.guide_page6);
		page6.setBackgroundResource(R.color.white);
		views.add(page6);
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		vpGuidPoints.setAdapter(adapter);
		// 创建小圆点用来指示页码
		initPoints();
	}

	@Override
	public void onClick(View view) {
		// Only btnGuidEnter registers this listener, so any click means the user finished the
		// guide.
		SaveServiceData("isFirstRun", "1");
		finish();
	}

	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int page) {
			// 更新小圆点
			updatePointBg(page);
			// 最后一页显示按钮
			if (page == 5) {
				btnGuidEnter.setVisibility(View.VISIBLE);
				llGuidPoints.setVisibility(View.GONE);
			} else {
				btnGuidEnter.setVisibility(View.GONE);
				llGuidPoints.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg) {
		}
	};

	private void initPoints() {
		points = new ArrayList<View>();
		ImageView point = null;
		// One params object serves all six dots, which is fine because every dot uses the same 5dp
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//设置小圆点左右间距5dp
		params.leftMargin = DensityUtil.dip2px(this, 5.0F);
		params.rightMargin = DensityUtil.dip2px(this, 5.0F);
		//创建6个小圆点
		for (int i=0;i<6;i++) {
			point = new ImageView(this);
			// The first dot starts highlighted because the pager opens on page 0 and
			// onPageSelected does not fire for that initial page.
			if (i==0) {
				point.setBackgroundResource(R.drawable.guide_point);
			} else {
				point.setBackgroundResource(R.drawable.guide_point_null);
			}
			point.setLayoutParams(params);
			llGuidPoints.addView(point);
			points.add(point);
		}
	}

	/**
	 * 更新当前点
	 * @param position
     */
	private void updatePointBg(int position) {
		// Example: position 2 gives dot 2 guide_point and dots 0, 1, 3, 4 and 5 guide_point_null;
		// a position outside 0 to 5 leaves every dot unhighlighted.
		int length = points.size();
		for (int i=0;i<length;i++) {
			if (i == position) {
				points.get(i).setBackgroundResource(R.drawable.guide_point);
			} else {
				points.get(i).setBackgroundResource(R.drawable.guide_point_null);
			}
		}
	}
}
