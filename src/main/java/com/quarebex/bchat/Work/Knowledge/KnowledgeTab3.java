/*
 * Lists QxKnowledgeEntity items from the knowledge.questionAndAnswerList JSON-RPC method in an
 * XListView, ten per page, with pull-to-refresh and load-more. At start it shows the non-blank
 * JSON stored under knowledge3, or else fetches page 1; stored data means no fetch until a
 * refresh. Each response's knowledgeList array goes to ShowUI, which parses it and replaces the
 * shared list on page 1 or appends to it otherwise. Changed first pages are stored again, taps
 * open Info, and a successful return from ReleaseNew reloads page 1.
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

public class KnowledgeTab3 extends ParentActivity implements XListView.IXListViewListener {

	private ImageButton top_back1,add_document;
	private XListView lv_show;
	private KTab3Adapter adapter;
	/**
	 * The adapter keeps a reference to this list, so it is changed in place and never reassigned
	 * after onCreate.
	 */
	private List<QxKnowledgeEntity> mQxKnowledgeEntity;
	static final int REQUEST_KNOWLEDGE3 = 3;
	/**
	 * 1-based page number: reset to 1 by refresh or a successful add, incremented by load-more.
	 */
	private int pageNum=1;
	private String pageCount="10";
	/**
	 * Holds the first-page JSON read in onCreate and is not updated after saving, so each
	 * comparison uses that original value.
	 */
	private String cache=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_knowledge_tab3);
		mQxKnowledgeEntity=new ArrayList<QxKnowledgeEntity>();
		lv_show=(XListView) findViewById(R.id.lv_show3);
		lv_show.setOnItemClickListener(clickListener);
		lv_show.setPullLoadEnable(true);
		lv_show.setXListViewListener(this);
		cache=GetServiceData("knowledge3");
		
		if(cache!=null&&cache.trim().length()>0){
			ShowUI(cache);
		}else{
		
		getData(pageNum);
		
		}
	}

	public void ShowUI(String newQxKnowledgeEntity) {
		
		// A null result from Gson leaves both the list and the adapter as they were.
		List<QxKnowledgeEntity> mNewList = new Gson().fromJson(newQxKnowledgeEntity,
				new TypeToken<List<QxKnowledgeEntity>>() {
				}.getType());
		if (mNewList != null) {
			// Example: 10 rows from page 1, then page 2 of size 10 appended, gives 20 rows; page 1
			// again resets to just its own 10.
			if (pageNum == 1) {
				mQxKnowledgeEntity.clear();
				mQxKnowledgeEntity.addAll(mNewList);
			} else {
				for (QxKnowledgeEntity stu : mNewList) {
					mQxKnowledgeEntity.add(stu);
				}
			}
			// The adapter is built lazily on the first non-null list and reused afterwards, only
			// notified of changes.
			if (adapter == null) {
				adapter = new KTab3Adapter(KnowledgeTab3.this, mQxKnowledgeEntity);
				lv_show.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getData(int pageNum) {
		JSONObject jsonObj = new JSONObject();
		try {

			// pageNum and pageCount are sent as strings, e.g. "3" and "10".
			jsonObj.put("pageNum", pageNum+"");
			jsonObj.put("pageCount", pageCount);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The call is asynchronous, so the callback below runs after this method has returned and
		// may come later than other requests.
		aq.progress(R.id.progress).post("http://api.example/app/jsonRpcServlet",
				"application/json", getEntity("knowledge.questionAndAnswerList", jsonObj), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Responses with status code -101 or no JSON object are ignored and leave
						// the list as it is.
						if (status.getCode() != -101 && json != null) {
							JSONObject obj;
							try {
								// A missing result or knowledgeList throws JSONException, caught
								// below with no update made.
								obj = json.getJSONObject("result");
								String newString=obj.getJSONArray("knowledgeList").toString();
								// ShowUI chooses replace or append from the field pageNum at the
								// moment the response arrives.
								ShowUI(newString);
								// only the first page is cached
								if(pageNum==1&&!newString.equalsIgnoreCase(cache)){
									
									// Writes only when this is page 1 and the text differs,
									// ignoring case, from the value read at start.
									SaveServiceData("knowledge3", newString);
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
		Intent intent = new Intent(KnowledgeTab3.this, ReleaseNew.class);
		intent.putExtra("type", 3);
		// Completion comes back through onActivityResult with REQUEST_KNOWLEDGE3.
		startActivityForResult(intent, REQUEST_KNOWLEDGE3);
	}
	

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// position 0 is the list header
			QxKnowledgeEntity mEntity=mQxKnowledgeEntity.get(postion-1);
			// The entity is handed to Info whole, as JSON in the Entity extra, with its
			// knowledgeId and type 3.
			String Str = new Gson().toJson(mEntity,
					QxKnowledgeEntity.class);
			String	knowledgeId=mEntity.knowledgeId;
			Intent intent = new Intent(KnowledgeTab3.this, Info.class);
			intent.putExtra("type", 3);
			intent.putExtra("knowledgeId", knowledgeId);
			intent.putExtra("Entity", Str);
			startActivity(intent);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_KNOWLEDGE3){
			if (resultCode == RESULT_OK) {
				data.getStringExtra("QxDynDetailEntity");
				 // Page 1 makes ShowUI replace the list, so the reloaded data includes the new
				 // item without duplicates from older pages.
				 pageNum=1;
				 getData(pageNum);
				
				
			}
		}
		
	}
	@Override
	public void onRefresh() {
		pageNum=1;
		getData(pageNum);
		// Because getData is asynchronous, onLoad stops the indicators before the response
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Moves to the following page, e.g. 2 to 3, and appends its results.
		pageNum++;
		getData(pageNum);
		onLoad();
	}

	public void onLoad() {
		lv_show.stopRefresh();
		lv_show.stopLoadMore();
		// Shows the current time, formatted by Utils.getData, as the refresh time.
		lv_show.setRefreshTime(Utils.getData(System.currentTimeMillis()));

	}
}
