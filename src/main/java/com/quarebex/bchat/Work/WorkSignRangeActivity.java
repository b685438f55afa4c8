/*
 * Lets the user choose an attendance range from three presets (300, 500 and 1000) or a custom
 * value typed into a dialog. The chosen value is returned as the string extra "ruleRange" with
 * RESULT_OK. The launch extra ruleRange decides which row starts checked, and any other value is
 * placed in the fourth, custom row. The check icons in imageList and the values in rangeData share
 * the same index order.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.UI.EditTextDialog;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.work_sign_range_layout)
public class WorkSignRangeActivity extends ParentActivity implements
		View.OnClickListener {
	@ViewById(R.id.actionbar_title)
	TextView title;
	@ViewById(R.id.back_top_ib_left)
	ImageButton ibBack;
	@ViewById
	LinearLayout rangA_ll, rangB_ll, rangC_ll, rangD_ll;
	@ViewById
	ImageView iv_right_a, iv_right_b, iv_right_c, iv_right_d;

	private ArrayList<ImageView> imageList;
	private String currentRange;
	/**
	 * Indexes match imageList. The last slot is the custom value: it defaults to "500", and
	 * setRange overwrites it with any non-preset incoming range.
	 */
	private String[] rangeData = { "300", "500", "1000", "500" };
	@Extra
	int ruleRange;
	@AfterViews
	void initView() {
		title.setText("考勤范围");
		ibBack.setOnClickListener(this);
		rangA_ll.setOnClickListener(this);
		rangB_ll.setOnClickListener(this);
		rangC_ll.setOnClickListener(this);
		rangD_ll.setOnClickListener(this);
		imageList = new ArrayList<ImageView>();
		imageList.add(iv_right_a);
		imageList.add(iv_right_b);
		imageList.add(iv_right_c);
		imageList.add(iv_right_d);
		// Starts with the incoming value, so going back without choosing returns it unchanged; for
		// example, 800 returns "800".
		currentRange = ruleRange+"";
		setRange(ruleRange);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_ib_left:
			toFinish();
			break;
		case R.id.rangA_ll:
			imageController(iv_right_a);
			toFinish();
			break;
		case R.id.rangB_ll:
			imageController(iv_right_b);
			toFinish();
			break;
		case R.id.rangC_ll:
			imageController(iv_right_c);
			toFinish();
			break;
		case R.id.rangD_ll:
			// Repeated fast taps return early here.
			if (!Utils.onFastClick()) {
				return;
			}
			// Checks the custom row and sets currentRange to rangeData[3]. Only the right button
			// ("确定") replaces that with the typed text and finishes; cancelling leaves the screen
			// open with the row checked.
			imageController(iv_right_d);
			//取消或确定打卡范围
			EditTextDialog dialog = new EditTextDialog(this);
			dialog.setTitle("请输入考勤范围");
			dialog.setButtonText("取消", "确定");
			dialog.show();
			dialog.setOnDialogButtonClickListener(new EditTextDialog.OnDialogButtonClickListener() {
				
				@Override
				public void onClick(EditTextDialog.BUTTON button, String text) {
					if(button==EditTextDialog.BUTTON.RIGHT){
						currentRange = text;
						toFinish();
					}
				}
			});
			break;

		default:
			break;
		}
	}
	/** 返回选择的范围 */
	private void toFinish(){
		Intent intent = new Intent();
		intent.putExtra("ruleRange", currentRange);
		setResult(RESULT_OK, intent);
		finish();
	}
	/** 设置选中对象 */
	private void imageController(ImageView beChoose) {
		// Rows are matched by view id. The chosen row gets the check drawable, the others are
		// cleared with resource 0, and currentRange takes the rangeData value at the same index.
		for (int i = 0; i < imageList.size(); i++) {
			if (beChoose.getId() == imageList.get(i).getId()){
				imageList.get(i).setImageResource(R.drawable.record_sure);
				currentRange = rangeData[i];
			}else
				imageList.get(i).setImageResource(0);
		}
	}
	/** 设置当前选择的范围 */
	private void setRange(int range){
		// For example, 800 sets rangeData[3] to "800" and checks the fourth row; 0 also lands in
		// the fourth row.
		if(range == 300)
			imageList.get(0).setImageResource(R.drawable.record_sure);
		else if(range == 500)
			imageList.get(1).setImageResource(R.drawable.record_sure);
		else if(range == 1000)
			imageList.get(2).setImageResource(R.drawable.record_sure);
		else {
			rangeData[3] = range+"";
			imageList.get(3).setImageResource(R.drawable.record_sure);
		}
	}
}
