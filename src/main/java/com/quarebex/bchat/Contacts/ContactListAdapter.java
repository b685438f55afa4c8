/*
 * Feeds a contact list whose first row is a fixed header, followed by one row per Friends entry.
 * The header has two entries: one opens the department-member picker and the other opens the
 * group-chat list. Two view types keep header and contact views apart when the list recycles them.
 * Each contact row shows its letter bar only when it is the first entry with that sort letter, so
 * the bars group correctly only if the list is ordered by sort letter.
 */
package com.quarebex.bchat.Contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity.Friends;
import com.quarebex.bchat.widget.CircularImage;

import java.util.List;


public class ContactListAdapter extends BaseAdapter
{
	private List<Friends> list = null;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private String activityname;
	private Context mContext;
	private AQuery aq;
	
	private boolean mBusy = false;

	/**
	 * The content argument is kept as activityname; the value "Tab1" hides the group-chat entry in
	 * the header row.
	 */
	public ContactListAdapter(Context mContext, List<Friends> list,
			String content)
	{
		this.mContext = mContext;
		this.list = list;
		activityname = content;
	}

	public void updateListView(List<Friends> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void setFlagBusy(boolean busy)
	{
		this.mBusy = busy;
	}

	public int getCount()
	{
		// One extra row for the header, so an empty list still shows one row; contact i sits at
		// adapter position i + 1.
		return this.list.size() + 1;
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	// Position 0 is the header row; contacts follow from position 1
	public int getItemViewType(int position)
	{
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values from getItemViewType, so a recycled view always
		// has the same type and the tag casts below stay valid.
		return 2;
	}

	public View getView(final int position, View view, ViewGroup arg2)
	{
		int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		if (view == null)
		{
			switch (type)
			{
			case TYPE_1:
				holder1 = new ViewHolder1();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.tab3_child2, null);
				holder1.rl1 = (RelativeLayout) view.findViewById(R.id.rl_zu);
				holder1.rl2 = (RelativeLayout) view.findViewById(R.id.rl_qun);
				if (activityname != null)
				{
					if (activityname.equals("Tab1"))
					{
						holder1.rl2.setVisibility(View.GONE);
					}
				}
				view.setTag(holder1);
				break;
			case TYPE_2:
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.contact_tab3_list_item, null);
				holder.tvTitle = (TextView) view
						.findViewById(R.id.contact_tv_name);
				holder.tvLetter = (TextView) view
						.findViewById(R.id.contact_tv_alpha);
				holder.headimg = (CircularImage) view
						.findViewById(R.id.contact_qcb);
				holder.slectbtn = (CheckBox) view
						.findViewById(R.id.contact_radio_btn);
				holder.rl3 = (RelativeLayout) view
						.findViewById(R.id.relativelayout);
				holder.slectbtn.setVisibility(View.GONE);
				view.setTag(holder);
				break;
			default:
				break;
			}
		}
		else

		{
			switch (type)
			{
			case TYPE_1:
				holder1 = (ViewHolder1) view.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) view.getTag();
				break;
			default:
				break;
			}
		}

		switch (type)
		{
		case TYPE_1:

			// Listeners are set again on every bind, replacing those on a recycled header view; an
			// ActivityNotFoundException on launch is caught and ignored.
			holder1.rl1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext,
							SelDepartmentMember.class);
					try
					{
						mContext.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						
					}
				}
			});
			holder1.rl2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, QunChat.class);
					try
					{
						mContext.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						
					}
				}
			});
			break;

		case TYPE_2:
			// Shift by one to skip the header row.
			final Friends mContent = list.get(position - 1);


			// Example: with sort letters A, A, B, position 2 maps to index 1, whose section is
			// 'A'. The first 'A' is at index 0, so that bar is hidden, while position 3 (index 2,
			// 'B') is the first 'B' and shows its bar.
			int section = getSectionForPosition(position - 1);

			if (position - 1 == getPositionForSection(section))
			{
				holder.rl3.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mContent.getSortLetters());
			}
			else
			{
				holder.rl3.setVisibility(View.GONE);
			}

			aq = new AQuery(view);
			ImageLoader.getInstance().displayImage(
					mContent.iconUrl,holder.headimg);
			if(aq!=null){
				aq.dismiss();
			}
			holder.tvTitle.setText(mContent.userAlias);

			break;
		}

		return view;
	}


	static final class ViewHolder
	{
		RelativeLayout rl3;
		TextView tvLetter;
		TextView tvTitle;
		CheckBox slectbtn;
		CircularImage headimg;
	}

	static final class ViewHolder1
	{
		RelativeLayout rl1;
		RelativeLayout rl2;
	}

	/**
	 * Scans every contact (getCount minus the header) for the first whose upper-cased first sort
	 * letter equals the section code, returning -1 when none matches; an empty sort-letter string
	 * throws here.
	 */
	public int getPositionForSection(int section)
	{
		for (int i = 0; i < getCount() - 1; i++)
		{
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Upper-cases the first non-blank character and returns it if it is A to Z, else "#"; an empty
	 * or all-blank string throws from substring.
	 */
	private String getAlpha(String str)
	{
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]"))
		{
			return sortStr;
		}
		else
		{
			return "#";
		}
	}

	public Object[] getSections()
	{
		return null;
	}

	/**
	 * position here is a list index, not an adapter position; the section is the char code of the
	 * first sort letter, used as-is.
	 */
	public int getSectionForPosition(int position)
	{
		return list.get(position).getSortLetters().charAt(0);
	}
}
