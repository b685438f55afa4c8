/*
 * Shows a menu of eight CRM entries and a back button, all handled by one click handler. Each
 * entry starts CrmWebView with a web address in the "URL" extra, and the back button closes this
 * screen.
 */
package com.quarebex.bchat.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

/**
 * The activity is the click listener for every button, so onClick must handle each id that
 * onCreate wires up.
 */
public class CrmActivity extends ParentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aother_crm_layout);

		aq.id(R.id.white_top_ib_left).clicked(this);
		// Clears the action bar title text.
		aq.id(R.id.actionbar_title).text("");
		aq.id(R.id.setting1).clicked(this);
		aq.id(R.id.setting2).clicked(this);
		aq.id(R.id.setting3).clicked(this);
		aq.id(R.id.setting4).clicked(this);
		aq.id(R.id.setting5).clicked(this);
		aq.id(R.id.setting6).clicked(this);
		aq.id(R.id.setting7).clicked(this);
		aq.id(R.id.setting8).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, but only the setting cases start it. CrmWebView
		// appends "&" plus the account token, so every URL passed here already carries a query
		// string.
		Intent intent = new Intent(CrmActivity.this, CrmWebView.class);
		switch (v.getId()) {
		case R.id.white_top_ib_left:
			finish();
			break;

		case R.id.setting1:
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Client&a=earnestList");
			startActivity(intent);
			break;
		case R.id.setting2:// 我的客户
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=MyClient");
			startActivity(intent);
			break;
		case R.id.setting3:// 资源库
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Library&a=index");
			startActivity(intent);
			break;
		case R.id.setting4:
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Refuse");
			startActivity(intent);
			break;
		case R.id.setting5:// 统计
			// setting5 through setting8 all pass the same fixed meeting_id value.
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Statistical&a=index&meeting_id=18");
			startActivity(intent);
			break;
		case R.id.setting6:// 学生组
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Meeting&a=studentGroup&meeting_id=18");
			startActivity(intent);
			break;
		case R.id.setting7:
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Meeting&a=noCounselor&meeting_id=18");
			startActivity(intent);
			break;
		case R.id.setting8:
			intent.putExtra("URL", "http://crm.example/c.php?m=Crm&c=Meeting&a=myClient&meeting_id=18");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
