/*
 * Lets the user rename a chat group whose id, owner, type and current name arrive as Intent
 * extras. Save trims the text, accepts 1 to 16 characters, and sends an ECGroup to the ECDevice
 * group manager; the answer comes back to ModifyGroupListener. On success the new name is returned
 * with result code 0x1a. It is then written to the local group table and, if messages exist for
 * the group, to the stored conversation. The back button closes without a result, and the clear
 * button empties the field.
 */
package com.quarebex.bchat.Message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.widget.CCPEditText;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.sql.SQLException;

public class MessageUpdateGroupName extends ParentActivity {
	private ImageView btnBack;
	private String strGroupName;
	private String groupId;
	private String owner;
	private String groupType;

	private TextView tv_person_title;
	private TextView tvSave;
	private CCPEditText groupName;
	private Button del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupname_data_edit);

		strGroupName = getIntent().getStringExtra("groupName");

		// 当前群组ID
		groupId = getIntent().getStringExtra("groupId");
		owner = getIntent().getStringExtra("owner");
		groupType = getIntent().getStringExtra("groupType");

		// finish only schedules closing, so InitView still runs when groupId is missing or empty.
		if (groupId == null || "".equals(groupId)) {
			this.finish();
		}
		InitView();
	}

	/**
	 * 初始化控件
	 * */
	private void InitView() {
		this.groupName = (CCPEditText) this.findViewById(R.id.et_group_name);
		this.groupName.setText(strGroupName);
		this.tv_person_title = (TextView) this
				.findViewById(R.id.actionbar_title);
		tv_person_title.setText("修改群组名称");

		this.tvSave = (TextView) this.findViewById(R.id.back_top_tv_right);
		tvSave.setText(R.string.save);
		this.btnBack = (ImageView) this.findViewById(R.id.back_top_ib_left);
		this.del = (Button) this.findViewById(R.id.group_del);
		
		del.setOnClickListener(new PersonDataEditClick());
		this.btnBack.setOnClickListener(new PersonDataEditClick());
		this.tvSave.setOnClickListener(new PersonDataEditClick());
	}

	// 修改群组名称
	/**
	 * 当前群组名称，随着EditText改变而改变，因此修改 群组名称这里做的修改源数据是EditText
	 */
	private void updateGroupName(String changName) {
		loadingShow(this);
		ECGroup group = new ECGroup();
		group.setName(changName);
		group.setGroupId(groupId);
		group.setOwner(owner);
		// 群组范围使用默认值
		group.setScope(ECGroup.Scope.VIP_SENIOR);
		// groupType must be a numeric string; a null or non-numeric value makes Integer.parseInt
		// throw.
		group.setGroupType(Integer.parseInt(groupType));
		// Without a group manager, the loading view is cleared at once and a failure toast is
		// shown, since no callback will arrive.
		if (ECDevice.getECGroupManager() != null) {
			ECDevice.getECGroupManager().modifyGroup(group,
					new ModifyGroupListener());
		} else {
			loadingCancel();
			MyToast(MessageUpdateGroupName.this, "网络异常，修改群组名称失败");
		}
	}

	/****************************************************
	 * 页面点击事件
	 ****************************************************/
	class PersonDataEditClick implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_del:
				MessageUpdateGroupName.this.groupName.setText("");
				break;
			case R.id.back_top_ib_left:
				finish();
				break;
			// 保存群组名称
			case R.id.back_top_tv_right:

				strGroupName = groupName.getText().toString().trim();
				// Length is counted in chars after trimming: 17 is rejected, 16 is accepted, and
				// an empty result gets the "cannot be empty" toast.
				if (strGroupName.length() > 16) {
					Toast.makeText(MessageUpdateGroupName.this, "群组名称不能超出16个字符", Toast.LENGTH_SHORT).show();
				}else if(strGroupName != null && !"".equals(strGroupName)){
					updateGroupName(strGroupName);
				}else{
					MyToast(MessageUpdateGroupName.this, "群组名称不能为空");
				}
				break;

			}
		}
	}

	/***************************************************************
	 * 修改群名称回调
	 ***************************************************************/
	class ModifyGroupListener implements
			ECGroupManager.OnModifyGroupListener {

		/**
		 * Left empty; results for a rename arrive through onModifyGroupComplete.
		 */
		@Override
		public void onComplete(ECError error) {

		}
		@Override
		public void onModifyGroupComplete(ECError error, ECGroup group) {
			loadingCancel();
			// Only errorCode 200 counts as success; every other code shows the failure toast and
			// keeps the screen open.
			if (error.errorCode == 200) {

				Intent it = new Intent();
				it.putExtra("groupName", group.getName());
				// 0x1a为修改群组的结果码
				MessageUpdateGroupName.this.setResult(0x1a, it);
				// finish does not stop this method, so the database updates below still run after
				// the result is set.
				finish();
				//修改数据库中群名称
				DBImGroupInfoEntitybiz.getInstance(MessageUpdateGroupName.this).updateDataImGroupId(group.getGroupId(), group.getName());
				//判断与该群组是否有聊天记录
				boolean fal=CCPSqliteManager.getInstance().queryIMMessagesBySessionidId(
						group.getGroupId());
				// The stored conversation is only changed when messages exist whose session id
				// equals the group id.
				if(fal){
					IMConversation im=new IMConversation();
					
					im.setMY_NAME(group.getName());
					
					im.setId(group.getGroupId());
					try {
						CCPSqliteManager.getInstance().updateGroupIMMessageByID(im);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} else {
				MyToast(MessageUpdateGroupName.this, "网络异常，修改群组名称失败");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
