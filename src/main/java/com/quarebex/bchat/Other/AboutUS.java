/*
 * Fills the about screen once in onCreate: a fixed title, the app name from string resources, and
 * "版本 " followed by the version name that getVersionName reads from the package manager. Nothing
 * is refreshed after that.
 */
package com.quarebex.bchat.Other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * 关于我们: 应用名称和版本号 (设置画面进入)
 */
public class AboutUS extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_about_us);
		((AQuery) aq.id(R.id.actionbar_title)).text("关于我们");
		((AQuery) aq.id(R.id.about_app_name)).text(getString(R.string.app_name));
		((AQuery) aq.id(R.id.about_version)).text("版本 " + getVersionName());
	}

	/**
	 * Looks up this app's own package, so the lookup normally succeeds; on NameNotFoundException
	 * the label shows only "版本 ".
	 */
	private String getVersionName() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Takes a View so it can act as a click handler, and only closes the screen.
	 */
	public void OnClickTopLeft(View v) {
		finish();
	}
}
