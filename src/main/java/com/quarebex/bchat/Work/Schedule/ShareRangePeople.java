/*
 * Shows, in a grid, the contacts whose friend ids arrive as strings in the
 * ShareRangePeopleFriendId extra.
 */
package com.quarebex.bchat.Work.Schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.MemberListAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import java.util.ArrayList;

public class ShareRangePeople extends ParentActivity {

	private TextView tvFinish;
	private GridView gvMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_act);
		initView();
		initData();
	}

	private void initView() {
		tvFinish = (TextView) findViewById(R.id.back_top_tv_right);
		// The right action-bar button is hidden because this screen only lists members and returns
		// no result.
		tvFinish.setVisibility(View.GONE);
		((AQuery) aq.id(R.id.actionbar_title)).text("成员列表");
		gvMember = (GridView) findViewById(R.id.gvMember);
	}

	private void initData() {
		ArrayList<DBContactsEntity> allWorks = new ArrayList<DBContactsEntity>();
		ArrayList<String> listFriendId = getIntent().getStringArrayListExtra("ShareRangePeopleFriendId");
		for (int i = 0; i < listFriendId.size(); i++) {
			// Each string id is parsed to a Long and looked up in the local contacts database.
			// Entries keep the order of the extra, and each lookup result is added as returned.
			DBContactsEntity loadFriendId = DBContactsBiz.getInstance(this).loadFriendId(Long.valueOf(listFriendId.get(i)));
			allWorks.add(loadFriendId);
		}

		MemberListAdapter memberAdaoter = new MemberListAdapter(this, allWorks, false);
		gvMember.setAdapter(memberAdaoter);

	}

	public void OnClickTopLeft(View view) {
		finish();

	}

}
