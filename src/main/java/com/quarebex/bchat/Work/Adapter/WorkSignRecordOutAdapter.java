/*
 * Lists outside-work history entries, each row showing the sign address and the time from
 * getOutSideTime formatted by TimeUtils.longToString. getView inflates a row when it lacks a
 * tagged view and fills it through IMConvHolder.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.utils.TimeUtils;

import java.util.List;

public class WorkSignRecordOutAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    List<ReturnWorkHistory> iMList;

    public WorkSignRecordOutAdapter(Activity context, List<ReturnWorkHistory> iMList) {
        super();
        mInflater = context.getLayoutInflater();
        this.iMList = iMList;
    }

    public int getCount() {
        return iMList.size();
    }

    public Object getItem(int position) {
        return iMList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup root) {
        IMConvHolder holder;
        // A view without a tag is not reused, and a fresh row and holder are made instead.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = mInflater.inflate(R.layout.work_sign_record_out_item, null);
            holder = new IMConvHolder();

            holder.attendanceOutNumberTv = (TextView) convertView.findViewById(R.id.attendance_out_number_tv);
            holder.attendanceOutTimeTv = (TextView) convertView.findViewById(R.id.attendance_out_time_tv);
        } else {
            holder = (IMConvHolder) convertView.getTag();
        }

        ReturnWorkHistory iMember = iMList.get(position);
        // A null entry skips binding, so the row's text views keep whatever they held.
        if (iMember != null) {
            holder.attendanceOutNumberTv.setText(iMember.getSignAddress());
            holder.attendanceOutTimeTv.setText(TimeUtils.longToString(iMember.getOutSideTime()));
        }

        return convertView;
    }

    class IMConvHolder {
        TextView attendanceOutNumberTv;
        TextView attendanceOutTimeTv;
    }
}
