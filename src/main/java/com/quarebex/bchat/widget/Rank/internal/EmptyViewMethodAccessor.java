/*
 * Declares two entry points for setting a view's empty-state view.
 */
package com.quarebex.bchat.widget.Rank.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
