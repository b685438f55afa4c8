/*
 * Shows the confirmed and unconfirmed members of one notice in two ListViews. The data comes from
 * the JSON string that GroupCallDetail passes as the "Entity" extra. A radio group switches which
 * list is visible. When the "isConfirm" extra is true, ShowUI repeats the local move of the
 * current user into the confirmed list, because the passed JSON predates the confirmation.
 */
package com.quarebex.bchat.Other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxReqRespGroupsEntity;
import com.quarebex.bchat.SeiviceReturn.RqRpMember;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.List;

/**
 * 通知确认详情列表
 */
public class GroupCallDetailList extends ParentActivity {
	private QxReqRespGroupsEntity mEntity;
	private ListView listView1 = null;
	private ListView listView2 = null;
	private DetailAdapter mAdapter1;
	private DetailAdapter mAdapter2;
	
	/**
	 * From the "isConfirm" extra, defaulting to false; it decides only whether ShowUI moves the
	 * current user.
	 */
	private boolean isConfirm = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_call_detail_list);
		aq.id(R.id.actionbar_title).text("确认详情");
		
		Intent it = getIntent();
		String mEntityStr = it.getStringExtra("Entity");
		isConfirm = it.getBooleanExtra("isConfirm", false);
		// ShowUI does nothing when this parse yields no entity.
		mEntity = new Gson().fromJson(mEntityStr, QxReqRespGroupsEntity.class);

		listView1 = (ListView) findViewById(R.id.list1);
		listView2 = (ListView) findViewById(R.id.list2);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
	    // radio0 shows the confirmed list and radio1 the unconfirmed one, swapping the two label
	    // colours. INVISIBLE keeps the hidden list's space in the layout. Any other id shows list1
	    // without recolouring.
	    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio0:
						listView1.setVisibility(View.VISIBLE);
						listView2.setVisibility(View.INVISIBLE);
						aq.id(R.id.radio0).textColor(getResources().getColor(R.color.be3c)); 
						aq.id(R.id.radio1).textColor(getResources().getColor(R.color.a9c9c9c));
						break;
					case R.id.radio1:
						listView2.setVisibility(View.VISIBLE);
						listView1.setVisibility(View.INVISIBLE);
						aq.id(R.id.radio0).textColor(getResources().getColor(R.color.a9c9c9c));
						aq.id(R.id.radio1).textColor(getResources().getColor(R.color.be3c));
						break;
					default:
						listView1.setVisibility(View.VISIBLE);
						listView2.setVisibility(View.INVISIBLE);
						break;
					}
				}
			});
		
		ShowUI();
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	public void OnClickTopRight(View v) {
	}

	public void ShowUI() {
		if (null != mEntity) {
						
			// Uses the same matching rule as GroupCallDetail.ShowResult: the first name equal to
			// the logged-in user's, ignoring case, is stamped with the current time and moved to
			// the front.
			if (isConfirm) {
				for (RqRpMember sub : mEntity.unconfirmList) {
					if (sub.memberName.equalsIgnoreCase(app.getUserInfo().result.loginResultInfo.userName)) {
						mEntity.unconfirmList.remove(sub);
						sub.confirmTime = Utils.getData(System.currentTimeMillis());
						mEntity.confirmList.add(0, sub);
						break;
					}
				}
			}
			// With 4 confirmed, the label reads "已确认 ( 4人 ) ". The counts are taken after the move
			// above.
			aq.id(R.id.radio0).text("已确认 ( " +mEntity.confirmList.size()+"人 ) ");
			aq.id(R.id.radio1).text("未确认 ( " +mEntity.unconfirmList.size()+"人 )  ");
			
			// true makes rows show confirmTime; the unconfirmed adapter gets false and shows
			// "尚未确认" for every row.
			mAdapter1 = new DetailAdapter(this, mEntity.confirmList, true);
			mAdapter1.notifyDataSetChanged();
			listView1.setAdapter(mAdapter1);
			
			mAdapter2 = new DetailAdapter(this,mEntity.unconfirmList, false);
			mAdapter2.notifyDataSetChanged();
			listView2.setAdapter(mAdapter2);
		}
		
	}


	/**
	 * Its own isConfirm field hides the activity's field inside this class and only selects which
	 * time text each row gets.
	 */
	class DetailAdapter extends ArrayAdapter<RqRpMember> {
		boolean isConfirm;
		LayoutInflater mInflater;
		public DetailAdapter(Context context, List<RqRpMember> iMList, boolean isConfirm) {
			super(context,0,iMList);
			this.isConfirm = isConfirm;
			mInflater = getLayoutInflater();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMConvHolder holder;
			if (convertView != null && convertView.getTag() != null)
				holder = (IMConvHolder) convertView.getTag();
			else {
				convertView = mInflater.inflate(R.layout.group_call_detail_adapter, null);
				holder = new IMConvHolder();

				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.updateTime = (TextView) convertView.findViewById(R.id.textview_time);
			}
			RqRpMember iMember = getItem(position);
			if (iMember != null) {
				holder.name.setText(iMember.memberName);
				if (!isConfirm) {
					holder.updateTime.setText("尚未确认");
				} else {
					holder.updateTime.setText(iMember.confirmTime);
				}
				// 头像
				ImageLoader.getInstance().displayImage(iMember.memberIcon, holder.avatar);
			}
			return convertView;
		}
		class IMConvHolder {
			CircleImageView avatar;
			TextView name;
			TextView updateTime;
		}
	}
}
