/*
 * Overlay listing MainCompanyEntity items in a ListView over a translucent backdrop. setListDate
 * installs a new adapter and sizes the list, and showPopwindow and closePopwindow animate the
 * backdrop and panel in and out. Tapping an item passes the adapter's entity to the OnPopupWindow
 * callback. Touching the backdrop while it is shown closes the overlay, which also calls onClose.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.MainCompanyEntity;
import com.quarebex.bchat.Work.Adapter.MainCompanyAdapter;

import java.util.List;

public class ShowCompanyPopwindow extends RelativeLayout {
    private Context context;
    /**
     * Optional: both item clicks and closing check it for null.
     */
    private OnPopupWindow onPopupWindow;


    private LinearLayout llContent, llAction;
    private ListView listView;

    public ShowCompanyPopwindow(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ShowCompanyPopwindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public ShowCompanyPopwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_company, this);
        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        llAction = (LinearLayout) view.findViewById(R.id.llAction);
        listView = (ListView) view.findViewById(R.id.lv_company);
        listView.setOnItemClickListener(itemClickListener);
        llContent.setOnTouchListener(touchListener);
    }

    public void setPopupShowListener(OnPopupWindow onPopupWindow) {
        this.onPopupWindow = onPopupWindow;
    }

    public void showPopwindow() {
        Animation fadeanimation = AnimationUtils.loadAnimation(context, R.anim.back_alpha_in);
        // Sets alpha 150 of 255 on the layout's own background, so content behind shows through;
        // llContent must have a background in the layout.
        llContent.getBackground().setAlpha(150);
        llContent.startAnimation(fadeanimation);
        llContent.setVisibility(View.VISIBLE);
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.view_drop_in);
        llAction.startAnimation(translateAnimation);
        llAction.setVisibility(View.VISIBLE);
    }

    public void closePopwindow() {
        Animation fadeanimation = AnimationUtils.loadAnimation(context, R.anim.back_alpha_out);
        llContent.getBackground().setAlpha(150);
        llContent.startAnimation(fadeanimation);
        llContent.setVisibility(View.GONE);
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.view_drop_out);
        llAction.startAnimation(translateAnimation);
        llAction.setVisibility(View.GONE);
        // onClose fires on every close, whether it comes from a backdrop touch or a direct call.
        if (onPopupWindow != null) {
            onPopupWindow.onClose();
        }

    }

    public boolean isShowing() {
        return llContent.getVisibility() == View.VISIBLE || llAction.getVisibility() == View.VISIBLE;
    }


    public interface OnPopupWindow {
        void onItemClick(MainCompanyEntity entity);

        void onClose();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onPopupWindow!=null) {
                // The entity is fetched from the adapter by position, and null items are skipped.
                MainCompanyEntity entity=(MainCompanyEntity)listView.getAdapter().getItem(position);
                if (entity!=null) {
                    onPopupWindow.onItemClick(entity);
                }
            }
        }
    };
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.llContent:
                    // Every touch event on the backdrop reaches this listener, so the isShowing
                    // check keeps later events of the same gesture from closing it again.
                    if (isShowing()) {
                        closePopwindow();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    public void setListDate(List<MainCompanyEntity> list) {
        // A new adapter on each call replaces the previous list entirely.
        MainCompanyAdapter adapter = new MainCompanyAdapter(context, list);
        listView.setAdapter(adapter);
        setListViewHeight(adapter);
    }

    // Sizes the list to fit its rows, showing at most 8 of them.
    private void setListViewHeight(MainCompanyAdapter adapter) {
        int listCount = listView.getCount();
        // An empty list leaves the current height unchanged.
        if (listCount == 0) {
            return;
        }
        int totalHeight = 0;
        // Only the first row is measured, with unspecified size specs, and every row is assumed to
        // be that height.
        View listItem = adapter.getView(0, null, listView);
        if (listItem != null) {
            listItem.measure(0, 0);
            if (listView.getCount() > 8) {
                listCount = 8;
            }
            totalHeight = listItem.getMeasuredHeight() * listCount;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 12 rows of 100 px with 2 px dividers are capped at 8, giving a height
            // of 8 × 100 + 7 × 2 = 814 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listCount - 1));
            listView.setLayoutParams(params);
        }

    }

    /**
     * False until setListDate has supplied at least one row.
     */
    public boolean isLoadFinish() {
        return listView.getCount() > 0;
    }


}
