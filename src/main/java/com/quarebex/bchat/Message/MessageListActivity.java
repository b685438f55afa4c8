/*
 * Shows the user's chat conversations from the local SQLite store and keeps the list current by
 * reloading on resume and on two app broadcasts. IMMsgAsyncTask reads conversations off the UI
 * thread, drops those without a MY_NAME, and hands the list to IMConvAdapter. For each row the
 * adapter builds the name, avatar and last-message text from the local contact and group tables,
 * writes names it resolves back to the conversation row, and asks ContactsController to fetch
 * contacts it cannot find. A tap opens MessageHistory, first pulling group detail and members
 * through the ECDevice group manager when none are stored locally. A long press confirms, then
 * deletes the conversation. The top-right popup leads to contact selection and work-item creation
 * screens.
 */
package com.quarebex.bchat.Message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Contacts.ContactsActivity;
import com.quarebex.bchat.Contacts.SelectContactsActivity;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.MsgListSelCallBack;
import com.quarebex.bchat.Message.model.IMConversation;
import com.quarebex.bchat.Other.GroupCallAdd;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.Schedule.ScheduleNew;
import com.quarebex.bchat.Work.TaskCenter.TaskNew;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.db.bean.DBImGroupMemberEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBImGroupInfoEntitybiz;
import com.quarebex.bchat.db.biz.DBImGroupMemberEntitybiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.DensityUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends ParentActivity  {
	private ListView ItemsListView;
	/**
	 * Backing list shared by the adapter, the delete dialog and MsgListContactsBack. ArrayAdapter
	 * keeps this same list object, so removing from it and then calling notifyDataSetChanged
	 * updates the visible rows. It is replaced on each non-empty load.
	 */
	private ArrayList<IMConversation> allIMConversation;
	private LinearLayout mGroupListEmpty;
	/**
	 * Null until the first non-empty load, then rebuilt on each one. The delete path and the
	 * contacts callback call notifyDataSetChanged on it.
	 */
	private IMConvAdapter mIMConvAdapter;
	/**
	 * Captures the pressed conversation and its position in a DialogListener before showing the
	 * confirmation dialog. Returning true consumes the long press, so the item click listener does
	 * not also fire.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {  	
			IMConversation mIMConversation = (IMConversation) ItemsListView.getItemAtPosition(position);
			CustomDialog dialog = new CustomDialog("确认删除吗？","取消","确定");
			dialog.setCancelable(false);
			dialog.show(MessageListActivity.this.getFragmentManager(), "");
			dialog.setOnDialogClickListener(new DialogListener(mIMConversation, position));
			return true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_list_activity);
		// The loading indicator shown here stays up until onPostExecute of the first load started
		// from onResume cancels it.
		loadingShow(this);
		aq.id(R.id.two_top_ib_right).image(R.drawable.img_right_green);
		aq.id(R.id.actionbar_title).text(getResources().getString(R.string.main_page1_title));
		// Paired with AudioDestroy in onDestroy.
		AudioInit();
		
		ItemsListView = (ListView) findViewById(R.id.listView1);
		ItemsListView.setOnItemClickListener(new Tab1OnItemClickListener());
		ItemsListView.setOnItemLongClickListener(longClickListener);
		mGroupListEmpty = (LinearLayout) findViewById(R.id.group_list_empty);
		// Stays hidden until a load returns no conversations.
		mGroupListEmpty.setVisibility(View.GONE);
		// Each action triggers a reload through mReceiver. Registration happens here and
		// unregistering happens in onDestroy, so broadcasts are handled for the whole activity
		// lifetime, including while paused.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quarebex.bchat.cservice.receivemsg");
		intentFilter.addAction("com.quarebex.bchat.cservice.receivegroupnoticemessage");
		registerReceiver(mReceiver, intentFilter);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioDestroy();
		// Clears the app-wide service-client string that onResume sets.
		app.setServiceClientString("");
		unregisterReceiver(mReceiver);
	}
	/**
	 * Opens MessageHistory with no extras. A missing target activity is only logged.
	 */
	public void OnButton1(View v) {
		Intent intent = new Intent(this, MessageHistory.class);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			LogUtil.LuoYiLog().e("Call MessageHistory failed", ex);
		}
	}
	/**
	 * Each call starts a new IMMsgAsyncTask. Whichever task finishes last decides the list and
	 * adapter shown.
	 */
	public void initConversation() {	
		new IMMsgAsyncTask().execute();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen in the app-wide service-client string while it is in front, then
		// reloads so the list reflects changes made on other screens.
		app.setServiceClientString("MessageHistory");
		initConversation();
	}
	public void OnClickTopLeft(View v){
		this.finish();
	}
	public void OnClickTopRight(View v){

		popUpMyOverflow();
	}
	/**
	 * Pins the popup to the top-right corner. The 5dp value is passed as the x offset from the
	 * right edge, and the visible frame's top plus 57dp is passed as the y offset from the top.
	 */
	public void popUpMyOverflow(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int xOffset = frame.top + DensityUtil.dip2px(this, 57);
		final int yOffset = Dp2Px(this, 5);
		LayoutInflater	layoutInflater = getLayoutInflater();
		View parentView = getWindow().getDecorView();
		View popView = layoutInflater.inflate(R.layout.main_top_right,null);
		PopupWindow popWind = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);

		// An empty background drawable is set together with outside-touchable. This lets a touch
		// outside the focusable popup dismiss it.
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
		popWind.setOutsideTouchable(true);

		popWind.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP, yOffset, xOffset);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 5dp at density
	 * 3.0 gives 15.5, which becomes 15, and at density 1.5 gives 8.0, which becomes 8.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * Opens ContactsActivity with caller name "Tab1". The service-client string is cleared only
	 * after the launch succeeds.
	 */
	public void OnClickTopRight1(View v){
		Intent intent = new Intent(this,ContactsActivity.class);
		intent.putExtra("activityname","Tab1");
		try {
			startActivity(intent);
			app.setServiceClientString("");
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call SelectContacts failed", ex);
		}
	}

	/**
	 * Opens SelectContactsActivity in chat mode with imTo set.
	 */
	public void OnClickTopRight2(View v) {
		Intent intent = new Intent(this, SelectContactsActivity.class);
		intent.putExtra("activityname", "main");
		intent.putExtra("groupChat","chat");
		intent.putExtra("imTo", true);
		ArrayList<String> arrayLists = new ArrayList<String>();
		// Reads through the whole login result chain, so the user info must already be loaded.
		// When the current user's own contact record is found by voip account, its friend id goes
		// in a one-element addfriendsId list.
		String myVoip = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
		DBContactsEntity dEntity = DBContactsBiz.getInstance(this).loadFriendVoipAccount(myVoip);
		if (dEntity != null){
			arrayLists.add(String.valueOf(dEntity.getFriendId()));
			intent.putExtra("addfriendsId",arrayLists);
		}

		try {
			startActivity(intent);
			app.setServiceClientString("");
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call SelectContacts failed", ex);
		}
	}

	public void OnClickTopRight3(View v){

	}
	/**
	 * Opens ReleaseNew with type 6. The service-client string is cleared only after a successful
	 * launch.
	 */
	public void OnClickTopRight4(View v){
		Intent intent = new Intent(this,ReleaseNew.class);
		intent.putExtra("type",6);
		try {
			startActivity(intent);
			app.setServiceClientString("");
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Call ReleaseNew failed", ex);
		}
	}

	/**
	 * These three handlers delegate to ParentActivity.jump with the target screen class.
	 */
	public void OnClickTopRight5(View v){
		jump(TaskNew.class);
	}
	public void OnClickTopRight6(View v){
		jump(ScheduleNew.class);
	}
	public void OnClickTopRight7(View v){
		jump(GroupCallAdd.class);
	}

	/**
	 * Binds IMConversation rows to message_list_adapter views. It reads app.getContactsData()
	 * once, at construction, so each reload (which builds a new adapter) picks up the current
	 * contacts list.
	 */
	private class IMConvAdapter extends ArrayAdapter<IMConversation> {
		private AQuery aq;
		private List<DBContactsEntity> contactsData;
		private Activity activity;
		private App app;
		public IMConvAdapter(Activity activity, List<IMConversation> iMList, AQuery aq, App app) {
			super(activity, 0, iMList);
			this.activity = activity;
			mInflater = activity.getLayoutInflater();
			this.aq = aq;
			this.app = app;
			contactsData = app.getContactsData();
		}
		LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMConvHolder holder;
			if (convertView != null && convertView.getTag() != null) {
				holder = (IMConvHolder) convertView.getTag();
			}
			else {
				convertView = mInflater.inflate(R.layout.message_list_adapter, null);
				holder = new IMConvHolder();
				holder.messageAvatarCiv = (CircleImageView) convertView.findViewById(R.id.message_list_avatar_civ);
				holder.messageNameTv = (TextView) convertView.findViewById(R.id.message_list_name_tv);
				holder.messageUpdateTimeTv = (TextView) convertView.findViewById(R.id.message_list_update_time_tv);
				holder.messageLastTv = (CCPTextView) convertView.findViewById(R.id.message_list_last_tv);
				holder.messageUnreadCountTv = (TextView) convertView.findViewById(R.id.message_list_unread_count_tv);
			}
			IMConversation iSession = getItem(position);
			if (iSession != null) {
				// Points the AQuery helper at this row so the avatar lookup by id below targets
				// this row's view.
				AQuery aq2 = aq.recycle(convertView);
				// Type 2 conversations get no binding at all, and taps on them are ignored in
				// Tab1OnItemClickListener.
				if (iSession.getType() != 2) {
					// Only type 1 resolves a name and avatar here. Every other non-2 type still
					// gets the time, unread badge and last message below.
					if (iSession.getType() == 1) {

						String name = null;
						// Ids starting with "g" are handled as groups. All others are matched to
						// contacts through FRIEND_VOIP_ID.
						if (iSession.getId().startsWith("g")) {
							if (iSession.getType() == 2) {
								String myName = iSession.getMY_NAME();
								if (!"".equals(myName) && !"null".equals(myName) && myName != null) {
									if (iSession.getMY_NAME().length() > 10) {
										String strName = iSession.getMY_NAME().substring(0, 8) + "...";
										holder.messageNameTv.setText(strName);
									} else {
										holder.messageNameTv.setText(iSession.getMY_NAME());
									}

								} else {
									DBImGroupInfoEntity dEntity = DBImGroupInfoEntitybiz.getInstance(activity).loadData(iSession.getId());
									if (dEntity != null) {
										if (dEntity.getGroupName().length() > 10) {
											String strName = dEntity.getGroupName().substring(0, 8) + "...";
											holder.messageNameTv.setText(strName);
										} else {
											holder.messageNameTv.setText(dEntity.getGroupName());
										}
										iSession.setMY_NAME(dEntity.getGroupName());
										try {
											CCPSqliteManager.getInstance().updateGroupIMMessageByID(iSession);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}

								}
								holder.messageAvatarCiv.setImageResource(R.drawable.group_icon_task);
							} else if (iSession.getType() == 1) {
								// A cached MY_NAME is used unless it is empty, the text "null" or
								// null. Names over 10 characters are cut to 8 plus "...", so
								// "Engineering Team" (16 characters) shows as "Engineer...".
								String myName = iSession.getMY_NAME();
								if (!"".equals(myName) && !"null".equals(myName) && myName != null) {
									if (iSession.getMY_NAME().length() > 10) {
										String strName = iSession.getMY_NAME().substring(0, 8) + "...";
										holder.messageNameTv.setText(strName);
									} else {
										holder.messageNameTv.setText(iSession.getMY_NAME());
									}
								} else {
									// Without a cached name, the group table is consulted. A hit
									// is shown and stored in MY_NAME and in the conversation row,
									// so later binds take the cached path.
									DBImGroupInfoEntity dEntity = DBImGroupInfoEntitybiz.getInstance(activity).loadData(iSession.getId());
									if (dEntity != null) {
										if (dEntity.getGroupName().length() > 10) {
											String strName = dEntity.getGroupName().substring(0, 8) + "...";
											holder.messageNameTv.setText(strName);
										} else {
											holder.messageNameTv.setText(dEntity.getGroupName());
										}
										iSession.setMY_NAME(dEntity.getGroupName());
										try {
											CCPSqliteManager.getInstance().updateGroupIMMessageByID(iSession);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									} else {
										// With no group record, the conversation is removed from
										// the shared list and the adapter refreshed, and this row
										// is hidden for the current pass.
										allIMConversation.remove(iSession);

										mIMConvAdapter.notifyDataSetChanged();
										convertView.setVisibility(View.GONE);
									}
								}
								holder.messageAvatarCiv.setImageResource(R.drawable.group_icon);


							}
						} else {
							// Without a stored FRIEND_NAME, the cached contacts list is scanned
							// for a matching voip account. The first match supplies the alias and
							// icon URL, which are displayed and saved on the conversation row for
							// later binds.
							if ("null".equals(iSession.getFRIEND_NAME()) || "".equals(iSession.getFRIEND_NAME()) || iSession.getFRIEND_NAME() == null) {
								if (contactsData == null) {
									// With no contacts list, the row is returned before the time,
									// badge and last message are filled in.
									return convertView;
								} else {
									for (DBContactsEntity friend : contactsData) {
										if (friend.getVoipAccount().equals(iSession.getFRIEND_VOIP_ID())) {
											name = friend.getUserAlias();
											String header = friend.getIconUrl();
											// Contact names over 14 characters are cut to 12 plus
											// "...", so a 15-character alias shows as its first 12
											// characters followed by "...".
											if (name.length() > 14) {
												String strName = name.substring(0, 12) + "...";
												holder.messageNameTv.setText(strName);
											} else {
												holder.messageNameTv.setText(name);
											}
											aq2.id(R.id.message_list_avatar_civ).width(54).height(54).image(header);
											iSession.setFRIEND_NAME(name);
											iSession.setFRIEND_HEADER_URL(header);
											try {
												CCPSqliteManager.getInstance().updateOneIMMessageByID(iSession);
											} catch (SQLException e) {
												e.printStackTrace();
											}
											break;
										}
									}

								}

								// If no contact matched, name is still null, so placeholder text
								// and the default photo are shown.
								if (name == null) {

									holder.messageNameTv.setText("未知");
									holder.messageAvatarCiv.setImageResource(R.drawable.message_photo_default);
								}
							} else {
								if (iSession.getFRIEND_NAME().length() > 14) {
									String strName = iSession.getFRIEND_NAME().substring(0, 12) + "...";
									holder.messageNameTv.setText(strName);
								} else {
									holder.messageNameTv.setText(iSession.getFRIEND_NAME());
								}
								// Names already stored on the conversation are shown directly,
								// with the avatar loaded from the saved header URL by Universal
								// Image Loader.
								ImageLoader.getInstance().displayImage(iSession.getFRIEND_HEADER_URL(), holder.messageAvatarCiv);

							}
						}
					}
					// The time and unread badge are set for every non-type-2 row that did not
					// return early above.
					holder.messageUpdateTimeTv.setText(TimeCalculate.getMessageTime(activity, iSession.getDateCreated()));

					// The badge is hidden for an empty or "0" count. Any other count string is
					// shown as it is.
					if (TextUtils.isEmpty(iSession.getUnReadNum()) || "0".equals(iSession.getUnReadNum())) {
						holder.messageUnreadCountTv.setVisibility(View.GONE);
					} else {
						holder.messageUnreadCountTv.setText(iSession.getUnReadNum());
						holder.messageUnreadCountTv.setVisibility(View.VISIBLE);
					}
					String content = iSession.getRecentMessage();
					// Group rows prefix the message with FRIEND_NAME when one is present.
					// Otherwise the text depends on Type_notice.
					if (iSession.getId().startsWith("g")) {
						if (iSession.getFRIEND_NAME() != null && !"".equals(iSession.getFRIEND_NAME())) {

							holder.messageLastTv.setEmojiText(iSession.getFRIEND_NAME() + ":" + content);
						} else {
							// Notice 6 prepends the alias of the FRIEND_VOIP_ID contact to the
							// content. If that contact is not in the local table, the row is
							// hidden and ContactsController is asked to fetch it, along with this
							// conversation and a MsgListContactsBack, whose callback removes the
							// conversation from the list.
							if (iSession.getType_notice() == 6) {
								DBContactsEntity contactsEntity1 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(iSession.getFRIEND_VOIP_ID());
								if (contactsEntity1 != null) {
									convertView.setVisibility(View.VISIBLE);
									holder.messageLastTv.setEmojiText(contactsEntity1.getUserAlias() + content);
								} else {
									convertView.setVisibility(View.GONE);
									ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, iSession.getFRIEND_VOIP_ID(), iSession, new MainContactsBack(), new MsgListContactsBack());
								}
							} else if (iSession.getType_notice() == 9) {
								DBContactsEntity contactsEntity1 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(iSession.getFRIEND_VOIP_ID());
								if (contactsEntity1 != null) {
									convertView.setVisibility(View.VISIBLE);
									String MessageContent = "[" + iSession.getMY_NAME() + "]" + "已被群主[" + contactsEntity1.getUserAlias() + "]解散";
									holder.messageLastTv.setEmojiText(MessageContent);
								} else {
									convertView.setVisibility(View.GONE);
									ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, iSession.getFRIEND_VOIP_ID(), iSession, new MainContactsBack(), new MsgListContactsBack());
								}
							} else if (iSession.getType_notice() == 10) {
								DBContactsEntity contactsEntity1 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(iSession.getMY_VOIP_ID());
								if (contactsEntity1 != null) {
									String VoipImID = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
									String MessageContent;
									if (VoipImID.equals(iSession.getMY_VOIP_ID())) {
										DBImGroupInfoEntity dEntity = DBImGroupInfoEntitybiz.getInstance(MessageListActivity.this).loadData(iSession.getId());
										if (dEntity != null) {
											DBContactsEntity cEntity = DBContactsBiz.getInstance(MessageListActivity.this).loadFriendVoipAccount(dEntity.getOwner());
											if (cEntity != null) {
												MessageContent = "群主" + cEntity.getUserAlias() + "将您移除出了群聊";
											} else {
												MessageContent = "群主将您移除出了群聊";
											}
										} else {
											MessageContent = "群主将您移除出了群聊";
										}
									} else {
										MessageContent = contactsEntity1.getUserAlias() + "离开群聊";
									}
									convertView.setVisibility(View.VISIBLE);
									holder.messageLastTv.setEmojiText(MessageContent);
								} else {
									convertView.setVisibility(View.GONE);
									ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, iSession.getMY_VOIP_ID(), iSession, new MainContactsBack(), new MsgListContactsBack());
								}

							} else if (iSession.getType_notice() == 11) {
								// Notice 11 prepends the alias of the MY_VOIP_ID sender to the
								// content, with the hide-and-fetch fallback.
								DBContactsEntity contactsEntity1 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(iSession.getMY_VOIP_ID()); //发送人

								if (contactsEntity1 != null) {
									convertView.setVisibility(View.VISIBLE);
									holder.messageLastTv.setEmojiText(contactsEntity1.getUserAlias() + content);
								} else {
									convertView.setVisibility(View.GONE);
									ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, iSession.getMY_VOIP_ID(), iSession, new MainContactsBack(), new MsgListContactsBack());
								}

							} else if (iSession.getType_notice() == 7) {

								// Notice 7 needs both the MY_VOIP_ID contact and the group owner's
								// contact to show an owner-invited-member text. If either is
								// missing and the current user owns the group, RecentMessage is
								// shown as it is. Otherwise the row is hidden and a fetch is
								// requested for each missing contact. Without a group record, no
								// message text is set.
								DBContactsEntity contactsEntity1 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(iSession.getMY_VOIP_ID()); //发送人
								DBImGroupInfoEntity dbEntity = DBImGroupInfoEntitybiz.getInstance(activity).loadData(iSession.getId());

								DBContactsEntity contactsEntity2 = null;
								if (dbEntity != null) {
									convertView.setVisibility(View.VISIBLE);
									contactsEntity2 = DBContactsBiz.getInstance(activity).loadFriendVoipAccount(dbEntity.getOwner());
								}
								if (contactsEntity1 != null && contactsEntity2 != null) {
									convertView.setVisibility(View.VISIBLE);
									holder.messageLastTv.setEmojiText(contactsEntity2.getUserAlias() + "邀请" + contactsEntity1.getUserAlias() + "加入群聊");
								} else {


									if (dbEntity != null) {
										String ownerStr = dbEntity.getOwner();
										String voipImId = app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount;
										if (ownerStr.equals(voipImId)) {

											holder.messageLastTv.setEmojiText(iSession.getRecentMessage());
										} else {
											convertView.setVisibility(View.GONE);
											if (contactsEntity1 == null) {
												ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, iSession.getMY_VOIP_ID(), iSession, new MainContactsBack(), new MsgListContactsBack());
											}
											if (contactsEntity2 == null) {
												if (dbEntity != null) {
													ContactsController.getInstance(MessageListActivity.this).updateOneInfos(aq, dbEntity.getOwner(), iSession, new MainContactsBack(), new MsgListContactsBack());
												}
											}
										}
									}
								}
							} else if (iSession.getType_notice() == 8) {
								// Notices 8 and 12 show RecentMessage unchanged.
								convertView.setVisibility(View.VISIBLE);
								holder.messageLastTv.setEmojiText(iSession.getRecentMessage());
							} else if (iSession.getType_notice() == 12) {
								convertView.setVisibility(View.VISIBLE);
								holder.messageLastTv.setEmojiText(iSession.getRecentMessage());
							} else {
								// Any other notice shows the content and requests a refresh of the
								// FRIEND_VOIP_ID contact with only MainContactsBack, whose methods
								// do nothing. This request is made on every bind of such a row.
								holder.messageLastTv.setEmojiText(content);
								ContactsController.getInstance(MessageListActivity.this).updateOneInfo(aq, iSession.getFRIEND_VOIP_ID(), new MainContactsBack());
							}
						}
					} else {
						// Contact rows show the raw recent message.
						holder.messageLastTv.setEmojiText(content);
					}
				}
			}
			return convertView;
		}

		/**
		 * Holds the five views looked up when a row is inflated.
		 */
		class IMConvHolder {
			public CircleImageView messageAvatarCiv;
			public TextView messageNameTv;
			public TextView messageUpdateTimeTv;
			public CCPTextView messageLastTv;
			public TextView messageUnreadCountTv;
		}
	}

	class IMMsgAsyncTask extends AsyncTask<Void, Void, ArrayList<IMConversation>> {

		@Override
		protected ArrayList<IMConversation> doInBackground(Void... params) {
			try {
				return CCPSqliteManager.getInstance().queryIMConversation();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<IMConversation> result) {
			super.onPostExecute(result);
			// Cancels the indicator from onCreate or from a tap, whichever is showing.
			loadingCancel();
			if (result != null && !result.isEmpty()) {
				allIMConversation = result;
				// Removes rows whose MY_NAME is empty, "null" or null, in place. The i-- re-checks
				// the index that the next element slid into: removing index 2 of 5 moves the old
				// index 3 to index 2.
				for (int i = 0; i < allIMConversation.size(); i++) {
					IMConversation iConversation = allIMConversation.get(i);
					String str = iConversation.getMY_NAME();
					if ("".equals(str) || "null".equals(str) || str == null) {

						allIMConversation.remove(i);
						i--;
					}
				}
				// A new adapter is built around the filtered list on each load. If every row was
				// filtered out, an empty adapter is set and the empty view stays hidden.
				mIMConvAdapter = new IMConvAdapter(MessageListActivity.this, allIMConversation, aq, app);
				mIMConvAdapter.notifyDataSetChanged();
				ItemsListView.setAdapter(mIMConvAdapter);
				mGroupListEmpty.setVisibility(View.GONE);
			} else {
				// After an empty or failed query, the list is unbound and the empty view shown.
				// mIMConvAdapter and allIMConversation keep their previous values.
				ItemsListView.setEmptyView(mGroupListEmpty);
				ItemsListView.setAdapter(null);
				mGroupListEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Holds the row position from the long press, and the confirm button removes that conversation.
	 */
	class DialogListener implements CustomDialog.OnDialogClickListener {
		IMConversation mIMConversation;
		/**
		 * The position is stored, but removal goes by object, not by index.
		 */
		int position;
		public DialogListener(IMConversation mIMConversation, int position) {
			this.mIMConversation = mIMConversation;
			this.position = position;
		}
		@Override
		public void onButtonLeftClick() {
		}
		@Override
		public void onButtonRightClick() {
			try {
				if (mIMConversation != null) {
					allIMConversation.remove(mIMConversation);
					CCPSqliteManager.getInstance().deleteIMMessageBySessionId(mIMConversation.getId());
					mIMConvAdapter.notifyDataSetChanged();
					if (allIMConversation != null) {
						if (allIMConversation.size() == 0) {
							ItemsListView.setEmptyView(mGroupListEmpty);
							ItemsListView.setAdapter(null);
							mGroupListEmpty.setVisibility(View.VISIBLE);
						}
					}
					MyToast(MessageListActivity.this, "删除成功");
					int voipaccount;
					NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Notification ids are the trailing digits of the session or voip id
					String gorupId = mIMConversation.getId();
					// For example, the 9-character group id "g12345678" uses its last 8
					// characters, "12345678". The 8-character id "g1234567" uses its last 7,
					// "1234567". Contact ids always use the last 8 characters of FRIEND_VOIP_ID.
					if (gorupId.startsWith("g")) {
						if (gorupId.length() > 8) {
							voipaccount = Integer.valueOf(gorupId.substring(gorupId.length() - 8, gorupId.length()));
						} else {
							voipaccount = Integer.valueOf(gorupId.substring(gorupId.length() - 7, gorupId.length()));
						}
					} else {
						voipaccount = Integer.valueOf(mIMConversation.getFRIEND_VOIP_ID().substring(mIMConversation.getFRIEND_VOIP_ID().length() - 8, mIMConversation.getFRIEND_VOIP_ID().length()));
					}
					notiManager.cancel(voipaccount);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a MessageHistory intent with ToListMsg, VOIP_ID and name. Group sessions pass the
	 * session id and MY_NAME. Contact sessions pass FRIEND_VOIP_ID and FRIEND_NAME.
	 */
	class Tab1OnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			IMConversation m_IMConversation = (IMConversation) ItemsListView.getItemAtPosition(position);
			// Type 2 rows open nothing.
			if (m_IMConversation.getType() == 2)
			{
				return;
			}
			if (m_IMConversation != null)
			{
				int voipaccount;
				NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(MessageListActivity.this, MessageHistory.class);
				intent.putExtra("ToListMsg",true);
				if (m_IMConversation.getId().startsWith("g"))
				{
					intent.putExtra("VOIP_ID", m_IMConversation.getId());
					intent.putExtra("name", m_IMConversation.getMY_NAME());
					if (m_IMConversation.getId().length() > 8)
					{
						voipaccount = Integer.valueOf(m_IMConversation.getId().substring(m_IMConversation.getId().length() - 8, m_IMConversation.getId().length()));
					}
					else
					{
						voipaccount = Integer.valueOf(m_IMConversation.getId().substring(m_IMConversation.getId().length() - 7, m_IMConversation.getId().length()));
					}

					if (m_IMConversation.getId().startsWith("g"))
					{
						// If the local member table holds zero rows for this group, the chat opens
						// only after the group detail and member queries complete. A null result
						// or any stored members open it at once.
						ArrayList<DBImGroupMemberEntity> mEntities = DBImGroupMemberEntitybiz.getInstance(MessageListActivity.this).loadDataAll(m_IMConversation.getId());
						if (mEntities != null)
						{
							if (mEntities.size() == 0)
							{
								loadingShow(MessageListActivity.this);
								// Without a group manager, the loading indicator is cancelled and
								// no chat is opened.
								if (ECDevice.getECGroupManager() != null)
								{
									ECDevice.getECGroupManager().getGroupDetail(m_IMConversation.getId(), new GroupDetailListener(m_IMConversation.getId(), intent));

								}
								else
								{
									loadingCancel();
								}

							}
							else
							{
								startActivity(intent);
							}
						}
						else
						{
							startActivity(intent);
						}

					}

					// The group notification is cancelled right away, even when the chat opens
					// later from a callback.
					notiManager.cancel(voipaccount);
				} else
				{
					intent.putExtra("VOIP_ID", m_IMConversation.getFRIEND_VOIP_ID());
					intent.putExtra("name", m_IMConversation.getFRIEND_NAME());
					// Uses the same trailing-8-character notification id as the delete path.
					voipaccount = Integer.valueOf(m_IMConversation.getFRIEND_VOIP_ID().substring(m_IMConversation.getFRIEND_VOIP_ID().length() - 8, m_IMConversation.getFRIEND_VOIP_ID().length()));

					startActivity(intent);
					notiManager.cancel(voipaccount);
				}

			}
		}

	}
	/**
	 * Carries the group id and pending chat intent through the detail query.
	 */
	class GroupDetailListener implements ECGroupManager.OnGetGroupDetailListener {
		private String groupId;private Intent intent1;
		public GroupDetailListener(String groupId, Intent intent) {this.groupId = groupId;intent1 = intent;}
		@Override
		public void onGetGroupDetailComplete(ECError error, ECGroup group) {
			// On errorCode 200, the group info is saved with a fixed icon URL and the member query
			// is chained with the owner and the intent. The loading indicator is left for
			// GroupMembersListener to cancel. Every other code cancels loading and opens the chat
			// directly.
			if (error.errorCode == 200) {
				DBImGroupInfoEntity infoEntity = new DBImGroupInfoEntity();
				infoEntity.setImGroupId(group.getGroupId());
				infoEntity.setGroupName(group.getName());
				infoEntity.setGroupIconUrl("http://img1.example/pub/group.png");
				infoEntity.setOwner(group.getOwner());
				infoEntity.setArg0(group.getGroupDomain());
				// The group type is stored as a string.
				infoEntity.setGroupType(group.getGroupType() + "");
				DBImGroupInfoEntitybiz.getInstance(MessageListActivity.this).saveData(infoEntity);
				if (ECDevice.getECGroupManager() != null) {
					ECDevice.getECGroupManager().queryGroupMembers(group.getGroupId(), new GroupMembersListener(group.getOwner(), intent1));
				}

				// A new conversation carrying only the server's name and the group id is passed to
				// updateGroupIMMessageByID.
				IMConversation groupConversation = new IMConversation();
				groupConversation.setMY_NAME(group.getName());
				groupConversation.setId(group.getGroupId());

				try {
					CCPSqliteManager.getInstance().updateGroupIMMessageByID(groupConversation);

				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (error.errorCode == 590010) {
				loadingCancel();
				startActivity(intent1);
			} else {
				loadingCancel();
				startActivity(intent1);
			}
		}
		@Override
		public void onComplete(ECError arg0) {}
	}

	/**
	 * Last step of the group-open chain. It cancels loading first.
	 */
	class GroupMembersListener implements ECGroupManager.OnQueryGroupMembersListener {
		private String ownerVoip;
		private Intent intent2;
		private GroupMembersListener(String voip, Intent intent) {
			ownerVoip = voip;
			intent2 = intent;
		}
		@Override
		public void onQueryGroupMembersComplete(ECError error,
												List<ECGroupMember> members) {
			loadingCancel();
			// On errorCode 200 with a non-null member list, the chat is started. Then every member
			// is saved, with isLoad true only for the owner's voip account. A 200 with a null list
			// opens nothing. Any other code shows a failure toast instead of opening the chat.
			if (error.errorCode == 200) {
				if (members != null) {
					startActivity(intent2);
					List<DBImGroupMemberEntity> list = new ArrayList<DBImGroupMemberEntity>();
					for (ECGroupMember s : members) {
						DBImGroupMemberEntity gMemberEntity = new DBImGroupMemberEntity();
						gMemberEntity.setImGroupId(s.getBelong());
						gMemberEntity.setVoipAccount(s.getVoipAccount());
						if (ownerVoip.equals(s.getVoipAccount())) {
							gMemberEntity.setIsLoad(true);
						} else {
							gMemberEntity.setIsLoad(false);
						}
						list.add(gMemberEntity);
					}
					DBImGroupMemberEntitybiz.getInstance(MessageListActivity.this).saveDataLists(list);
					list.clear();

				}
			}
			else {
				MyToast(MessageListActivity.this, "网络异常，查询失败");
			}
		}

		@Override
		public void onComplete(ECError arg0) {
			// Also cancels loading, the same as the completion callback above.
			loadingCancel();
		}
	}

	/**
	 * All three callbacks are empty. An instance is passed only to fill ContactsController's
	 * callback parameter.
	 */
	class MainContactsBack implements ContactsUserCallBack {

		@Override
		public void userDataInfosBack() {
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {

		}

		@Override
		public void organizationBack() {

		}
	}

	class MsgListContactsBack implements MsgListSelCallBack {

		@Override
		public void userDataIMConversation(IMConversation iMConversation) {
			allIMConversation.remove(iMConversation);
			mIMConvAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * New-message broadcasts reload only once the app's contacts list is available.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.quarebex.bchat.cservice.receivemsg")) {
				if (app.getContactsData() != null) {
					initConversation();
				}

			} else if (action.equals("com.quarebex.bchat.cservice.receivegroupnoticemessage")) {
				// Group-notice broadcasts reload only for msg values 1 through 6. Any other value
				// is ignored, including the default 0 used when the extra is absent.
				int msgType = intent.getIntExtra("msg", 0);
				if (msgType == 1 ||
						msgType == 3 ||
						msgType == 2 ||
						msgType == 5 ||
						msgType == 4 ||
						msgType == 6) {
					initConversation();
				}

			}
		}
	};
}
