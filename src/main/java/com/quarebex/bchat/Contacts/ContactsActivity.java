/*
 * Shows the user's contacts sorted by PinyinComparator, with a side letter bar for jumping, a
 * search box that queries DBContactsBiz by name, and tap behaviour that depends on the launch
 * extras. onCreate shows any contacts cached on the app object at once, then asks
 * ContactsController for users. Its ContactsBack callback reloads everything from the database and
 * rebuilds the list, and onResume does the same. An "activityname" of "Tab1" turns the list into a
 * chat picker that hides the signed-in user. A "pictureTransmit" extra turns it into a forward
 * target that hands the chosen contact back to the caller with result code 100.
 */
package com.quarebex.bchat.Contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.Contacts.adapter.ContactListAdapter;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.dialog.PictureTransmitDialog;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.topinyin.PinyinComparator;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsActivity extends ParentActivity{

	private Context context;
	private EditText lineedittext;
	private ListView contactsLV;
	
	private TextView tv;
	private ContactListAdapter adapter;
	private List<DBContactsEntity> friendList;
	/**
	 * Last tapped contact; ContactsTransmitsCallBack reads it when the forward dialog confirms, so
	 * it must be set before that dialog is shown.
	 */
	private DBContactsEntity friendContacts;
	private PinyinComparator pinyinComparator;

	/**
	 * Finger-down position saved by onInterceptTouchEvent and compared against later move events.
	 */
	private float lastX;
	private float lastY;
	
	private View footerView;
	private String activityname ="";
	private String pictureTransmit = "";
	/**
	 * True while the search box holds text; it is passed to the adapter with every filtered
	 * result.
	 */
	private boolean isSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);		
		Intent data = getIntent();
		// getStringExtra gives null when the extra is absent, which is why every later check on
		// these two fields tests for null first.
		activityname = data.getStringExtra("activityname");
		pictureTransmit  = data.getStringExtra("pictureTransmit");
		pinyinComparator = new PinyinComparator();
		context = this;
		initViews();
		initFooterView();
		
		if (activityname!=null && activityname.equals("Tab1")) {
			aq.id(R.id.actionbar_title).text("选择联系人");
		} else if (pictureTransmit!=null && !pictureTransmit.equals("") && pictureTransmit.equals("pictureTransmit")) {
			aq.id(R.id.actionbar_title).text("选择联系人");
		} else {
		   aq.id(R.id.actionbar_title).text("通讯录");
		}
		// Showing the cached list first keeps the screen from staying empty until the request
		// below reports back.
		if (app.getContactsData()!=null && app.getContactsData().size()>0) {
			ShowListView(app.getContactsData());
		}
		// The list is rebuilt from the database when ContactsBack.userDataInfosBack is called, not
		// from data carried by the callback.
		ContactsController.getInstance(context).selAllUserInfos(aq, this,"",new ContactsBack());
		
	}

	private void initViews(){
		lineedittext = (EditText) findViewById(R.id.tv_contactsearch);
        contactsLV = (ListView) findViewById(R.id.acbuwa_list);
        tv = (TextView) findViewById(R.id.fast_position);
        SideBar Bar = (SideBar) findViewById(R.id.fast_scroller);
		Bar.setTextView(tv);
		
		ImageButton two_top_ib_left = (ImageButton) findViewById(R.id.two_top_ib_left);
		ImageButton two_top_ib_right = (ImageButton) findViewById(R.id.two_top_ib_right);
		two_top_ib_right.setImageResource(R.drawable.contact_group_add);
		
		// In forward mode the add button is hidden and gets no click listener.
		if (pictureTransmit!=null && !pictureTransmit.equals("") && pictureTransmit.equals("pictureTransmit")) {
			two_top_ib_right.setVisibility(View.GONE);
		} else {
			two_top_ib_right.setVisibility(View.VISIBLE);
			two_top_ib_right.setOnClickListener(new ContactsClick(1));
		}
		  
		two_top_ib_left.setOnClickListener(new ContactsClick(3));
		Bar.setOnTouchingLetterChangedListener(new ContactsTouchingLetterChangedListener());
		
		lineedittext.addTextChangedListener(new ContactsTextChangedListener());
		contactsLV.setOnItemClickListener(new ContactsItemClickListener());
		// Returning false lets the list still scroll and handle item clicks after the keyboard is
		// hidden.
		contactsLV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HideSoftKeyboard();  
				return false;
			}
		});
	}
	//页尾
	private void initFooterView(){
		footerView = getLayoutInflater().inflate(R.layout.invitenotice_view, null);
		Button button = (Button)footerView.findViewById(R.id.invitebtn);
		button.setOnClickListener(new ContactsClick(0));
		
	}
		/**
		 * The number chooses the action. Both 0 (footer invite button) and 1 (top-right button)
		 * open Invite, 3 closes this screen, and any other value does nothing.
		 */
		class ContactsClick implements View.OnClickListener {

			int number;

			public ContactsClick(int number) {
				this.number = number;
			}

			public void onClick(View v) {
				switch (number) {
				case 0:
					context.startActivity(new Intent(context, Invite.class));
					break;
				case 1:
					context.startActivity(new Intent(context, Invite.class));
					break;
				case 3:
					finish();
					break;
				}
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from a child screen carries a chosen group chat, which is passed back to this
		// screen's caller in the same form as a single contact; result 300 closes this screen too.
		if (resultCode==100 && data !=null) {
			Bundle bundle = data.getExtras();
			String groupChatName = bundle.getString("groupChatName");    
			String groupChatIcon = bundle.getString("groupChatIcon");  
			String groupChatId = bundle.getString("groupChatId");
			LogUtil.LuoYiLog().i("groupChatName:"+groupChatName+"\n groupChatId:"+groupChatId);
			
			pictureTransmits(groupChatName,groupChatIcon,groupChatId);
		} else if (resultCode==300 && data!=null) {
			this.finish();
		}
	}
	
	/**
	 * Packs name, icon and id under sUserAlias, sIcon and sVoipAccount, sets result 100 and
	 * finishes, so the caller reads the same keys whether a person or a group was picked.
	 */
	public void pictureTransmits(String transmitName,String transmitHead,String transmitId) {
		Intent intent = new Intent();
		intent.putExtra("sUserAlias", transmitName);
		intent.putExtra("sIcon", transmitHead);
		intent.putExtra("sVoipAccount", transmitId);
		this.setResult(100, intent);
		this.finish();
	}
	
	//--显示ListView
	private void ShowListView(List<DBContactsEntity> contactsLists) {		
		
		// getList replaces friendList with a new list on every call, so the adapter below is
		// always created from scratch.
		getList(contactsLists);
		Collections.sort(friendList, pinyinComparator);
		
		adapter = new ContactListAdapter(this.context, friendList,activityname,new ContactsCallBack());
		contactsLV.setAdapter(adapter);
		// The invite footer is added when the list is empty or when its only entry is the
		// signed-in user. Removing it first keeps repeated calls from adding it twice. With more
		// than one contact the footer is left as it is.
		if (friendList!=null && friendList.size()>1){
			
		} else if (friendList!=null &&  friendList.size() == 1){
			if (String.valueOf(friendList.get(0).getFriendId()).equals(app.getUserInfo().result.loginResultInfo.userId)) {
				contactsLV.removeFooterView(footerView);
				contactsLV.addFooterView(footerView);
			}
		} else {
			contactsLV.removeFooterView(footerView);
			contactsLV.addFooterView(footerView);
		}
		
	}
	
	private void getList(List<DBContactsEntity> contactsLists){
		friendList = new ArrayList<DBContactsEntity>();
		// Converted and sorted data starts from the full list. In Tab1 mode it is rebuilt from a
		// copy without the signed-in user, so 5 contacts including oneself become 4.
		friendList.addAll(ContactsController.getInstance(context).filledData(contactsLists));
		
		// Tab1时去掉自己
		if (activityname!=null && activityname.equals("Tab1")) {
			List<DBContactsEntity> mlist = new ArrayList<DBContactsEntity>();
			for (int i=0;i<contactsLists.size();i++) {
				if (!app.getUserInfo().result.loginResultInfo.userId.equals(String.valueOf(contactsLists.get(i).getFriendId()))) {
					mlist.add(contactsLists.get(i));
				}
			}
			friendList.clear();
			friendList.addAll(ContactsController.getInstance(context).filledData(mlist));
		}
		
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		
		// The TextWatcher always passes a non-null string, so clearing the box also runs the
		// query, with isSearch false; the result replaces the adapter's data without rebuilding
		// the adapter.
		if (filterStr != null) {
			List<DBContactsEntity> filterDateList = DBContactsBiz.getInstance(context).getQueryNameData(filterStr);
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList,isSearch);		
		}
	}

	class ContactsTextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// isSearch is updated before filterData so the adapter gets the current search state
			// with the new rows.
			if (s.toString()!=null && !s.toString().equals("")) {
				isSearch = true;
			} else {
				isSearch = false;
			}
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	class ContactsTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (adapter != null) {
				// 该字母首次出现的位置
				int AdapterPosition = adapter.getPositionForSection(s.charAt(0));
				if (AdapterPosition != -1) {
					contactsLV.setSelection(AdapterPosition + 1);
				}
			}
		}
	}
	class ContactsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parenlt, View view, int positon,
				long id) {
			
			// List position 0 is not a contact; tapping position 3 selects adapter item 2.
			if (positon!=0) {
				if (adapter!=null) {
					friendContacts = (DBContactsEntity) adapter.getItem(positon - 1);
					if (activityname!=null && activityname.equals("Tab1")) {
						// In Tab1 mode, tapping oneself does nothing. Tapping anyone else opens
						// MessageHistory with their VOIP account and alias, then closes this
						// picker.
						if (!app.getUserInfo().result.loginResultInfo.userId.equals(String.valueOf(friendContacts.getFriendId()))) {
							Intent intent = new Intent(context, MessageHistory.class);
							intent.putExtra("VOIP_ID",friendContacts.getVoipAccount());
							intent.putExtra("name",friendContacts.getUserAlias());
							startActivity(intent);
							finish();
						}
					}else if (pictureTransmit!=null && !pictureTransmit.equals("") && pictureTransmit.equals("pictureTransmit")) {
						// In forward mode a confirm dialog is shown first; the contact is returned
						// only through ContactsTransmitsCallBack.
						PictureTransmitDialog transmitDialog = new PictureTransmitDialog(context, friendContacts.getIconUrl(), friendContacts.getUserAlias(), new ContactsTransmitsCallBack());
						transmitDialog.show();
					} else {
						//从联系人真正点进去
						Intent intent = new Intent(context, PersonalInfoActivity.class);
						intent.putExtra("friendId",friendContacts.getFriendId());
						startActivity(intent);
					}
				}
			}
		}
	}
	class ContactsTransmitsCallBack implements PictureTransmitDialog.PictureTransmitCallBack{

		@Override
		public void transmitMethodBack(int transmitState) {
			// Any state other than 1 leaves this screen open with nothing returned.
			if (transmitState == 1) {
				pictureTransmits(friendContacts.getUserAlias(),friendContacts.getIconUrl(),friendContacts.getVoipAccount());
			}
		}
	}
	/**
	 * Handles the adapter's department-member and group-chat entries. Each opens a child screen
	 * with request code 1 and forwards the mode extras, so the child acts in the same mode. Its
	 * result comes back through onActivityResult.
	 */
	class ContactsCallBack implements ContactListAdapter.ContactsClickCallBack {
		// 部门成员
		@Override
		public void departmentMember() {
			Intent intent = new Intent(context, ExpandableListActivity.class);
			intent.putExtra("activityname",activityname);
			if (pictureTransmit!=null && !pictureTransmit.equals("") && pictureTransmit.equals("pictureTransmit")) {
				intent.putExtra("pictureTransmit",pictureTransmit);
			}
			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
			}
		}

		// 群聊
		@Override
		public void groupChat() {

			Intent intent = new Intent(context, GroupChatActivity.class);
			if (pictureTransmit!=null && !pictureTransmit.equals("") && pictureTransmit.equals("pictureTransmit")) {
				intent.putExtra("pictureTransmit",pictureTransmit);
			}
			try {
				startActivityForResult(intent, 1);
				
			} catch (ActivityNotFoundException e) {
			}

		}
		
	}
	class ContactsBack implements ContactsUserCallBack{

		/**
		 * Single-user and organization callbacks are ignored on this screen.
		 */
		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}
		// 这个是数据库传回来的数据
		@Override
		public void userDataInfosBack() {
			List<DBContactsEntity> contactsLists = DBContactsBiz.getInstance(context).loadAllData();
			ShowListView(contactsLists);
		}

		@Override
		public void organizationBack() {
			
		}
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the text fires the TextWatcher and filterData(""). ShowListView then replaces
		// that adapter with one built from the full database list.
		if (friendList!=null && friendList.size()>0) {
			lineedittext.setText("");
		}
		
		List<DBContactsEntity> contactsLists = DBContactsBiz.getInstance(context).loadAllData();
		ShowListView(contactsLists);
		
	}	

	/**
	 * Reports a swipe as mostly horizontal once it moves over 10 pixels. Down at (100,200) then
	 * move to (115,205) gives xDiff 15, yDiff 5, so true. Moving to (105,230) gives false.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result=false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取X坐标
			lastX = ev.getX();
			// 获取Y坐标
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 获取当前手指位置的X坐标
			float currentX = ev.getX();
			// 获取当前手指位置的Y坐标 
			float currentY = ev.getY();
			// 获取手指按下的X坐标- 当前手指移动的X坐标 

			int xDiff = (int) Math.abs(currentX - lastX);
           	// 获取手指按下的Y坐标- 当前手指移动的Y坐标 
			int yDiff = (int) Math.abs(currentY - lastY);
			if ((xDiff > yDiff) && (xDiff > 10)) {
				result =  true;
				break;
				}
			result=false;
		}
		return result;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		HideSoftKeyboard();    
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops this activity's stored reference to itself when it is destroyed.
		context = null;
	}
	
}
