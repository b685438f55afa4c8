/*
 * Lists QxKnowledgeEntity items page by page from the knowledge.pictureList JSON-RPC method in an
 * XListView with pull-to-refresh and load-more. onCreate shows the JSON stored under knowledge2
 * when it is not blank, and otherwise fetches page 1; with stored data nothing is fetched until a
 * refresh. Responses pass their knowledgeList array to ShowUI, which parses it and either replaces
 * or extends the list held by the adapter. Page 1 is stored back when it differs, rows open Info,
 * and a successful ReleaseNew return reloads page 1.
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

public class KnowledgeTab2 extends ParentActivity implements XListView.IXListViewListener {

	private ImageButton top_back1,add_document;
	private XListView lv_show;
	private KTab2Adapter adapter;
	/**
	 * Owned here and shared by reference with the adapter; it is mutated in place, never swapped
	 * after onCreate.
	 */
	private List<QxKnowledgeEntity> mQxKnowledgeEntity;
	static final int REQUEST_KNOWLEDGE2 = 2;
	/**
	 * Current 1-based page; ShowUI reads it to choose between replacing and appending.
	 */
	private int pageNum=1;
	private String pageCount="10";
	/**
	 * First-page JSON read in onCreate; it is not refreshed after a save, so comparisons always
	 * use that value.
	 */
	private String cache=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_knowledge_tab2);
		mQxKnowledgeEntity=new ArrayList<QxKnowledgeEntity>();
		lv_show=(XListView) findViewById(R.id.lv_show2);
		lv_show.setOnItemClickListener(clickListener);
		lv_show.setPullLoadEnable(true);
		lv_show.setXListViewListener(this);
		cache=GetServiceData("knowledge2");
		
		if(cache!=null&&cache.trim().length()>0){
			ShowUI(cache);
		}else{
		
		getData(pageNum);

		}
	}

	public void ShowUI(String newQxKnowledgeEntity) {
		
		// A null parse result leaves the list and the adapter unchanged.
		List<QxKnowledgeEntity> mNewList = new Gson().fromJson(newQxKnowledgeEntity,
				new TypeToken<List<QxKnowledgeEntity>>() {
				}.getType());
		if (mNewList != null) {
			// Example: page 1 with 10 items leaves 10 rows; onLoadMore then sets the field to 2
			// and the next 10 are appended, giving 20.
			if (pageNum == 1) {
				mQxKnowledgeEntity.clear();
				mQxKnowledgeEntity.addAll(mNewList);
			} else {
				for (QxKnowledgeEntity stu : mNewList) {
					mQxKnowledgeEntity.add(stu);
				}
			}
			// Creating the adapter only once, on the first usable result, keeps it bound to the
			// same list for all later pages.
			if (adapter == null) {
				adapter = new KTab2Adapter(KnowledgeTab2.this, mQxKnowledgeEntity);
				lv_show.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getData(int pageNum) {
		JSONObject jsonObj = new JSONObject();
		try {

			// Page number and size are both sent as strings.
			jsonObj.put("pageNum", pageNum+"");
			jsonObj.put("pageCount", pageCount);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returns immediately; the callback runs once the response comes back, with the progress
		// view shown meanwhile.
		aq.progress(R.id.progress).post("http://api.example/app/jsonRpcServlet",
				"application/json", getEntity("knowledge.pictureList", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A status code of -101 or a null body skips the update entirely.
						if (status.getCode() != -101 && json != null) {
							JSONObject obj;
							try {
								// If result or knowledgeList is missing, JSONException is thrown
								// and caught below, and nothing is shown or saved.
								obj = json.getJSONObject("result");
								String newString=obj.getJSONArray("knowledgeList").toString();
								// ShowUI reads the field pageNum as it stands when the response
								// arrives, while the cache check below uses the page this request
								// asked for.
								ShowUI(newString);
								// only the first page is cached
								if(pageNum==1&&!newString.equalsIgnoreCase(cache)){

									// Only a page 1 that differs, ignoring case, from the value
									// read at start is written again.
									SaveServiceData("knowledge2", newString);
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
		Intent intent = new Intent(KnowledgeTab2.this, ReleaseNew.class);
		intent.putExtra("type", 2);
		// A RESULT_OK return with REQUEST_KNOWLEDGE2 triggers a reload of page 1.
		startActivityForResult(intent, REQUEST_KNOWLEDGE2);
	}
	

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// position 0 is the list header
			QxKnowledgeEntity mEntity=mQxKnowledgeEntity.get(postion-1);
			// Info receives the full entity as JSON in Entity, its knowledgeId, and type 2.
			String Str = new Gson().toJson(mEntity,
					QxKnowledgeEntity.class);
			String	knowledgeId=mEntity.knowledgeId;
			Intent intent = new Intent(KnowledgeTab2.this, Info.class);
			intent.putExtra("type", 2);
			intent.putExtra("knowledgeId", knowledgeId);
			intent.putExtra("Entity", Str);
			startActivity(intent);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_KNOWLEDGE2){
			if (resultCode == RESULT_OK) {
				data.getStringExtra("QxDynDetailEntity");
				 // Setting the field to 1 before fetching makes ShowUI replace the list instead of
				 // appending.
				 pageNum=1;
				 getData(pageNum);
				
				
			}
		}
		
	}
	@Override
	public void onRefresh() {
		pageNum=1;
		getData(pageNum);
		// The indicators stop as soon as the request is sent, not when its response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page, e.g. 1 to 2, whose items are appended.
		pageNum++;
		getData(pageNum);
		onLoad();
	}

	public void onLoad() {
		lv_show.stopRefresh();
		lv_show.stopLoadMore();
		// The refresh time shown is the current time formatted by Utils.getData.
		lv_show.setRefreshTime(Utils.getData(System.currentTimeMillis()));

	}
}
