/*
 * Builds a new knowledge-base vote from the form and sends it, together with any picked gallery
 * images, as one multipart upload. The two fixed answer titles and any option rows added at
 * runtime become the vote's item list. Gallery picks come back through onActivityResult as file
 * paths. The calendar dialog fills the deadline fields that the confirm branch reads. On confirm,
 * the form is checked, a JSON-RPC "knowledge.createVote" request is built, and uploadFiles posts
 * it with the files. The created vote is returned to the caller only when the server's reply holds
 * a "result" object.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CalendarView;
import com.quarebex.bchat.widget.UISwitchButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVoit extends ParentActivity implements android.view.View.OnClickListener{
	private EditText vote_maxnumb;
	private EditText vote_contetn;
	private EditText vote_title1;
	private EditText vote_title2;
	private Button addimg_1;
	private LinearLayout vote_linearl;
	private ImageButton top_return;
	private TextView top_confirm;
	private ImageView vote_add_option;
	private TextView end_show_data;
	private TextView contents;
	private UISwitchButton vote_anonymity;
	private UISwitchButton vote_allow;
	/**
	 * Stays null until a day is tapped in the calendar dialog; the confirm branch uses it to
	 * choose between that day and the 15-day default deadline.
	 */
	private Calendar c=null;
	private Button addimg_2;
	private CalendarView my_data;
	/**
	 * Starts as today's date, formatted by Utils.getData, and is replaced by each day tapped in
	 * the calendar. The dialog's confirm button copies it into end_show_data, so the label shows
	 * today even when c is still null.
	 */
	private String dateTiem=null;//获取时间
	
	/**
	 * These request codes route gallery results in onActivityResult: 100 goes to imageFilePath1
	 * and 101 to imageFilePath2. Each added option row uses its view id as its request code, and
	 * those results fall to the default branch.
	 */
	public static final int RESULT_LOAD_IMAGE = 100;//标题1
	public static final int RESULT_LOAD_IMG = 101;//标题2
	public static final int RESULT_LOAD_IMGS = 102;//摊位
	
	private String imageFilePath1;
	private String imageFilePath2;
	/**
	 * Number for the next added option's label; it starts at 3 because the two fixed titles are
	 * items 1 and 2.
	 */
	private int i=3;
	/**
	 * Inflated option rows in the order they were added; on confirm, each row's vote_title text
	 * becomes a vote item after the two fixed titles.
	 */
	private List<View> votes=new ArrayList<View>();	
	
	/**
	 * Paths picked from option rows, in pick order and not tied to a particular row; they are
	 * uploaded after the two title images.
	 */
	private List<String> imgsList=new ArrayList<String>();

	
	public static final int CONNECTION_TIME_OUT    = 30 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;
	public static final String DEFAULT_ENCODING = "UTF-8";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_vote);
		
					
				//获取当前时间
				dateTiem=Utils.getData(System.currentTimeMillis());
				
		initView();
			
	}

		private void initView() {
			vote_maxnumb=(EditText)findViewById(R.id.vote_maxnumb);
			vote_contetn=(EditText)findViewById(R.id.vote_contetn);
			vote_title1=(EditText)findViewById(R.id.vote_title1);
			vote_title2=(EditText)findViewById(R.id.vote_title2);
			addimg_1=(Button)findViewById(R.id.addimg_1);			
			addimg_1.setOnClickListener(this);
			//选择图片2
			addimg_2=(Button)findViewById(R.id.addimg_2);
			addimg_2.setOnClickListener(this);
			
			//所有的选项所在的线性布局			
			vote_linearl=(LinearLayout)findViewById(R.id.vote_linearl);
			
			//顶部的返回跟确定
			top_return=(ImageButton)findViewById(R.id.top_return);
			top_return.setOnClickListener(this);
			top_confirm=(TextView)findViewById(R.id.top_confirm);
			top_confirm.setOnClickListener(this);
			
			//添加选项
			vote_add_option=(ImageView)findViewById(R.id.vote_add_option);
			vote_add_option.setOnClickListener(this);
			
			//截止时间
			end_show_data=(TextView)findViewById(R.id.end_show_data);
			end_show_data.setOnClickListener(this);
			
			//是否匿名
			vote_anonymity=(UISwitchButton)findViewById(R.id.vote_anonymity);
			vote_anonymity.setChecked(true);
			//是否允许取消
			vote_allow=(UISwitchButton)findViewById(R.id.vote_allow);
			vote_allow.setChecked(true);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_return:
				finish();
				break;
			case R.id.top_confirm:
				Log.i("keey", "点击 了确定");
				// The request has JSON-RPC envelope fields plus method and params, and params
				// wraps the vote object; uploadFiles sends the whole obj as the "jsonrpc" text
				// part.
				JSONObject obj=new JSONObject(); //请求体
				JSONObject params=new JSONObject(); //请求参数体
				JSONObject vote=new JSONObject(); //投票体
				JSONObject jsonObjparams1=new JSONObject(); //标题1
				JSONObject jsonObjparams2=new JSONObject(); //标题2	
				
											
				//投票题目
				String votesTitle;
				String title1 ;
				String title2 ;
				String votemaxnumb;
					
						
				String vote_title1s=vote_title1.getText().toString();
				String vote_title2s=vote_title2.getText().toString();				
				
				String vote_maxnumbs=vote_maxnumb.getText().toString();
				String votecontetns=vote_contetn.getText().toString();
				votesTitle = votecontetns;	
				title1=vote_title1s;
				title2=vote_title2s;
				
				// An empty vote content falls back to a fixed default title, so the title is never
				// sent empty.
				if(votecontetns.length()==0){
					votesTitle="投票标题";
				}
				
				votemaxnumb = vote_maxnumbs;	
				// Files are collected in a fixed order: title 1's image, then title 2's image,
				// then every path in imgsList. Every part gets the same form name, "file".
				List<File> files=new ArrayList<File>();
				
				//投票数组对象
				JSONArray voteItems=new JSONArray();
				try {
					//请求体
					obj.put("jsonrpc", "2.0");
					obj.put("id", "1");
					obj.put("auth",app.AUTH);

					//请求参数体里面的vote对象
					obj.put("method", "knowledge.createVote");
					vote.put("title", votesTitle);
					// createTime and startTime are both the current time in whole seconds,
					// matching the seconds unit used for deadTime.
					vote.put("createTime", System.currentTimeMillis()/1000);
					// The deadline is the day picked in the calendar, or else 15 days after now:
					// 15 * 24 * 3600 = 1,296,000 seconds.
					vote.put("deadTime", c != null ? c.getTimeInMillis()/1000 : System.currentTimeMillis()/1000 + 15 * 24 *3600);
					vote.put("startTime", System.currentTimeMillis()/1000);
					
					vote.put("ownerId","");
					vote.put("ownerName","");
					// The form is checked in this order: max options, title 1, title 2. The first
					// empty field shows a toast and returns before anything is uploaded. maxOption
					// is sent as the raw typed string.
					if(votemaxnumb.length() > 0){
						vote.put("maxOption", votemaxnumb);
					} else {
						Toast.makeText(this, "最大投票数不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//jsonObjparams1
					if(title1.length()>0){
						jsonObjparams1.put("content", title1);					
						jsonObjparams1.put("sum", 0);
						// A title without a picked image adds no file part, so the count of files
						// can be lower than the count of items.
						if(imageFilePath1!=null){
							File  file= new File(imageFilePath1);
							files.add(file);							
						}	
					} else {
						Toast.makeText(this, "标题1不能为空", Toast.LENGTH_SHORT).show();
						return;
					}			
					
				
					//jsonObjparams2
					if(title2.length()>0){
						jsonObjparams2.put("content", title2);					
						jsonObjparams2.put("sum", 0);
						if( imageFilePath2!=null){
							File  file= new File(imageFilePath2);
							files.add(file);
						}	
					} else {
						Toast.makeText(this, "标题2不能为空", Toast.LENGTH_SHORT).show();
						return;
					}			
					
					//摊位数组循环添加片片
					for(String imgpager:imgsList){
						File  file= new File(imgpager);
						files.add(file);						
					}
									
					//VoteItem
					voteItems.put(jsonObjparams1);
					voteItems.put(jsonObjparams2);
				
					//拿标题跟内容添加摊位进去
					for (View view : votes) {
						//拿选项
						String str = ((EditText)view.findViewById(R.id.vote_title)).getText().toString();
						JSONObject jo=new JSONObject();
						jo.put("content", str);
						jo.put("sum",0);
						voteItems.put(jo);						
					}
				
					//vote对象里面的VoteItem放进去
					vote.put("voteItemList", voteItems);
					//VoteUser放进去
					vote.put("voteUserList", new JSONArray());
					//vote对象放到params里面
					params.put("vote", vote);
					//params放到obj里面
					obj.put("params", params);
					//打印参数
					Log.i("jsonObjparams", params.toString());																
			
				} catch (JSONException e1) {
					// A JSONException is only printed; the upload below still runs with whatever
					// was put into obj before the failure.
					e1.printStackTrace();
				}	
				uploadFiles( files,"work/knowledge/image", obj);
				
				break;				
			case R.id.addimg_1:
				//打开相册选择图片				
				Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
				break;
			case R.id.addimg_2:
				//打开相册选择图片
				Intent intent1 = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent1, RESULT_LOAD_IMG);
				break;
			case R.id.vote_add_option:
				//动态添加选项
				final View option=View.inflate(AddVoit.this, R.layout.add_option, null);
				TextView tv_option=(TextView)option.findViewById(R.id.tv_option);
				tv_option.setText("选项"+i);
				i++;
				Button addimg=(Button)option.findViewById(R.id.addimg);
				addimg.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {					
						Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// getId is read when the button is tapped, after setId below has run, so
						// the first added row asks for request code 5. Its result lands in the
						// default branch of onActivityResult.
						startActivityForResult(intent, option.getId());
						
					}				
				});
				
				option.setId(i+1);
				votes.add(option);
				vote_linearl.addView(option);
				break;
			case R.id.end_show_data:
				// The dialog is stretched to the full display width before it is shown.
				final Dialog dialog=new Dialog(AddVoit.this,	R.style.MyDialog);
				dialog.setContentView(R.layout.my_data);

				Display display =getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

				lp.width = (int) (display.getWidth()); // 设置宽度
				   
				dialog.getWindow().setAttributes(lp);
				dialog.show();

				//显示当前日期
				contents=(TextView)dialog.findViewById(R.id.content);
				contents.setText(Utils.getData(System.currentTimeMillis()));

				TextView top=	(TextView)dialog.findViewById(R.id.top);
				TextView down=	(TextView)dialog.findViewById(R.id.down);
				Button qd=(Button)dialog.findViewById(R.id.qd);
				//上一个月
				top.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// my_data is assigned further down, but these listeners only run on a tap,
						// after that assignment. The returned month string is split on "-", and
						// its first two parts are shown as year and month.
						String[] ya = my_data.clickLeftMonth().split("-");
						contents.setText(ya[0]+"年"+ya[1]+"月");
					}
				});
				//下一个月
				down.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] ya = my_data.clickRightMonth().split("-");
						contents.setText(ya[0]+"年"+ya[1]+"月");
						

					}
				});
				qd.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						 // This copies dateTiem, which is today's date unless a day was tapped,
						 // while deadTime is chosen separately from c.
						 end_show_data.setText(dateTiem);
					}
				});

				my_data=(CalendarView)dialog.findViewById(R.id.my_data);
		        my_data.setOnItemClickListener(new CalendarView.OnItemClickListener() {

					@Override
					public void OnItemClick(Date date) {
						//选择的具体时间
						dateTiem=Utils.getData(date.getTime());
						c=Calendar.getInstance();
						c.setTime(date);
						contents.setText(Utils.getData(date.getTime()));
					}

				});
				break;								
			default:
				break;
			}			
		}
	
		/**
		 * Sends one multipart request with the module name, the JSON-RPC body as text, and one
		 * binary "file" part per file. On success, the server's "result" object is returned to the
		 * calling activity.
		 */
		public void uploadFiles(List<File> files ,String moudle, JSONObject jsonObjparams){
			Map<String, Object> params = new HashMap<String, Object>();
			ContentType contentType = ContentType.create("text/plain", DEFAULT_ENCODING);
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.addTextBody("moudle ", moudle,contentType);
			entity.addTextBody("jsonrpc", jsonObjparams.toString(),contentType);
			
			for(File file : files){
				entity.addBinaryBody("file", file);
			}

			// AQuery takes the "%entity" entry as the raw request body, so the multipart entity is
			// sent as built.
			params.put("%entity", entity.build());
	
			aq.progress(R.id.progress).ajax(getFTPURL(), params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							// AQuery reports a network failure as -101. A null body is treated the
							// same way, so the activity stays open with only a toast.
							if(status.getCode() == -101 || json == null){
								MyToast(AddVoit.this, "NETWORK_ERROR");
							} else {
								Log.i("keey", json.toString());
								try {
									// getJSONObject throws when "result" is missing or is not an
									// object, which leads to the failure toast. toString never
									// returns null, so the check below only rejects an empty
									// string.
									String QxDynDetailEntity = json.getJSONObject("result").toString();
									if(QxDynDetailEntity != null && QxDynDetailEntity.length()> 0){
										Intent intent = new Intent();
										intent.putExtra("QxDynDetailEntity", QxDynDetailEntity );
										// -1 is Activity.RESULT_OK; the caller receives the result
										// object's JSON under "QxDynDetailEntity".
										setResult(-1, intent);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AddVoit.this, "投票发布失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
			});						
		}
		

	/**
	 * method of getting image from photo library.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A cancelled pick normally comes back with null data and is
		// skipped.
		switch(requestCode){
		case RESULT_LOAD_IMAGE:						
			if (data != null) {
				try {
					// 系统图库
					Uri imgUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imgUri, filePathColumn,
							null, null, null);
					try {
						// Any exception here, such as a null cursor or a missing column, is
						// swallowed, and the stored path keeps its previous value.
						cursor.moveToFirst();

						int imgIndex = cursor.getColumnIndex(filePathColumn[0]);
						imageFilePath1 = cursor.getString(imgIndex);
					} finally {
						cursor.close();
					}
				} catch (Exception e) {

				}
			}
			break;
		case RESULT_LOAD_IMG:
			if (data != null) {
				try {
					// 系统图库
					Uri imgUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imgUri, filePathColumn,
							null, null, null);
					try {
						cursor.moveToFirst();

						int imgIndex = cursor.getColumnIndex(filePathColumn[0]);
						imageFilePath2 = cursor.getString(imgIndex);
					} finally {
						cursor.close();
					}
				} catch (Exception e) {

				}
			}
			break;
		default:
			// Every other request code, including each option row's id, appends the path. Picking
			// twice from one row adds two paths.
			if (data != null) {
				try {
					// 系统图库
					Uri imgUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imgUri, filePathColumn,
							null, null, null);
					try {
						cursor.moveToFirst();

						int imgIndex = cursor.getColumnIndex(filePathColumn[0]);
						String imageFilePath = cursor.getString(imgIndex);
						imgsList.add(imageFilePath);
					} finally {
						cursor.close();
					}
				} catch (Exception e) {

				}
			}
			break;
		}		
	}
	
	/**
	 * Creates a file in the cache directory named from namePart plus a random part and "_handled",
	 * and fills it with byteSize random bytes. Any failure is logged and yields null.
	 */
	public File createTempFile(String namePart,int byteSize){
		File result;
		try {
			result = File.createTempFile(namePart, "_handled", getCacheDir());
			FileOutputStream fos = new FileOutputStream(result);
			Random r = new Random();
			byte[] buffer = new byte[byteSize];
			r.nextBytes(buffer);
			fos.write(buffer);
			fos.flush();
			fos.close();				
		} catch (Throwable t)
		{
			Log.e("keey", "createTempFile failed", t);
			result = null;
		}	
		return result;
	}

}
