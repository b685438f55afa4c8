/*
 * Backs a contact picker ListView: a header row, then one row per SelectContactsData with a letter
 * heading, avatar, name and selection icon. updateListView swaps the data and search flag and
 * requests a rebind. getView chooses the header or contact layout by position and reuses recycled
 * rows through holder tags. The selection icon follows each item's selected flag, and the
 * signed-in user's own row shows a disabled icon unless activityname is "TaskNew". Letter headings
 * use the same first-of-letter scan as ContactListAdapter.
 */
package com.quarebex.bchat.Contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SelectContactsData;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

public class SelectContactsAdapter extends BaseAdapter
{
	
	/**
	 * Items in display order, each wrapping a contactsEntity and a selected flag. ListView
	 * position p shows index p - 1.
	 */
	private List<SelectContactsData> list = null;

	private Context mContext;

	final int TYPE_1 = 0;

	final int TYPE_2 = 1;	
	
	private boolean isSearch = false;

	private boolean mBusy = false;

    /**
     * Compared with equals on every contact bind, so it must be non-null.
     */
    private String activityname;

    private  App app;
	
	public SelectContactsAdapter(Context mContext ,App app,String activityname,List<SelectContactsData> list)
	{
		this.mContext = mContext;	
		this.app = app;
		this.list = list;
		this.activityname = activityname;
	}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 * @param isSearch 
		 */
		public void updateListView(List<SelectContactsData> list, boolean isSearch)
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

			ViewHolder1 viewHolder = null;
			ViewHolder1 viewHolder2 ;
			int type = getItemViewType(position);


			if(convertView == null)
			{
				switch (type)
				{
				case TYPE_1:
					viewHolder2 = new ViewHolder1();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.select_contacts_item, null);
					viewHolder2.layout = (LinearLayout) convertView.findViewById(R.id.layout);
					viewHolder2.l1 = (LinearLayout) convertView.findViewById(R.id.ll_zu);
					viewHolder2.lqun = (LinearLayout) convertView.findViewById(R.id.ll_qun);
					// The header's second entry is always hidden in this picker, and the header
					// gets no click listeners here.
					viewHolder2.lqun.setVisibility(View.GONE);	
					
					if (isSearch)
					{
						viewHolder2.layout.setVisibility(View.GONE);
					} else
					{
						viewHolder2.layout.setVisibility(View.VISIBLE);
					}
					convertView.setTag(viewHolder2);
					break;
				
				case TYPE_2:
					viewHolder = new ViewHolder1();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_tab3_list_item, null);
					viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.contact_tv_name);
					viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.contact_tv_alpha);
					viewHolder.headimg = (CircleImageView) convertView.findViewById(R.id.contact_qcb);
					viewHolder.slectbtn = (ImageView) convertView .findViewById(R.id.contact_btn);
					convertView.setTag(viewHolder);
					break;

				default:
					break;
				}

			}else
			{
				switch (type)
				{
				case TYPE_1:
					viewHolder2 = (ViewHolder1) convertView.getTag();
					// A recycled header re-reads the search flag here, because the binding switch
					// below does nothing for the header.
					if (isSearch)
					{
						viewHolder2.layout.setVisibility(View.GONE);
					} else
					{
						viewHolder2.layout.setVisibility(View.VISIBLE);
					}
					break;

				case TYPE_2:
					viewHolder = (ViewHolder1) convertView.getTag();
					break;
				default:
					break;
				}
			}

			
			switch(type)
			{
			case TYPE_1:
				break;
				
				case TYPE_2:
					
					SelectContactsData mSub  = list.get(position-1);
					
					int section = getSectionForPosition(position - 1);

					if ((position - 1) == getPositionForSection(section))
					{
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.tvLetter.setText(mSub.contactsEntity.getSortLetters());
					} else
					{
						viewHolder.tvLetter.setVisibility(View.GONE);
					}
					// The selected flag is applied first, so the disabled icon below can override
					// it for the current user.
					if( mSub.selected == true )
					{
						viewHolder.slectbtn.setImageResource(R.drawable.contacts_selected);
					}
					else
					{
						viewHolder.slectbtn.setImageResource(R.drawable.contacts_select);
					}
					// The current user cannot be selected, except when picking a task owner
					if( !activityname.equals("TaskNew")&& (app.getUserInfo().result.loginResultInfo.userId.equals( String.valueOf(mSub.contactsEntity.getFriendId()))) )
					{
						viewHolder.slectbtn.setImageResource(R.drawable.contacts_disabled);
					}			
					// The avatar view's tag caches the last URL loaded into it, so a rebind with
					// the same URL skips reloading. The icon URL must be non-null, because equals
					// is called on it.
					if (!mSub.contactsEntity.getIconUrl().equals(viewHolder.headimg.getTag()))
					{
						ImageLoader.getInstance().displayImage(mSub.contactsEntity.getIconUrl(), viewHolder.headimg);

						// The tag is set after the request, so the next bind of this view compares
						// against the URL just requested.
						viewHolder.headimg.setTag(mSub.contactsEntity.getIconUrl());
					}
					viewHolder.tvTitle.setText(mSub.contactsEntity.getUserAlias());
					break;
				default:
					break;
			}
			
			return convertView;
		}

		final class ViewHolder1
		{

			LinearLayout l1;
			LinearLayout lqun;
			LinearLayout layout;
			TextView tvLetter;
	        TextView tvTitle;
			ImageView slectbtn;
			CircleImageView headimg;
		}
		



		/**
		 * Returns the first list index whose upper-cased first sort letter has char code section,
		 * or -1 if none matches. Every contact must have non-empty sort letters.
		 */
		public int getPositionForSection(int section)
		{
			for (int i = 0; i < getCount() - 1; i++)
			{

				String sortStr = list.get(i).contactsEntity.getSortLetters();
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

		public int getSectionForPosition(int position)
		{
			// The char code of the first sort letter serves as the section number; for example,
			// "M" gives 77.
			return (int) list.get(position).contactsEntity.getSortLetters().charAt(0);
		}
		

	}
