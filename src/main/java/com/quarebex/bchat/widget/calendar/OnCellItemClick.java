/*
 * Callback that receives a tapped calendar cell's view and its CardGridItem; CalendarShow
 * registers one to report dates.
 */
package com.quarebex.bchat.widget.calendar;

import android.view.View;

public interface OnCellItemClick {
    public void onCellClick(View v, CardGridItem item);
}
