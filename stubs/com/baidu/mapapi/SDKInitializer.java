// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served): there is no
// native map engine to initialise, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
