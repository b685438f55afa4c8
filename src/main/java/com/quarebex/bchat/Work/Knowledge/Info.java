/*
 * Shows one knowledge entry (document, image or Q&A) and its comment thread. It also lets the user
 * post a top-level comment or reply to a listed comment. The header comes from a JSON entity
 * passed in the intent. Comments are fetched by knowledgeId from
 * "knowledge.selKnowledgeDiscussById". Both kinds of post go through "works.addDiscuss".
 * qDiscussArray is shared by the initial load and by new top-level comments, and the adapter is
 * created by whichever of the two fills it first.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeEntity;
import com.quarebex.bchat.Work.Schedule.ScheduleTimeUtils;
import com.quarebex.bchat.widget.CCPEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Info extends ParentActivity implements View.OnClickListener {
	private QxKnowledgeEntity mEntity;
	/**
	 * Chooses the action-bar title: 1 document, 2 image, 3 Q&A. Any other value leaves the
	 * layout's own title.
	 */
	private int type;
	private String knowledgeId;
	
	private ImageView  show_title;// 标题图片
	private TextView show_name;// 姓名
	private TextView show_issueDocu;// 发布文档
	private TextView show_time;// 发布时间
	private TextView show_document;// 显示文档
	private GridLayout show_gl;
	private TextView show_document_name;// 显示文档名字	
	private ImageView show_comment;
	private CCPEditText comment_content;
	private Button show_com;
	private TextView actionbar_title;
	private String content;
	private ProgressBar progress;
	private ImageButton top_back;
	private ListView list_add;
	private InputMethodManager imm;
	private InfoCommentsAdapter adapter;
	private List<QxDiscussEntity> qDiscussArray ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_info);
		knowledgeId=getIntent().getStringExtra("knowledgeId");
		type = getIntent().getIntExtra("type", 1);
		String mStr =  getIntent().getStringExtra("Entity");
		// Gson returns null for a null string, so a missing "Entity" extra leaves mEntity null and
		// the header unfilled.
		mEntity = new Gson().fromJson(mStr, QxKnowledgeEntity.class);
		actionbar_title=(TextView)findViewById(R.id.actionbar_title);
		switch (type) {
		case 1:
			actionbar_title.setText("文档详情");
			break;
		case 2:
			actionbar_title.setText("图片详情");
			break;
		case 3:
			actionbar_title.setText("问答详情");
			break;

		default:
			break;
		}			
		
		initView();
		getData();
	}
	
	/**
	 * 初始化所有的View
	 */
	private void initView(){
		//标题头像
		show_title=(ImageView)findViewById(R.id.show_title);
		//标题姓名
		show_name=(TextView)findViewById(R.id.show_name);
		//发布时间
		show_time=(TextView)findViewById(R.id.show_time);
		//发布内容
		show_issueDocu=(TextView)findViewById(R.id.show_issueDocu);
		//发布文档
		show_document=(TextView)findViewById(R.id.show_document);
		//成员
		show_gl=(GridLayout)findViewById(R.id.show_gl);
		//文档名字
		show_document_name=(TextView)findViewById(R.id.show_document_name);
		//有具体评论详情的按钮
		show_comment=(ImageView)findViewById(R.id.show_comment);
		//评论框
		comment_content=(CCPEditText)findViewById(R.id.comment_content);
		imm = (InputMethodManager) comment_content
					.getContext().getSystemService(
							INPUT_METHOD_SERVICE); 

		//评论按钮
		show_com=(Button)findViewById(R.id.show_com);
		show_com.setOnClickListener(this);
		top_back=(ImageButton)findViewById(R.id.top_back);
		//文档详情评论
		list_add=(ListView)findViewById(R.id.list_add);
		top_back.setOnClickListener(this);		
		if(mEntity != null){
			// 设置标题
				aq.id(R.id.show_title)
			.width(45)
			.height(45)
			.image(mEntity.createImg);
			aq.id(R.id.show_name).text(mEntity.createName);
			aq.id(R.id.show_issueDocu).text(mEntity.content);
			// createTime must hold a numeric string; Long.valueOf throws NumberFormatException
			// otherwise.
			aq.id(R.id.show_time).text(ScheduleTimeUtils.timestampToTime(Long.valueOf(mEntity.createTime)));
			aq.id(R.id.show_gl).text(mEntity.content);
		}
	}
	/**
	 * 网络请求获取对象
	 */
	private void getData(){
		// Asks for the first page of at most ten records for this knowledgeId; both paging values
		// are sent as strings.
		JSONObject jsonObj = new JSONObject();
		
		try {
			//分页
			jsonObj.put("pageNum", "1");
			jsonObj.put("pageCount", "10");
			//获取知识库对象的id
			jsonObj.put("knowledgeId", knowledgeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post("http://api.example/rpc/jsonRpcServlet",
				"application/json",
				getEntity("knowledge.selKnowledgeDiscussById", jsonObj),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A network failure or an empty body is ignored, so the list simply stays
						// empty.
						if (status.getCode() == -101 || json == null) {
						} else {
							try {
								//result
								//拿JSONObject
								JSONObject re = json
										.getJSONObject("result");	
								//拿到数组knowledgeList
								String newString = re.getJSONArray("knowledgeList").toString();
								// Only the "knowledgeList" array is passed on; any other fields of
								// the result are dropped here.
								ShowComment(newString);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	/**加载评论
	 * @param newString
	 */
	public void ShowComment(String newString) {
		//Gson 解析数据
		List<QxKnowledgeDiscussEntity> mDE=new Gson().fromJson(newString,
				new TypeToken<List<QxKnowledgeDiscussEntity>>() {
				}.getType());
		// Only the first record's commentsArray is shown. If there is none, or it is empty, no
		// adapter is set here and the first posted comment creates one.
		if(mDE!=null && !mDE.isEmpty() && mDE.get(0).commentsArray!=null && mDE.get(0).commentsArray.size()!=0 ){
			qDiscussArray = mDE.get(0).commentsArray;
			adapter = new InfoCommentsAdapter(qDiscussArray, this);
			list_add.setAdapter(adapter);		
			list_add.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int postion,
						long arg3) {
					QxDiscussEntity comm = (QxDiscussEntity)adapter.getItem(postion);
					//点击每个子条目回复的输入框获取焦点
					imm.showSoftInput(comment_content, InputMethodManager.SHOW_FORCED);
					
					// The reply is sent right away with whatever text is already in the box; if
					// the box is empty, nothing is sent.
					commentS(comm);
					
				}
			});			

		}		
		
	}
	
	
	
	
	/**
	 * 回复子条目评论
	 * @param comm 点击子条目发出的实体
	 */
	public void commentS(QxDiscussEntity comm) {
		// Builds a type "4" discuss whose replyId is the tapped comment's recordId and whose
		// createUserId is copied from that comment. The server's reply is only logged and is not
		// added to the list.
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObj2 = new JSONObject();

		content = comment_content.getText().toString();
		if(content!=null&&content.length()>0){
			try {
				jsonObj.put("content", content);
				jsonObj.put("createUserId", comm.createUserId);
				jsonObj.put("recordId", knowledgeId);
				//子条目回复	
				jsonObj.put("replyId", comm.recordId);
				jsonObj.put("type", "4");
				jsonObj2.put("discuss", jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aq.post("http://api.example/rpc/jsonRpcServlet",
					"application/json",
					getEntity("works.addDiscuss", jsonObj2),
					JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					if (status.getCode() == -101 || json == null) {
						
					} else {
						Log.i("keey", json.toString());	
					}
				}
			});
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.show_com:
		    // A top-level comment uses the logged-in user's id and sends empty replyId and
		    // replyName.
		    content = comment_content.getText().toString();
			if(content!=null&&content.length()>0){
				JSONObject jsonObj = new JSONObject();
				JSONObject jsonObj2 = new JSONObject();
				try {
					jsonObj.put("content", content);
					jsonObj.put("createUserId",app.getUserInfo().result.loginResultInfo.userId);
					jsonObj.put("recordId", knowledgeId);
					jsonObj.put("type","4");
					jsonObj.put("replyId","");
					jsonObj.put("replyName","");
					jsonObj2.put("discuss", jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				aq.post(
						"http://api.example/rpc/jsonRpcServlet",
						"application/json",
						getEntity("works.addDiscuss", jsonObj2),
						JSONObject.class, new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								// A network failure or an empty body is ignored silently.
								if (status.getCode() == -101 || json == null) {
								} else {
									try {
										// The list may still be null when the initial load found
										// no comments, so it is created here before new entries
										// are added.
										if(qDiscussArray == null ) qDiscussArray = new ArrayList<QxDiscussEntity>();
										
										String strCommentors = json.getJSONObject("result").getJSONArray("dyCommentors").toString();
										List<QxDiscussEntity> mDE = new Gson().fromJson(strCommentors,new TypeToken<List<QxDiscussEntity>>(){}.getType());
										// Each entry is inserted at index 0, so a returned batch
										// appears reversed: [A, B] becomes [B, A, ...older].
										for(QxDiscussEntity stu : mDE){
											qDiscussArray.add( 0, stu);
										}
										//还没有评论列表时先创建
										if(adapter == null){
											adapter = new InfoCommentsAdapter(qDiscussArray, Info.this);
											list_add.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						});
				aq.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
