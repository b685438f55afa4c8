/*
 * Shows in a grid the contacts whose ids arrive in "addfriendsId", looked up in the local contacts
 * database. When canEdit is true, two blank DBContactsEntity entries are added to the end of
 * memberList and the Finish text is shown. Code that hands back ids (getMember) or reloads the
 * list (onActivityResult) keeps or removes these two trailing entries. delMember removes one entry
 * by position and refreshes the grid.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.Adapter.MemberListAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;

import java.util.ArrayList;

public class MemberListAct extends ParentActivity implements View.OnClickListener{

	/**
	 * Request code whose result onActivityResult uses to replace the member list.
	 */
	public static final int REQUEST_ADD_CY = 2;
	private GridView gvMember;
	private MemberListAdapter memberAdaoter;
	private ArrayList<DBContactsEntity> memberList;
	private TextView tvFinish;
	private boolean canEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_act);
		initView();
		initData();
	}
	
	private void initView(){
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_top_ib_left);
		tvFinish = (TextView) findViewById(R.id.back_top_tv_right);
		tvFinish.setText("完成");
		tvFinish.setVisibility(View.GONE);
		ibBack.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		((AQuery) aq.id(R.id.actionbar_title)).text("成员列表");
		gvMember = (GridView) findViewById(R.id.gvMember);
	}
	
	private void initData(){
		ArrayList<String> listExtra = getIntent().getStringArrayListExtra("addfriendsId");
		memberList = DBContactsBiz.getInstance(this).getFriendObject(listExtra);
		canEdit = getIntent().getBooleanExtra("canEdit", false);
		// Adds the two trailing placeholder entries; getMember later removes exactly two from the
		// end, so the placeholders must stay last.
		if (canEdit) { 
			for(int i = 0; i < 2; i ++){
				DBContactsEntity friend = new DBContactsEntity();
				memberList.add(friend);
			}
			tvFinish.setVisibility(View.VISIBLE);
		}
		// The adapter is created only for a non-null list, so memberAdaoter stays null otherwise.
		if(memberList != null){
			memberAdaoter = new MemberListAdapter(this, memberList, canEdit);
			gvMember.setAdapter(memberAdaoter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_top_ib_left:
			finish();
			break;
		case R.id.back_top_tv_right:
			getMember();
			break;
		default:
			break;
		}
	}
	
	public void OnClickTopLeft(View view) {
	}
	
	private void getMember(){
		// Drops the two placeholders before collecting ids. For example, three members plus two
		// placeholders make five entries, and the ids of the remaining three are returned. This
		// only runs from the Finish text, which is visible only when canEdit.
		memberList.remove(memberList.size() - 1);
		memberList.remove(memberList.size() - 1);
		ArrayList<String> friendIdEntity = DBContactsBiz.getInstance(this).getFriendIdEntity(memberList);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("selectFriendId", friendIdEntity);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	public void delMember(int postion){
		// Removes by grid position, then refreshes, without touching the placeholders as long as
		// the position refers to a real member.
		memberList.remove(postion);
		memberAdaoter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ADD_CY:
			// With no result data it returns early, so super.onActivityResult is not called on
			// that path.
			if(data != null){
				// Replaces the whole list in place, so the adapter keeps the same list object,
				// then adds the placeholders back when canEdit.
				memberList.clear();
				ArrayList<String> listExtra = data.getStringArrayListExtra("selectFriendId");
				ArrayList<DBContactsEntity> FriendsList = DBContactsBiz.getInstance(this).getFriendObject(listExtra);
				memberList.addAll(FriendsList);
				if (canEdit) { 
					for(int i = 0; i < 2; i ++){
						DBContactsEntity friend = new DBContactsEntity();
						memberList.add(friend);
					}
				}
				memberAdaoter.notifyDataSetChanged();
			} else {
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
