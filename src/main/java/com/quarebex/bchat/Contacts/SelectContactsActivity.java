/*
 * Runs a contact picker that fills selectList from the app's cached contacts, or fetches them
 * first through ContactsController, and sorts the rows by a pinyin-derived letter. Row taps, the
 * search box and the organisation-chart picker all edit the same shared state: selectList flags,
 * addfriends (the current picks), horiListfriend (the avatar strip) and the right button's count
 * and background. The confirm button checks the count against the caller's flow (activityname,
 * imTo, mode), which is set from the launching intent in onCreate. It then returns the chosen ids
 * with setResult, opens a single chat, or creates a group. Group creation runs creategroup, then
 * CreatGroupListener, then inviteMembers, then InviteJoinGroupListener. That last listener stores
 * the group and its members locally, writes a notice message and opens the chat. If the invite
 * fails, it deletes the group instead.
 */
package com.quarebex.bchat.Contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.adapter.HorizontalAdapter;
import com.quarebex.bchat.Contacts.adapter.SelectContactsAdapter;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Message.InitSdk.HelpnNoticeUtil;
import com.quarebex.bchat.Message.InitSdk.IMChattingHelper;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Message.model.IMChatMessageDetail;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SelectContactsData;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.topinyin.CharacterParser;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.SideBar;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectContactsActivity extends ParentActivity {

	private ListView listview;
	private EditText lineedittext;
	private SideBar sideBar;
	private TextView dialog;
	private SelectContactsAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Rows backing the list adapter; the click handler maps list position p to index p - 1 and
	 * ignores position 0.
	 */
	private List<SelectContactsData> selectList = new ArrayList<SelectContactsData>();
	private SelectContactsComparator pinyinComparator;
	private String activityname = "SelectContactsActivity";
	private String TaskNew = "";
	private HorizontalListView horiListview;
	private LinearLayout mainLayout;
	private HorizontalAdapter horiAdapter;
	/**
	 * Entities shown in the horizontal avatar strip. In some flows filterFriend leaves the
	 * preselected sendfriend people out, so this list can be shorter than addfriends.
	 */
	private ArrayList<DBContactsEntity> horiListfriend = new ArrayList<DBContactsEntity>();
	private boolean notselect = false;
	private Button rightBtn;// 确定添加联系人按钮
	/**
	 * Current selection, newest first because row taps insert at index 0; its size drives the
	 * button count and creategroup.
	 */
	private ArrayList<DBContactsEntity> addfriends;
	/**
	 * People preselected by the caller through the "addfriendsId" extra; later checks match
	 * entries against rows by friend id.
	 */
	private ArrayList<DBContactsEntity> sendfriend;
	private String groupChat;
	private boolean imTo = false;// 新建多人会话
	/**
	 * VoIP accounts to invite, built by creategroup without the user's own account and read by
	 * inviteMembers.
	 */
	private String[] strVoip = null;
	/**
	 * Set to -1 when the extra is absent. With 0 the button counts the whole selection; otherwise
	 * it counts only people added beyond sendfriend.
	 */
	private int mode;
	private String OwnerVoipAccount;
	/**
	 * Built when group creation succeeds and read again by the invite listener to save the group
	 * and open its chat.
	 */
	private DBImGroupInfoEntity infoEntity;
	private DisplayMetrics dm = new DisplayMetrics();
	private String taskId;
	/**
	 * True while the search box holds text; passed to the adapter on each list update.
	 */
	private boolean isSearch = false;
	/**
	 * Index in selectList of the most recently picked row; set on a row tap and after returning
	 * from the organisation picker in the Leader flow.
	 */
	private int OldPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcontacts);
		aq.id(R.id.actionbar_title).text("选择联系人");
		// initViews must run before the extras are read, because it creates sendfriend, addfriends
		// and rightBtn, which the branches below use.
		initViews();
		Intent getintent = getIntent();
		// The caller must supply activityname, because the checks below call equals on it
		// directly.
		activityname = getintent.getStringExtra("activityname");
		groupChat = getintent.getStringExtra("groupChat");
		taskId = getintent.getStringExtra("taskId");
		TaskNew = getintent.getStringExtra("TaskNew");
		notselect = getIntent().getBooleanExtra("notselect", false);
		imTo = getIntent().getBooleanExtra("imTo", false);// 新建多人会话
		mode = getIntent().getIntExtra("mode", -1);
		ArrayList<String> addfriendsId = getIntent()
				.getStringArrayListExtra("addfriendsId");
		// In mode 0 the current user's id is dropped, so the creator is never preselected or
		// counted.
		if (mode == 0 && addfriendsId != null) {
			// creator 不在显示列表中
			addfriendsId.remove(app.getUserInfo().result.loginResultInfo.userId);
		}
		// sendfriend is replaced only when ids were passed; otherwise it stays the empty list made
		// in initViews.
		if (addfriendsId != null && addfriendsId.size() > 0)
			sendfriend = DBContactsBiz.getInstance(
					SelectContactsActivity.this).getFriendObject(
					addfriendsId);
		// In the GroupCallAdd and Leader task flows, the preselected people also appear in the
		// strip and count toward the button. ShareRange does the same but keeps the button enabled
		// even with nothing chosen.
		if (activityname.equals("GroupCallAdd")
				|| ("Leader".equals(TaskNew) && activityname
						.equals("TaskNew"))) {
			horiListfriend.addAll(sendfriend);
			if (addfriendsId != null && addfriendsId.size() != 0) {
				rightBtn.setText(Utils.StringBracket(addfriendsId.size()));
				rightBtn.setBackgroundResource(R.drawable.btn_ok);
			} else {
				rightBtn.setText("确定");
				rightBtn.setBackgroundResource(R.drawable.btn_no);
			}
		} else if (activityname.equals("ShareRange")) {
			horiListfriend.addAll(sendfriend);
			rightBtn.setBackgroundResource(R.drawable.btn_ok);
			if (addfriendsId != null && addfriendsId.size() != 0)
				rightBtn.setText(Utils.StringBracket(addfriendsId.size()));
			else
				rightBtn.setText("确定");
		} else {
			// In other flows only mode 0 counts the preselected people, using the IM-style bracket
			// text.
			if (mode == 0) {
				if (sendfriend == null || sendfriend.size() == 0) {
					rightBtn.setText("确定");
					rightBtn.setBackgroundResource(R.drawable.btn_no);
				} else {
					rightBtn.setText(Utils.StringIMBracket(sendfriend
							.size()));
					rightBtn.setBackgroundResource(R.drawable.btn_ok);
				}
			} else {
				rightBtn.setText("确定");
				rightBtn.setBackgroundResource(R.drawable.btn_no);
			}

		}
		// Cached contacts are shown at once. Otherwise the fetch's ContactsBack.userDataInfosBack
		// calls ShowListView when the data arrives.
		if (app.getContactsData() != null && app.getContactsData().size() > 0) {
			ShowListView();
		} else {
			ContactsController.getInstance(SelectContactsActivity.this)
					.selAllUserInfos(aq, SelectContactsActivity.this, "Main",
							new ContactsBack());
		}
	}

	/**
	 * 给控件赋值与绑定控件事件
	 */
	private void initViews() {
		// The screen density stored here scales the avatar strip width in
		// HorizontalListWithAddNotify.
		dm = getApplicationContext().getResources().getDisplayMetrics();
		characterParser = CharacterParser.getInstance();
		horiListview = (HorizontalListView) findViewById(R.id.list_headimg);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.grouptruct_top_ib_left);
		rightBtn = (Button) findViewById(R.id.grouptruct_top_btn_right);
		leftBtn.setOnClickListener(new SelectContactsClick(0));
		rightBtn.setOnClickListener(new SelectContactsClick(1));
		lineedittext = (EditText) findViewById(R.id.tv_select_contactsearch);
		pinyinComparator = new SelectContactsComparator();
		sideBar = (SideBar) findViewById(R.id.fast_select_scroller);
		listview = (ListView) findViewById(R.id.acbuwa_select_list);
		dialog = (TextView) findViewById(R.id.fast_select_position);
		sideBar.setTextView(dialog);
		// Both lists start empty, so size checks work even when the caller passes no ids.
		addfriends = new ArrayList<DBContactsEntity>();
		sendfriend = new ArrayList<DBContactsEntity>();
		initFooterView();
		lineedittext.addTextChangedListener(new SelectContactsTextWatcher());
		listview.setOnItemClickListener(new SelectContactsItemClickListener());
		sideBar.setOnTouchingLetterChangedListener(new SelectContactsLetterChangedListener());
	}

	/** 初始化listview下面的内容 */
	private void initFooterView() {
		View view = getLayoutInflater().inflate(R.layout.invitenotice_view,
				null);
		TextView invitenoticetext = (TextView) view
				.findViewById(R.id.text_notice);
		invitenoticetext.setText(getResources().getString(R.string.invitenoticeselete));
		Button invitebtn = (Button) view.findViewById(R.id.invitebtn);
		invitebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jump(Invite.class);
			}
		});
		// The invite footer is attached here, before ShowListView sets the adapter.
		listview.addFooterView(view);
	}

	public void ShowListView() {
		// The first call creates the adapter. Later calls rebuild selectList in place and push it
		// through updateListView, so the adapter keeps the same list object.
		if (adapter == null) {
			filledData(app.getContactsData());
			Collections.sort(selectList, pinyinComparator);
			adapter = new SelectContactsAdapter(this, app, activityname,
					selectList);
			listview.setAdapter(adapter);
		} else {
			selectList.clear();
			filledData(app.getContactsData());
			Collections.sort(selectList, pinyinComparator);
			adapter.updateListView(selectList, isSearch);
		}
		// initview resets addfriends to the preselected people, so any earlier picks are dropped
		// whenever the list is rebuilt.
		initview();
	}

	public void initview() {
		// 之前选择的人员
		addfriends.clear();
		if (sendfriend != null)
			addfriends.addAll(sendfriend);
		horiAdapter = new HorizontalAdapter(SelectContactsActivity.this,
				horiListview, horiListfriend);
		horiListview.setAdapter(horiAdapter);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */
	private void filledData(List<DBContactsEntity> date) {
		// Sort letters are written onto the passed entities themselves, which may be the app's
		// shared contact list.
		for (int i = 0; i < date.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i)
					.getUserAlias());
			if (pinyin.length() > 0) {
				// The sort letter is the upper-cased first pinyin character, for example
				// "zhangsan" gives "Z". Empty pinyin, or a first character outside A–Z such as a
				// digit, gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					date.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					date.get(i).setSortLetters("#");
				}
			} else {
				date.get(i).setSortLetters("#");
			}
			SelectContactsData mData = new SelectContactsData();
			mData.contactsEntity = date.get(i);
			mData.selected = false;
			// A row starts selected when its friend id, compared as a string, matches any
			// preselected person.
			if (sendfriend != null && sendfriend.size() > 0) {
				for (DBContactsEntity mSub : sendfriend) {
					if (String.valueOf(mSub.getFriendId()).equals(
							String.valueOf(mData.contactsEntity.getFriendId())))
						mData.selected = true;
				}
			}
			// In these flows the user's own row is always marked selected. The click handler also
			// refuses to toggle it.
			if (imTo || activityname.equals("Schedule")
					|| activityname.equals("ReleaseNew")) {
				if (app.getUserInfo().result.loginResultInfo.userId
						.equals(String.valueOf(mData.contactsEntity.getFriendId()))) {
					mData.selected = true;
				}
			}
			// With imTo, a row is added only when the user id does not equal the row's friend id.
			if (imTo) {
				if (!app.getUserInfo().result.loginResultInfo.userId
						.equals(mData.contactsEntity.getFriendId())) {
					selectList.add(mData);
				}
			} else
				selectList.add(mData);
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<DBContactsEntity> filterDateList = new ArrayList<DBContactsEntity>();
		if (!TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();

			for (DBContactsEntity sortModel : app.getContactsData()) {
				String name = sortModel.getUserAlias();
				// The match is case-sensitive: the alias must contain the text, or its pinyin must
				// start with it. For example, "zh" matches pinyin "zhangsan".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			selectList.clear();
			filledData(filterDateList);
		} else {
			selectList.clear();
			filledData(app.getContactsData());
		}
		// 根据a-z进行排序
		Collections.sort(selectList, pinyinComparator);
		// Flags are then taken from addfriends rather than sendfriend. A row stays selected only
		// if some current pick has its friend id, or, in the listed flows, if it is the user's own
		// row. When addfriends is empty, the inner loop does not run and the flags from filledData
		// remain.
		for (int i = 0; i < selectList.size(); i++) {
			for (int j = 0; j < addfriends.size(); j++) {
				if (imTo || activityname.equals("Schedule")
						|| activityname.equals("MessageAdd")
						|| activityname.equals("ReleaseNew")) {
					if (app.getUserInfo().result.loginResultInfo.userId
							.equals(String.valueOf(selectList.get(i).contactsEntity.getFriendId()))) {
						selectList.get(i).selected = true;
						break;
					}
				}
				if (addfriends.get(j).getFriendId()
						.equals(selectList.get(i).contactsEntity.getFriendId())) {
					selectList.get(i).selected = true;
					break;
				} else
					selectList.get(i).selected = false;
			}
		}
		if (selectList != null)
			adapter.updateListView(selectList, isSearch);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		super.onActivityResult(requestcode, resultCode, data);
		switch (requestcode) {
		// Request code 1 is the organisation picker started by onclickzuzhi. A result code of 0
		// (RESULT_CANCELED) or missing data leaves the selection untouched.
		case 1:
			if (resultCode != 0 && data != null) {
				addfriends.clear();
				horiListfriend.clear();
				ArrayList<String> departfriendId = data
						.getStringArrayListExtra("departfriendlist");
				// The returned ids replace the whole selection, and the strip was cleared above so
				// it can be refilled below.
				addfriends = DBContactsBiz.getInstance(
						SelectContactsActivity.this).getFriendObject(
						departfriendId);
				// An empty result leaves the strip empty, unselects every row and disables the
				// button.
				if (addfriends.size() == 0) {
					rightBtn.setText("确定");
					rightBtn.setBackgroundResource(R.drawable.btn_no);
					for (int j = 0; j < selectList.size(); j++) {
						selectList.get(j).selected = false;
					}
				} else if (addfriends.size() != 0) {
					if (mainLayout != null) {
						mainLayout.removeAllViews();
					}
					if (imTo) {
						filterFriend();
						if (mode == 0) {
							if (addfriends.size() == 0) {
								rightBtn.setText("确定");
								rightBtn.setBackgroundResource(R.drawable.btn_no);
								for (int j = 0; j < selectList.size(); j++) {
									selectList.get(j).selected = false;
								}
							} else {
								// Above 50 the button turns grey but still shows the count; the
								// confirm handler rejects such a selection with a toast.
								if (addfriends.size() > 50) {
									rightBtn.setBackgroundResource(R.drawable.btn_no);
									rightBtn.setText(Utils
											.StringIMBracket(addfriends.size()));
								} else {
									rightBtn.setBackgroundResource(R.drawable.btn_ok);
									rightBtn.setText(Utils
											.StringIMBracket(addfriends.size()));
								}
							}
						} else {
							// Outside mode 0 only new people count. For example, 3 preselected and
							// 55 returned gives 52, which is over 50 and greys the button.
							if (addfriends.size() - sendfriend.size() == 0) {
								rightBtn.setText("确定");
								rightBtn.setBackgroundResource(R.drawable.btn_no);
								for (int j = 0; j < selectList.size(); j++) {
									selectList.get(j).selected = false;
								}
							} else {
								if (addfriends.size() - sendfriend.size() > 50) {
									rightBtn.setBackgroundResource(R.drawable.btn_no);
									rightBtn.setText(Utils
											.StringIMBracket(addfriends.size()
													- sendfriend.size()));
								} else {
									rightBtn.setBackgroundResource(R.drawable.btn_ok);
									rightBtn.setText(Utils
											.StringIMBracket(addfriends.size()
													- sendfriend.size()));
								}
							}
						}
					} else if (activityname.equals("GroupCallAdd")) {
						horiListfriend.addAll(addfriends);
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						rightBtn.setText(Utils.StringBracket(addfriends.size()));
					} else if (activityname.equals("ShareRange")) {
						horiListfriend.addAll(addfriends);
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						rightBtn.setText(Utils.StringBracket(addfriends.size()));
					} else {
						// Other flows hide preselected people from the strip and count only
						// additions.
						filterFriend();
						if (addfriends.size() - sendfriend.size() == 0) {
							rightBtn.setText("确定");
							rightBtn.setBackgroundResource(R.drawable.btn_no);
						} else {
							rightBtn.setBackgroundResource(R.drawable.btn_ok);
							rightBtn.setText(Utils.StringBracket(addfriends
									.size() - sendfriend.size()));
						}
					}
					ArrayList<String> voipIds = new ArrayList<String>();
					for (int i = 0; i < addfriends.size(); i++) {
						voipIds.add(String.valueOf(addfriends.get(i)
								.getFriendId()));
					}
					// Row flags are rebuilt from the returned ids. A row is selected exactly when
					// its friend id string is in voipIds.
					for (int i = 0; i < selectList.size(); i++) {
						selectList.get(i).selected = false;
						for (int j = 0; j < voipIds.size(); j++) {
							if (voipIds.contains(String.valueOf(selectList
									.get(i).contactsEntity.getFriendId()))) {
								selectList.get(i).selected = true;
								if (!app.getUserInfo().result.loginResultInfo.userId.equals(String.valueOf(selectList.get(i).contactsEntity
										.getFriendId()))
										&& TaskNew != null
										&& addfriends != null
										&& TaskNew.equals("Leader")) {
									OldPosition = i;
								}
								break;
							}
						}
					}
				}
				// The strip width depends on horiListfriend's new size, so it is recomputed before
				// both adapters refresh.
				HorizontalListWithAddNotify();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	public void filterFriend() {
		horiListfriend.addAll(addfriends);
		if (sendfriend != null && sendfriend.size() > 0) {
			for (DBContactsEntity entity : sendfriend) {
				// Removal relies on DBContactsEntity.equals, so it drops only strip entries equal
				// to a preselected object under that method.
				horiListfriend.remove(entity);

			}
		}
	}

	public void onclickzuzhi(View v) {
		// The organisation picker gets the current picks as "nameFriendId" and the preselected
		// people as "sendFriendId". Its answer comes back through onActivityResult with request
		// code 1.
		ArrayList<String> depart = new ArrayList<String>();
		for (int i = 0; i < addfriends.size(); i++) {
			depart.add(String.valueOf(addfriends.get(i).getFriendId()));
		}
		ArrayList<String> dfriends = new ArrayList<String>();
		if (sendfriend != null) {
			for (DBContactsEntity send : sendfriend) {
				dfriends.add(String.valueOf(send.getFriendId()));
			}
		}
		Intent intent = new Intent(SelectContactsActivity.this,
				SelectExListActivity.class);
		intent.putStringArrayListExtra("nameFriendId", depart);
		intent.putStringArrayListExtra("sendFriendId", dfriends);
		intent.putExtra("notselect", notselect);
		intent.putExtra("imTo", imTo);// true:新建多人会话的组织架构
		intent.putExtra("mode", mode);
		if ("single".equals(getIntent().getStringExtra("type"))) {
			intent.putExtra("type", "single");
		}
		if (TaskNew != null && addfriends != null
				&& TaskNew.equals("Leader")) {
			intent.putExtra("TaskNew", "Leader");// 新建任务
		}
		if (activityname != null)
			intent.putExtra("activityname", activityname);
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * A number of 0 marks the back button and 1 marks the confirm button, as set in initViews.
	 */
	class SelectContactsClick implements View.OnClickListener {
		int number;

		public SelectContactsClick(int number) {
			this.number = number;
		}

		@Override
		public void onClick(View v) {
			switch (number) {
			case 0:
				finish();
				break;
			case 1:
				// Clearing the search fires the text watcher, which refilters with empty text.
				// selectList then holds every contact with flags taken from addfriends, so the ids
				// collected below cover the whole selection, not just the visible matches.
				if (!lineedittext.getText().toString().equals("")) {
					lineedittext.setText("");
				}
				if (imTo) { // 新建多人会话
					// In mode 0 the limit of 1 to 50 applies to the whole selection; in other
					// modes it applies only to people added beyond sendfriend.
					if (mode == 0) {
						if (addfriends.size() == 0) {
							MyToast(SelectContactsActivity.this, "您还未选择人！");
							return;
						} else if (addfriends.size() > 50) {
							MyToast(SelectContactsActivity.this, "群聊单次添加最多50人！");
							return;
						}
					} else {
						if (addfriends.size() - sendfriend.size() == 0) {
							MyToast(SelectContactsActivity.this, "您还未选择人！");
							return;
						} else if (addfriends.size() - sendfriend.size() > 50) {
							MyToast(SelectContactsActivity.this, "群聊单次添加最多50人！");
							return;
						}
					}
				} else if (activityname.equals("GroupCallAdd")) {
					if (addfriends.size() == 0 && notselect) {
						MyToast(SelectContactsActivity.this, "您还未选择人！");
						return;
					} else if (addfriends.size() == 0 && (!notselect)) {
						MyToast(SelectContactsActivity.this, "您还未选择人！");
						return;
					}
				} else if ("Leader".equals(TaskNew)
						&& activityname.equals("TaskNew")) {
					if (addfriends.size() == 0 && notselect) {
						MyToast(SelectContactsActivity.this, "您还未选择人！");
						return;
					} else if (addfriends.size() == 0 && (!notselect)) {
						MyToast(SelectContactsActivity.this, "您还未选择人！");
						return;
					}
				} else if (!activityname.equals("ShareRange")) {
					// Other flows, except ShareRange, need at least one person beyond the
					// preselected ones.
					if ((addfriends.size() == 0)
							|| (addfriends.size() - sendfriend.size() == 0)) {
						MyToast(SelectContactsActivity.this, "您还未选择人！");
						return;
					}
				}

				ArrayList<String> selectFriendId = new ArrayList<String>();
				for (SelectContactsData mData : selectList) {
					if (mData.selected) {
						selectFriendId.add(String
								.valueOf(mData.contactsEntity.getFriendId()));
					}
				}
				ArrayList<DBContactsEntity> mFriends = new ArrayList<DBContactsEntity>();
				for (SelectContactsData mData : selectList) {
					if (mData.selected) {
						mFriends.add(mData.contactsEntity);
						LogUtil.LuoYiLog().i("mData.mFriends:" + mData.contactsEntity);
					}
				}
				loadingShow(SelectContactsActivity.this, "正在加载...");
				Intent resultdata = getIntent();
				if ("main".equals(activityname)) {
					if ("chat".equals(groupChat)) {
						// Three rows means the user plus at least two others, as the toast states.
						if (mFriends.size() >= 3) {
							creategroup();
						} else {
							MyToast(SelectContactsActivity.this, "请选择除本身外至少2个人发起群聊");
							loadingCancel();
						}
					} else {
						// Without group chat, exactly one pick opens a single chat; zero or
						// several just close the loading dialog.
						if (mFriends.size() == 0) {
							loadingCancel();
						} else if (mFriends.size() == 1) {
							Intent singleChat = new Intent(
									SelectContactsActivity.this,
									MessageHistory.class);
							singleChat.putExtra("VOIP_ID",
									mFriends.get(0).getVoipAccount());
							singleChat.putExtra("name",
									mFriends.get(0).getUserAlias());
							startActivity(singleChat);
							finish();
						} else {
							loadingCancel();
						}
					}
				} else if ("GroupChatActivity".equals(activityname)) {
					if (mFriends.size() >= 3) {
						creategroup();
					} else {
						MyToast(SelectContactsActivity.this, "请选择除本身外至少2个人发起群聊");
						loadingCancel();
					}
				} else if (mode == 0) {
					// Two selected ids are taken as the user plus one other person. The loop opens
					// a chat with the entry whose VoIP account is not the user's own.
					if (selectFriendId.size() == 2) {
						String voip = App.getInstance().getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
						for (int i = 0; i < selectFriendId.size(); i++) {
							if (!voip.equals(mFriends.get(i).getVoipAccount())) {
								Intent singleChat = new Intent(
										SelectContactsActivity.this,
										MessageHistory.class);
								singleChat.putExtra("VOIP_ID", mFriends.get(i)
										.getVoipAccount());
								singleChat.putExtra("name", mFriends.get(i)
										.getUserAlias());
								startActivity(singleChat);
								loadingCancel();
								finish();
								break;
							}
						}
					} else if (selectFriendId.size() >= 3) {
						creategroup();
					} else {
						MyToast(SelectContactsActivity.this, "请选择除本身外至少2个人发起群聊");
						loadingCancel();
					}
				} else {
					// Flows that are not chat flows hand the ids back on the launching intent
					// under "selectFriendId".
					resultdata.putStringArrayListExtra("selectFriendId",
							selectFriendId);
					setResult(RESULT_OK, resultdata);
					finish();
					loadingCancel();
				}
				break;
			}
		}
	}

	/**
	 * 创建群聊
	 */
	private void creategroup() {
		// A repeat tap within 3000 ms is ignored, so two groups are not created from one
		// selection.
		if (!Utils.onFastClick(3000)) {
			return;
		}
		String voip = App.getInstance().getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
		boolean bool = false;
		for (int i = 0; i < addfriends.size(); i++) {
			if (voip.equals(addfriends.get(i).getVoipAccount())) {
				bool = true;
			}
		}
		if (bool) {
			// The array leaves room for every pick except the user's own account. This assumes
			// that account appears at most once.
			strVoip = new String[addfriends.size() - 1];
		} else {
			strVoip = new String[addfriends.size()];
		}
		bool = false;
		// After the user's own entry, later picks shift down by one. For example, [A, self, B]
		// fills strVoip as [A, B].
		for (int i = 0; i < addfriends.size(); i++) {
			if (voip.equals(addfriends.get(i).getVoipAccount())) {
				bool = true;
			} else {
				if (bool) {
					strVoip[i - 1] = addfriends.get(i).getVoipAccount();
				} else {
					strVoip[i] = addfriends.get(i).getVoipAccount();
				}
			}
		}
		// addfriends must hold at least two people. The callers only get here with three or more
		// selected rows.
		String defaultgroupName = addfriends.get(0).getUserAlias() + "、"
				+ addfriends.get(1).getUserAlias() + "...";
		// A name longer than 20 characters is cut to 16 plus "...". For example, two 10-character
		// aliases give 24 characters, which becomes the first 10, "、", the next 5 and "...".
		if (defaultgroupName != null && defaultgroupName.length() > 20) {
			defaultgroupName = defaultgroupName.substring(0, 16) + "...";
		}
		OwnerVoipAccount = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
		loadingShow(SelectContactsActivity.this);
		// The result arrives in CreatGroupListener, which starts the invite step on success.
		IMChattingHelper.getInstance(SelectContactsActivity.this)
				.creategroup(taskId, defaultgroupName, OwnerVoipAccount,
						new CreatGroupListener());
	}

	/**
	 * 邀请加入群聊
	 */
	public void inviteMembers(String groupId) {
		// strVoip is null only if creategroup has not run yet; in that case the loading dialog is
		// closed and the user is told no one was chosen.
		if (strVoip == null) {
			loadingCancel();
			MyToast(SelectContactsActivity.this, "没选择联系人");
		} else {
			IMChattingHelper.getInstance(SelectContactsActivity.this)
					.inviteMembers(groupId, strVoip,
							new InviteJoinGroupListener());
		}
	}

	private void addTaskGroupDiscuss(String taskId, String taskGroupId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("taskId", taskId);
			jsonObj.put("imGroupId", taskGroupId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts the task id and new IM group id as "addTaskImGroup". The callback closes the
		// loading dialog and reads result.status without changing any state.
		aq.progress(R.id.progress).post(Constant.TASK_URL,
				"application/json", getEntity("addTaskImGroup", jsonObj),
				JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() == 200 && json != null) {
							try {
								JSONObject mResult = json
										.getJSONObject("result");
								String mSuccess = mResult
										.getString("status");
								if ("SUCCESS".equals(mSuccess)) {
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	class CreatGroupListener implements ECGroupManager.OnCreateGroupListener {
		@Override
		public void onCreateGroupComplete(ECError error, ECGroup group) {
			// On success the group details are kept in infoEntity for the invite listener. The
			// group domain is stored in arg0, which later marks task groups.
			if (error.errorCode == 200) {
				infoEntity = new DBImGroupInfoEntity();
				infoEntity.setImGroupId(group.getGroupId());
				infoEntity.setGroupName(group.getName());
				infoEntity.setGroupIconUrl("http://img1.example/pub/group.png");
				infoEntity.setOwner(group.getOwner());
				infoEntity.setArg0(group.getGroupDomain());// 区分任务群组
				infoEntity.setGroupType(group.getGroupType() + "");
				inviteMembers(group.getGroupId());
			} else {
				// Error code 590009 gets its own message about the per-user group limit; any other
				// failure shows a generic network message.
				if (error.errorCode == 590009) {
					loadingCancel();
					MyToast(SelectContactsActivity.this,
							"您已达到群聊个数上限(1000)," + "请及时清理不相关的群组");
				} else {
					loadingCancel();
					MyToast(SelectContactsActivity.this, "网络异常，建群失败");
				}
			}
		}

		@Override
		public void onComplete(ECError error) {
			loadingCancel();
		}
	}

	class DeleteGroupListener implements ECGroupManager.OnDeleteGroupListener {
		@Override
		public void onDeleteGroupComplete(ECError error, String groupId) {

		}

		@Override
		public void onComplete(ECError error) {

		}
	}

	class InviteJoinGroupListener implements ECGroupManager.OnInviteJoinGroupListener {
		@Override
		public void onInviteJoinGroupComplete(ECError error, String groupId,
				String[] errorMembers) {
			loadingCancel();
			// On success the group record is saved first, then a member row for each account in
			// the returned array, plus the owner. Only the owner's row is stored with isLoad set
			// to true.
			if (200 == error.errorCode) {// 邀请信息发送成功
				DBImGroupInfoEntitybiz.getInstance(SelectContactsActivity.this)
						.saveData(infoEntity);
				List<DBImGroupMemberEntity> mMembers = new ArrayList<DBImGroupMemberEntity>();
				for (int i = 0; i < errorMembers.length; i++) {
					DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
					gMemberEntity.setImGroupId(groupId);
					gMemberEntity.setVoipAccount(errorMembers[i]);
					gMemberEntity.setIsLoad(false);
					mMembers.add(gMemberEntity);
				}
				DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
				gMemberEntity.setImGroupId(groupId);
				gMemberEntity.setVoipAccount(OwnerVoipAccount);
				gMemberEntity.setIsLoad(true);
				mMembers.add(gMemberEntity);
				DBImGroupMemberEntitybiz.getInstance(SelectContactsActivity.this).saveDataLists(mMembers);

				/* *********创建消息 ************* */
				long time = System.currentTimeMillis();
				String msgTime = Utils.getDateCreate();
				String messageContent = HelpnNoticeUtil.getInstance(
						SelectContactsActivity.this).palyContactString(mMembers);
				// A type-6 group notice whose id comes from the current time announces the
				// members. It is stored only when queryIMMessagesByMsgId returns true for that id.
				int msgType = 6;
				IMChatMessageDetail chatMessageDetail = IMChatMessageDetail
						.getGroupItemNoticeMessageReceived(time + "", msgType,
								groupId);
				chatMessageDetail.setMessageContent(messageContent);
				chatMessageDetail.setDateCreated(msgTime);
				chatMessageDetail.setUserData(msgTime);
				chatMessageDetail.setCurDate(msgTime);
				chatMessageDetail.setReceive_name(infoEntity.getGroupName());
				chatMessageDetail.setSender_voip_id(OwnerVoipAccount);
				try {
					boolean flag = CCPSqliteManager
							.getInstance()
							.queryIMMessagesByMsgId(
									chatMessageDetail.getMessageId());
					if (flag) {
						CCPSqliteManager.getInstance().insertIMMessage(
								chatMessageDetail);
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				Intent handle_complete_intent = new Intent(
						SelectContactsActivity.this, MessageHistory.class);
				handle_complete_intent.putExtra("name",
						infoEntity.getGroupName());
				handle_complete_intent.putExtra("VOIP_ID",
						infoEntity.getImGroupId());
				// CLEAR_TOP removes any activities above an existing chat screen. A non-empty arg0
				// tells the chat screen that the group belongs to a task.
				handle_complete_intent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (!TextUtils.isEmpty(infoEntity.getArg0())) { // true:任务类型的群组
					handle_complete_intent.putExtra("taskTo", true);
				}
				startActivity(handle_complete_intent);
				finish();
				// Group type "2" is also registered with the task server. The request is started
				// after finish() and still completes through aq.
				if (infoEntity.getGroupType().equals("2")) { // 上传至服务器
					addTaskGroupDiscuss(taskId, infoEntity.getImGroupId());
				}

			} else if (error.errorCode == 171137) {
				MyToast(SelectContactsActivity.this, "网络异常，建群失败");
				IMChattingHelper.getInstance(SelectContactsActivity.this)
						.deleteGroup(infoEntity.getImGroupId(),
								new DeleteGroupListener());
			} else {
				MyToast(SelectContactsActivity.this, "网络异常，建群失败");
				IMChattingHelper.getInstance(SelectContactsActivity.this)
						.deleteGroup(infoEntity.getImGroupId(),
								new DeleteGroupListener());
			}

		}

		@Override
		public void onComplete(ECError error) {
			loadingCancel();
		}
	}

	class SelectContactsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is skipped and other positions map to index position - 1, matching the +
			// 1 offset used by the side-bar handler.
			if ((adapter != null) && (position >= 1)) {
				SelectContactsData mSub = selectList.get(position - 1);
				if (mSub != null) {
					if (imTo || activityname.equals("Schedule")
							|| activityname.equals("MessageAdd")
							|| activityname.equals("ReleaseNew")
							|| activityname.equals("GroupCallAdd")) {// 不能删除自己
						if (app.getUserInfo().result.loginResultInfo.userId
								.equals(String.valueOf(mSub.contactsEntity
										.getFriendId())))
							return;
					}
					// With notselect, preselected people are locked and a tap on them does
					// nothing.
					if (notselect) {
						Boolean canDelete = true;
						if (sendfriend != null) {
							for (int i = 0; i < sendfriend.size(); i++) {
								if (String.valueOf(sendfriend.get(i)
										.getFriendId()).equals(
										String.valueOf(mSub.contactsEntity
												.getFriendId()))) {
									canDelete = false;
									break;
								}
							}
						}
						if (!canDelete) {
							return;
						}
					}

					if (mSub.selected) {
						mSub.selected = false;
						// The entry is removed from addfriends at its index and from horiListfriend
						// by friend id, since the strip may leave out people passed in sendfriend.
						for (int i = 0; i < addfriends.size(); i++) {
							if (addfriends.get(i).getFriendId()
									.equals(mSub.contactsEntity.getFriendId())) {
								addfriends.remove(i);
								for (int k = 0; k < horiListfriend.size(); k++) {
									if (horiListfriend.get(k).getFriendId()
											.equals(mSub.contactsEntity.getFriendId())) {
										horiListfriend.remove(k);
										break;
									}
								}
								// The button is recomputed after a removal with the same rules as
								// onActivityResult: total in mode 0, additions beyond sendfriend
								// otherwise, and grey above 50.
								if (imTo) { // 新建多人会话
									if (mode == 0) {
										rightBtn.setBackgroundResource(R.drawable.btn_ok);
										if (addfriends.size() > 50)
											rightBtn.setBackgroundResource(R.drawable.btn_no);

										rightBtn.setText(Utils
												.StringIMBracket(addfriends
														.size()));
									} else {
										if (addfriends.size()
												- sendfriend.size() == 0) {
											rightBtn.setText("确定");
											rightBtn.setBackgroundResource(R.drawable.btn_no);
										} else {
											if (addfriends.size()
													- sendfriend.size() > 50) {
												rightBtn.setBackgroundResource(R.drawable.btn_no);
												rightBtn.setText(Utils
														.StringIMBracket(addfriends
																.size()
																- sendfriend
																		.size()));
											} else {
												rightBtn.setBackgroundResource(R.drawable.btn_ok);
												rightBtn.setText(Utils
														.StringIMBracket(addfriends
																.size()
																- sendfriend
																		.size()));
											}
										}
									}
								} else {
									if (activityname.equals("GroupCallAdd")
											|| ("Leader".equals(TaskNew) && activityname
													.equals("TaskNew"))) {
										if (addfriends.size() == 0) {
											rightBtn.setText("确定");
											rightBtn.setBackgroundResource(R.drawable.btn_no);
										} else {
											rightBtn.setBackgroundResource(R.drawable.btn_ok);
											rightBtn.setText(Utils
													.StringBracket(addfriends
															.size()));
										}
									} else if (activityname
											.equals("ShareRange")) {
										rightBtn.setBackgroundResource(R.drawable.btn_ok);
										if (addfriends.size() == 0) {
											rightBtn.setText("确定");
										} else
											rightBtn.setText(Utils
													.StringBracket(addfriends
															.size()));
									} else {
										if (addfriends.size() == 0
												|| (addfriends.size() - sendfriend
														.size() == 0)) {
											rightBtn.setText("确定");
											rightBtn.setBackgroundResource(R.drawable.btn_no);
										} else {
											rightBtn.setBackgroundResource(R.drawable.btn_ok);
											rightBtn.setText(Utils
													.StringBracket(addfriends
															.size()
															- sendfriend
																	.size()));
										}
									}
								}
								break;
							}
						}
					} else {
						// 取消已经选中的人
						if (TaskNew != null
								&& (addfriends != null && addfriends.size() > 0)
								&& TaskNew.equals("Leader")) {
							for (int i = 0; i < selectList.size(); i++) {
								selectList.get(i).selected = false;
							}
							addfriends.clear();
							horiListfriend.clear();
						}
						mSub.selected = true;
						// The new pick goes to the front of both lists, so the strip shows the
						// latest choice first.
						addfriends.add(0, mSub.contactsEntity);
						horiListfriend.add(0, mSub.contactsEntity);
						OldPosition = position - 1;
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						if (imTo) {
							if (mode == 0) {
								// Going over 50 only warns and greys the button; the pick is still
								// kept. For example, 3 preselected plus 51 added gives 54 - 3 =
								// 51, which is over 50.
								if (addfriends.size() > 50) {
									rightBtn.setBackgroundResource(R.drawable.btn_no);
									MyToast(SelectContactsActivity.this,
											"群聊单次添加最多50人！");
								}
								rightBtn.setText(Utils.StringIMBracket(addfriends
										.size()));
							} else {
								if (addfriends.size() - sendfriend.size() > 50) {
									rightBtn.setBackgroundResource(R.drawable.btn_no);
									MyToast(SelectContactsActivity.this,
											"群聊单次添加最多50人！");
								}
								rightBtn.setText(Utils
										.StringIMBracket(addfriends.size()
												- sendfriend.size()));
							}
						} else if (activityname.equals("GroupCallAdd")
								|| ("Leader".equals(TaskNew) && activityname
										.equals("TaskNew"))) {
							rightBtn.setText(Utils.StringBracket(addfriends
									.size()));
						} else if (activityname.equals("ShareRange")) {
							rightBtn.setText(Utils.StringBracket(addfriends
									.size()));
						} else {
							rightBtn.setText(Utils.StringBracket(addfriends
									.size() - sendfriend.size()));
						}
					}
					// The strip is resized before the list refresh. The search is then cleared,
					// which refilters the full list through the text watcher.
					HorizontalListWithAddNotify();
					adapter.updateListView(selectList, isSearch);
					if (!lineedittext.getText().toString().equals("")) {
						lineedittext.setText("");
					}
				}
			}
		}
	}

	class SelectContactsLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {

			if (adapter != null) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position + 1);
				}
			}
		}
	}

	class SelectContactsTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 根据输入的值过滤联系人并更新ListView
			if (s.toString() == null || s.toString().equals("")) {
				isSearch = false;
			} else {
				isSearch = true;
			}
			filterData(s.toString());
		}

	}

	public class SelectContactsComparator implements
			Comparator<SelectContactsData> {

		public int compare(SelectContactsData o1, SelectContactsData o2) {
			// Rows with equal letters compare as 0. "@" sorts before every other letter and "#"
			// sorts after every other letter, so "B" before "#" returns -1. Other letters compare
			// alphabetically.
			if (o1.contactsEntity.getSortLetters().equals(
					o2.contactsEntity.getSortLetters())) {
				return 0;
			} else if (o1.contactsEntity.getSortLetters().equals("@")
					|| o2.contactsEntity.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.contactsEntity.getSortLetters().equals("#")
					|| o2.contactsEntity.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.contactsEntity.getSortLetters().compareTo(
						o2.contactsEntity.getSortLetters());
			}
		}

	}

	public void HorizontalListWithAddNotify() {
		if (horiListfriend != null) {
			int width = 34;
			// Beyond six avatars the width stays at six slots plus 30 px. Below that it grows with
			// the count; for example, two avatars at density 2.0 give 34 * 2 * 2 + 30 = 166 px,
			// and an empty strip is 30 px.
			if (horiListfriend.size() > 6) {
				// At density 2.0 the strip is 34 * 6 * 2 + 30 = 438 px for six or more avatars. At
				// 2.75 the full density is used before rounding down: (int) (34 * 6 * 2.75) + 30 =
				// 591 px.
				horiListview.getLayoutParams().width = (int) (width * 6
						* dm.density) + 30;
			} else {
				horiListview.getLayoutParams().width = (int) (horiListfriend.size()
						* width * dm.density) + 30;
			}
			horiAdapter.notifyDataSetChanged();
		}
	}

	class ContactsBack implements ContactsUserCallBack {

		@Override
		public void userDataSelfBack(DBContactsEntity user) {
		}

		@Override
		public void userDataInfosBack() {
			// Called once the remote contact fetch completes, which builds the list for the first
			// time.
			ShowListView();
		}

		@Override
		public void organizationBack() {
		}
	}
}
