/*
 * Lets the user pick contacts for a sign-in group and hands their friend IDs back to the calling
 * screen. It starts from IDs in the launch intent and takes contacts from the app's cached list,
 * or asks ContactsController to load them first. Contacts are shown sorted by first letter, with a
 * side bar to jump between letters and a search box to filter them. Selection is kept in three
 * places that must agree: each row's selected flag in selectList, the addfriends list, and
 * horiListfriend, which feeds the avatar strip. Picking someone who already belongs to another
 * group asks for confirmation first, and a second picker started with request code 1 can replace
 * the whole selection.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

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

import com.quarebex.bchat.Contacts.Invite;
import com.quarebex.bchat.Contacts.adapter.HorizontalAdapter;
import com.quarebex.bchat.Contacts.view.HorizontalListView;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SelectContactsData;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;
import com.quarebex.bchat.Work.Adapter.WorkSignSelContactsAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.topinyin.CharacterParser;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkSignSelContactsActivity extends ParentActivity {

	private EditText lineedittext;
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser;
	private ListView listview;
	private WorkSignSelContactsAdapter adapter;
	private SelectContactsComparator pinyinComparator;
	/**
	 * Rows the list adapter shows. It is cleared and rebuilt on every filter, so its order and
	 * size change with the search text.
	 */
	private List<SelectContactsData> selectList = new ArrayList<SelectContactsData>();
	private Button rightBtn;
	/**
	 * sendfriend holds the contacts preselected by the intent. addfriends holds the current
	 * selection, newest first.
	 */
	private ArrayList<DBContactsEntity> addfriends, sendfriend;
	private ArrayList<Long> setUserIds = new ArrayList<Long>();
	private LinearLayout mainLayout;
	// 横向列表
	private HorizontalAdapter horiAdapter;
	private HorizontalListView horiListview;
	/**
	 * Same entities as addfriends, in the same order; deselection removes the same index from both
	 * lists.
	 */
	private ArrayList<DBContactsEntity> horiListfriend = new ArrayList<DBContactsEntity>();
	/**
	 * Existing group memberships. An entry whose objId equals a contact's friendId means that
	 * contact already has a rule.
	 */
	private ArrayList<WorkSignPolicyEntity> userDetail = new ArrayList<WorkSignPolicyEntity>();// 签到组对象
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * True while the search box holds text; passed to the adapter on every refresh.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcontacts);
		aq.id(R.id.actionbar_title).text("选择联系人");
		// initViews must run before the extras are read, because it creates sendfriend and
		// rightBtn, which are used just below.
		initViews();
		Intent intent = getIntent();

		setUserIds = (ArrayList<Long>) intent.getSerializableExtra("setUserIds");
		ArrayList<Long> userIds = (ArrayList<Long>) intent.getSerializableExtra("userIds");
		userDetail = (ArrayList<WorkSignPolicyEntity>) intent.getSerializableExtra("userDetail");

		ArrayList<String> friendsIdList = new ArrayList<String>();
		if (userIds != null) {
			for (long userId : userIds) {
				friendsIdList.add(String.valueOf(userId));
			}
		}
		// Without IDs, sendfriend stays the empty list made in initViews, so the addAll below adds
		// nothing.
		if (userIds != null && userIds.size() > 0) {
			sendfriend = (ArrayList<DBContactsEntity>) DBContactsBiz.getInstance(this).getFriendObject(friendsIdList);
		}
		horiListfriend.addAll(sendfriend);

		if (userIds == null || userIds.size() == 0) {
			rightBtn.setText("确定");
			rightBtn.setBackgroundResource(R.drawable.btn_no);
		} else {
			rightBtn.setText(Utils.StringBracket(userIds.size()));
			rightBtn.setBackgroundResource(R.drawable.btn_ok);
		}

		// If the cache is empty, the list is built later in ContactsBack.userDataInfosBack, once
		// loading ends.
		if (app.getContactsData() != null && app.getContactsData().size() > 0) {
			ShowListView();
		} else {
			ContactsController.getInstance(this).selAllUserInfos(aq, this, "Main", new ContactsBack());
		}

	}

	/**
	 * Only the "all user infos loaded" callback matters here; it builds the list the first time.
	 */
	class ContactsBack implements ContactsUserCallBack {
		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {

		}

		@Override
		public void userDataInfosBack() {
			ShowListView();
		}

		@Override
		public void organizationBack() {

		}
	}

	/**
	 * Finds the views and attaches the click, search, item and side-bar listeners. It also creates
	 * the two selection lists.
	 */
	@SuppressWarnings("unchecked")
	private void initViews() {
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
		addfriends = new ArrayList<DBContactsEntity>();
		sendfriend = new ArrayList<DBContactsEntity>();

		initFooterView();

		lineedittext.addTextChangedListener(new SelectContactsTextWatcher());
		listview.setOnItemClickListener(new SelectContactsItemClickListener());
		sideBar.setOnTouchingLetterChangedListener(new SelectContactsLetterChangedListener());

	}

	private void initFooterView() {
		View footerView = getLayoutInflater().inflate(R.layout.invitenotice_view, null);
		TextView textView = (TextView) footerView.findViewById(R.id.text_notice);
		textView.setText(getResources().getString(R.string.invitenoticeselete));
		Button button = (Button) footerView.findViewById(R.id.invitebtn);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				jump(Invite.class);
			}
		});
		listview.addFooterView(footerView);
	}

	/**
	 * The first call sorts the rows and creates the adapter with setUserIds. Later calls rebuild
	 * and sort selectList in place and push it to the adapter. Both paths end by resetting the
	 * selection through initview.
	 */
	@SuppressWarnings("unchecked")
	public void ShowListView() {
		if (adapter == null) {
			filledData(app.getContactsData());
			Collections.sort(selectList, pinyinComparator);
			adapter = new WorkSignSelContactsAdapter(this, app, selectList, (ArrayList<Long>) setUserIds);
			listview.setAdapter(adapter);
		} else {
			selectList.clear();
			filledData(app.getContactsData());
			Collections.sort(selectList, pinyinComparator);
			adapter.updateListView(selectList, isSearch);
		}
		initview();
	}

	/**
	 * Sets the starting selection to the preselected contacts. It creates a fresh horizontal
	 * adapter over horiListfriend on every call.
	 */
	public void initview() {

		addfriends.clear();
		if (sendfriend != null) {
			addfriends.addAll(sendfriend);
		}

		horiAdapter = new HorizontalAdapter(this, horiListview, horiListfriend);
		horiListview.setAdapter(horiAdapter);

	}

	/**
	 * Writes a sort letter into each entity it is given, which changes the shared contact objects,
	 * then wraps each in a row. Example: if getSelling returns "li", the letter is "L". A result
	 * starting with a digit, or an empty result, gives "#". A row starts selected when its
	 * friendId, compared as a string, matches any entry in sendfriend.
	 */
	private void filledData(List<DBContactsEntity> date) {
		for (int i = 0; i < date.size(); i++) {
			String pinyin = characterParser.getSelling(date.get(i).getUserAlias());
			if (pinyin.length() > 0) {
				String sortString = pinyin.substring(0, 1).toUpperCase();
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
			if (sendfriend != null && sendfriend.size() > 0) {
				for (DBContactsEntity mSub : sendfriend) {

					if (String.valueOf(mSub.getFriendId()).equals(String.valueOf(mData.contactsEntity.getFriendId()))) {
						mData.selected = true;
					}
				}
			}
			selectList.add(mData);
		}

	}

	/**
	 * A contact matches when its alias contains the text or getSelling(alias) starts with it; both
	 * checks are case-sensitive. Empty text rebuilds the full list. The flags filledData set from
	 * sendfriend are then replaced by the ones taken from addfriends, so choices made in this
	 * session survive filtering.
	 */
	private void filterData(String filterStr) {
		List<DBContactsEntity> filterDateList = new ArrayList<DBContactsEntity>();
		if (TextUtils.isEmpty(filterStr)) {
			selectList.clear();
			filledData(app.getContactsData());
		} else {
			filterDateList.clear();
			for (DBContactsEntity sortModel : app.getContactsData()) {
				String name = sortModel.getUserAlias();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			selectList.clear();
			filledData(filterDateList);
		}
		Collections.sort(selectList, pinyinComparator);

		// Each flag is reset first, then the inner loop sets it true at the first match in
		// addfriends.
		for (int i = 0; i < selectList.size(); i++) {
			selectList.get(i).selected = false;
			for (int j = 0; j < addfriends.size(); j++) {
				if (addfriends.get(j).getFriendId().equals(selectList.get(i).contactsEntity.getFriendId())) {
					selectList.get(i).selected = true;
					break;
				} else {
					selectList.get(i).selected = false;
				}
			}
		}
		if (selectList != null) {
			adapter.updateListView(selectList, isSearch);
		}
	}


	/**
	 * number 0 is the back button and 1 is the confirm button, as set up in initViews.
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
				// Clearing the text runs filterData(""), which rebuilds selectList over every
				// contact. The loop below then collects every selected contact, not just those
				// matching the search.
				if (!lineedittext.getText().toString().equals("")) {
					lineedittext.setText("");
				}
				ArrayList<Long> selectFriendId = new ArrayList<Long>();
				for (SelectContactsData mData : selectList) {
					if (mData.selected) {
						selectFriendId.add(mData.contactsEntity.getFriendId());
					}
				}

				loadingShow(WorkSignSelContactsActivity.this, "正在加载...");
				// Reuses the launch intent, so its original extras go back along with
				// "selectFriendId".
				Intent intent = WorkSignSelContactsActivity.this.getIntent();
				intent.putExtra("selectFriendId", selectFriendId);
				setResult(RESULT_OK, intent);

				finish();
				loadingCancel();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Rows with the same letter compare equal, and since Collections.sort is stable they keep
	 * their source order. "@" goes first and "#" goes last. Example: "B" against "#" returns -1,
	 * so B comes before #. Any other letters compare alphabetically.
	 */
	public class SelectContactsComparator implements Comparator<SelectContactsData> {

		@Override
		public int compare(SelectContactsData o1, SelectContactsData o2) {
			if (o1.contactsEntity.getSortLetters().equals(o2.contactsEntity.getSortLetters())) {
				return 0;
			} else if (o1.contactsEntity.getSortLetters().equals("@") || o2.contactsEntity.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.contactsEntity.getSortLetters().equals("#") || o2.contactsEntity.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.contactsEntity.getSortLetters().compareTo(o2.contactsEntity.getSortLetters());
			}
		}
	}

	class SelectContactsTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Text presence sets isSearch before filterData reads it, so the adapter gets the
			// matching mode.
			if (s.toString() != null && !s.toString().equals("")) {
				isSearch = true;
			} else {
				isSearch = false;
			}
			filterData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	class SelectContactsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is ignored, and a row's index in selectList is position minus one.
			if (adapter == null || position < 1) {
				return;
			}
			final SelectContactsData mSub = selectList.get(position - 1);
			if (mSub != null) {
				if (!mSub.selected) {
					String policyIdName = "";
					// Looks for the contact's first group in userDetail. An empty rule name means
					// it has none, so it is selected at once.
					for (WorkSignPolicyEntity user : userDetail) {
						if (user.getObjId() == mSub.contactsEntity.getFriendId().longValue()) {
							policyIdName = user.getRuleName();
							break;
						}
					}
					if (policyIdName.equals("")) {
						mSub.selected = true;
						addfriends.add(0, mSub.contactsEntity);
						horiListfriend.add(0, mSub.contactsEntity);
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						rightBtn.setText(Utils.StringBracket(addfriends.size()));
					} else {
						// The dialog answers later, so the outer refresh below runs before the
						// user chooses. The "是" handler repeats the selection and the refresh
						// itself.
						CustomDialog dialog = new CustomDialog("“" + mSub.contactsEntity.getUserAlias() + "”已分属“" + policyIdName + "”考勤组，是否确认变更为当前考勤组？", "否", "是");
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "");
						dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
							@Override
							public void onButtonRightClick() { // 修改考勤组
								mSub.selected = true;
								addfriends.add(0, mSub.contactsEntity);
								horiListfriend.add(0, mSub.contactsEntity);
								rightBtn.setBackgroundResource(R.drawable.btn_ok);
								rightBtn.setText(Utils.StringBracket(addfriends.size()));
								HorizontalListWithAddNotify();
								adapter.updateListView(selectList, isSearch);
								if (!lineedittext.getText().toString().equals("")) {
									lineedittext.setText("");
								}

							}

							@Override
							public void onButtonLeftClick() { // 取消修改
							}
						});

					}

				} else {

					mSub.selected = false;
					// Removes the contact at the same index from both lists, which only works
					// while their orders match. The button falls back to "确定" when nothing is
					// left.
					for (int i = 0; i < addfriends.size(); i++) {
						if (addfriends.get(i).getFriendId().equals(mSub.contactsEntity.getFriendId())) {
							addfriends.remove(i);
							horiListfriend.remove(i);
							if (addfriends.size() == 0) {
								rightBtn.setText("确定");
								rightBtn.setBackgroundResource(R.drawable.btn_no);
								break;
							} else {
								rightBtn.setBackgroundResource(R.drawable.btn_ok);
								rightBtn.setText(Utils.StringBracket(addfriends.size()));
								break;
							}
						}
					}
				}

				HorizontalListWithAddNotify();
				adapter.updateListView(selectList, isSearch);
				// Clearing the search fires the TextWatcher, which runs filterData("") and shows
				// the full list with the updated flags.
				if (!lineedittext.getText().toString().equals("")) {
					lineedittext.setText("");
				}
			}
		}
	}

	class SelectContactsLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (adapter != null) {
				// The side bar passes one letter, and only its first char is looked up. -1 means
				// no row has that letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one used by onclickzuzhi.
		case 1:
			if (resultCode != RESULT_CANCELED && data != null) {

				addfriends.clear();
				horiListfriend.clear();
				ArrayList<String> departfriendId = data.getStringArrayListExtra("departfriendlist");
				// The whole selection is replaced by the returned IDs, and horiListfriend is
				// rebuilt below in the same order. Example: IDs ["12","40"] leave only those two
				// rows flagged.
				addfriends = (ArrayList<DBContactsEntity>) DBContactsBiz.getInstance(this).getFriendObject(departfriendId);

				if (addfriends.size() == 0) {
					rightBtn.setText("确定");
					rightBtn.setBackgroundResource(R.drawable.btn_no);

					for (int i = 0; i < selectList.size(); i++) {
						selectList.get(i).selected = false;
					}

				} else {
					if (mainLayout != null) {
						mainLayout.removeAllViews();
					}
					horiListfriend.addAll(addfriends);
					rightBtn.setBackgroundResource(R.drawable.btn_ok);
					rightBtn.setText(Utils.StringBracket(addfriends.size()));
					ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < addfriends.size(); i++) {
						ids.add(String.valueOf(addfriends.get(i).getFriendId()));
					}
					for (int i = 0; i < selectList.size(); i++) {
						selectList.get(i).selected = false;
						if (ids.contains(String.valueOf(selectList.get(i).contactsEntity.getFriendId()))) {
							selectList.get(i).selected = true;
						}
					}

				}
				HorizontalListWithAddNotify();
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Appends the selection to the avatar list, then drops each preselected entity, matched with
	 * equals through List.remove(Object), which removes the first equal entry.
	 */
	public void filterFriend() {
		horiListfriend.addAll(addfriends);
		if (sendfriend != null && sendfriend.size() > 0) {
			for (DBContactsEntity entity : sendfriend) {
				horiListfriend.remove(entity);
			}
		}
		return;
	}

	/**
	 * Sends the current selection and the preselected IDs as strings to WorkSignSelExListActivity,
	 * with the group data. "type"="single" is forwarded only when this screen got it. When the
	 * activity can't be started, the click does nothing.
	 */
	public void onclickzuzhi(View v) {
		ArrayList<String> nameListId = new ArrayList<String>();
		for (int i = 0; i < addfriends.size(); i++) {
			nameListId.add(String.valueOf(addfriends.get(i).getFriendId()));
		}

		ArrayList<String> sendFriendId = new ArrayList<String>();
		if (sendfriend != null) {
			for (DBContactsEntity send : sendfriend) {
				sendFriendId.add(String.valueOf(send.getFriendId()));
			}

		}
		Intent intent = new Intent(this, WorkSignSelExListActivity.class);

		intent.putStringArrayListExtra("nameFriendId", nameListId);
		intent.putStringArrayListExtra("sendFriendId", sendFriendId);
		intent.putExtra("userDetail", userDetail);
		intent.putExtra("setUserIds", setUserIds);

		if ("single".equals(getIntent().getStringExtra("type"))) {
			intent.putExtra("type", "single");
		}
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 横向列表刷新
	 */
	public void HorizontalListWithAddNotify() {
		if (horiListfriend != null) {
			int width = 34;

			if (horiListfriend.size() > 6) {
				// Width in pixels, capped at six avatars. The width is scaled by the full density
				// before rounding down: at 3.0 with 4 avatars, 4 * 34 * 3 + 30 = 438. At 2.75,
				// 6+ avatars give (int) (6 * 34 * 2.75) + 30 = 591.
				horiListview.getLayoutParams().width = (int) (width * 6 * dm.density) + 30;
			} else {
				// Below seven avatars the strip grows with the count. Example: at density 2.0 with
				// 3 avatars, (int) (3 * 34 * 2.0) + 30 = 234; an empty list gives 30.
				horiListview.getLayoutParams().width = (int) (horiListfriend.size() * width * dm.density) + 30;
			}
			horiAdapter.notifyDataSetChanged();
		}
	}
}
