/*
 * Shows one group notice fetched from the server and lets the current user confirm it. onCreate
 * binds the views and calls GetData, which posts user.getConfirmMembers with the id from the
 * launching Intent. Its callback keeps both the raw JSON text and the Gson-parsed entity, then
 * ShowUI fills the screen. The confirm button runs SetYHBY; when the server reports success,
 * ShowResult moves the current user into the confirmed list locally and sets isConfirm. Leaving
 * through the top-left button or the back key returns result 65 if isConfirm was set and 64
 * otherwise.
 */
package com.quarebex.bchat.Other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxReqRespGroupsEntity;
import com.quarebex.bchat.SeiviceReturn.RqRpMember;
import com.quarebex.bchat.listener.CopyOnLongClickListener;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告通知详情
 */
public class GroupCallDetail extends ParentActivity {
	
	/**
	 * Taken from the Intent extra "qxReqRespId" and sent as the only request field by both GetData
	 * and SetYHBY; it is null if the extra is missing.
	 */
	private String qxReqRespId = null;
	/**
	 * Raw JSON of confirmMemberList as loaded, handed unchanged to GroupCallDetailList, which
	 * parses it again itself.
	 */
	private String mEntityString = null;
	private QxReqRespGroupsEntity mEntity;
	
	private CircleImageView notificationHeadRiv;
    private TextView notificationNameTv, notificationTimeTv, notificationContentTv,
    							notificationNumberTv;
    private TextView notificationTranslationTv;
    private Button notificationConfirmBtn,notificationLookDetailBtn;
    private ImageView notificationLookDetailIv;
	
    /**
     * ShowUI replaces both lists with the entity's own list objects, so ShowResult's edits also
     * change mEntity, but not mEntityString.
     */
    private List<RqRpMember> confirmList = new ArrayList<RqRpMember>();
	private List<RqRpMember> unconfirmList = new ArrayList<RqRpMember>();
	
	/**
	 * Set only by ShowResult after a successful confirm in this session, not from
	 * mEntity.isConfirm; it picks the result code and the "isConfirm" extra.
	 */
	private boolean isConfirm = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_call_detail);
		aq.id(R.id.actionbar_title).text("公告通知");
		
		qxReqRespId = getIntent().getStringExtra("qxReqRespId");
		
		notificationHeadRiv = (CircleImageView) findViewById(R.id.group_notification_head_civ);
		notificationNameTv = (TextView) findViewById(R.id.group_notification_name_tv);
		notificationTranslationTv = (TextView) findViewById(R.id.group_notification_translation_tv);
		notificationTimeTv = (TextView) findViewById(R.id.group_notification_time_tv);
		notificationContentTv = (TextView) findViewById(R.id.group_notification_content_tv);
		notificationNumberTv = (TextView) findViewById(R.id.group_notification_number_tv);
		notificationConfirmBtn = (Button) findViewById(R.id.group_notification_confirm_btn);
		notificationLookDetailBtn = (Button) findViewById(R.id.group_notification_look_detail_btn);
		notificationLookDetailIv = (ImageView) findViewById(R.id.group_notification_look_detail_iv);

		// The request is asynchronous; the views stay empty until its callback runs ShowUI.
		GetData();
	}

	public void OnClickTopLeft(View v) {
		finishResult();
	}

	public void OnClickTopRight(View v) {
	}
	
	public void onClickOK(View v) {
		SetYHBY();
	}
	
	/**
	 * Does nothing until GetData has parsed an entity. The "isConfirm" extra tells the list screen
	 * to redo ShowResult's local move, because mEntityString still holds the state from before
	 * confirming.
	 */
	public void onClickList(View v) {
		if (null != mEntity) {
			Intent it = new Intent(GroupCallDetail.this,GroupCallDetailList.class);
			it.putExtra("Entity", mEntityString);
			if (isConfirm) {
				it.putExtra("isConfirm", true);
			}
			startActivity(it);
		}		
	}

	/**
	 * Sends {"qxReqRespId": id} under the method name user.getConfirmMembers. A non-200 status or
	 * null body shows the network-error toast; JSON or Gson errors are only printed, so the screen
	 * stays unfilled.
	 */
	public void GetData() {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("qxReqRespId", qxReqRespId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpEntity entity = getEntity("user.getConfirmMembers", jsonObj);
		String url = Constant.BASE_URL;
		aq.post(url, "application/json", entity, JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() != 200 || json == null) {
							MyToast(GroupCallDetail.this, getResources().getString(R.string.network_error));
							return;
						}

						try {
							// Reads result.confirmMemberList; the string is kept as well so the
							// list screen can rebuild the same entity.
							mEntityString = json.getJSONObject("result").getJSONObject("confirmMemberList").toString();
							mEntity = new Gson().fromJson(mEntityString, QxReqRespGroupsEntity.class);
							ShowUI();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The type maps 1 to meeting, 2 to notice and 3 to activity labels, with any other value
	 * falling back to the notice label. If isConfirm is 1, the confirm button is hidden and the
	 * detail button and its arrow are shown. With 3 confirmed and 5 unconfirmed, the counter reads
	 * "3 人确认    5 人未确认".
	 */
	public void ShowUI() {
		if (null != mEntity) {
			ImageLoader.getInstance().displayImage(mEntity.userIconUrl, notificationHeadRiv);
			notificationNameTv.setText(mEntity.createUsername);
			notificationTimeTv.setText(mEntity.createTime);
			notificationContentTv.setText(mEntity.content);
			
			switch (mEntity.type) {
			case 1:
				notificationTranslationTv.setText("发布会议");
				break;
			case 2:
				notificationTranslationTv.setText("发布通知");
				break;
			case 3:
				notificationTranslationTv.setText("发布活动");
				break;
			default:
				notificationTranslationTv.setText("发布通知");
				break;
			}
			
			confirmList = mEntity.confirmList;
			unconfirmList = mEntity.unconfirmList;
			
			if (mEntity.isConfirm == 1) {
				notificationConfirmBtn.setVisibility(View.GONE);
				notificationLookDetailBtn.setVisibility(View.VISIBLE);
				notificationLookDetailIv.setVisibility(View.VISIBLE);
			} else {
				notificationConfirmBtn.setVisibility(View.VISIBLE);
				notificationLookDetailBtn.setVisibility(View.GONE);
				notificationLookDetailIv.setVisibility(View.GONE);
			}
			notificationNumberTv.setText(confirmList.size() 
					+ " 人确认    " + unconfirmList.size() + " 人未确认");
			
			// Bound after the text is set, passing the same content string the view shows.
			notificationContentTv.setOnLongClickListener(new CopyOnLongClickListener(
					GroupCallDetail.this, 
					notificationContentTv, 
					mEntity.content));
		}
	}

	/**
	 * Posts user.reqRepIsConfirm with the same id and parses result.isConfirmResult into
	 * ConfirmResult. The same network-error handling as GetData applies.
	 */
	public void SetYHBY() {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("qxReqRespId", qxReqRespId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpEntity entity = getEntity("user.reqRepIsConfirm", jsonObj);
		String url = Constant.BASE_URL;
		aq.post(url, "application/json", entity, JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						if (status.getCode() != 200 || json == null) {
							MyToast(GroupCallDetail.this, getResources().getString(R.string.network_error));
							return;
						}

						try {
							JSONObject jo = json.getJSONObject("result").getJSONObject("isConfirmResult");
							ConfirmResult mReturn = new Gson().fromJson(jo.toString(), ConfirmResult.class);
							// Success is the string "1". Any other value shows the server message
							// if there is one, and leaves the lists and buttons unchanged.
							if (mReturn.success.equals("1")) {
								ShowResult();
							} else {
								if (null != mReturn.message) {
									MyToast(GroupCallDetail.this, mReturn.message);
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});		
	}
	
	/**
	 * Gson target for isConfirmResult; both fields stay strings as the server sends them.
	 */
	public class ConfirmResult {
		public String message;
		public String success;
	}

	/**
	 * Finds the first unconfirmed member whose name matches the logged-in user's name, ignoring
	 * case. It stamps the current time through Utils.getData and moves that member to the front of
	 * confirmList. The break ends the loop right after the removal. If nobody matches, the counts
	 * stay the same, but the buttons still switch and isConfirm is still set.
	 */
	private void ShowResult() {
		for (RqRpMember sub : unconfirmList) {
			if (sub.memberName.equalsIgnoreCase(app.getUserInfo().result.loginResultInfo.userName)) {
				unconfirmList.remove(sub);
				sub.confirmTime = Utils.getData(System.currentTimeMillis());
				confirmList.add(0, sub);
				break;
			}
		}
		
		notificationNumberTv.setText(confirmList.size() 
				+ " 人确认    " + unconfirmList.size() + " 人未确认");
		notificationConfirmBtn.setVisibility(View.GONE);
		notificationLookDetailBtn.setVisibility(View.VISIBLE);
		notificationLookDetailIv.setVisibility(View.VISIBLE);
		isConfirm = true;
		
		MyToast(GroupCallDetail.this, "确认成功.");
	}
	
	/**
	 * 65 marks the notice as confirmed in this session and 64 as not confirmed, matching the
	 * inline notes.
	 */
	private void finishResult() {
		if (isConfirm) {
			setResult(65);  //已确认
		} else {
			setResult(64);  //未确认
		}
		finish();
	}
	
	/**
	 * 捕捉返回事件按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) sets the result, and the key is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Inflates group_call_detail_adapter for each row and shows the member name and confirm time.
	 * The avatar is loaded at 52 by 52 through aq.recycle.
	 */
	class DetailAdapter extends ArrayAdapter<RqRpMember> {
		LayoutInflater mInflater = getLayoutInflater();
		public DetailAdapter(Context context, List<RqRpMember> iMList) {
			super(context,0,iMList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMConvHolder holder;
			if (convertView != null && convertView.getTag() != null)
				holder = (IMConvHolder) convertView.getTag();
			else {
				convertView = mInflater.inflate(R.layout.group_call_detail_adapter, null);
				holder = new IMConvHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.updateTime = (TextView) convertView.findViewById(R.id.textview_time);
			}
			RqRpMember iMember = getItem(position);
			if (iMember != null) {
				holder.name.setText(iMember.memberName);
				// A null time and a whitespace-only time both show "尚未确认" (not yet confirmed).
				if (iMember.confirmTime == null) {
					holder.updateTime.setText("尚未确认");
				} else if (iMember.confirmTime.trim().length() == 0) {
					holder.updateTime.setText("尚未确认");
				} else {
					holder.updateTime.setText(iMember.confirmTime);
				}
				aq.recycle(convertView).id(R.id.avatar).width(52).height(52).image(iMember.memberIcon);
			}
			return convertView;
		}
		class IMConvHolder {
			TextView name;
			TextView updateTime;
		}
	}
}
