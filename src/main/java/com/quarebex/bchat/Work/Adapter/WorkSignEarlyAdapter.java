/*
 * Binds each DbWorkSignEarlyEntity to a row of the given layout, showing its day, the fixed label
 * "签退时间" (sign-out time) and its time. CommonAdapter does the view lookup and reuse.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DbWorkSignEarlyEntity;
import com.quarebex.bchat.widget.baseadapter.CommonAdapter;
import com.quarebex.bchat.widget.baseadapter.ViewHolder;

import java.util.List;

public class WorkSignEarlyAdapter extends CommonAdapter<DbWorkSignEarlyEntity> {
    public WorkSignEarlyAdapter(Context context, List<DbWorkSignEarlyEntity> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DbWorkSignEarlyEntity item) {
        TextView day_textview = helper.getView(R.id.day_textview);
        TextView notice_textview = helper.getView(R.id.notice_textview);
        TextView time_textview = helper.getView(R.id.time_textview);
        day_textview.setText(item.getDay());
        // The label is the same on every row; only the day and time come from the item.
        notice_textview.setText("签退时间");
        time_textview.setText(item.getTime());
    }
}
