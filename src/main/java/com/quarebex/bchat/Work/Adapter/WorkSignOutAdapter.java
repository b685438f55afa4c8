/*
 * Binds each DbWorkSignOutEntity to a row showing its sign address and time, with CommonAdapter
 * doing the view lookup and reuse.
 */
package com.quarebex.bchat.Work.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DbWorkSignOutEntity;
import com.quarebex.bchat.widget.baseadapter.CommonAdapter;
import com.quarebex.bchat.widget.baseadapter.ViewHolder;

import java.util.List;

public class WorkSignOutAdapter extends CommonAdapter<DbWorkSignOutEntity> {
    public WorkSignOutAdapter(Context context, List<DbWorkSignOutEntity> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DbWorkSignOutEntity item) {
        // Despite its name, this variable holds the adress_textview view, which gets the sign
        // address.
        TextView day_textview = helper.getView(R.id.adress_textview);
        TextView time_textview = helper.getView(R.id.time_textview);
        day_textview.setText(item.getSignAddress());
        time_textview.setText(item.getTime());
    }
}
