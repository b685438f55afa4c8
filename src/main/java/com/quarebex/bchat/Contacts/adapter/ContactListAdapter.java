/*
 * Backs a contacts ListView with a fixed header row followed by one row per DBContactsEntity,
 * grouped under letter headings. updateListView swaps the list and search flag and triggers a
 * rebind. getView then picks the header or contact layout through getItemViewType and reuses
 * recycled rows through holder tags. The header's two entries report taps to the
 * ContactsClickCallBack, and the search flag hides the header's content. Letter headings come from
 * getSectionForPosition and getPositionForSection, which scan the list so that only the first
 * contact of each letter shows its letter.
 */
package com.quarebex.bchat.Contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter
{
	/**
	 * Contacts in display order. ListView position p shows index p - 1, because row 0 is the
	 * header. Must be non-null, since getCount reads its size.
	 */
	private List<DBContactsEntity> list = null;

	private Context mContext;

	final int TYPE_1 = 0;

	final int TYPE_2 = 1;	
	private boolean isSearch = false;
	
	private ContactsClickCallBack contactsClickCallBack;

	private boolean mBusy = false;

    /**
     * When it equals "Tab1", the header's second entry (rl_qun) is hidden when the header is
     * inflated. Null is allowed.
     */
    private String activityname;
	
	/**
	 * Receives taps on the header entries. It is invoked without a null check, so it must be
	 * non-null whenever the header is shown.
	 */
	public interface ContactsClickCallBack
	{
		
		void departmentMember();
		
		void groupChat();
	}
	
	public ContactListAdapter(Context mContext ,List<DBContactsEntity> list,String activityname,ContactsClickCallBack contactsClickCallBack)
	{
		this.mContext = mContext;
		this.list = list;
		this.activityname = activityname;
		this.contactsClickCallBack = contactsClickCallBack;
	}



		
		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 * @param isSearch 
		 */
		public void updateListView(List<DBContactsEntity> list, boolean isSearch)
		{
			this.list = list;
			this.isSearch = isSearch;
			notifyDataSetChanged();
		}

		public void setFlagBusy(boolean flag) {
			this.mBusy = flag;
		}
		
		@Override
		public int getCount()
		{
			// One extra row for the header, so an empty list still yields a single header row.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			if (position == -1)
				return 0;
			else
				return position;
		}

		// Row 0 is the header; contacts start at position 1.
		@Override
		public int getItemViewType(int position)
		{
			if(position == 0)
			{
				return TYPE_1;
			}else
			{
				return TYPE_2;
			}
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder = null;
			ViewHolder viewHolder2 = null;

			int type = getItemViewType(position);

			if (convertView == null)
			{
				switch (type)
				{
				case TYPE_1:
					viewHolder2 = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.tab3_child2, null);
					viewHolder2.layout = (LinearLayout) convertView.findViewById(R.id.layout);
					viewHolder2.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl_zu);
					viewHolder2.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl_qun);
					if (activityname != null && activityname.equals("Tab1"))
					{
						viewHolder2.rl2.setVisibility(View.GONE);
					}
					convertView.setTag(viewHolder2);
					if (isSearch)
					{
						viewHolder2.layout.setVisibility(View.GONE);
					} else
					{
						viewHolder2.layout.setVisibility(View.VISIBLE);
					}

					break;

				case TYPE_2:

					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_tab3_list_item, null);

					viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.contact_tv_name);
					viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.contact_tv_alpha);
					viewHolder.headimg = (CircleImageView) convertView.findViewById(R.id.contact_qcb);
					viewHolder.slectbtn = (ImageView) convertView.findViewById(R.id.contact_btn);
					viewHolder.slectbtn.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
					break;

				default:
					break;
				}

			} else
			{
				switch (type)
				{
				case TYPE_1:
					viewHolder2 = (ViewHolder) convertView.getTag();
					break;

				case TYPE_2:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			// Binding runs for both fresh and recycled views, so the search visibility and both
			// click listeners are reapplied on every call.
			switch (type)
			{
			case TYPE_1:
				if (isSearch)
				{
					viewHolder2.layout.setVisibility(View.GONE);
				} else
				{
					viewHolder2.layout.setVisibility(View.VISIBLE);
				}

				viewHolder2.rl1.setOnClickListener(new View.OnClickListener()
						{
						
					@Override
					public void onClick(View arg0)
					{
						contactsClickCallBack.departmentMember();
					}
						});

				viewHolder2.rl2.setOnClickListener(new View.OnClickListener()
						{
					
					@Override
					public void onClick(View arg0)
					{
						contactsClickCallBack.groupChat();
					}
						});
				

				break;

			case TYPE_2:

				DBContactsEntity mContent = list.get(position - 1);

				// The section is the char code of the contact's first sort letter, and the letter
				// heading appears only when this row is the first in the list with that letter.
				// For example, sort letters "C" give section 67, and if the first 'C' contact is
				// at index 4, only the row at position 5 shows "C".
				int section = getSectionForPosition(position - 1);

				if ((position - 1) == getPositionForSection(section))
				{
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvLetter.setText(mContent.getSortLetters());
				} else
				{
					viewHolder.tvLetter.setVisibility(View.GONE);
				}
				
				ImageLoader.getInstance().displayImage(  mContent.getIconUrl(), viewHolder.headimg);

				viewHolder.tvTitle.setText(mContent.getUserAlias());

				break;
			default:
				break;
			}

			return convertView;
		}

		static final class ViewHolder
		{
			TextView tvLetter;
			TextView tvTitle;
			ImageView slectbtn;
			CircleImageView headimg;
			RelativeLayout rl1;
			RelativeLayout rl2;
			LinearLayout layout;
		}

		/**
		 * Linear scan for the first list index whose upper-cased sort letters start with the
		 * character whose code is section. Returns -1 when none matches. Every row bind calls it,
		 * so binding time grows with the list size.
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

		private String getAlpha(String str)
		{
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]"))
			{
				return sortStr;
			} else
			{
				return "#";
			}
		}

		public Object[] getSections()
		{
			return null;
		}

		/**
		 * Returns the first char of the sort letters as an int. The sort letters must be
		 * non-empty, or charAt(0) throws.
		 */
		public int getSectionForPosition(int position)
		{
			return (int) list.get(position).getSortLetters().charAt(0);
		}
	}
