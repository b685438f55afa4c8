/*
 * Callback that receives a cell's CheckableLayout container together with the CardGridItem it
 * shows.
 */
package com.quarebex.bchat.widget.calendar;

public interface OnItemRender {
    public void onRender(CheckableLayout container, CardGridItem item);
}
