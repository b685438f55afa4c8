/*
 * Binds each option of one poll into a list row showing its text, the poll's picture, a horizontal
 * bar scaled to its vote count, the count itself and a vote button. getView reads per-option voted
 * flags from the hosting ParentActivity's service-data store, so the context must be a
 * ParentActivity. Tapping vote saves the flag, greys the button and posts a knowledge.vote
 * JSON-RPC request. On a matching reply it increments the option's sum string in place and calls
 * notifyDataSetChanged, so the bar and count are redrawn.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxVoteEntity;
import com.quarebex.bchat.widget.ShowImgPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteOptionAdapter extends BaseAdapter{
	/**
	 * One row per option; sum holds the count as a decimal string or null, and is changed in place
	 * after a successful vote.
	 */
	private List<QxVoteEntity.VoteItemList> vs;
	private Context context;
	/**
	 * Poll-wide data: its picUrl is shown on every row and maxOption sets the scale of every bar.
	 */
	private QxVoteEntity mVoteEntity; 
	
	public VoteOptionAdapter(Context context, List<QxVoteEntity.VoteItemList> vs, QxVoteEntity QxVoteEntity){
		this.context = context;
		this.vs = vs;
		this.mVoteEntity = QxVoteEntity;
	}

	@Override
	public int getCount() {
		return vs.size();
	}

	@Override
	public Object getItem(int postion) {
		return vs.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		
		View view;
		ViewHolud viewHolud = null;
		// a fresh item view is always inflated; convertView is not reused
		if (viewHolud == null){			
			viewHolud = new ViewHolud();
			view = View.inflate(context, R.layout.vote_list_item, null);
			viewHolud.title = (TextView) view.findViewById(R.id.title);
			viewHolud.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			viewHolud.v_number = (View) view.findViewById(R.id.v_number);
			viewHolud.vote_number = (TextView) view.findViewById(R.id.vote_number);
			viewHolud.vote = (Button) view.findViewById(R.id.vote);
			
			view.setTag(viewHolud);
		}else {
			view = convertView;
			viewHolud = (ViewHolud)view.getTag();
		}						
		
		AQuery aq = new AQuery(view);
		
		final QxVoteEntity.VoteItemList mVoteItemList = vs.get(postion);
		
		final Button v1 = viewHolud.vote;
		// A non-null value under "isChcke" plus itemId marks this option as already voted in the
		// activity's store; the button is only greyed and still receives clicks.
		Object isChcke = ((ParentActivity)context).GetServiceData("isChcke"+mVoteItemList.itemId);
		if (isChcke != null){
			v1.setTextColor(context.getResources().getColor(R.color.grop));
		}
		
		if (mVoteItemList.content != null){
			viewHolud.title.setText(mVoteItemList.content);
		}else{
			viewHolud.title.setVisibility(View.GONE);
		}
		
		if (mVoteEntity.picUrl != null){
			aq.id(viewHolud.iv_img).width(65).height(65).image(mVoteEntity.picUrl);
		}else{
			viewHolud.iv_img.setVisibility(View.GONE);
		}
		
		
		//条形图
		int max = mVoteEntity.maxOption;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();		
		int cuWidth = (int) (width * 0.7);
		ViewGroup.LayoutParams lp1 = viewHolud.v_number.getLayoutParams();		
		// Pixels per vote: 70% of the screen width, split by maxOption with integer division, so a
		// bar reaches full width only when sum equals maxOption. For example, a 1080 px screen
		// gives 756, and with maxOption 10 each vote is 75 px, so 3 votes give a 225 px bar.
		int i = cuWidth/max;
		// A null sum counts as zero votes and gives an empty bar.
		lp1.width = (mVoteItemList.sum == null ? 0 : Integer.parseInt(mVoteItemList.sum))*i;
		viewHolud.v_number.setLayoutParams(lp1);			
		
		viewHolud.vote_number.setText((mVoteItemList.sum == null)?"0票":mVoteItemList.sum+"票");		 
				
		 viewHolud.iv_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowImgPager.class);
				intent.putExtra("url", mVoteEntity.picUrl);
				context.startActivity(intent);
			}
		});			
		
		viewHolud.vote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again at click time, so a second tap on the same option sends no second
				// request; the flag is saved before the request is sent.
				Object isChcke = ((ParentActivity)context).GetServiceData("isChcke"+mVoteItemList.itemId);
				if (isChcke == null){
					((ParentActivity)context).SaveServiceData("isChcke"+mVoteItemList.itemId, "1");
					v1.setTextColor(context.getResources().getColor(R.color.grop));
					
					JSONObject jsonObj = new JSONObject();
					try {
						String itemId = mVoteItemList.itemId;
						jsonObj.put("itemId", itemId);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
					((ParentActivity)context).aq.post("http://app.example/app/jsonRpcServlet", "application/json", ((ParentActivity)context).getEntity("knowledge.vote", jsonObj), JSONObject.class, new AjaxCallback<JSONObject>(){

						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							// Any status other than a network error goes on; the vote counts only
							// when the reply's JSON text contains the marker string at an index
							// above 0.
							if (status.getCode() != com.androidquery.callback.AjaxStatus.NETWORK_ERROR)
							{
								if (json != null)
								{
									if (json.toString().indexOf("投票成功")>0)
									{
										// Adds one to the local count, treating null as 0, so "4"
										// becomes "5"; notifyDataSetChanged then rebuilds the rows
										// with the new bar width and label.
										mVoteItemList.sum = ""+((mVoteItemList.sum == null ? 0 : Integer.parseInt(mVoteItemList.sum))+1);
										notifyDataSetChanged();
									}
							    }
							}	
							}});							
				}				
			}
		});			
		
		aq.dismiss();	
		return view;
	}
	
	/**
	 * Holds a row's child views and is stored as that row's tag.
	 */
	public class ViewHolud {
		public TextView title;
		public ImageView iv_img;
		public View v_number;
		public TextView vote_number;
		public Button vote;
	}

}
