/*
 * Lists attendance periods; each row shows the configured work window and the recorded sign-in and
 * sign-out times. getView reuses tagged rows through InternalHolder. returnTime renders settings
 * as durations and recorded times as HH:mm clock times.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkSignInternalEntity;
import com.quarebex.bchat.utils.TimeUtils;

import java.util.List;

public class WorkSignRecordInternalAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    List<WorkSignInternalEntity> internalList;

    public WorkSignRecordInternalAdapter(Activity context, List<WorkSignInternalEntity> internalList) {
        super();
        mInflater = context.getLayoutInflater();
        this.internalList = internalList;
    }

    @Override
    public int getCount() {
        return internalList.size();
    }

    @Override
    public Object getItem(int position) {
        return internalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InternalHolder holder = null;
        // The item is fetched before the holder is chosen; a position outside internalList throws
        // here.
        WorkSignInternalEntity internalEntity = internalList.get(position);
        // Only a recycled view that carries a holder tag is reused; otherwise a row is inflated
        // and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (InternalHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.work_sign_record_internal_item, null);
            holder = new InternalHolder();
            holder.signRecordWorkTimeTv = (TextView) convertView.findViewById(R.id.sign_record_work_time_tv);
            holder.signRecordInternalStatusTv = (TextView) convertView.findViewById(R.id.sign_record_internal_status_tv);
            holder.signRecordInternalTv = (TextView) convertView.findViewById(R.id.sign_record_internal_tv);
            convertView.setTag(holder);
        }
        // Both settings equal to -1 means no window is configured, so the label appears without
        // times.
        if (internalEntity.getSignInTimeSetting() == -1 && internalEntity.getSignOutTimeSetting() == -1) {
            holder.signRecordWorkTimeTv.setText("工作时间");
        } else {
            // The settings are passed as durations, so each renders through
            // TimeUtils.formatDuring. If only one of them is -1, that -1 is still formatted and
            // shown.
            holder.signRecordWorkTimeTv.setText("工作时间  " + returnTime(internalEntity.getSignInTimeSetting(), 0) + "~" + returnTime(internalEntity.getSignOutTimeSetting(), 0));
        }
        // A value of 0 means no sign-in is recorded, and the status view is cleared.
        if (internalEntity.getSignInTime() != 0l) {
            holder.signRecordInternalStatusTv.setText(returnTime(internalEntity.getSignInTime(), 1));
        } else {
            holder.signRecordInternalStatusTv.setText("");
        }
        // A value of 0 means no sign-out is recorded, and the view is cleared.
        if (internalEntity.getSignOutTime() != 0l) {
            holder.signRecordInternalTv.setText(returnTime(internalEntity.getSignOutTime(), 1));
        } else {
            holder.signRecordInternalTv.setText("");
        }
        return convertView;
    }

    class InternalHolder {
        private TextView signRecordWorkTimeTv;
        private TextView signRecordInternalStatusTv;
        private TextView signRecordInternalTv;
    }

    /**
     * number picks the format: 0 treats timeLong as a duration through TimeUtils.formatDuring, and
     * 1 as a timestamp through longToString with "HH:mm". Any other number returns "00:00"
     * unchanged.
     */
    public String returnTime(long timeLong, int number) {
        String timeToDate = "00:00";
        if (number == 0) {
            timeToDate = TimeUtils.formatDuring(timeLong);
        } else if (number == 1) {
            timeToDate = TimeUtils.longToString(timeLong, "HH:mm");
        }
        return timeToDate;
    }

}
