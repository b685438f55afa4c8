/*
 * Settings screen that opens the profile, password, share and about screens, clears local caches,
 * and checks for app updates through the Umeng update agent. Clicks are dispatched by view id in
 * onClick. Two values travel back to the caller. isclear becomes true after a confirmed cache
 * clear. result holds the "userInfo" string returned by the profile screen under request 22 and
 * result code 23. setResult packs both into an intent with code 23 when the user leaves through
 * the top-left button or the back key.
 */
package com.quarebex.bchat.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.ActionController;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Login.PersonDataActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SharedPreferencesUtils;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class Setting extends ParentActivity implements View.OnClickListener {
	/**
	 * The outcome of the last update check, written by the listener and read by updateVersion.
	 * upInfo stays null until the check returns.
	 */
	private UpdateResponse upInfo;
	private int upStatus;
	private String result;
	/**
	 * Becomes true once the user confirms clearing; it is sent back in every result intent.
	 */
	private  boolean isclear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	private void initView() {

		((AQuery) aq.id(R.id.actionbar_title)).text("设置");
		((AQuery) aq.id(R.id.version_text)).text(getVersion());
		
		findViewById(R.id.setting_info).setOnClickListener(this);
		findViewById(R.id.setting_clear).setOnClickListener(this);
		findViewById(R.id.setting_change_pass).setOnClickListener(this);
		findViewById(R.id.setting_share).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);

		// With the automatic popup off, the agent reports only through the listener below, and
		// this screen decides what to show.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				upStatus = updateStatus;
				upInfo = updateInfo;
				switch (updateStatus) {
				// Only status 0 changes the UI, by revealing imageView1 as an update marker. Other
				// statuses are only recorded for updateVersion.
				case 0: // update available
					((AQuery) aq.id(R.id.imageView1)).visible();
					break;
				}

			}
		});
		// The listener is registered before this call, so the check result is captured.
		UmengUpdateAgent.update(this);
	}

	public void OnClickTopLeft(View v) {
		setResult();
		finish();
	}

	public void onClickExit(View v) {
		onQuit(0);
	}

	/**
	 * Builds "当前版本" plus versionName; for example, versionName "2.1" gives "当前版本2.1". Any lookup
	 * failure yields an empty label.
	 */
	private String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return "当前版本" + version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_info:
			intent = new Intent(this, PersonDataActivity.class);
			// Request code 22 is matched in onActivityResult to pick up the edited profile string.
			startActivityForResult(intent, 22);
			break;
		case R.id.setting_clear:
			sureClear();
			break;
		case R.id.setting_change_pass:
			jump(SetPass.class);
			break;
		case R.id.setting_share:
			jump(Share.class);
			break;
		case R.id.setting_about:
			jump(AboutUS.class);
			break;
		}
	}
	private void sureClear() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认清除？");
		builder.setMessage("清除缓存包括清除消息相关内容，是否继续")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the "SignIn" preferences, both image-loader caches and the
						// database through App.deleteDaoMaster. It then refetches contacts and the
						// action list.
						SharedPreferencesUtils ShareUtil = new SharedPreferencesUtils(Setting.this,"SignIn");
						ShareUtil.clearData();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.clearMemoryCache();
						imageLoader.clearDiskCache();
						App.deleteDaoMaster(Setting.this);
						// Set before the refetch, so the caller sees true even if the reload does
						// not complete.
						isclear = true;
						// The success toast appears only when this contacts fetch reports back
						// through MainContactsBack.
						ContactsController.getInstance(Setting.this).selAllUserInfos(aq, Setting.this, "", new MainContactsBack());
						ActionController.getInstance().getActionList(Setting.this,aq,null);
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}
	/**
	 * Only the full-list callback does anything, by showing the cache-cleared toast; the other two
	 * are empty.
	 */
	class MainContactsBack implements ContactsUserCallBack{

		@Override
		public void userDataInfosBack() {
			Setting.this.MyToast(Setting.this, "清除缓存成功");
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}

		@Override
		public void organizationBack() {
		}
		
	}

	private void updateVersion() {
		// Nothing is shown until the update check has returned. Statuses other than 0, 1 and 3
		// also show nothing.
		if (upInfo == null)
			return;
		switch (upStatus) {
		case 0: // update available
			UmengUpdateAgent.showUpdateDialog(this, upInfo);
			break;
		case 1: // already up to date
			MyToast(this, "已是最新版本");
			break;
		case 3: // timeout
			MyToast(this, "连接超时");
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to request 22 with result code 23 stores the "userInfo" extra. Other codes
		// leave result unchanged.
		if (data!=null) {
			switch (requestCode) {
			case 22:
				switch (resultCode) {
				case 23:
					result = data.getExtras().getString("userInfo");
					break;

				default:
					break;
				}
				break;
			}
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // The result is set before the default back handling finishes the activity, so the caller
	    // still receives it.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	      setResult();
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	 private void setResult(){
	    Intent intent = new Intent();
	    // isclear is always added; userInfo is added only when the profile screen returned one.
	    // The result code is always 23.
	    if (result == null) {
	        intent.putExtra("isclear", isclear);
	    }else{
		    intent.putExtra("userInfo",result);
		    intent.putExtra("isclear", isclear);
	    }
		setResult(23,intent);
	 }
}
