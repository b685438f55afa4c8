/*
 * Lists share-range choices, one row per MemberList entry, showing its department name and a
 * selection mark set from isSelect. Row clicks go to the hosting ShareRange activity, and taskId
 * decides the mode. A nonzero taskId makes only row 1 active, and that row opens ShareRangePeople
 * with the friend ids of all workers. A zero taskId maps rows 0 and 1 to the group and workmate
 * choices, and rows after that, except row 2, to setMenbers2.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MemberList;
import com.quarebex.bchat.Work.Schedule.ShareRange;
import com.quarebex.bchat.Work.Schedule.ShareRangePeople;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareRangeAdapter extends BaseAdapter {
    private List<MemberList> memberList;
    private Context context;
    /**
     * Whether this is zero or nonzero selects one of the two click behaviours in getView.
     */
    private long taskId;

    public ShareRangeAdapter(Context context, List<MemberList> memberList, long taskId) {
        this.context = context;
        this.memberList = memberList;
        this.taskId = taskId;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sharerange_listitem, null);
            holder.tvDepart = (TextView) convertView.findViewById(R.id.tvDepart);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            holder.rlBack = (RelativeLayout) convertView.findViewById(R.id.rlBack);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Reset on every bind because row 2 replaces the background with a flat color; a recycled
        // view would otherwise keep it.
        holder.rlBack.setBackgroundResource(R.drawable.back_list_selector);
        final MemberList member = memberList.get(position);
        if(member != null) {
            LogUtil.LuoYiLog().i("Adapter:" + member.isSelect);
            holder.tvDepart.setText(member.departmentName);
            // Row 2 is drawn greyed with its own text and background colors; the else branch
            // restores the normal text color for recycled rows.
            if(position == 2) {
                holder.tvDepart.setTextColor(context.getResources().getColor(R.color.aaaaaa));
                holder.rlBack.setBackgroundColor(context.getResources().getColor(R.color.ECECEC));
                holder.rlBack.setClickable(false);
            } else {
                holder.tvDepart.setTextColor(context.getResources().getColor(R.color.a565656));
            }
            // Copies isSelect into the image view's selected state, setting it on both branches so
            // recycled rows stay correct.
            if(member.isSelect == false) {
                holder.ivSelect.setSelected(false);
            } else {
                holder.ivSelect.setSelected(true);
            }
        }
        
        // The context is cast to ShareRange in every branch, so this adapter requires that host.
        holder.rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Example: with taskId 5, a tap on row 0 or row 3 does nothing and row 1 opens the
                // people list. With taskId 0, row 0 calls setGroup, row 3 calls setMenbers2(3),
                // and row 2 does nothing.
                if (taskId != 0) {
                	if (position == 1) {
    					ArrayList<DBContactsEntity> allWorkers = ((ShareRange) context).getAllWorkers();
    					// The friend ids of every worker the host returns are sent as
    					// ShareRangePeopleFriendId.
    					ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(context).getFriendIdEntity(allWorkers);
    					Intent intent = new Intent(context, ShareRangePeople.class);
        					intent.putStringArrayListExtra("ShareRangePeopleFriendId",friendIdEntity);
                        context.startActivity(intent);
                    }
    			} else {
    				if (position == 0) {
    					((ShareRange) context).setGroup();
    				} else if (position == 1) {
    					((ShareRange) context).setWorkmate();
    				} else {
    					if (position != 2) {
    						((ShareRange) context).setMenbers2(position);
    					}
    				}
    			}
			}
        });
        return convertView;
    }

    private class ViewHolder {
    	TextView tvDepart;
    	ImageView ivSelect;
        RelativeLayout rlBack;
    }
}
