/*
 * A DialogFragment that lists strings and reports the tapped row to an OnDialogItemClickListener
 * before dismissing itself. The data comes from the array or List constructor and is bound to an
 * ArrayAdapter in onCreateView, after show commits the fragment.
 */
package com.quarebex.bchat.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarebex.bchat.R;

import java.util.List;

public class ListViewDailog extends DialogFragment {
    private Context context;
    private List<String> strList;
    private ListView mListview;
    private OnDialogItemClickListener listener;
    private String[] strings;

    public ListViewDailog() {
    }

    /**
     * Context and data are set only by these constructors; the no-argument one leaves both null,
     * which yields an empty list.
     */
    public ListViewDailog(Context context, String[] strings) {
        this.context = context;
        this.strings = strings;
    }

    public ListViewDailog(Context context, List<String> strList) {
        this.context = context;
        this.strList = strList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.listview_dialog, container);
        mListview = (ListView) view.findViewById(R.id.dialog_listview);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, so it gets the position and row while the
                // dialog is still attached; a tap with no listener just closes the dialog.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        setListAdapter();
        return view;
    }

    /**
     * A non-empty array wins over the list when both are given. If neither has items, the adapter
     * stays null and the list shows no rows.
     */
    private void setListAdapter() {
        ArrayAdapter<String> arrayAdapter = null;
        if (strings != null && strings.length > 0) {
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.listview_dialog_item, R.id.diaolg_list_textview, strings);
        } else if (strList != null && strList.size() > 0) {
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.listview_dialog_item, R.id.diaolg_list_textview, strList);
        }
        mListview.setAdapter(arrayAdapter);
    }

    public void setOnItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Uses the same state-loss-tolerant commit as ExitCorDailog, so showing after the activity
     * saved its state does not throw.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
