/*
 * Fills a list of people rows for the task and schedule member screens, backed by a contact list
 * that the host activity also holds. When canEdit is true, rows 0 and 1 are drawn as add and
 * remove buttons and the rows after them show members. Tapping the remove button flips isEdit,
 * which puts a delete badge on member rows. One click listener serves every row: it reads the row
 * index from the clicked view's tag and passes add and delete work to the host activity, whose
 * type decides which calls are made.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Schedule.ScheduleDetail;
import com.quarebex.bchat.Work.Schedule.ScheduleMembers;
import com.quarebex.bchat.Work.TaskCenter.NTaskPeople;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class NTaskPeopleAdapter extends BaseAdapter {

    /**
     * Stored as given, not copied. When canEdit is true, getView still reads indices 0 and 1 but
     * draws them as the add and remove buttons, so the list needs entries at those indices.
     */
    private ArrayList<DBContactsEntity> memberList;
    private AQuery aq2;
    public App app;
    private Context context;
    /**
     * True puts the delete badge on member rows when canEdit is set. Tapping row 1 flips it and
     * tapping row 0 clears it.
     */
    public boolean isEdit = false;
    /**
     * Fixed at construction; false makes every row a plain member row with no buttons or badges.
     */
    private boolean canEdit;

    public NTaskPeopleAdapter(Context context, ArrayList<DBContactsEntity> memberList, boolean canEdit) {
        this.context = context;
        this.memberList = memberList;
        this.canEdit = canEdit;
        app = (App) context.getApplicationContext();
    }


    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return memberList == null ? 0 : memberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the contact; the entity lives in memberList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.taskandschedule_member_item, null);
            holder.ivHead = (CircleImageView) convertView
                    .findViewById(R.id.ivHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Points the host activity's AQuery at this row; only these three host types set aq2, and
        // any other host leaves the previous value in place.
        if (context instanceof NTaskPeople) {
            aq2 = ((NTaskPeople) context).aq.recycle(convertView);
        }
        if (context instanceof ScheduleMembers) {
            aq2 = ((ScheduleMembers) context).aq.recycle(convertView);
        }
        if (context instanceof ScheduleDetail) {
            aq2 = ((ScheduleDetail) context).aq.recycle(convertView);
        }
        // Reset first because rows are recycled: a reused view would otherwise keep the previous
        // row's badge and name, and the button rows rely on the empty name.
        holder.ivDel.setVisibility(View.GONE);
        holder.tvName.setText("");
        DBContactsEntity friend = memberList.get(position);
        // Example with canEdit: position 0 shows the add icon, position 1 the remove icon, and
        // position 5 shows the avatar and alias of memberList.get(5).
        if (canEdit) {
            if (position == 0) {
                holder.ivHead.setImageResource(R.drawable.message_meber_add);
            } else if (position == 1) {
                holder.ivHead.setImageResource(R.drawable.message_meber_remove);
            } else if (friend != null) {
                ImageLoader.getInstance().displayImage(friend.getIconUrl(), holder.ivHead);
                holder.tvName.setText(friend.getUserAlias());
            }
            if (isEdit) {

                // The badge shows only on member rows, index 2 and up, whose friendId is set; the
                // empty branch leaves the badge hidden as set earlier.
                if (position == 0 || position == 1
                        || friend.getFriendId() == null
                        || TextUtils.isEmpty(String.valueOf(friend.getFriendId()))) {

                } else {
                    holder.ivDel.setVisibility(View.VISIBLE);

                }
            } else {
                holder.ivDel.setVisibility(View.GONE);
            }
        } else {
            if (friend != null) {
            ImageLoader.getInstance().displayImage(friend.getIconUrl(), holder.ivHead);
            holder.tvName.setText(friend.getUserAlias());
            }
        }

        // The row index goes into each child view's tag, separate from the convertView tag that
        // holds the holder, so the shared listener can tell which row was tapped.
        holder.ivDel.setOnClickListener(clickListener);
        holder.ivDel.setTag(position);
        holder.ivHead.setOnClickListener(clickListener);
        holder.ivHead.setTag(position);
        return convertView;
    }

    /**
     * One listener for every row; it branches on the view id and reads the row index from the tag
     * set in getView.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivHead:

                    int position = (Integer) view.getTag();
                    // Without edit rights only a ScheduleDetail host reacts, opening the member's
                    // profile; other hosts ignore the tap.
                    if (!canEdit) {
                        if (context instanceof ScheduleDetail) {
                            DBContactsEntity mSub = memberList.get(position);
                            if (mSub != null) {
                                Intent intent2 = new Intent(context, PersonalInfoActivity.class);
                                intent2.putExtra("friendId", mSub.getFriendId());
                                context.startActivity(intent2);
                            }
                        }
                        return;
                    }

                    if (position == 0) {
                        // Leaves delete mode and redraws before launching the contact picker.
                        isEdit = false;
                        notifyDataSetChanged();
                        Intent intent = new Intent(context,
                                SelectContactsActivity.class);
                        intent.putExtra("activityname", "TaskNew");
                        intent.putExtra("notselect", true);
                        ArrayList<DBContactsEntity> friendIdEntity = new ArrayList<>();
                        // Only members with a non-null friendId are collected, and their ids are
                        // sent as addfriendsId.
                        for (int i = 0; i < memberList.size(); i++) {
                            if (memberList.get(i).getFriendId() != null) {
                                friendIdEntity.add(memberList.get(i));
                            }
                        }
                        ArrayList<String> stringArrayList = DBContactsBiz.getInstance(context).getFriendIdEntity(friendIdEntity);
                        intent.putStringArrayListExtra("addfriendsId", stringArrayList);
                        // Request code 2 for NTaskPeople and 11 for ScheduleMembers; the picker's
                        // result comes back to that activity under that code. A host of any other
                        // type launches nothing.
                        if (context instanceof NTaskPeople) {
                            ((NTaskPeople) context).startActivityForResult(
                                    intent, 2);
                        }
                        if (context instanceof ScheduleMembers) {
                            ((ScheduleMembers) context).startActivityForResult(intent, 11);
                        }
                    } else if (position == 1) {
                        // Toggles delete mode; notifyDataSetChanged redraws every row, so the
                        // badges appear or vanish together.
                        isEdit = !isEdit;
                        notifyDataSetChanged();
                    } else {
                        // In delete mode a tap on a member's head does nothing. Otherwise the
                        // member is matched by friendId against the app's contact list, and the
                        // profile opens for the first match only, so a member missing from that
                        // list opens nothing.
                        if (!isEdit) {
                            DBContactsEntity mSub = memberList.get(position);
                            if (app.getContactsData() != null) {
                                Iterator<DBContactsEntity> iterator = app.getContactsData().iterator();
                                while (iterator.hasNext()) {
                                    DBContactsEntity entity = iterator.next();
                                    if (entity.getFriendId().equals(mSub.getFriendId())) {
                                        Intent intent = new Intent(context,
                                                PersonalInfoActivity.class);
                                        intent.putExtra("friendId", entity.getFriendId());
                                        context.startActivity(intent);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case R.id.ivDel:
                    // delPosition is the adapter index with the two button rows counted, so the
                    // first member arrives as 2.
                    int delPosition = (Integer) view.getTag();
                    if (context instanceof NTaskPeople) {
                        ((NTaskPeople) context).delMember(delPosition);
                    }
                    if (context instanceof ScheduleMembers) {
                        ((ScheduleMembers) context).delMember(delPosition);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        CircleImageView ivHead;
        TextView tvName;
        ImageView ivDel;

    }
}
