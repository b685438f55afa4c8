/*
 * Binds knowledge entries into list rows and, through a popup with praise and reply buttons, posts
 * likes and comments to a JSON-RPC servlet. getView inflates knowledge_tab3_adapter for a row and
 * fills the body text; for type 3 entries it also fills the header and adds a grid of thumbnails,
 * and tapping a thumbnail opens ShowImgPager with the large-image URL kept in that thumbnail's
 * tag. popuWindownListner wires the popup's two buttons to onClickPraise and onClickReply. Both
 * close the popup first and then send a works.addDiscuss request built by
 * ParentActivity.getEntity, so the adapter's context must be a ParentActivity and pw must be set
 * before those buttons are used.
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

public class KTab3Adapter extends ArrayAdapter<QxKnowledgeEntity> {
	private Context context;
	/**
	 * Looked up by row position in getView; a non-null entry is used as the row instead of
	 * inflating a new one.
	 */
	private Map viewMap;
	private List<QxKnowledgeEntity> lists;
	/**
	 * Holder of the row that getView is currently binding; it is overwritten on each call, so it
	 * only describes the current row during a single getView call.
	 */
	private ViewHoulde viewHoulde;
	/**
	 * Popup whose content view must hold bt_praise and bt_reply; onClickPraise and onClickReply
	 * call dismiss on it without a null check, so it must be set before either runs.
	 */
	private PopupWindow pw;
	private AQuery aq;

	public KTab3Adapter(Context context, List<QxKnowledgeEntity> lists) {
		super(context, 0, lists);
		this.context = context;
		this.lists = lists;
		viewMap = new HashMap();
	}

	public class ViewHoulde {
		public TextView document_name;
		public ImageView iv_comment;
		public TextView reply_time;
		public TextView time;
		public TextView document;
		public TextView tv_name;
		public TextView issueDocu;
		public ImageView iv_h;
		public GridLayout gl;

	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		// The boxed position is the key into viewMap.
		Integer key = Integer.valueOf(postion);
		View view = (View) viewMap.get(key);
		QxKnowledgeEntity mQxKnowledgeEntity = lists.get(postion);
		// 取得组件
		if (view == null) {
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// resolved against the list.
			view = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.knowledge_tab3_adapter, null);
			viewHoulde = new ViewHoulde();
			viewHoulde.tv_name = (TextView) view.findViewById(R.id.tv_name2);
			viewHoulde.issueDocu = (TextView) view
					.findViewById(R.id.issueDocu2);
			viewHoulde.time = (TextView) view.findViewById(R.id.time2);
			viewHoulde.document = (TextView) view.findViewById(R.id.document2);
			viewHoulde.iv_h = (ImageView) view.findViewById(R.id.iv_h2);
			viewHoulde.document_name = (TextView) view
					.findViewById(R.id.document_name2);
			viewHoulde.iv_comment = (ImageView) view
					.findViewById(R.id.iv_comment2);
			viewHoulde.gl = (GridLayout) view.findViewById(R.id.gl);
			viewHoulde.reply_time = (TextView) view
					.findViewById(R.id.reply_time2);
			// The holder is stored on the row so the else branch can get it back from convertView.
			view.setTag(viewHoulde);

		} else {
			view = convertView;
			viewHoulde = (ViewHoulde) view.getTag();
		}
		// Wraps the row so iv_head2, which the holder does not keep, can be found by id; it is
		// released at the end of getView.
		final AQuery aq = new AQuery(view);

		// Only type 3 entries get the header, the time and the images. The type is trimmed for the
		// emptiness check but parsed as it is, so "3" matches, while " 3" passes the length check
		// and then makes parseInt throw NumberFormatException.
		if (mQxKnowledgeEntity.type != null
				&& mQxKnowledgeEntity.type.trim().length() > 0
				&& Integer.parseInt(mQxKnowledgeEntity.type) == 3) {
			aq.id(R.id.iv_head2).width(45).height(45)
					.image(mQxKnowledgeEntity.createImg);
			viewHoulde.tv_name.setText(mQxKnowledgeEntity.createName);
			viewHoulde.time.setText(Utils
					.stringForTime((int) mQxKnowledgeEntity.createTime));
			viewHoulde.issueDocu.setText("发起了一个问答");
			// Questions hide the document title and the iv_h image.
			viewHoulde.document_name.setVisibility(View.GONE);
			viewHoulde.iv_h.setVisibility(View.GONE);

			if (mQxKnowledgeEntity.picArray != null
					&& mQxKnowledgeEntity.picArray.size() > 0) {

				// Adds one 65x65 thumbnail per picture in order, and stops at the first picture
				// for which Utils.GetBigURL returns null, so no later picture is shown either.
				for (int i = 0; i < mQxKnowledgeEntity.picArray.size(); i++) {
					String url_big = Utils
							.GetBigURL(mQxKnowledgeEntity.picArray.get(i).picUrl);
					if (url_big == null)
						break;
					ImageView iv = new ImageView(context);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(65, 65);
					iv.setLayoutParams(params);
					// The view id is the picture index, for example 0 for the first picture.
					iv.setId(i);
					// The large-image URL is kept in the tag so that OnClickImage can read it from
					// the clicked view alone.
					iv.setTag(url_big);
					AQuery aq2 = new AQuery(iv);
					// The thumbnail loads the original picUrl, while a tap opens the large URL.
					aq2.width(65).height(65)
							.image(mQxKnowledgeEntity.picArray.get(i).picUrl);
					aq2.dismiss();
					viewHoulde.gl.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OnClickImage(v);

						}
					});
				}
			}
		}

		// Empty content hides the body; null content leaves the text view as it was inflated.
		if (mQxKnowledgeEntity.content != null) {
			if (mQxKnowledgeEntity.content.length() > 0)
				viewHoulde.document.setText(mQxKnowledgeEntity.content);
			else
				viewHoulde.document.setVisibility(View.GONE);

		}
		// The comment icon is hidden on every row of this adapter.
		viewHoulde.iv_comment.setVisibility(View.GONE);
		if (aq != null)
			aq.dismiss();
		return view;
	}

	/**
	 * Does nothing while pw is null; otherwise it attaches the praise and reply handlers to the
	 * popup's buttons.
	 */
	public void popuWindownListner() {
		if (pw != null) {
			View pV = pw.getContentView();
			Button bt_praise = (Button) pV.findViewById(R.id.bt_praise);
			Button bt_reply = (Button) pV.findViewById(R.id.bt_reply);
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

	/**
	 * Opens ShowImgPager with the extra "url" set to the large-image URL that getView stored in
	 * the thumbnail's tag.
	 */
	private void OnClickImage(View v) {
		String strUrl = v.getTag().toString();

		Intent intent = new Intent();
		intent.setClass(context, ShowImgPager.class);
		intent.putExtra("url", strUrl);
		context.startActivity(intent);
	}

	/**
	 * Closes the popup, then shows a reply dialog as wide as the screen. The request is sent only
	 * when reply_complete is pressed, and the dialog stays open until a non-null JSON reply
	 * arrives.
	 */
	private void onClickReply(View v) {
		pw.dismiss();

		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.reply_dialog);
		// The width comes from the activity's default display, so the context must be an Activity.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth()); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		final EditText reply_content = (EditText) dialog
				.findViewById(R.id.reply_content);
		Button reply_complete = (Button) dialog
				.findViewById(R.id.reply_complete);
		reply_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds {"discuss": {content, createUserId, recordId, type}} with type "4" for a
				// comment; a JSONException is only printed, and whatever was put before it is
				// still sent.
				JSONObject jsonObj = new JSONObject();
				String str = reply_content.getText().toString().trim();
				JSONObject jsonObj2 = new JSONObject();
				String knowledgeId = null;
				try {
					jsonObj.put("content", str);
					jsonObj.put("createUserId", "");
					jsonObj.put("recordId", knowledgeId);
					jsonObj.put("type", "4");// 记录类型(1:赞,4:评论)
					jsonObj2.put("discuss", jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Context context = KTab3Adapter.this.context;
				AQuery aq2 = new AQuery(context);
				// The post is asynchronous, so aq2.dismiss below runs before the callback.
				aq2.post("http://rpc.service.example/app/jsonRpcServlet", "application/json",
						((ParentActivity) KTab3Adapter.this.context).getEntity(
								"works.addDiscuss", jsonObj2),
						JSONObject.class, new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								// Status -101 gives no feedback. Otherwise a non-null reply shows
								// a toast and closes the dialog, while a null reply leaves the
								// dialog open so the user can press again.
								if (status.getCode() == -101)// 状态码 -101 时不提示
								{
								} else if (json != null) {

									Toast.makeText(KTab3Adapter.this.context,
											"评论成功", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
						});
				aq2.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the same request shape as a reply, but with empty content and type "1", as soon as the
	 * popup closes; success is reported only by a toast.
	 */
	private void onClickPraise(View v) {
		pw.dismiss();
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObj2 = new JSONObject();
		String knowledgeId = null;
		try {
			jsonObj.put("content", "");
			jsonObj.put("createUserId", "");
			jsonObj.put("recordId", knowledgeId);
			jsonObj.put("type", "1");// 记录类型(1:赞,4:评论)
			jsonObj2.put("discuss", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Context context = KTab3Adapter.this.context;
		AQuery aq2 = new AQuery(context);
		aq2.post("http://rpc.service.example/app/jsonRpcServlet", "application/json",
				((ParentActivity) KTab3Adapter.this.context).getEntity(
						"works.addDiscuss", jsonObj2),
				JSONObject.class, new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (status.getCode() == -101)// 状态码 -101 时不提示
						{

						} else if (json != null) {
							Toast.makeText(KTab3Adapter.this.context, "赞成功",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		aq2.dismiss();
	}
}
