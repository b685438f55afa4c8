/*
 * Lists QxVoteEntity items from the knowledge.voteList JSON-RPC method in an XListView, three per
 * page, with pull-to-refresh and load-more. At start it shows the non-blank JSON stored under
 * knowledge4, or fetches page 1 when there is none; stored data means no fetch until a refresh.
 * Responses still arrive as a knowledgeList array, which ShowUI parses into vote entities and
 * either swaps in or appends. Page 1 is stored back when changed, taps open Info with the vote id,
 * and a successful return from AddVoit reloads page 1.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxVoteEntity;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeTab4 extends ParentActivity implements XListView.IXListViewListener {

	private ImageButton top_back1,add_document;
	private XListView lv_show;
	private KTab4Adapter adapter;
	/**
	 * Shared with the adapter by reference and only mutated in place after onCreate.
	 */
	private List<QxVoteEntity> mQxVoteEntity;
	static final int REQUEST_KNOWLEDGE4 = 4;
	/**
	 * 1-based page: refresh and a successful add reset it to 1, and load-more increments it.
	 */
	private int pageNum=1;
	/**
	 * Three items per page, sent as the string "3".
	 */
	private String pageCount="3";
	/**
	 * First-page JSON read at start; never updated after saving, so comparisons always use it.
	 */
	private String cache=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_knowledge_tab4);
		mQxVoteEntity=new ArrayList<QxVoteEntity>();
		lv_show=(XListView) findViewById(R.id.vote_listView);
		lv_show.setOnItemClickListener(clickListener);
		lv_show.setPullLoadEnable(true);
		lv_show.setXListViewListener(this);
		cache=GetServiceData("knowledge4");
		
		if(cache!=null&&cache.trim().length()>0){
			ShowUI(cache);
		}else{
		
		getData(pageNum);
		
		}
	}

	public void ShowUI(String newQxVoteEntity) {
		
		// If Gson returns null, nothing in the list or the adapter changes.
		List<QxVoteEntity> mNewList = new Gson().fromJson(newQxVoteEntity,
				new TypeToken<List<QxVoteEntity>>() {
				}.getType());
		if (mNewList != null) {
			// Example: page 1 gives 3 rows, page 2 appends 3 more for 6, and a page 1 reload
			// resets to the newest 3.
			if (pageNum == 1) {
				mQxVoteEntity.clear();
				mQxVoteEntity.addAll(mNewList);
			} else {
				for (QxVoteEntity stu : mNewList) {
					mQxVoteEntity.add(stu);
				}
			}
			// The adapter is created once on the first usable list and afterwards only notified.
			if (adapter == null) {
				adapter = new KTab4Adapter(KnowledgeTab4.this, mQxVoteEntity);
				lv_show.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getData(int pageNum) {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("pageNum", pageNum+"");
			jsonObj.put("pageCount", pageCount);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Asynchronous post: the callback runs after getData returns, with the progress view shown
		// meanwhile.
		aq.progress(R.id.progress).post("http://api.example/app/jsonRpcServlet",
				"application/json", getEntity("knowledge.voteList", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A status code of -101 or a null body leaves the list as it is.
						if (status.getCode() != -101 && json != null) {
							JSONObject obj;
							try {
								// Even for votes the array is read from knowledgeList; if it or
								// result is missing, JSONException is caught below.
								obj = json.getJSONObject("result");
								String newString=obj.getJSONArray("knowledgeList").toString();
								// ShowUI uses the field pageNum at arrival time, while the cache
								// check below uses the requested page.
								ShowUI(newString);
								// only the first page is cached
								if(pageNum==1&&!newString.equalsIgnoreCase(cache)){
									
									// Saved only for page 1 and only when it differs, ignoring
									// case, from the value read at start.
									SaveServiceData("knowledge4", newString);
								}
							
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

						}
					}

				});
	}
	
	public void onClickBack(View v) {
		this.finish();
	}
	public void onClickAdd(View v) {
		Intent intent = new Intent(KnowledgeTab4.this, AddVoit.class);
		intent.putExtra("type", 4);
		// AddVoit is launched for a result that onActivityResult handles under REQUEST_KNOWLEDGE4.
		startActivityForResult(intent, REQUEST_KNOWLEDGE4);
	}
	

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// position 0 is the list header
			QxVoteEntity mEntity=mQxVoteEntity.get(postion-1);
			String Str = new Gson().toJson(mEntity,
					QxVoteEntity.class);
			// voteId is a long, so it is turned into a string to fill the same knowledgeId extra
			// the other tabs use.
			String	knowledgeId=Long.toString(mEntity.voteId);
			Intent intent = new Intent(KnowledgeTab4.this, Info.class);
			intent.putExtra("type", 4);
			intent.putExtra("knowledgeId", knowledgeId);
			intent.putExtra("Entity", Str);
			startActivity(intent);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_KNOWLEDGE4){
			if (resultCode == RESULT_OK) {
				data.getStringExtra("QxDynDetailEntity");
				 pageNum=1;
				 // Resetting the field to 1 first makes ShowUI replace the list with the fresh
				 // first page.
				 getData(pageNum);
				
				
			}
		}
		
	}
	@Override
	public void onRefresh() {
		pageNum=1;
		getData(pageNum);
		// onLoad stops the indicators right after sending, before the response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Next page, e.g. 1 to 2, whose three items are appended.
		pageNum++;
		getData(pageNum);
		onLoad();
	}

	public void onLoad() {
		lv_show.stopRefresh();
		lv_show.stopLoadMore();
		// The refresh time shown is now, formatted by Utils.getData.
		lv_show.setRefreshTime(Utils.getData(System.currentTimeMillis()));

	}
}
