/*
 * Shows a title-less confirmation dialog in one of two modes, set by which constructor was used.
 * With markInt 1 the prompt asks whether to leave the current edit, and confirm calls the exit
 * callback. Otherwise confirm asks WorkGroupController to delete the entry at position in dyList,
 * using aq and the adapter. Cancel only closes the dialog, and confirm closes it right after its
 * action.
 */
package com.quarebex.bchat.Work.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.WorkGroupController;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity;
import com.quarebex.bchat.Work.Adapter.WorkGroupNewAdapter;

import java.util.List;

/**
 * 我发布的 删除群组
 * 编辑退出群组提示
 * */
public class WorkGroupDeleteDialog extends AlertDialog {

	private Activity context;
	private AQuery aq;
	private WorkGroupNewAdapter mAdapter;
	private List<QxDynDetailEntity.DyList> dyList;
	/**
	 * Index in dyList of the entry to delete, passed unchanged to the controller.
	 */
	private int position;
	private int markInt;
	private WorkGroupOutCallBack outCallBack;
	
	/**
	 * Exit-edit mode; aq, dyList, position and mAdapter stay unset.
	 */
	public WorkGroupDeleteDialog(Activity context, int markInt, WorkGroupOutCallBack outCallBack) {
		super(context);
		this.context = context;
		this.markInt = markInt;
		this.outCallBack = outCallBack;
	}
	
	/**
	 * Delete mode: markInt stays 0 and outCallBack stays null, so confirm always takes the
	 * controller branch.
	 */
	public WorkGroupDeleteDialog(Activity context, AQuery aq, List<QxDynDetailEntity.DyList> dyList,
				int position, WorkGroupNewAdapter mAdapter) {
		super(context);
		this.context = context;
		this.aq = aq;
		this.dyList = dyList;
		this.position = position;
		this.mAdapter = mAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_group_delete_dialog);
		
		TextView nameTv = (TextView) findViewById(R.id.work_group_name_tv);
		
		// Any other value keeps the layout's own text.
		if (markInt == 1) {
			//退出编辑
			nameTv.setText("确定退出此次编辑？");
		}
		
		Button workCancelBtn = (Button) findViewById(R.id.work_group_cancel_btn);
		Button workConfirmBtn = (Button) findViewById(R.id.work_group_confirm_btn);
		
		workCancelBtn.setOnClickListener(new WorkGroupDeleteClick(0));
		workConfirmBtn.setOnClickListener(new WorkGroupDeleteClick(1));
		
	}
	
	class WorkGroupDeleteClick implements android.view.View.OnClickListener {

		int number;
		
		public WorkGroupDeleteClick(int number) {
			this.number = number;
		}
		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				WorkGroupDeleteDialog.this.cancel();
				break;
			case 1:
				// Same test as in onCreate, so the action matches the prompt that was shown.
				if (markInt == 1) {
					//编辑退出
					outCallBack.outActivityCallBack();
				}else {
					WorkGroupController.getInstance(context).deleteMyWorkGroup(aq, dyList, position, mAdapter);
				}
				WorkGroupDeleteDialog.this.cancel();
				break;
			}
		}
		
	}
	
	/**退出编辑页*/
	public interface WorkGroupOutCallBack {
		public void outActivityCallBack();
	}
}
