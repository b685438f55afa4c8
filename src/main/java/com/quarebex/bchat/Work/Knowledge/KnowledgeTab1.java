/*
 * Shows a paged list of QxKnowledgeEntity items from the knowledge.documentList JSON-RPC method in
 * an XListView, with pull-to-refresh and load-more. On create it shows the first page stored under
 * knowledge1 if one exists, and otherwise requests page 1; with a stored page no request is made
 * until the user refreshes. Each response's knowledgeList array goes through showList, which
 * replaces the shared list on page 1 and appends otherwise. Page 1 is stored again when it
 * changes, and a successful return from ReleaseNew reloads page 1.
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
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeEntity;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeTab1  extends ParentActivity implements XListView.IXListViewListener {

	private ImageButton top_back1,add_document;
	private XListView lv_show;
	private KTab1Adapter adapter;
	/**
	 * The adapter holds this same list object, which is only changed in place after onCreate, so a
	 * notify is enough to redraw.
	 */
	public List<QxKnowledgeEntity> mQxKnowledgeEntity;
	static final int REQUEST_KNOWLEDGE1= 1;
	/**
	 * 1-based page last requested: onRefresh and a successful add set it to 1, and onLoadMore
	 * increments it before fetching.
	 */
	private int pageNum=1;
	private String pageCount="10";
	/**
	 * Raw JSON of page 1 as read in onCreate; saving does not update it, so later comparisons are
	 * always against that first value.
	 */
	private String cache=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_knowledge_tab1);
		mQxKnowledgeEntity=new ArrayList<QxKnowledgeEntity>();
		lv_show=(XListView) findViewById(R.id.lv_show);
		lv_show.setOnItemClickListener(clickListener);
		lv_show.setPullLoadEnable(true);
		lv_show.setXListViewListener(this);
		cache=GetServiceData("knowledge1");
		
		if(cache!=null&&cache.trim().length()>0){
			ShowUI(cache);
		}else{
		
		getData(pageNum);
		}
	}

	public void ShowUI(String newQxKnowledgeEntity) {
		showList(newQxKnowledgeEntity, pageNum == 1);
	}

	private void showList(String newQxKnowledgeEntity, boolean replace) {
		
		// If parsing gives null, the list and the adapter are left as they were.
		List<QxKnowledgeEntity> mNewList = new Gson().fromJson(newQxKnowledgeEntity,
				new TypeToken<List<QxKnowledgeEntity>>() {
				}.getType());
		if (mNewList != null) {
			// Example: with 10 items shown, page 2 of size 10 appends to make 20, and a later page
			// 1 clears them and keeps only the new 10.
			if (replace) {
				mQxKnowledgeEntity.clear();
				mQxKnowledgeEntity.addAll(mNewList);
			} else {
				for (QxKnowledgeEntity stu : mNewList) {
					mQxKnowledgeEntity.add(stu);
				}
			}
			// The adapter is created on the first non-null result and bound to the shared list, so
			// later pages only need notifyDataSetChanged.
			if (adapter == null) {
				adapter = new KTab1Adapter(KnowledgeTab1.this, mQxKnowledgeEntity);
				lv_show.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getData(int pageNum) {
		JSONObject jsonObj = new JSONObject();
		try {

			// Both values go out as strings, so page 2 is sent as "2".
			jsonObj.put("pageNum", pageNum+"");
			jsonObj.put("pageCount", pageCount);
			
		} catch (JSONException e1) {
			// A failed put is only printed and the request is still sent.
			e1.printStackTrace();
		}
		// The post is asynchronous: it returns at once, shows the progress view and runs the
		// callback later.
		aq.progress(R.id.progress).post("http://api.example/app/jsonRpcServlet",
				"application/json", getEntity("knowledge.documentList", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A response with status code -101 or no JSON body is dropped and the list
						// stays unchanged.
						if (status.getCode() != -101 && json != null) {
							JSONObject obj;
							try {
								// A missing result object or knowledgeList array throws
								// JSONException, which is caught below with the list untouched.
								obj = json.getJSONObject("result");
								String newString=obj.getJSONArray("knowledgeList").toString();
								// pageNum here is getData's parameter, which shadows the field, so
								// replace or append follows the page this request asked for.
								showList(newString, pageNum == 1);
								// only the first page is cached
								if(pageNum==1&&!newString.equalsIgnoreCase(cache)){
									
									SaveServiceData("knowledge1", newString);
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
		Intent intent = new Intent(KnowledgeTab1.this, ReleaseNew.class);
		intent.putExtra("type", 1);
		// The outcome returns through onActivityResult under REQUEST_KNOWLEDGE1.
		startActivityForResult(intent, REQUEST_KNOWLEDGE1);
	}
	

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// position 0 is the list header
			QxKnowledgeEntity mEntity=mQxKnowledgeEntity.get(postion-1);
			// The whole entity is passed to Info as a JSON string in the Entity extra, beside its
			// id and type 1.
			String Str = new Gson().toJson(mEntity,
					QxKnowledgeEntity.class);
			String	knowledgeId=mEntity.knowledgeId;
			Intent intent = new Intent(KnowledgeTab1.this, Info.class);
			intent.putExtra("type", 1);
			intent.putExtra("knowledgeId", knowledgeId);
			intent.putExtra("Entity", Str);
			startActivity(intent);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_KNOWLEDGE1){
			if (resultCode == RESULT_OK) {
				data.getStringExtra("QxDynDetailEntity");
				 // Reloading from page 1 replaces the list rather than extending it, so the newly
				 // added item can appear.
				 pageNum=1;
				 getData(pageNum);
				
				
			}
		}
		
	}
	@Override
	public void onRefresh() {
		pageNum=1;
		getData(pageNum);
		// onLoad runs right after the request is sent, so the pull indicators stop before the
		// response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getData(pageNum);
		onLoad();
	}

	public void onLoad() {
		lv_show.stopRefresh();
		lv_show.stopLoadMore();
		// Shows the current time, formatted by Utils.getData, as the last refresh time.
		lv_show.setRefreshTime(Utils.getData(System.currentTimeMillis()));

	}
}
