/*
 * Drives one nested list for a single sub-department inside ExpandableListOneAdapter. It always
 * has exactly one group, the department, whose children are that department's employees. The
 * employee list is queried from DBContactsBiz once, in the constructor. The header shows the
 * department name and its employee count. Child rows show alias and avatar, and carry the contact
 * as their tag, so the parent's child-click listener can pass the row to IntentJump.
 */
package com.quarebex.bchat.Contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class ExpandableListTwoAdapter extends BaseExpandableListAdapter {
	private DBOrganizationEntity subOrganize;
	private Context context;
	private LayoutInflater layoutInf;
	private AQuery aQuery;
	/**
	 * Loaded once at construction; later database changes show only when the parent builds a new
	 * adapter.
	 */
	private List<DBContactsEntity> employeeList = null;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return employeeList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return employeeList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subOrganize;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// One group only; the parent sizes the nested list on that assumption, as one header row
		// plus one row per child.
		return 1;
	}

	public ExpandableListTwoAdapter(Context context, DBOrganizationEntity subOrganize, AQuery aQuery) {
		this.subOrganize = subOrganize;
		this.context = context;
		this.aQuery = aQuery;
		// subOrganize must be non-null, since its id is read immediately.
		this.employeeList = DBContactsBiz.getInstance(context).loadDepartmentIdObject(this.subOrganize.getDepartmentId());
		layoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		View view = layoutInf.inflate(
				R.layout.getdepartmentmember_adapter_item_s, null);
		ViewHolder holder = new ViewHolder(view);
		// Rebinds the shared AQuery to this freshly inflated view, so aq.id finds views inside it.
		AQuery aq = aQuery.recycle(view);
		if (employeeList != null || employeeList.equals("")
				|| employeeList.size() > 0) {
			((AQuery) aq.id(R.id.group_name)).text(employeeList.get(childPosition)
					.getUserAlias());
			ImageLoader.getInstance().displayImage(employeeList.get(childPosition)
					.getIconUrl(), holder.contact_group_img);
			// The contact tag is what the parent's IntentJump casts and reads when this row is
			// tapped.
			view.setTag(employeeList.get(childPosition));
			// Indents employee rows 30 pixels under the department header.
			view.setPadding(30, 0, 0, 0);
		}

		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = layoutInf.inflate(R.layout.groupstructure_tag, null);
		ViewHolder holder = new ViewHolder(v);
		v.setTag(holder);
		if (subOrganize.getDepartmentName() != null) {
			// The count is the size of the employee list loaded at construction, e.g. 3 employees
			// gives "Name(3)".
			int num = getSubOrganizeListEmployeesNum(groupPosition);
			holder.GroupHead.setText(subOrganize.getDepartmentName() + "(" + num + ")");
		}
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int getSubOrganizeListEmployeesNum(int groupPosition) {

		return employeeList.size();
	}

	public class ViewHolder {
		public TextView GroupHead;
		public RelativeLayout relativeLayout_item;
		public CircleImageView contact_group_img;
		public TextView group_name;
		public View vLine;

		public ViewHolder(View v) {
			GroupHead = (TextView) v.findViewById(R.id.group_tag_depart);
			relativeLayout_item = (RelativeLayout) v
					.findViewById(R.id.relativeLayout_item);
			contact_group_img = (CircleImageView) v
					.findViewById(R.id.contact_group_img);
			group_name = (TextView) v.findViewById(R.id.group_name);
			vLine = v.findViewById(R.id.vLine);
		}
	}



}
