/*
 * Turns each task action code in actionList into a Chinese label for a popup list and gives each
 * row a background chosen by where it sits in the list. Each row is a single TextView inflated
 * from pop_action_item. The code is compared against the TaskState.TaskActionList codes, and the
 * background is chosen by position.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.TaskState;

import java.util.ArrayList;

/**
 * 任务动作列表适配器
 */
public class ActionListAdapter extends BaseAdapter {
	private ArrayList<String> actionList;
	private Context context;

	public ActionListAdapter(Context context, ArrayList<String> actionList) {
		this.context = context;
		this.actionList = actionList;
	}

	@Override
	public int getCount() {
		return actionList == null ? 0 : actionList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the action string, so callers that need the code must
		// index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			// The root of pop_action_item must be a TextView, because both new and recycled views
			// are cast straight to TextView.
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.pop_action_item, parent, false);
		} else {
			textView = (TextView) convertView;
		}

		if (actionList != null) {
			String action = actionList.get(position);
			// A code that matches none of the eight branches sets no text, so a recycled row keeps
			// the label it showed before.
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(TaskState.TaskActionList.TERMINATED
						.nCode)) {
					textView.setText("终止");
				} else if (action.equals(TaskState.TaskActionList.AUDIT
						.nCode)) {
					textView.setText("审核");
				} else if (action.equals(TaskState.TaskActionList.FINISH
						.nCode)) {
					textView.setText("完成");
				} else if (action.equals(TaskState.TaskActionList.POSTPONE
						.nCode)) {
					textView.setText("延期");
				} else if (action.equals(TaskState.TaskActionList.CANCEL
						.nCode)) {
					textView.setText("撤回");
				} else if (action.equals(TaskState.TaskActionList.DELETE
						.nCode)) {
					textView.setText("删除");
				} else if (action.equals(TaskState.TaskActionList.CHECK
						.nCode)) {
					textView.setText("详情");
				} else if (action.equals(TaskState.TaskActionList.EDIT
						.nCode)) {
					textView.setText("编辑");
				}
			}

			// Single-row lists are checked first because row 0 is then also the last row. With a
			// size of 1, row 0 gets btn_photo_cancel. With a size of 3, row 0 gets
			// btn_whiteshape_no_top, row 1 gets btn_whiteshape_noboth and row 2 gets
			// btn_whiteshape_nobottom.
			if (position == 0) {
				if (actionList.size() == 1) {
					textView.setBackgroundResource(R.drawable.btn_photo_cancel);
				} else {
					textView.setBackgroundResource(R.drawable.btn_whiteshape_no_top);
				}
			} else if (position == actionList.size() - 1) {
				textView.setBackgroundResource(R.drawable.btn_whiteshape_nobottom);
			} else {
				textView.setBackgroundResource(R.drawable.btn_whiteshape_noboth);
			}
		}
		return textView;
	}
}
