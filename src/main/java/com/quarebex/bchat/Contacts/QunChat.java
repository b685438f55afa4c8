/*
 * Activity listing the user's IM groups. They come from the application-wide cache when it is
 * non-empty; otherwise they are fetched from the JSON-RPC endpoint, which also stores the raw list
 * and refreshes the cache. Tapping a group opens its message history, passing the group id as
 * VOIP_ID. Long-pressing asks for confirmation, then asks the server to quit and delete the group;
 * on success the group is dropped from the shown list and the cache, and its local messages are
 * deleted. datas is the list the adapter is built on and the one that click positions index into.
 */
package com.quarebex.bchat.Contacts;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quarebex.bchat.Message.MessageAdd;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBImGroupInfoEntity;
import com.quarebex.bchat.sqlite.CCPSqliteManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QunChat extends ParentActivity
{
	private ListView listview;
	private RelativeLayout relativelayout;
	private List<DBImGroupInfoEntity> datas;
	private ArrayAdapter<DBImGroupInfoEntity> mAdapter;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_qun_chat);
		listview = (ListView) findViewById(R.id.qun_chat_listview);
		relativelayout = (RelativeLayout) findViewById(R.id.qun_chat_relativelayout);
		aq.id(R.id.actionbar_title).text("选择群组");
		((AQuery) this.aq.id(R.id.top_imagebutton2)).gone();
		// A cached non-empty list is shown at once; otherwise the request's callback fills datas
		// and builds the adapter later.
		if (app.getAllIMGroupList() != null
				&& app.getAllIMGroupList().size() > 0)
		{
			datas = app.getAllIMGroupList();
			ShowListView();
		}
		else
		{
			SelExsitsIMGroupList();
		}
		// Positions index datas directly, since this list has no header row.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(QunChat.this, MessageHistory.class);
				intent.putExtra("name", datas.get(position).getGroupName());
				intent.putExtra("VOIP_ID", datas.get(position).getImGroupId());
				try
				{
					QunChat.this.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{

				}
			}
		});

		listview.setOnItemLongClickListener(longClickListener);

	}

	/**
	 * The pressed entity is captured as final so the dialog's callback deletes that group even if
	 * datas changes meanwhile; returning true consumes the long press so no click follows.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3)
		{

			final DBImGroupInfoEntity mSub = datas.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					QunChat.this);
			builder.setTitle(getResources().getString(R.string.tishi));
			builder.setMessage(getResources().getString(
					R.string.isdeleteaccount));
			builder.setPositiveButton(getResources().getString(R.string.queding),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (mSub != null)
							{
								OnDelAndQuit(mSub);
							}

						}
					}).setNegativeButton(getResources().getString(R.string.quxiao),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});

			builder.show();
			return true;
		}
	};

	public void OnDelAndQuit(final DBImGroupInfoEntity mSub)
	{
		// A JSONException from put is only logged; the request is still sent.
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("groupId", mSub.getImGroupId());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		aq.progress(R.id.progress)
				.post("http://app.corpchat.example/app/jsonRpcServlet", "application/json",
						getEntity("user.quitAndDeleteGroups", jsonObj),
						JSONObject.class, new AjaxCallback<JSONObject>()
						{
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status)
							{
								// Only an HTTP 200 with a parsed body counts as a reply; anything
								// else shows the network-error toast.
								if (status.getCode() == 200 && json != null)
								{
									Log.d(TAG, json.toString());
									try
									{
										MessageAdd.DeleteResult mDeleteResult = new Gson()
												.fromJson(json
														.getJSONObject("result")
														.getJSONObject(
																"deleteResult")
														.toString(),
														MessageAdd.DeleteResult.class);
										// The server signals success with the string "1" in
										// result.deleteResult.success; any other value, a null
										// result or a missing key shows the failure toast.
										if (mDeleteResult != null
												&& mDeleteResult.success
														.equals("1"))
										{
											// Removing from both datas and the cache is harmless
											// when they are the same list object, because the
											// second remove finds nothing.
											datas.remove(mSub);
											mAdapter.notifyDataSetChanged();
											app.getAllIMGroupList().remove(mSub);
											try
											{
												// Local messages are keyed by the group id used as
												// session id; a failure here is only logged and does
												// not undo the removal.
												CCPSqliteManager.getInstance()
														.deleteIMMessageBySessionId(
																mSub.getImGroupId());
											}
											catch (SQLException e)
											{
												e.printStackTrace();
											}

											MyToast(QunChat.this, "删除成功.");
										}
										else
										{
											MyToast(QunChat.this, "删除失败.");
										}

									}
									catch (JSONException e)
									{
										e.printStackTrace();
										MyToast(QunChat.this, "删除失败.");
									}
								}
								else
								{
									MyToast(QunChat.this,
											getResources().getString(
													R.string.network_error));
								}
							}

						});
	}

	/**
	 * Runs after onCreate and on every return to the screen, so the list is refreshed from the
	 * cache, or refetched when the cache is empty.
	 */
	protected void onResume()
	{
		super.onResume();
		if (app.getAllIMGroupList() != null
				&& app.getAllIMGroupList().size() > 0)
		{
			datas = app.getAllIMGroupList();
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			SelExsitsIMGroupList();
		}
	}

	/**
	 * Builds a new adapter over the current datas on each call and shows the list in place of the
	 * other panel. Row text and the 40 by 40 icon are bound by view id through AQuery on the
	 * recycled row view.
	 */
	private void ShowListView()
	{
		mAdapter = new ArrayAdapter<DBImGroupInfoEntity>(this,
				R.layout.contact_qun_chatitem, datas)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHolder holder;
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.contact_qun_chatitem, parent, false);
					holder.groupname = (TextView) convertView
							.findViewById(R.id.qun_chat_tv);
					holder.imghead = (ImageView) convertView
							.findViewById(R.id.qun_chat_img);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				DBImGroupInfoEntity mEntity = getItem(position);

				AQuery aq2 = aq.recycle(convertView);
				aq2.id(R.id.qun_chat_tv).text(mEntity.getGroupName());
				aq2.id(R.id.qun_chat_img).width(40).height(40)
						.image(mEntity.getGroupIconUrl());

				return convertView;
			}
		};
		listview.setVisibility(View.VISIBLE);
		relativelayout.setVisibility(View.GONE);
		aq.id(R.id.qun_chat_listview).adapter(mAdapter);
	}

	class ViewHolder
	{
		TextView groupname;
		ImageView imghead;
	}

	public void OnClickTopright(View v)
	{

	}

	public void OnClickTopLeft(View v)
	{
		this.finish();
	}


	/**
	 * Posts an empty parameter object. Only a non-empty result replaces the cache, the saved
	 * "AllgroupList" copy and the shown list, so an empty reply leaves the screen as it was.
	 * Malformed JSON or missing keys show the network-error toast.
	 */
	private void SelExsitsIMGroupList()
	{

		JSONObject jsonObj = new JSONObject();
		aq.progress(R.id.progress)
				.post("http://app.corpchat.example/app/jsonRpcServlet", "application/json",
						getEntity("user.selExsitsIMGroupList", jsonObj),
						JSONObject.class, new AjaxCallback<JSONObject>()
						{
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status)
							{
								if (status.getCode() == 200 && json != null)
								{
									try
									{
										String newStr = json
												.getJSONObject("result")
												.getJSONArray(
														"selExsitsIMGroupList")
												.toString();
										List<DBImGroupInfoEntity> mNewList = new Gson()
												.fromJson(
														newStr,
														new TypeToken<List<DBImGroupInfoEntity>>()
														{
														}.getType());
										if (mNewList != null
												&& mNewList.size() > 0)
										{
											SaveServiceData("AllgroupList",
													newStr);
											setAllIMGroupList(mNewList);
											datas = mNewList;
											ShowListView();
										}
									}
									catch (JsonSyntaxException e)
									{
										e.printStackTrace();
										MyToast(QunChat.this, getResources().getString(R.string.network_error));
									}
									catch (JSONException e)
									{
										e.printStackTrace();
										MyToast(QunChat.this, getResources().getString(R.string.network_error));
									}
								}
								else
								{
									MyToast(QunChat.this, "NETWORK_ERROR");
								}
							}
						});

	}
}
