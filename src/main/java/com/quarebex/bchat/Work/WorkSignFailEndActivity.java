/*
 * Shows one of two attendance notices, chosen by the "SignWork" intent extra. For "SignSetting" it
 * shows the unauthorized texts and a button that opens a help page. For any other value it shows a
 * failure text and a list of attendance managers. The manager list comes from posting the company
 * and user ids to the sign service; the returned user id strings are matched to local contact
 * records, which AdminAdapter then reads row by row. Tapping an avatar opens that contact's
 * personal info screen.
 */
package com.quarebex.bchat.Work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 考勤失败和未设置提示页面
*/
@EActivity(R.layout.work_sign_failend_layout)
public class WorkSignFailEndActivity extends ParentActivity{

	@ViewById
	TextView actionbar_title;
	@ViewById
	TextView tv_show_one;
	@ViewById
	TextView tv_show_two;
	@ViewById
	Button btn_go;

	@ViewById
	ListView lv_admin;

	/** 是未设置考勤还是考勤失败 */
	private String SignWork = "";

	/**
	 * Contacts matched from the server's userIdList. Stays null until a response with that list
	 * arrives; AdminAdapter is attached only after it is assigned.
	 */
	private ArrayList<DBContactsEntity> friendEntity;

	@AfterViews
	void initView(){

		actionbar_title.setText("考勤失败");

		// "SignSetting" selects the unauthorized layout, "nopolicy" selects the first failure
		// text, and any other value selects the address failure text.
		SignWork = getIntent().getStringExtra("SignWork");
		if (SignWork.equals("SignSetting")) {
			tv_show_one.setText(R.string.text_unautherized_one);
			tv_show_two.setText(R.string.text_unautherized_two);
			btn_go.setVisibility(View.VISIBLE);
			lv_admin.setVisibility(View.GONE);
		} else {
			if (SignWork.equals("nopolicy")) {
				tv_show_one.setText(R.string.text_fail_one);				
			}else {
				tv_show_one.setText(R.string.text_fail_address);				
			}
			tv_show_two.setText(R.string.text_fail_two);
			btn_go.setVisibility(View.GONE);
			lv_admin.setVisibility(View.VISIBLE);
			lv_admin.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// The login info keeps both ids as strings, so Long.parseLong throws
			// NumberFormatException if either is not numeric.
			getSignManagerList(Long.parseLong(app.getUserInfo().result.loginResultInfo.companyId), Long.parseLong(app.getUserInfo().result.loginResultInfo.userId));
		}
	}



	/**
	* 获取考勤管理员列表
	*/
	private void getSignManagerList(long companyId, long userId) {
		JSONObject object = new JSONObject();
		try {
			object.put("companyId", companyId);
			// The "roleId" key is sent the current user's id.
			object.put("roleId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aq.post(Constant.Sign_URL, "application/json", getEntity("getSignManagerList", object), JSONObject.class, new BaseAjaxCallback<JSONObject>(this)  {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {

				// Only code -101 or a null body counts as a network error here. Any other code
				// with a body goes on to parsing.
				if (status.getCode() == -101 || json == null ) {
					MyToast(WorkSignFailEndActivity.this, getResources().getString(R.string.network_error));
					return;
				}

				ArrayList<String> friendId = new ArrayList<String>();
				try {
					// Expects result.data.userIdList. If "result" or "data" is missing, a
					// JSONException is thrown and caught below with the same network-error toast.
					JSONObject result = json.getJSONObject("result").getJSONObject("data");
					// When userIdList is absent or JSON null, no adapter is set and the list stays
					// empty with no message.
					if(!(result.isNull("userIdList"))){
						JSONArray jsonData = result.getJSONArray("userIdList");
						if(jsonData!=null){
							for(int i=0;i<jsonData.length();i++){
								friendId.add(jsonData.getString(i));
							}
							friendEntity =DBContactsBiz.getInstance(WorkSignFailEndActivity.this).getFriendObject(friendId);
							AdminAdapter mAdapter = new AdminAdapter();
							// A fresh adapter is built for each response, and it reads
							// friendEntity whenever rows are drawn.
							lv_admin.setAdapter(mAdapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast(WorkSignFailEndActivity.this, getResources().getString(R.string.network_error));
				}
			}
		});
	}

	/**
	* 跳转到如何认证html5
	*/
	public void onClickGo(View view){
		jump("http://help.example/app/index.php?act=certification", "如何认证");
	}

	/**
	 * 返回
	 * */
	public void OnClickTopLeft(View view) {
		finish();
	}

	/**
	* 管理员列表Adapter
	*/
	class AdminAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return friendEntity.size();
		}

		@Override
		public DBContactsEntity getItem(int arg0) {
			return friendEntity.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Row views are recycled. A ViewHolder is created and tagged only when a view is first
			// inflated; later binds take it from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WorkSignFailEndActivity.this).inflate(R.layout.sign_admin_item_layout, null);
				holder.ivHead = (CircleImageView) convertView.findViewById(R.id.meber_list_head_civ);
				holder.tvName = (TextView) convertView.findViewById(R.id.meber_list_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener captures this row's contact. The listener is
			// set on every bind, so a recycled view never opens the previous row's contact.
			final DBContactsEntity praiseResult = getItem(position);
			ImageLoader.getInstance().displayImage(praiseResult.getIconUrl(), holder.ivHead);
			holder.tvName.setText(praiseResult.getUserAlias());
			holder.ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WorkSignFailEndActivity.this, PersonalInfoActivity.class);
					intent.putExtra("friendId", praiseResult.getFriendId());
					// An ActivityNotFoundException is swallowed, so the tap simply does nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {

					}
				}
			});
			return convertView;
		}

	} 

	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
	}
}
