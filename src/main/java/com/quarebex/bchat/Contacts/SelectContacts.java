/*
 * Lets the user pick contacts from the app-wide user list, shown sorted by pinyin initial, and
 * either returns the picks to the launching screen or, for "main", opens a chat. onCreate reads
 * the launch extras, then ShowListView builds list and the adapter and initview applies the
 * preselected friends. Row clicks, the text filter and the department picker (onActivityResult)
 * all keep addfriends, the adapter's index-keyed selection map and the strip of head images in
 * step. OnClickTopright ends the flow, and with two or more picks for "main" it makes one
 * group-creation request through creategroup.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity;
import com.quarebex.bchat.SeiviceReturn.QxUserGroupEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.topinyin.CharacterParser;
import com.quarebex.bchat.topinyin.PinyinComparator;
import com.quarebex.bchat.widget.CircularImage;
import com.quarebex.bchat.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人界面接收参数
 * 1.activityname   启动页面名称
 * 2.addfriends     ArrayList<Friends> 已添加的好友
 * 3.TaskNew        task leader 任务负责人
 *
 */
public class SelectContacts extends ParentActivity{

	private LinearLayout mainLayout;
	private HorizontalScrollView horizontal;
	/**
	 * Rows currently shown; the adapter's selection map is keyed by index into this list, so every
	 * re-sort or refilter must recompute those flags.
	 */
	private List<QXContactFriendsEntity.Friends> list = new ArrayList<QXContactFriendsEntity.Friends>();
	private  List<QXContactFriendsEntity.Friends> friends = new ArrayList<QXContactFriendsEntity.Friends>();//根据不同条件加载出来的部分好友
	private EditText lineedittext;
	private ListView listview;
	/**
	 * Current picks. Head images in the strip use the parsed friendId as their view id, so delect
	 * can find them again.
	 */
	private ArrayList<QXContactFriendsEntity.Friends> addfriends;
	private SelectContactsAdapter adapter;
	private TextView dialog;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private String activityname="";
	/**
	 * Index in list of the last checked row. In the department-result path with TaskNew "Leader"
	 * it is the index of the last matched pick.
	 */
	private int OldPosition;
	private String TaskNew="";
	/**
	 * When true, the next addheadimg clears the strip before adding. initview sets it so
	 * preselected images replace whatever the strip held.
	 */
	private boolean isAdd = false;

	/**
	 * Preselection from the "addfriends" extra; with notselect these entries cannot be unchecked.
	 */
	private ArrayList<QXContactFriendsEntity.Friends> sendfriend;
	private CircularImage imagebtn;
	private ImageOptions options;
	private ProgressBar bar;

	private boolean netReturn = true;//保证网络请求只能发送一次
	private Boolean notselect = false;//原选中人员是否不能取消选中

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcontacts);
		initViews();
		final Intent intent = this.getIntent();
		activityname = intent.getStringExtra("activityname");
		sendfriend = intent.getParcelableArrayListExtra("addfriends");
		TaskNew = intent.getStringExtra("TaskNew");
		notselect = intent.getBooleanExtra("notselect",false);

		// The list is only built when all users are already loaded; otherwise adapter stays null
		// and the listeners below do nothing.
		if(app.getAllUserInfos()!=null&&app.getAllUserInfos().size()>0){
			ShowListView();
		}
		
		//设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if(adapter != null){
					// Jumps to the first row whose sort letter matches; -1 means no row has that
					// letter, so the list is left where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if(position != -1){
						listview.setSelection(position);
					}
				}
				
			}
		});

		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				if(adapter!=null){
					// position-1 is used throughout to map the clicked row to its entry in list.
					SelectContactsAdapter.ViewHolder1 viewholder=(SelectContactsAdapter.ViewHolder1)view.getTag();
					if((viewholder.slectbtn != null)){
						if(notselect){
							// Blocks unchecking anyone who arrived in sendfriend. A fresh pick can
							// still be toggled either way.
							Boolean canDelete = true;
							for(int i=0;i<sendfriend.size();i++){
								if(sendfriend.get(i).friendId.equals(list.get(position-1).friendId)){
									//已选联系人不能被取消
									canDelete = false;
									break;
								}
							}
							if(!canDelete)return;
						}

						viewholder.slectbtn.toggle();
						if(!viewholder.slectbtn.isChecked()){
							SelectContactsAdapter.getIsSelected().put((position-1), false);
							for(int i=0;i<addfriends.size();i++){
								if(addfriends.get(i).friendId.equals(list.get(position-1).friendId)){  //人员列表 id跟当前点的id
									addfriends.remove(i);
									break;
								}
							}
							// addfriends is already shortened here, so delect's "fewer than 8"
							// test sees the new count.
							delect(Integer.parseInt(list.get(position-1).friendId));
						}else{
							//TaskNew Leader 设置只能选中一个
							if(TaskNew!=null&&addfriends!=null&&TaskNew.equals("Leader")){
								// Leader mode keeps one pick: every earlier pick is removed, its
								// row flag is cleared wherever its id appears in list, and its
								// head image is dropped before the new one is added.
								while(addfriends.size()>0){
									QXContactFriendsEntity.Friends old = addfriends.remove(0);
									for(int i=0;i<list.size();i++){
										if(old.friendId.equals(list.get(i).friendId)){  //人员列表 id跟当前点的id
											SelectContactsAdapter.getIsSelected().put(i, false);
										}
									}
									delect(Integer.parseInt(old.friendId));
								}
							}
							SelectContactsAdapter.getIsSelected().put((position-1), true);
							addfriends.add(list.get(position-1));
							addheadimg(list.get(position-1),Integer.parseInt(list.get(position-1).friendId));
							OldPosition = position-1;
						}
						adapter.updateListView(list);
						// Clearing the search box triggers filterData("") through the watcher,
						// which rebuilds the full list.
						if(!lineedittext.getText().toString().equals("")){
							lineedittext.setText("");
						}
					}
				}	
			}
		});
		lineedittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void delect(int position){
		// Finds the head image by the friendId used as its view id. If the friend has no image,
		// nothing changes.
		CircularImage ex=(CircularImage)findViewById(position);
		if(ex!=null){
			mainLayout.removeView(ex);
			// Once fewer than 8 picks remain, the strip goes back to wrap-content width, undoing
			// the fixed width set in addheadimg.
			if(addfriends.size() <8){
				ViewGroup.LayoutParams layoutParams = horizontal.getLayoutParams();
				layoutParams = horizontal.getLayoutParams();
				layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			}

		}
	}
	
	public void addheadimg(final QXContactFriendsEntity.Friends f,int position){
		// Looks up the strip views on every call; delect depends on mainLayout having been set
		// here before any image exists.
		mainLayout = (LinearLayout) findViewById(R.id.linerlayout_headimg);
		horizontal = (HorizontalScrollView) findViewById(R.id.horizontal_view);
		imagebtn = new CircularImage(this);
		imagebtn.setId(position);
		imagebtn.setTag(f);
		// Replaces the inherited aq field. Later uses of aq, including creategroup's request, run
		// on the AQuery bound to the most recent head image.
		aq = new AQuery(imagebtn);
		options = new ImageOptions();
		options.round = 52;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(isAdd){
			mainLayout.removeAllViews();
			isAdd = false;
		}
		mainLayout.addView(imagebtn, lp1);
		((AQuery) aq.id(imagebtn).width(30).height(30)).image(f.iconUrl, options);
		if(aq!=null){
			aq.dismiss();
		}
		// From 8 picks on, the scroll view is held at 210 density-scaled pixels so the strip
		// scrolls instead of growing. At density 2 that is 420 pixels.
		if(addfriends.size() >=8){
			DisplayMetrics dm = new DisplayMetrics();
			dm=getApplicationContext().getResources().getDisplayMetrics();
			horizontal.getLayoutParams().width=(int) dm.density * 210;
		}
		// Posted so the scroll runs after layout has measured the new image; the large x value is
		// clamped, which scrolls to the far end.
		horizontal.post(new Runnable() {
			public void run() {
				horizontal.scrollTo(9999, 0);
			}
		});
	}
	
	public void onimagebtn(View v){
	}
	
	
	public void initview(){
		// Copies sendfriend rather than aliasing it, so later removals from addfriends leave the
		// notselect check list intact.
		if(sendfriend!=null){
			addfriends.clear();
			for(int i=0;i<sendfriend.size();i++){
				addfriends.add(sendfriend.get(i));
			}
			isAdd = true;//是否为默认加载状态
			for(int i=0;i<list.size();i++){
				for(int j=0;j<addfriends.size();j++){
					// Ids are compared only when both are non-empty, since each match is then
					// parsed to an int for the view id.
					if(!TextUtils.isEmpty(addfriends.get(j).friendId)&&!TextUtils.isEmpty(list.get(i).friendId)){
							if(addfriends.get(j).friendId.equals(list.get(i).friendId)){
								SelectContactsAdapter.getIsSelected().put(i, true);
								addheadimg(list.get(i),Integer.parseInt(list.get(i).friendId));
							}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	private void ShowListView(){
		getList();
		// Sorting must happen before the adapter and initview, because both use list indices as
		// selection keys.
		Collections.sort(list, pinyinComparator);
		adapter=new SelectContactsAdapter(this,list,activityname);

		listview.setAdapter(adapter);
		initview();
	}
	
	private void getList(){
		list.clear();
		list.addAll(filledData(app.getAllUserInfos()));
        // For these five launch names the logged-in user is dropped. friends keeps that reduced
        // list as the search source for filterData.
        if(activityname!=null){
        		friends.clear();
        	if(activityname.equals("main")||activityname.equals("Schedule")||
        			activityname.equals("MessageAdd")||activityname.equals("ReleaseNew")||
        			activityname.equals("GroupCallAdd")){
        		for(int i=0;i<list.size();i++){
        			if(!app.getUserInfo().result.loginResultInfo.userId.equals(list.get(i).friendId)){
        				friends.add(list.get(i));
        			}
        		}
        		list.clear();
        		list.addAll(friends);
        	}
        }
	}
	
	private void initViews() {
		characterParser = CharacterParser.getInstance();
		lineedittext = (EditText)findViewById(R.id.tv_select_contactsearch);
		//按拼音排序的比较器
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.fast_select_scroller);
		listview = (ListView)findViewById(R.id.acbuwa_select_list);
		dialog = (TextView) findViewById(R.id.fast_select_position);
		bar = (ProgressBar) findViewById(R.id.progress);
		sideBar.setTextView(dialog);
		addfriends = new ArrayList<QXContactFriendsEntity.Friends>();
		initFooterView();
	}

	private void initFooterView(){
		View v = getLayoutInflater().inflate(R.layout.invitenotice_view, null);
		TextView noticetext = (TextView)v.findViewById(R.id.text_notice);
		noticetext.setText(getResources().getString(R.string.invitenoticeselete));
		Button btn = (Button)v.findViewById(R.id.invitebtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jump(Invite.class);
			}
		});
		// The footer is an extra row after list's entries, which opens the invite screen.
		listview.addFooterView(v);
	}

	/**
	 * Fills each entry's sort letter in place and returns the same list. If getSelling gives
	 * "wang", the letter is "W". If it gives "3d" or an empty string, the letter is "#".
	 */
	private List<QXContactFriendsEntity.Friends> filledData(List<QXContactFriendsEntity.Friends> date) {
		for(int i=0; i<date.size(); i++){
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).userAlias);
			if(pinyin.length()>0){
				String sortString = pinyin.substring(0,1).toUpperCase();

				//正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					date.get(i).setSortLetters(sortString.toUpperCase());
				}else{
					date.get(i).setSortLetters("#");
				}
			}else{
				date.get(i).setSortLetters("#");
			}
		}
		return date;
	}

	private void filterData(String filterStr){
		if(adapter == null){
			return;
		}
		List<QXContactFriendsEntity.Friends> filterDateList = new ArrayList<QXContactFriendsEntity.Friends>();
		
		// An empty query rebuilds the full list through getList instead of filtering.
		if(TextUtils.isEmpty(filterStr)){
			getList();
		}else{
			filterDateList.clear();

			if(activityname!=null&&(activityname.equals("main")||activityname.equals("Schedule")||
					activityname.equals("MessageAdd")||activityname.equals("ReleaseNew")||
					activityname.equals("GroupCallAdd"))){
				for(QXContactFriendsEntity.Friends sortModel : friends){
					String name = sortModel.userAlias;
					// An entry matches if the query appears anywhere in the alias or starts the
					// alias's pinyin. For query "li", an alias whose pinyin is "liming" matches.
					if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
						filterDateList.add(sortModel);
					}
				}
			}else{
				for(QXContactFriendsEntity.Friends sortModel : app.getAllUserInfos()){
					String name = sortModel.userAlias;
					if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
						filterDateList.add(sortModel);
					}
				}

			}
			list.clear();
			list.addAll(filledData(filterDateList));

		}
		
		//根据a-z进行排序
		Collections.sort(list, pinyinComparator);
		// After a new sort, rows move, so each row's flag is set from whether its id is among the
		// picks. The loop breaks on the first match and writes false for each non-matching pick
		// checked before it.
		for(int i=0;i<list.size();i++){
			for(int j=0;j<addfriends.size();j++){
				if(addfriends.get(j).friendId.equals(list.get(i).friendId)){
					SelectContactsAdapter.getIsSelected().put(i, true);
					break;
				}else{
					SelectContactsAdapter.getIsSelected().put(i, false);
				}
			}
		}
		adapter.updateListView(list);
	}

	
	public void OnClickTopright(View v) {

		if (bar!=null){
			bar.setVisibility(View.VISIBLE);
		}

		// Rebuilds the picks from app.getAllUserInfos(), so the result follows that list's order
		// and carries its entries. Only ids that are present there are returned.
		ArrayList<QXContactFriendsEntity.Friends> addfriends2=new ArrayList<QXContactFriendsEntity.Friends>();
		for(int i=0;i<app.getAllUserInfos().size();i++)
		{
			if(activityname!=null&&(activityname.equals("TaskNew")||activityname.equals("MessageAdd"))){
				for(int j=0;j<addfriends.size();j++){
					if(addfriends.get(j).friendId.equals(app.getAllUserInfos().get(i).friendId)){	
						addfriends2.add(app.getAllUserInfos().get(i));
					}
				}
			}else{
				for(int j=0;j<addfriends.size();j++){
					if(addfriends.get(j).friendId.equals(app.getAllUserInfos().get(i).friendId)){
						// For launch names other than "TaskNew" and "MessageAdd", the logged-in
						// user is left out of the result.
						if(!app.getAllUserInfos().get(i).friendId.equals(app.getUserInfo().result.loginResultInfo.userId)){
							addfriends2.add(app.getAllUserInfos().get(i));
						}
					}
				}
			}
		}
		Intent intent=this.getIntent();
		if("main".equals(activityname))
		{
			// With no picks the progress bar is hidden and the screen stays open.
			if(addfriends2.size() == 0){
				bar.setVisibility(View.GONE);
			}else{
				// A single pick opens a one-to-one MessageHistory keyed by that person's
				// voipAccount, with no group created.
				if(addfriends2.size() == 1){
					Intent	intent2=new Intent(SelectContacts.this,MessageHistory.class);	
					intent2.putExtra("VOIP_ID",addfriends2.get(0).voipAccount);
					intent2.putExtra("name",addfriends2.get(0).userAlias);
					this.startActivity(intent2);
					SelectContacts.this.finish();
					return;
				}
				// netReturn blocks repeat taps while the group request is pending. Each callback
				// branch sets it back to true.
				if(netReturn){
					netReturn = false;
					creategroup();
				}
			}
			
		}
		else
		{
			// Every launch name other than "main" gets the picks back under "addfriends" on the
			// original intent.
			intent.putParcelableArrayListExtra("addfriends", addfriends2);
			setResult(RESULT_OK, intent);  
			finish();
		}

	}
	public void OnClickTopLeft(View v) {
		 finish();
	}
	
	public void onclickqunliao(View v){
		if(activityname!=null){
			// The group-chat entry does nothing for these two launch names.
			if(activityname.equals("MessageAdd")||activityname.equals("ReleaseNew")){
				return;
			}
		}
		
		Intent intent=new Intent(this,QunChat.class);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
            case 1:
            	if(data!=null){
            		addfriends.clear();
            		// The department picker returns the full new selection, which replaces
            		// addfriends instead of merging with it.
            		addfriends=data.getParcelableArrayListExtra("departfriendlist");
            		// An empty result removes every head image and clears every row flag.
            		if (addfriends.size()==0) {
						for (int i = 0; i < list.size(); i++) {
							delect(Integer.parseInt(list.get(i).friendId));
							SelectContactsAdapter.getIsSelected().put(i, false);
						}
					}else {
						// For a non-empty result the strip is emptied and rebuilt in list order,
						// with flags set true only for returned ids.
						if(mainLayout!=null)
						mainLayout.removeAllViews();
						ArrayList<String> ids=new ArrayList<String>();
						for(int i=0;i<addfriends.size();i++)
						{
							ids.add(addfriends.get(i).friendId);
						}
						for(int i=0;i<list.size();i++)
						{
								   if(ids.contains(list.get(i).friendId))
								   {
									    SelectContactsAdapter.getIsSelected().put(i, true);
									    addheadimg(list.get(i),Integer.parseInt(list.get(i).friendId));
									    //TaskNew Leader 设置只能选中一个
										if(TaskNew!=null&&addfriends!=null&&TaskNew.equals("Leader")){
											OldPosition = i;
										}
								   }
								   else
								   {
									   SelectContactsAdapter.getIsSelected().put(i, false);
								   }
						   }	
					}
            		adapter.notifyDataSetChanged();
            	}
            	break;

            default:
                    break;
            }
    }
	
	public void onclickzuzhi(View v){
		final Intent intent=new Intent(this,SelDepartmentMember.class);
		// Sends the current picks as "namestr" so the department screen can start from them; its
		// answer arrives in onActivityResult under request code 1.
		intent.putParcelableArrayListExtra("namestr", addfriends);
        intent.putExtra("notselect",notselect);
		//task Leader 设置只能选中一个
        if(TaskNew!=null&&addfriends!=null&&TaskNew.equals("Leader")){
        	intent.putExtra("TaskNew", "Leader");
		}
		if(activityname!=null){
			intent.putExtra("activityname", activityname);
		}
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException anfe) {
		}
	}

	private void creategroup()
	{	
		// Builds a body of the form {"members":[{"voipAccount":...}, ...]} from addfriends. A
		// member whose put fails is skipped.
		JSONObject jsonObj = new JSONObject();
		JSONArray arr = new JSONArray();
		for(QXContactFriendsEntity.Friends friend : addfriends) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("voipAccount",friend.voipAccount);
				arr.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObj.put("members", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((AQuery) aq.progress(R.id.progress)).post(
				"http://api.example/jsonRpcServlet", "application/json",
				getEntity("user.CreateGroups", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
										 AjaxStatus status) {
						// Only an HTTP 200 with a body is parsed; other responses show the network
						// error toast.
						if (status.getCode() == 200 && json != null) {
							try {
								Gson gson = new Gson();
								JSONObject jsonobj = json.getJSONObject("result");
								JSONObject jobj = jsonobj.getJSONObject("groupAllInfos");
								// The group sits under result.groupAllInfos and is mapped with
								// Gson. A group whose memberList is missing or empty is treated as
								// a failure.
								QxUserGroupEntity creategroups = gson.fromJson(jobj.toString(),QxUserGroupEntity.class);
								if (creategroups != null
										&& (creategroups.memberList != null && creategroups.memberList
										.size() != 0)) {
									// Prepends the new group to the app's IM group list, then
									// opens its chat with imGroupId passed as VOIP_ID.
									app.getAllIMGroupList().add(0, new DBImGroupInfoEntity(creategroups.imGroupId, creategroups.groupName, creategroups.groupIconUrl, "", creategroups.type, "", "", ""));

									netReturn = true;
									bar.setVisibility(View.GONE);
									Intent intent=new Intent(SelectContacts.this,MessageHistory.class);
									intent.putExtra("name", creategroups.groupName);
									intent.putExtra("VOIP_ID", creategroups.imGroupId);
									try {
										SelectContacts.this.startActivity(intent);
										SelectContacts.this.finish();
									} catch (ActivityNotFoundException anfe) {
									}
								} else {
									netReturn = true;
									bar.setVisibility(View.GONE);
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								netReturn = true;
								bar.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
								netReturn = true;
								bar.setVisibility(View.GONE);
							}

						} else {
							MyToast(SelectContacts.this, getResources().getString(R.string.network_error));
							netReturn = true;
							bar.setVisibility(View.GONE);
						}
					}
				});
	}

}
