/*
 * Renders QxKnowledgeEntity items for the second knowledge tab in knowledge_tab2_adapter rows.
 * Items whose type parses to 2 get the author's avatar, name and time, plus a grid of 65-by-65
 * picture thumbnails. Each thumbnail keeps its large-image URL as its tag, and tapping it hands
 * that URL to ShowImgPager through OnClickImage. Praise and reply follow the first tab:
 * popuWindownListner wires the buttons in pw, and each handler dismisses pw before posting a
 * works.addDiscuss request.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxKnowledgeEntity;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.ShowImgPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KTab2Adapter ：第二档的布局适配器
 */
public class KTab2Adapter extends ArrayAdapter<QxKnowledgeEntity>{

	private PopupWindow pw ;
	private AQuery aq;
	private Context context;
	private List<QxKnowledgeEntity> lists;
	/**
	 * Position-to-row map that getView checks first; a missing entry leads to inflating and
	 * binding a new row.
	 */
	private Map viewMap;
	/**
	 * A single field shared by all rows, overwritten on each getView call with the current row's
	 * holder.
	 */
	private ViewHoulde viewHoulde;
	
	public KTab2Adapter(Context context, List<QxKnowledgeEntity> objects) {
		super(context, 0, objects);
		this.context = context;
		lists = objects;
		viewMap = new HashMap();
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		View view = (View) viewMap.get(postion);
		QxKnowledgeEntity mQxKnowledgeEntity = lists.get(postion);
		if (view == null) {
			// The context is cast to Activity for its layout inflater, so the adapter must be
			// built with an Activity.
			view = ((Activity) getContext()).getLayoutInflater().inflate(   
					R.layout.knowledge_tab2_adapter, null);
			viewHoulde = new ViewHoulde();
			viewHoulde.tv_name = (TextView) view.findViewById(R.id.tv_name2);
			viewHoulde.issueDocu = (TextView) view.findViewById(R.id.issueDocu2);
			viewHoulde.time = (TextView) view.findViewById(R.id.time2);
			viewHoulde.document = (TextView) view.findViewById(R.id.document2);
			viewHoulde.iv_h = (ImageView) view.findViewById(R.id.iv_h2);
			viewHoulde.document_name = (TextView) view.findViewById(R.id.document_name2);
			viewHoulde.iv_comment = (ImageView) view.findViewById(R.id.iv_comment2);
			viewHoulde.gl = (GridLayout) view.findViewById(R.id.gl);
			viewHoulde.reply_time = (TextView) view.findViewById(R.id.reply_time2);
			view.setTag(viewHoulde);
		} else {
			view = convertView;
			viewHoulde = (ViewHoulde) view.getTag();
		}
		
		AQuery aq = new AQuery(view);
		// A non-blank type must be a plain decimal integer or Integer.parseInt throws. "2" enters
		// this picture branch, "1" skips it, and " 2" throws because parseInt does not trim.
		if( mQxKnowledgeEntity. type != null && mQxKnowledgeEntity. type.trim().length()>0 && Integer.parseInt(mQxKnowledgeEntity. type)==2){
			aq.id(R.id.iv_head2).width(45).height(45).image(mQxKnowledgeEntity.createImg);
			viewHoulde.tv_name.setText(mQxKnowledgeEntity.createName);
			viewHoulde.time.setText(Utils.stringForTime((int)mQxKnowledgeEntity.createTime));
			// Picture posts hide both the document title and the document icon.
			viewHoulde.document_name.setVisibility(View.GONE);      
			viewHoulde.issueDocu.setText("上传了图片");
			viewHoulde.iv_h.setVisibility(View.GONE);
			if( mQxKnowledgeEntity.picArray != null && mQxKnowledgeEntity.picArray.size()>0){  //显示块  显示图片
				// Thumbnails are appended to gl in picArray order; two pictures give two image
				// views with ids 0 and 1.
				for(int i=0;i<mQxKnowledgeEntity.picArray.size();i++){
					// The large URL is what a tap opens; the thumbnail itself loads the original
					// picUrl below.
					String  url_big = Utils.GetBigURL(mQxKnowledgeEntity.picArray.get(i).picUrl);
					// A picture with no big URL is skipped. With three pictures and a null second
					// one, the first and third are shown.
					if(url_big == null){
						continue;
					}
					ImageView iv = new ImageView(context);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(65, 65);
					iv.setLayoutParams(params);
					// The id is the index in picArray, so skipped pictures leave gaps: with a null
					// second URL among three, the ids are 0 and 2.
					iv.setId(i);
					// OnClickImage reads this tag back to find the URL to open.
					iv.setTag(url_big);
					viewHoulde.gl.addView(iv);
					AQuery aq2= new AQuery(iv);
					aq2.width(65).height(65).image(mQxKnowledgeEntity.picArray.get(i).picUrl);
					aq2.dismiss();
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OnClickImage(v);
						}
					});

				}
			}
			
			if(mQxKnowledgeEntity.content!=null && mQxKnowledgeEntity.content.length()>0){
				viewHoulde.document.setText(mQxKnowledgeEntity.content);
			}else{
				viewHoulde.document.setVisibility(View.GONE);
			}
		}
		
		// Runs for every item, whatever its type: non-empty content is shown, empty content hides
		// the text view, and null content leaves it unchanged.
		if(mQxKnowledgeEntity.content!=null){
			if(mQxKnowledgeEntity.content.length()>0){
				viewHoulde.document.setText(mQxKnowledgeEntity.content);
			}else{
				viewHoulde.document.setVisibility(View.GONE);
			}
		}
		// The comment icon is hidden on every row.
		viewHoulde.iv_comment.setVisibility(View.GONE);
		
		if (aq != null) {
			aq.dismiss();
		}
		return view;
	}

	/**
	 * Setting the listeners again replaces the earlier ones on the same buttons.
	 */
	public void popuWindownListner() {
		if (pw != null) {
			View pV = pw.getContentView();
			// popupWindow中的按钮等控件实例
			Button bt_praise = (Button) pV.findViewById(R.id.bt_praise);
			Button bt_reply = (Button) pV.findViewById(R.id.bt_reply);
			// 为控件添加监听
			bt_praise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickPraise(v);
				}
			});
			bt_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickReply(v);
				}
			});
		}
	}
	/*点击图片查看大图*/
	private void OnClickImage(View v) {
		// Only thumbnails built in getView call this, and each of them carries its large URL as
		// the tag.
		String strUrl = v.getTag().toString();
		Intent intent = new Intent();
		intent.setClass(context, ShowImgPager.class);
		intent.putExtra("url",strUrl);
		context.startActivity(intent);
	}

	private void onClickReply(View v) { // 点击回复执行
		// The popup is closed before the reply dialog opens, so the two are never on screen
		// together.
		pw.dismiss();
		final Dialog dialog = new Dialog(context,
				R.style.MyDialog);
		dialog.setContentView(R.layout.reply_dialog);
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();

		// The dialog window takes the full display width.
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		final EditText reply_content = (EditText) dialog
				.findViewById(R.id.reply_content);
		Button reply_complete = (Button) dialog
				.findViewById(R.id.reply_complete);
		
		reply_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed; an empty result is still sent as the content.
				String str = reply_content.getText().toString().trim();
				JSONObject jsonObj = new JSONObject();
				JSONObject jsonObj2 = new JSONObject();
				try {
					jsonObj.put("content", str);
					jsonObj.put("createUserId", "");
					// org.json removes a key when put is given null, so the request carries no
					// recordId.
					jsonObj.put("recordId", null);
					jsonObj.put("type", "4");			
					jsonObj2.put("discuss", jsonObj);												
				} catch (JSONException e) {
					// A JSONException is only printed, and the request still goes out with
					// whatever fields were set.
					e.printStackTrace();
				}
				AQuery aq2 = new AQuery(context);
				// ParentActivity.getEntity builds the body from the method name and params, so the
				// context must be a ParentActivity.
				aq2.post("https://app.corp.example/app/jsonRpcServlet","application/json" , ((ParentActivity) context).getEntity("works.addDiscuss", jsonObj2),JSONObject.class, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {									
						// Success needs a status code other than -101 and a parsed JSON body. In
						// any other case the dialog stays open and no message appears.
						if(status.getCode()!=-101&&json!=null){
							Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}								
				});
				aq2.dismiss();
			}
		});
		dialog.show();
	}

	private void onClickPraise(View v) { // 点击赞执行
		pw.dismiss();
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObj2 = new JSONObject();
		try {
			jsonObj.put("content", "" );
			jsonObj.put("createUserId", "" );
			jsonObj.put("recordId", null);
			// Praise carries empty content and type "1", where a reply uses "4".
			jsonObj.put("type", "1");			
			jsonObj2.put("discuss", jsonObj);												
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AQuery aq2 = new AQuery(context);
		aq2.post("https://app.corp.example/app/jsonRpcServlet","application/json" , ((ParentActivity) context).getEntity("works.addDiscuss", jsonObj2),JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {									
				// Only a successful reply produces a toast; nothing is shown otherwise.
				if(status.getCode()!=-101&&json!=null){
					Toast.makeText(context, "赞成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		aq2.dismiss();
	}
	
	public class ViewHoulde{                                   //第二栏 的布局
		public TextView tv_name ;                                     //发表人名字
		public TextView issueDocu ;                                  //发布文档
		public TextView time;                                                   //发表时间
		public TextView document;                      //文档下的文字提示
		public ImageView iv_h;                        //图片的图标
		public TextView  document_name;                         //文档标题
		public ImageView iv_comment;                         //评论文档的小图标
		public GridLayout gl;
		public TextView  reply_time;
	}
}
