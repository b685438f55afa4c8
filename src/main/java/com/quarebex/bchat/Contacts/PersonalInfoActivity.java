/*
 * Shows one contact's profile. onCreate reads the friendId and activityname extras and loads the
 * contact through DBContactsBiz, and setdate fills the text views, sex icon and avatar from it.
 * Five controls share one listener class whose number picks going back, the work group, message
 * history, the dialer or the large avatar view. These read loadContactsEntity and
 * personnalIconUrl, which setdate leaves in place. Long-pressing any of the five text fields opens
 * a one-button dialog that copies that field's text to the clipboard.
 */
package com.quarebex.bchat.Contacts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.Other.LookBigImageActivity;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.Work.WorkGroupActivity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.AndroidUtils;
import com.quarebex.bchat.utils.DialogWhiteUtil;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;

import java.util.ArrayList;

public class PersonalInfoActivity extends ParentActivity implements View.OnLongClickListener {
    /**
     * Kept as a field so the copy button's listener can cancel the dialog it belongs to; each long
     * press replaces it.
     */
    private Dialog dialog;
    private CircleImageView personHeadCiv;
    private TextView tv_name,tv_post,tv_department,tv_email,tv_number;
    /**
     * Null when no contact matches the id. Click cases 2 and 3 check for that, and case 1 falls
     * into its catch block.
     */
    private DBContactsEntity loadContactsEntity;
    /**
     * Set only by setdate, so it stays null when no contact was found.
     */
    private String personnalIconUrl;
    //页面名
    private String activityname="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);
        // Both view setups must run before setdate, since setdate writes into the fields they
        // assign.
        initViews();
        initView();
        Intent intent = getIntent();
        activityname = intent.getStringExtra("activityname");
        // A missing extra gives 0, which is passed to loadFriendId unchanged.
        long friendId = intent.getLongExtra("friendId", 0);
        loadContactsEntity = DBContactsBiz.getInstance(PersonalInfoActivity.this).loadFriendId(friendId);
        setdate(loadContactsEntity);
    }

    public void initViews(){
    	tv_name = (TextView)findViewById(R.id.tv_name);
    	tv_post = (TextView)findViewById(R.id.tv_post);
    	tv_department = (TextView)findViewById(R.id.tv_department);
    	tv_email = (TextView)findViewById(R.id.tv_email);
    	tv_number = (TextView)findViewById(R.id.tv_number);
    	
    	tv_name.setOnLongClickListener(this);
    	tv_post.setOnLongClickListener(this);
    	tv_department.setOnLongClickListener(this);
    	tv_email.setOnLongClickListener(this);
    	tv_number.setOnLongClickListener(this);
    	
    }
    

    private void initView() {
        ImageButton personBackIbtn = (ImageButton) findViewById(R.id.person_back_ibtn);
        LinearLayout personWorkGroupLl = (LinearLayout) findViewById(R.id.person_work_group_ll);
        ImageButton personSendMessageIbtn = (ImageButton) findViewById(R.id.person_send_message_ibtn);
        ImageButton personTelpHoneIbtn = (ImageButton) findViewById(R.id.person_telp_hone_ibtn);
        personHeadCiv = (CircleImageView) findViewById(R.id.person_head_civ);

        personBackIbtn.setOnClickListener(new PersonalOnClickListener(0));
        personWorkGroupLl.setOnClickListener(new PersonalOnClickListener(1));
        personSendMessageIbtn.setOnClickListener(new PersonalOnClickListener(2));
        personTelpHoneIbtn.setOnClickListener(new PersonalOnClickListener(3));
        personHeadCiv.setOnClickListener(new PersonalOnClickListener(4));
        //背景
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.person_layout);
        AndroidUtils.setBackground(this, layout, R.drawable.person_bg);
    }


    private void setdate(DBContactsEntity user) {
        // With no contact, every view keeps its layout default.
        if (user == null) {
            return;
        }else {
            tv_name.setText(user.getUserAlias());
            // The department keeps the layout's default text when its name is null or equals the
            // fixed placeholder label.
            if (user.getDepartmentName()!=null&&!user.getDepartmentName().equals("未分配部门员工")) {
            	tv_department.setText(user.getDepartmentName());
			}
            
            // Sex "0" shows the male icon and "1" the female icon; null or any other value hides
            // the icon.
            if (user.getSex()==null) {
            	aq.id(R.id.image_sex).visibility(View.GONE);
			}else {
				aq.id(R.id.image_sex).visibility(View.VISIBLE);
				if (user.getSex().equals("0")) {
					aq.id(R.id.image_sex).image(R.drawable.sex_man);
				}else if (user.getSex().equals("1")) {
					aq.id(R.id.image_sex).image(R.drawable.sex_woman);
				}else {
					aq.id(R.id.image_sex).visibility(View.GONE);
				}
			}
            
            tv_post.setText(user.getDesigner());
            tv_email.setText(user.getEmail());
            tv_number.setText(user.getPhone());
            // Stored so the avatar click can later open the same image in the large viewer.
            personnalIconUrl = user.getIconUrl();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage
        	(personnalIconUrl, personHeadCiv);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * initView sets the number once per control: 0 back, 1 work group, 2 message history, 3 dial,
     * 4 avatar. Any other number does nothing.
     */
    class PersonalOnClickListener implements View.OnClickListener{
        int number;
        public PersonalOnClickListener(int number){
            this.number = number;
        }
        @Override
        public void onClick(View v) {
            switch (number) {
                case 0:
                    finish();
                    break;
                case 1:
                    try {
                        Intent dyInt = new Intent(PersonalInfoActivity.this,
                        		WorkGroupActivity.class);
                        dyInt.putExtra("trgetUserId",
                        		Integer.valueOf(loadContactsEntity.getFriendId()+""));
                        startActivity(dyInt);
                    } catch (Exception e) {
                        Log.e(TAG, "Call WorkGroup failed", e);
                    }
                    break;
                case 2:
                    if (loadContactsEntity == null) {
                        break;
                    }
                    Intent intent = new Intent(PersonalInfoActivity.this, MessageHistory.class);
                    intent.putExtra("VOIP_ID",
                            loadContactsEntity.getVoipAccount());
                    intent.putExtra("name", loadContactsEntity.getUserAlias());
                    intent.putExtra("taskTo", true);
                    // Only when this screen was opened from "MessageAdd" does message history
                    // start with FLAG_ACTIVITY_NEW_TASK; otherwise default flags apply.
                    if (!TextUtils.isEmpty(activityname)&&activityname.equals("MessageAdd")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Call MessageHistory failed", e);
                    }
                    break;
                case 3:
                    if (loadContactsEntity == null) {
                        break;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in but places no call; a
                    // phone of 12345 gives the URI "tel:12345".
                    Intent intent2 = new Intent();
                    //执行动作  
                    intent2.setAction(Intent.ACTION_DIAL);  
                    //执行的数据类型  
                    intent2.setData(Uri.parse("tel:"+loadContactsEntity.getPhone()));//电话号码   
                    startActivity(intent2);
                    break;
                case 4:
                	Intent intent1 = new Intent(PersonalInfoActivity.this,
    						LookBigImageActivity.class);
					ArrayList<String> urlList = new ArrayList<String>();
					// The viewer always gets a one-item list holding the large URL of the avatar,
					// or the original URL when there is no large version.
					String bigUrl = Utils.GetBigURL(personnalIconUrl);
					urlList.add(bigUrl != null ? bigUrl : personnalIconUrl);
					intent1.putExtra("urlLists",
							urlList);
					startActivity(intent1);
                    break;
            }

        }
    };
	@Override
	public boolean onLongClick(View v) {
		// Each of the five text views copies its own text as currently displayed, which may be the
		// layout default if setdate skipped it.
		switch (v.getId()) {
		case R.id.tv_name:
			showDialogCopyText(tv_name.getText().toString());
			break;
		case R.id.tv_post:
			showDialogCopyText(tv_post.getText().toString());
			break;
		case R.id.tv_department:
			showDialogCopyText(tv_department.getText().toString());
			break;
		case R.id.tv_email:
			showDialogCopyText(tv_email.getText().toString());
			break;
		case R.id.tv_number:
			showDialogCopyText(tv_number.getText().toString());
			break;

		default:
			break;
		}
		// Returning false tells the framework the long press was not consumed.
		return false;
	}
	
	public void showDialogCopyText(final String strText){
		// strText is captured by the dialog's button listener, so the text copied is the text
		// taken at the moment of the long press.
		dialog = DialogWhiteUtil.showWhiteOneDialog(PersonalInfoActivity.this,"复制", 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog closes before the copy, so it also closes when strText is
						// null and nothing is copied.
						dialog.cancel();
						if (strText!=null) {
							// API levels above 11 use android.content.ClipboardManager and 11 or
							// below use the older android.text.ClipboardManager. The two
							// conditions cover every level, so exactly one branch runs, and both
							// show the same toast.
							int sdk = android.os.Build.VERSION.SDK_INT;
					          if(sdk > 11) {
					            android.content.ClipboardManager copy = (ClipboardManager) PersonalInfoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					            copy.setText(strText); 
					            MyToast(PersonalInfoActivity.this, "复制成功");
					          } 
					          else if(sdk <= 11) {
					            android.text.ClipboardManager copy = (android.text.ClipboardManager) PersonalInfoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					            copy.setText(strText);
					            MyToast(PersonalInfoActivity.this, "复制成功");
					          }
						}
					}
				});
	}
}
