/*
 * Shows a paged list of announcement entries fetched from the server and lets the user open one,
 * add one, or long-press to delete one. GetData posts the current page number and page size, and
 * its callback hands the returned JSON array text to ShowUI, which parses it with Gson and either
 * replaces the list (page 1) or appends to it. The scroll listener advances page when the last row
 * comes into view, and a failed request rolls page back. mPosition is shared state: click and
 * long-press handlers set it, and onActivityResult and the delete dialog later read it.
 */
package com.quarebex.bchat.Other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxReqRespEntity;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.widget.CCPTextView;
import com.quarebex.bchat.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCall extends ParentActivity implements AdapterView.OnItemClickListener  {
	
	private ListView ItemsListView; 
	private LinearLayout mGroupListEmpty;//公告列表为空时的显示
	private ArrayList<QxReqRespEntity> allQxReqRespEntity;
	private GroupCallAdapter mAdapter;
	/**
	 * page is the 1-based page number sent as pageNum; mPosition is the index of the row last
	 * tapped or long-pressed.
	 */
	private int page=1,mPosition;
	private final int EPAGE=12;//每次加载数目
	/**
	 * Set to true once the server returns an empty array, which stops further scroll-triggered
	 * loads.
	 */
	private boolean NoData=false;//是否已无更多数据
	private String saveStr;
	private CustomDialog customDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group_call);
		
		aq.id(R.id.actionbar_title).text("公告通知");
		aq.id(R.id.two_top_ib_right).image(R.drawable.into_new_task);
		ItemsListView = (ListView)findViewById(R.id.listView1);
		ItemsListView.setOnItemClickListener(this);
		ItemsListView.setOnItemLongClickListener(longClickListener);
		ItemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads more only when scrolling has stopped with the last row visible.
					// Example: with 12 rows loaded, getCount is 12 and the last visible position
					// is 11, so page becomes 2 and the next 12 entries are requested.
					if (view.getLastVisiblePosition() == (view.getCount() -1) && NoData == false) {
						page++;
						GetData();
					}
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		allQxReqRespEntity = new ArrayList<QxReqRespEntity>();
		mAdapter = new GroupCallAdapter(this, allQxReqRespEntity);
		ItemsListView.setAdapter(mAdapter);
		mGroupListEmpty = (LinearLayout)findViewById(R.id.group_list_empty);
		
		page=1;//从第一页开始获取数据
		NoData=false;
		GetData();
	}
	
	/**删除公告**/
	public void DeleteGroupCall(String qxReqRespId,final int position) {
		// Posts user.deleteReqResp for one entry and, on a success reply, removes the row at
		// position from the shared list.
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("qxReqRespId", qxReqRespId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.deleteReqResp", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {
			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				
				loadingCancel();
				if(status.getCode() == 200 && json != null) {
					try {
						// Expects result.deleteResult in the reply; a missing key throws
						// JSONException, and a success value of "1" means the server deleted the
						// entry.
						GroupCallDetail.ConfirmResult mReturn = new Gson().fromJson(json.getJSONObject("result").getJSONObject("deleteResult").toString(),GroupCallDetail.ConfirmResult.class);
						if (mReturn.success.equals("1")) {//删除成功
							// position is the index captured at long-press, so the list must not
							// have been reordered or reloaded before the reply arrives.
							allQxReqRespEntity.remove(position);
							mAdapter.notifyDataSetChanged();
							// Brings back the empty-list placeholder when the last row is deleted.
							if (allQxReqRespEntity.size() == 0) {
								mGroupListEmpty.setVisibility(View.VISIBLE);
							}
							MyToast(GroupCall.this, "删除成功");
						}else{//删除失败
							MyToast(GroupCall.this, "数据出错了");
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						MyToast(GroupCall.this, "数据出错了");
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast(GroupCall.this, "数据出错了");
					}
				} else {
					MyToast(GroupCall.this, getResources().getString(R.string.network_error));
				}
			}
			
		});

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Rows are updated in place only when mPosition is a valid index. Otherwise page 1 is
		// fetched again. Example: with an empty list, size 0 is not greater than mPosition 0, so
		// even a newly added entry is picked up by a reload.
		if (allQxReqRespEntity != null && allQxReqRespEntity.size() > mPosition) {
			
			try {
				// Request code 66 comes from onItemClick. Result 65 marks the row confirmed, and
				// any other result marks it read if it was neither confirmed nor read.
				if (requestCode == 66) {//从公告详情处返回刷新是否阅读，是否确认
					if (resultCode == 65) {//已确认
						allQxReqRespEntity.get(mPosition).isConfirm = 1;
						mAdapter.notifyDataSetChanged();
					}
					else {
						QxReqRespEntity mEntity = allQxReqRespEntity.get(mPosition);
						if (mEntity.isConfirm == 0 && mEntity.isRead == 0) {
							mEntity.isRead = 1;
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				else if (requestCode == 68) {//从添加公告界面返回
					// Request code 68 comes from OnClickTopRight, and result 69 carries the new
					// entry as JSON under "addGroupCall".
					if (resultCode == 69) {
						String str = data.getStringExtra("addGroupCall");
						QxReqRespEntity mEntity = new Gson().fromJson(str, QxReqRespEntity.class);
						// Strips '-' and ':' from createTime, so a value shaped like "YYYY-MM-DD
						// hh:mm" becomes "YYYYMMDD hhmm"; getView later removes the space before
						// formatting.
						mEntity.createTime = mEntity.createTime.replace("-", "");
						mEntity.createTime = mEntity.createTime.replace(":", "");
						mEntity.createTime = mEntity.createTime.trim();
						mEntity.isConfirm = 1;
						mEntity.isRead = 1;
						// The new entry goes to the top with isConfirm and isRead both set to 1,
						// which getView renders with the unconfirm badge.
						allQxReqRespEntity.add(0, mEntity);
						mAdapter.notifyDataSetChanged();
						mGroupListEmpty.setVisibility(View.GONE);
					}
				}
			} catch (JsonSyntaxException e) {
				// Malformed JSON from the returning screen falls back to refetching the current
				// page.
				GetData();
				e.printStackTrace();
			}
		}
		else {
			page = 1;
			GetData();//列表为空或位置无效时重新获取数据
		}
	}
	public void OnClickTopLeft(View v) {
		finish();
	}
	
	public void OnClickTopRight(View v) {
		Intent intent = new Intent(this, GroupCallAdd.class);
		startActivityForResult(intent, 68);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored so that onActivityResult can update this row when the detail screen returns.
		mPosition = position;
		QxReqRespEntity mEntity = (QxReqRespEntity)ItemsListView.getItemAtPosition(position);
		Intent intent = new Intent(this, GroupCallDetail.class);
		intent.putExtra("userIcon", mEntity.userIcon);
		intent.putExtra("qxReqRespId", mEntity.rqrpId);
		startActivityForResult(intent, 66);
	}
	
	/**
	 * Returning true consumes the long press, so onItemClick does not also open the detail screen.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,final int position,long id) {
			
			mPosition = position;
			QxReqRespEntity mEntity = (QxReqRespEntity)ItemsListView.getItemAtPosition(position);
			customDialog = new CustomDialog("确认删除吗？", "取消","确认");
			customDialog.setOnDialogClickListener(new CroupCallDialogListener(mEntity));
			customDialog.show(getFragmentManager(), "GroupCall");
			return true;
		}

	};
	
	/**
	 * Sends the current page and EPAGE as pageNum and pageCount.
	 */
	public void GetData() {
		loadingShow(this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pageNum", page);
			jsonObj.put("pageCount", EPAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity("user.getReqRespByUserId", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(this) {

			@Override
			public void myCallback(String url, JSONObject json, AjaxStatus status) {
				
				loadingCancel();
				if(status.getCode() == 200 && json != null) {
					try {
						String newStr = json.getJSONObject("result").getJSONArray("reqRespList").toString();
						// An empty array means the request went past the last page; the list is
						// left as it was.
						if(newStr.equals("[]")) {//没有更多数据
							NoData = true;
						}
						else {
							// While saveStr is null, which is its initial value, every non-empty
							// page is shown; otherwise a page is shown only if it differs from
							// saveStr or is page 1.
							if (saveStr == null) {
								ShowUI(newStr);
							}
							else if (!saveStr.equals(newStr)||page==1) {//有新的公告
								ShowUI(newStr);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Rolls page back so the next idle scroll requests the same page again.
						// Example: a failure on page 3 sets page to 2, and the next load asks for
						// 3 again.
						if (page > 1) page--;
						MyToast(GroupCall.this, "数据出错了");
					}
				} else {
					if (page > 1) page--;
					MyToast(GroupCall.this, getResources().getString(R.string.network_error));
				}
			}
		
		});
	}
	
	public void ShowUI(String json) {
		
		ArrayList<QxReqRespEntity> mNewList = new Gson().fromJson(json, new TypeToken<ArrayList<QxReqRespEntity>>(){}.getType());
		// Only a null parse result skips the update.
		if (mNewList != null && mNewList.size() >= 0) {
			// Rebuilds the list and adapter if the list has been lost, so the adapter always wraps
			// the same list object that is changed below.
			if( allQxReqRespEntity == null){
				allQxReqRespEntity = new ArrayList<QxReqRespEntity>();
				mAdapter = new GroupCallAdapter(this, allQxReqRespEntity);
				ItemsListView.setAdapter(mAdapter);
			}
			
			// Page 1 replaces the contents. Its raw JSON is cached under "GroupCall" unless it
			// matches saveStr, ignoring case.
			if(page == 1){
				allQxReqRespEntity.clear();
				if(saveStr == null || !saveStr.equalsIgnoreCase(json)){
					SaveServiceData("GroupCall", json);
				}
			}
			
			// Later pages are appended after the rows already loaded.
			allQxReqRespEntity.addAll(mNewList);
			mAdapter.notifyDataSetChanged();
			ItemsListView.setVisibility(View.VISIBLE);
			mGroupListEmpty.setVisibility(View.GONE);
		}
	}
	
	/**公告适配器**/
	class GroupCallAdapter extends ArrayAdapter<QxReqRespEntity> {

		LayoutInflater mInflater = getLayoutInflater();

		public GroupCallAdapter(Context context, List<QxReqRespEntity> iMList) {
			super(context, 0, iMList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IMConvHolder holder ;
			// Inflates a new row only when there is no recycled view or its tag holds no view
			// holder; otherwise the cached views are reused.
			if( convertView == null || convertView.getTag() == null){
				convertView = mInflater.inflate(R.layout.group_call_adapter, null);
				holder = new IMConvHolder();
				
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.releaseType = (TextView)convertView.findViewById(R.id.release_type);
				holder.updateTime = (TextView)convertView.findViewById(R.id.update_time);
				holder.iLastMessage = (CCPTextView) convertView.findViewById(R.id.im_last_msg);
				holder.unread = (TextView) convertView.findViewById(R.id.im_unread_count);
				holder.unconfirm = (TextView) convertView.findViewById(R.id.im_unconfirm_count);
				
				convertView.setTag(holder);
			}else{
				holder = (IMConvHolder) convertView.getTag();
			}
			
			QxReqRespEntity mAdapter = getItem(position);
			
			if ( mAdapter != null) {
				// recycle binds AQuery to this row, so the avatar image loads into the row being
				// shown at 52 by 52.
				aq.recycle(convertView).id(R.id.avatar).width(52).height(52).image(mAdapter.userIcon);//加载图片
				holder.name.setText(mAdapter.createUserName);
				String typeStr="通知";
				// Type 1 is shown as a meeting, 2 as a notice, and 3 as an event; any other value
				// keeps the notice label.
				switch (mAdapter.type) {
				case 1:
					typeStr="会议";
					break;
				case 2:
					typeStr = "通知";
					break;
				case 3:
					typeStr = "活动";
					break;
				default:
					break;
				}
				holder.releaseType.setText("发布了"+typeStr);
				
				//时间的处理
				holder.updateTime.setText(TimeCalculate.getGroupCallTime(GroupCall.this, mAdapter.createTime.replace(" ", "")));
				
				//标题
				holder.iLastMessage.setText( mAdapter.content);
				
				//显示
				holder.unconfirm.setVisibility(View.GONE);
				holder.unread.setVisibility(View.GONE);
				
				// Both badges were hidden just above because recycled rows keep their old
				// visibility. A confirmed entry shows only the unconfirm badge, so at most one
				// badge appears.
				if (mAdapter.isConfirm == 1) {
					holder.unconfirm.setVisibility(View.VISIBLE);
				}else if (mAdapter.isRead == 0) {
					holder.unread.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips findViewById on reused rows.
		 */
		class IMConvHolder{
			
			TextView name;
			TextView releaseType;
			TextView updateTime;
			CCPTextView iLastMessage ;
			TextView unread ;
			TextView unconfirm;
		}
	}
	
	/**
	 * Holds the entry captured at long-press. The left button only closes the dialog, and the
	 * right button deletes that entry's rqrpId at mPosition.
	 */
	class CroupCallDialogListener implements CustomDialog.OnDialogClickListener{
		
		private QxReqRespEntity mEntity; 
		
		public CroupCallDialogListener(QxReqRespEntity mEntity) {
			this.mEntity = mEntity;
		}
		
		@Override
		public void onButtonLeftClick() {
			customDialog.dismiss();
		}

		@Override
		public void onButtonRightClick() {
			// A null entry, possible when the long-pressed position has no item, makes the confirm
			// button do nothing.
			if (mEntity != null) {
				DeleteGroupCall(mEntity.rqrpId,mPosition);
			}
		}
		
	}
}
