/*
 * Backs a list of departments where each row shows the department name and a checkbox. Each
 * checkbox state is read from isSelected by row position. The adapter itself never changes
 * isSelected. Callers flip entries through getIsSelected() and then refresh the list, and getView
 * reads the map again.
 */
package com.quarebex.bchat.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnJoinDpartment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择部门列表 (JoinDepartment): 部门名和勾选框, 勾选状态按位置保存在 isSelected
 */
public class JoinDepartmentAdapter extends BaseAdapter {
	private Context context;
	private List<ReturnJoinDpartment.Result.Departments> departments;
	/**
	 * Keys are row positions, from 0 to getCount()-1, and the constructor fills each one with
	 * false.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public JoinDepartmentAdapter(Context context,
			List<ReturnJoinDpartment.Result.Departments> departments) {
		this.context = context;
		this.departments = departments;
		// getCount() returns 0 for a null list, so this loop is skipped for a null or empty list
		// of departments.
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy, so a caller's change shows up the next time getView runs.
	 */
	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return departments == null ? 0 : departments.size();
	}

	@Override
	public Object getItem(int position) {
		return departments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; its holder is stored as the
		// tag and reused afterwards.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.joindepartment_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tvDepartmentName);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.cbDepartment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(departments.get(position).departmentName);
		// A position with no key gives null, and that is shown as unchecked instead of causing a
		// failed unboxing.
		Boolean checked = isSelected.get(position);
		holder.checkbox.setChecked(checked != null && checked);
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public CheckBox checkbox;
	}
}
