/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (closed SDK, not
 * served here).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
