/*
 * Declares a delete click handler that receives the clicked View and a long id.
 */
package com.quarebex.bchat.Interfaces;

import android.view.View;

public interface WorkGroupAdapterCallBack {
	
	public void deleteOnClick(View view, long id);

}
