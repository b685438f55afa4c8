/*
 * Lists sign-in records, each row showing the sign address, the sign time formatted as HH:mm:ss by
 * Utils.stringForTime, and a background that alternates by position. The row for each position is
 * built once and kept in viewMap, and later calls return that cached view without binding it
 * again.
 */
package com.quarebex.bchat.Work.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ReturnSignInList;
import com.quarebex.bchat.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSignListAdapter extends ArrayAdapter {
    /**
     * Keyed by boxed position and never cleared, so the content of a cached row reflects the item
     * present when it was first built.
     */
    private Map viewMap = new HashMap();
    private AQuery aq;

    public WorkSignListAdapter(Activity activity, List list) {
        super(activity, 0, list);
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        Integer integer = Integer.valueOf(i);
        View view1 = (View) viewMap.get(integer);
        if (view1 == null) {
            view1 = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.work_sign_list_adapter, null);
            aq = new AQuery(view1);
            // Every item must be a ReturnSignInList.Result.SignInList, or this cast throws.
            ReturnSignInList.Result.SignInList signInList = (ReturnSignInList.Result.SignInList) getItem(i);

            aq.id(R.id.txt_list_caption).text(
                    signInList.signAddress);

            aq.id(R.id.textView_time).text(Utils.stringForTime(signInList.signTime, "HH:mm:ss"));

            // Even positions use the white resource and odd ones EEEEEE; for example, rows 0 and 2
            // are white and rows 1 and 3 are EEEEEE.
            if (i % 2 == 0) {
                aq.id(R.id.rlBack).backgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                aq.id(R.id.rlBack).backgroundColor(getContext().getResources().getColor(R.color.EEEEEE));
            }

            if (aq != null) {
                aq.dismiss();
            }
        }

        return view1;
    }
}
