/*
 * Lets the user set a task's leader, auditor and members, starting from values in the launching
 * Intent and sending the final choices back when the top-right confirm text is tapped. Leader and
 * member picks go through SelectContactsActivity and return in onActivityResult as friend-ID
 * lists, which are turned into contact records. The auditor comes from a server list fetched by
 * getAuditors. That list is shown through ChooseAuditor when it is non-empty; otherwise the
 * auditor is picked from contacts. Member contacts live in addfriends2, which feeds the grid
 * adapter and, when editing is allowed, holds the two placeholder entries of toolFriends at its
 * front. The isGetNetAuditor and isJump flags tie the asynchronous auditor fetch to a click on the
 * auditor row, so the picker opens only after the data arrives.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AuditorUser;
import com.quarebex.bchat.SeiviceReturn.ChooseAuditorEntity;
import com.quarebex.bchat.Work.Adapter.NTaskPeopleAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;

public class NTaskPeople extends ParentActivity implements
		View.OnClickListener {
	private RelativeLayout rlLeader, rlAuditor, rlMember;// 负责人、审核人、参与者入口
	private LinearLayout llMers;// 参与者
	private TextView tvLeader, tvAuditor, teMNum;// 参与者人数
	private GridView gvMember; // 参与者列表
	/**
	 * addfriends1 holds the leader contact(s), addfriends2 the member contacts shown in the grid,
	 * and toolFriends the two empty placeholder entries that are put at the front of addfriends2
	 * when canEdit is true.
	 */
	private ArrayList<DBContactsEntity> addfriends1, addfriends2,
			toolFriends;
	private NTaskPeopleAdapter peopleAdapter;
	private boolean canEdit = true;// 可编辑
	/**
	 * A non-zero value means an existing task is being shown. That locks the leader and auditor
	 * rows and stops the current user from being filled in as the default leader.
	 */
	private long taskId;// 是否详情跳转
	// 审核人列表
	private ArrayList<AuditorUser> auditorList;
	private AuditorUser auditorUser;
	private boolean isGetNetAuditor = false;// 记录是否已经从网络获取过审核人信息
	/**
	 * Set only by a click on the auditor row, so the fetch that initData starts on its own fills
	 * in the auditor without opening a picker.
	 */
	private boolean isJump= false;// 获取审核人后是否跳转到选择页面

	public static final int REQUEST_ADD_FZR = 1;// 负责人
	public static final int REQUEST_ADD_CY = 2;// 参与人
	public static final int REQUEST_ADD_SHR = 3;// 审核人列表
	public static final int REQUEST_ADD_LIST = 4;// 审核人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_people);
		initview();
		initData();
	}

	private void initview() {
		// ActionBar
		aq.id(R.id.actionbar_title).text("人员设置");

		 TextView actionbar_right_text = (TextView)findViewById(R.id.back_top_tv_right);
		 actionbar_right_text.setText("确定");
		// 控件
		rlLeader = (RelativeLayout) findViewById(R.id.rlLeader);
		rlAuditor = (RelativeLayout) findViewById(R.id.rlAuditor);
		rlMember = (RelativeLayout) findViewById(R.id.rlMember);
		llMers = (LinearLayout) findViewById(R.id.llMers);
		tvLeader = (TextView) findViewById(R.id.tvLeader);
		tvAuditor = (TextView) findViewById(R.id.tvAuditor);
		teMNum = (TextView) findViewById(R.id.teMNum);
		gvMember = (GridView) findViewById(R.id.gvMember);

		actionbar_right_text.setOnClickListener(this);
		rlLeader.setOnClickListener(this);
		rlAuditor.setOnClickListener(this);
		rlMember.setOnClickListener(this);

	}

	/**
	 * Intent extras read here are canEdit, taskId, leader, taskMembers and auditorUser. Each list
	 * of friend IDs is turned into contact records through DBContactsBiz.
	 */
	private void initData() {
		canEdit = getIntent().getBooleanExtra("canEdit", true);

		addfriends1 = new ArrayList<DBContactsEntity>();
		addfriends2 = new ArrayList<DBContactsEntity>();
		toolFriends = new ArrayList<DBContactsEntity>();
		// The two placeholders are created only for an editable screen. Later code adds or removes
		// them as a group with containsAll/removeAll.
		if (canEdit) {
			// 数据集初始化
			for (int i = 0; i < 2; i++) {
				DBContactsEntity friends = new DBContactsEntity();
				toolFriends.add(0, friends);
			}
			if (!addfriends2.containsAll(toolFriends)) {
				addfriends2.addAll(0, toolFriends);
			}
		}
		// 判断是创建还是详情进入，负责人和审核人不能编辑
		taskId = getIntent().getLongExtra("taskId", 0);
		// 为空创建默认负责人为当前用户
		// 负责人与审核人人数固定为1人，无论如何不能清空。
		// 负责人处理
		ArrayList<String> leaderList = getIntent().getStringArrayListExtra("leader");
		// For a new task with no leader given, the current user's ID becomes the only leader. For
		// example, taskId 0 and an absent "leader" extra give a one-entry list holding the app
		// user ID.
		if ((leaderList == null || leaderList.size() == 0) && taskId == 0) {
			if (leaderList == null) {
				leaderList = new ArrayList<String>();
			}
			leaderList.add( App.getInstance().getAppUserId());
		}
		addfriends1 = DBContactsBiz.getInstance(this).getFriendObject(
				leaderList);
		// 参与者
		ArrayList<String> taskMembersList = getIntent().getStringArrayListExtra(
				"taskMembers");
		addfriends2 = DBContactsBiz.getInstance(this).getFriendObject(
				taskMembersList);
		// 审核人
		auditorUser = (AuditorUser) getIntent().getSerializableExtra(
				"auditorUser");
		// 负责人和审核人不能编辑 ,defalut 为创建，非默认为 详情
		if (taskId != 0) {
			// Leader and auditor are fixed once a task exists, so their rows stop accepting
			// clicks.
			rlLeader.setClickable(false);
			rlAuditor.setClickable(false);
		}

		if (addfriends1.size() != 0) {
			DBContactsEntity friend = addfriends1.get(0);
			if (friend != null) {
				tvLeader.setText(friend.getUserAlias());
			}
		}
		// 审核人
		if (auditorUser != null) {
			tvAuditor.setText(auditorUser.userAlias);
		} else {
			// With no auditor passed in, the server list is fetched now. isJump is still false
			// here, so the result only fills the label.
			getAuditors();
		}
		if (addfriends2 != null && addfriends2.size() != 0) {
			rlMember.setVisibility(View.GONE);
			llMers.setVisibility(View.VISIBLE);
			// The count is taken before the placeholders are added, so three members show "3人"
			// while the grid holds five entries.
			teMNum.setText(addfriends2.size() + "人");
			// 此处根据canEdit参数 调整数据集
			if (canEdit) {
				if (!addfriends2.containsAll(toolFriends)) {
					addfriends2.addAll(0, toolFriends);
				}
			}
			peopleAdapter = new NTaskPeopleAdapter(this, addfriends2,
					canEdit);
			gvMember.setAdapter(peopleAdapter);

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rlLeader:// 负责人
			intent = new Intent(this, SelectContactsActivity.class);
			intent.putExtra("activityname", "TaskNew");
			intent.putExtra("TaskNew", "Leader");
			intent.putExtra("type", "single");
			ArrayList<String> arrayFriendIdList1 = DBContactsBiz.getInstance(
					this).getFriendIdEntity(addfriends1);
			intent.putStringArrayListExtra("addfriendsId", arrayFriendIdList1);
			startActivityForResult(intent, REQUEST_ADD_FZR);
			break;
		case R.id.rlAuditor:
			//选择审核人
			//先判断是否已获取过审核人数据
			isJump = true;
			// Once the list has been fetched, the choice opens straight away. Otherwise
			// getAuditors fetches it first, and its callback calls chooseAuditor because isJump is
			// now true.
			if (isGetNetAuditor){
			chooseAuditor();
			return;
			}
			getAuditors();
			break;
		case R.id.rlMember:// 参与者
			intent = new Intent(this, SelectContactsActivity.class);
			intent.putExtra("activityname", "TaskNew");
			// 传递数据集前移除占位数据
			if (addfriends2.containsAll(toolFriends)) {
				addfriends2.removeAll(toolFriends);
			}

			intent.putExtra("notselect", true);//判断选择成员页面是哪个跳转来的这个不能再选择
			ArrayList<String> arrayFriendIdList2 = DBContactsBiz.getInstance(
					this).getFriendIdEntity(addfriends2);
			intent.putStringArrayListExtra("addfriendsId", arrayFriendIdList2);
			startActivityForResult(intent, REQUEST_ADD_CY);
			break;
		case R.id.back_top_tv_right:
			returnValue();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取审核人员列表
	 */
	private void getAuditors() {
		// Posts the "user.getAuditor" method with an empty JSON body to BASE_URL and shows a
		// loading view until the callback runs.
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.getAuditor", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						// Only an HTTP 200 with a body is parsed. Any other outcome shows the
						// network error toast and skips the picker, even if the row was clicked.
						if (status.getCode() == 200 && json != null) {
							// 已经请求过了，修改标志位
							ChooseAuditorEntity auditorEntity = new Gson()
									.fromJson(String.valueOf(json),
											ChooseAuditorEntity.class);
							if (auditorEntity != null
									&& auditorEntity.result != null
									&& auditorEntity.result.auditorUsers != null) {
								// The fetched flag is set only when the parsed result carries a
								// user list. An empty list still counts as fetched.
								isGetNetAuditor = true;
								auditorList = (ArrayList<AuditorUser>) auditorEntity.result.auditorUsers;
								// A single auditor on the server is chosen automatically. With
								// several, auditorUser keeps its earlier value until the user
								// picks one.
								if (auditorList.size() == 1){
								auditorUser = auditorList.get(0);
								if (auditorUser.userAlias != null) {
									tvAuditor.setText(auditorUser.userAlias);
								}
								}

								///审核人为空的时候 当前用户替代
								if (auditorUser == null && auditorList.size() == 0 && !TextUtils.isEmpty( App.getInstance().getAppUserId())){
									// When the server returns no auditors and none is chosen yet,
									// the current user's contact record is copied into a new
									// AuditorUser as a default.
									auditorUser = new AuditorUser();
									DBContactsEntity	contactsEntity = DBContactsBiz
											.getInstance(NTaskPeople.this)
											.loadFriendId(Long.parseLong(App.getInstance().getAppUserId()));
									auditorUser.friendId =   contactsEntity.getFriendId() + "";
									auditorUser.iconUrl = contactsEntity.getIconUrl();
									auditorUser.userAlias = contactsEntity.getUserAlias();
									if (auditorUser.userAlias != null) {
										tvAuditor.setText(auditorUser.userAlias);
									}
								}

							} else {
								auditorList = null;
							}

							// After a click on the auditor row, the picker opens once data
							// arrives, whether or not the list was usable.
							if (isJump) {
								chooseAuditor();
							}
						} else {
							MyToast(NTaskPeople.this, getResources()
									.getString(R.string.network_error));

						}
					}
				});
	}

	/**
	 * 选择审核人
	 */
	private void chooseAuditor() {
		// A non-empty server list goes to ChooseAuditor (result REQUEST_ADD_SHR). Otherwise a
		// single-choice contact picker opens with the current auditor preselected (result
		// REQUEST_ADD_LIST).
		if (isGetNetAuditor&&auditorList.size()>0) {
			Intent intent = new Intent(this, ChooseAuditor.class);
			intent.putExtra("auditorList", auditorList);
			startActivityForResult(intent, REQUEST_ADD_SHR);
		} else {
			// 没有审核人列表时从联系人中选择
			ArrayList<String> friendId = new ArrayList<String>();
			if (auditorUser != null) {
			friendId.add(auditorUser.friendId);
			}
			Intent intent = new Intent(this, SelectContactsActivity.class);
			intent.putExtra("activityname", "TaskNew");
			intent.putExtra("TaskNew", "Leader");
			intent.putExtra("type", "single");
			 intent.putStringArrayListExtra("addfriendsId", friendId);
			startActivityForResult(intent, REQUEST_ADD_LIST);
		}
	}

	public void OnClickTopLeft(View view) {
		this.finish();
	}

	/**
	 *
	 * 注释: 根据id获取人名 用于，从集合中取得一条有用的信息，如friendid iconurl username
	 */
	public DBContactsEntity getPersonData(String friendIdList) {
		// Parses the ID with Long.valueOf, so a non-numeric or null string throws
		// NumberFormatException. The lookup result may be null, and callers store it as is.
		DBContactsEntity DbContactsEntity = null;
		DbContactsEntity = DBContactsBiz.getInstance(this).loadFriendId(
				Long.valueOf(friendIdList));
		return DbContactsEntity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch returns early when data is null, so super.onActivityResult runs only for
		// results that carried data.
		switch (requestCode) {
		case REQUEST_ADD_FZR:// 负责人
			if (data != null) {
				// The previous leader list is replaced rather than merged. Each returned ID is
				// looked up through getPersonData, and the first entry's alias is shown.
				addfriends1.clear();
				ArrayList<String> personChargeFriendId = data
						.getStringArrayListExtra("selectFriendId");
				for (int i = 0; i < personChargeFriendId.size(); i++) {
					DBContactsEntity personChargeObject = getPersonData(personChargeFriendId
							.get(i));
					addfriends1.add(personChargeObject);
				}

				if (addfriends1 != null && addfriends1.size() != 0) {
					DBContactsEntity friend = addfriends1.get(0);
					if (friend != null) {
						tvLeader.setText(friend.getUserAlias());
					}
				}
			} else {
				return;
			}
			break;
		case REQUEST_ADD_CY:// 参与者
			if (data != null) {
				addfriends2.clear();
				ArrayList<String> memberFriendId = data
						.getStringArrayListExtra("selectFriendId");
				for (int i = 0; i < memberFriendId.size(); i++) {
					DBContactsEntity memberObject = getPersonData(memberFriendId
							.get(i));
					addfriends2.add(memberObject);
				}
				// The picker result replaces all members. When it is non-empty, the placeholders
				// are added back and a new adapter is set, and the method returns before super is
				// called.
				int size = 0;
				if (addfriends2 != null && addfriends2.size() != 0) {
					rlMember.setVisibility(View.GONE);
					llMers.setVisibility(View.VISIBLE);
					teMNum.setText(addfriends2.size() + "人");
					if (canEdit) {
						if (!addfriends2.containsAll(toolFriends)) {
							addfriends2.addAll(0, toolFriends);
						}
					}
					peopleAdapter = new NTaskPeopleAdapter(this, addfriends2,
							canEdit);
					gvMember.setAdapter(peopleAdapter);
					return;

				} else {
					// An empty selection brings back the entry row with a count of zero and keeps
					// the old adapter on the hidden grid.
					teMNum.setText(size + "人");
					rlMember.setVisibility(View.VISIBLE);
					llMers.setVisibility(View.GONE);
					gvMember.setAdapter(peopleAdapter);
				}

			} else {
				return;
			}
			break;
		case REQUEST_ADD_SHR:// 审核人
			if (data != null) {
				// The returned extra replaces the auditor even when it is absent, leaving
				// auditorUser null. The label keeps its old text, and returnValue then asks for an
				// auditor.
				auditorUser = (AuditorUser) data
						.getSerializableExtra("auditorUser");
				if (auditorUser != null) {
					tvAuditor.setText(auditorUser.userAlias);
				}
			} else {
				return;
			}
			break;
		case REQUEST_ADD_LIST: // 没有初始化网络数据 审核人
			if (data != null) {
				// 选择同事返回的审核人集合
				ArrayList<String> ReviewerFriendId = data
						.getStringArrayListExtra("selectFriendId");
				// Only the first selected ID is used, since the auditor picker is opened in single
				// mode.
				if (ReviewerFriendId != null && ReviewerFriendId.size() > 0) {
					DBContactsEntity friendObject = getPersonData(ReviewerFriendId
							.get(0));
					LogUtil.LuoYiLog().i("arrayFriendIdList:" + String.valueOf(friendObject));

					if (friendObject != null) {
						auditorUser = new AuditorUser();
						auditorUser.userAlias = friendObject.getUserAlias();

						auditorUser.friendId = String.valueOf(friendObject
								.getFriendId());
						auditorUser.iconUrl = friendObject.getIconUrl();
						tvAuditor.setText(auditorUser.userAlias);
					}
				}
			} else {
				return;
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 *
	 * 注释: position点击项删除本条数据 不可编辑view权限禁用
	 */
	public void delMember(int postion) {
		// 移除数据点击数据，然后刷新数据集适配器,不可编辑view不响应删除按钮
		addfriends2.remove(postion);
		peopleAdapter.notifyDataSetChanged();
		// 重新计算参与者人数
		int num = 0;
		// Only the editable grid updates the count. The two placeholder entries are subtracted, so
		// five entries with one removed give 4 − 2 = "2人".
		if (canEdit) {
			ArrayList<DBContactsEntity> arrayLists = new ArrayList<DBContactsEntity>();
			for (int i = 0; i < addfriends2.size(); i++) {
				if (!TextUtils.isEmpty(String.valueOf(addfriends2.get(i).getFriendId()))) {
					arrayLists.add(addfriends2.get(i));
				}
			}
			if (arrayLists.size() == 0) {
				rlMember.setVisibility(View.VISIBLE);
				llMers.setVisibility(View.GONE);
			}
			num = arrayLists.size() - 2;
			teMNum.setText(num + "人");

		}

	}

	/**
	 * 确定按钮回传数据
	 **/
	private void returnValue() {
		// 1.负责人不能为空 2.自己又是审核人又是参与人时自己不能再次加入  3.审核人不能为空
		if (addfriends1.size() == 0) {
			// Blocks confirmation without a leader or an auditor. Validation stops at the first
			// missing role, with a toast naming it.
			MyToast(this, "请选择负责人");
			return;
		}
		if (auditorUser == null) {
			MyToast(this, "请选择审核人");
			return;
		}
        //判断审核人是不是本人
        Boolean includeOwner = false;
        // includeOwner becomes true when the logged-in user ID matches the auditor's friendId, any
        // leader's ID or any member's ID, compared as strings.
        if (app.getUserInfo() != null) {
            String ownerId = app.getUserInfo().result.loginResultInfo.userId;
            if (auditorUser != null && auditorUser.friendId != null && auditorUser.friendId.equals(ownerId)) {
                includeOwner = true;
            }

			//判断负责人是不是本人

                for (int i = 0; i < addfriends1.size(); i++) {
                    if (String.valueOf(addfriends1.get(i).getFriendId()).equals(ownerId)) {
                        includeOwner = true;
                        break;
                    }
                }

            if (!includeOwner && addfriends2 != null) {
                for (int i = 0; i < addfriends2.size(); i++) {
					if ( addfriends2.get(i).getFriendId() != null && !TextUtils.isEmpty(String.valueOf(addfriends2.get(i).getFriendId()))) {
						if (String.valueOf(addfriends2.get(i).getFriendId()).equals(ownerId)) {
							includeOwner = true;
							break;
						}
					}
                }
            }
        }

		ArrayList<String> friendIdleader = DBContactsBiz.getInstance(this)
				.getFriendIdEntity(addfriends1);
		ArrayList<String> friendIdtaskMembers = DBContactsBiz.getInstance(this)
				.getFriendIdEntity(addfriends2);

		Intent intent = new Intent();
		intent.putStringArrayListExtra("leader", friendIdleader);

		// A null auditor friendId is sent as an empty string.
		if (auditorUser != null && auditorUser.friendId == null) {
			auditorUser.friendId = "";
		}

		intent.putExtra("auditorUser", auditorUser);

		if (canEdit) {
			addfriends2.removeAll(toolFriends);
		}
		// The current user is appended to the member IDs when they hold no other role. When they
		// already do, they are added only if the member list would otherwise be empty, so the
		// returned members always hold at least one ID.
		if (!includeOwner) {
			friendIdtaskMembers.add(App.getInstance().getAppUserId());
		}else {
			if (friendIdtaskMembers == null || friendIdtaskMembers.size() == 0) {
				friendIdtaskMembers.add(App.getInstance().getAppUserId());
			}
		}

		intent.putStringArrayListExtra("taskMembers", friendIdtaskMembers);
		// The caller receives result code 20 rather than RESULT_OK, with the "leader",
		// "auditorUser" and "taskMembers" extras.
		setResult(20, intent);
		finish();
	}

}
