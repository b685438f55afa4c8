/*
 * Edits one field of the signed-in user's profile (name, job, phone, email or sex), chosen by the
 * "personType" intent extra, and saves it to the server and the local contacts database. initData
 * copies every current value from the passed user object into fields, and initView shows only the
 * editor for the chosen type. On save, the click listener validates and replaces just that one
 * field, then sends all cached values together. When the server reports success, the callback
 * updates the in-memory login info, writes the local contact row and closes the screen.
 */
package com.quarebex.bchat.Login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.HttpController.PersonDataContrller;
import com.quarebex.bchat.Interfaces.PresonDataInterfaces;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.FileUploadState;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.sqlite.CCPSqliteManager;
import com.quarebex.bchat.utils.CheckUtil;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonDataEditActivity extends ParentActivity
{

	private TextView tvSave;// 保存按钮
	private ImageView btnBack;// 返回按钮
	private RelativeLayout rl_man;// 男按钮
	private RelativeLayout rl_woman;// 女按钮
	private RelativeLayout re_tv;// 除性别外标题栏底部的横线
	private LinearLayout ll_sex;// 性别编辑按钮
	private ImageView iv_man,iv_woman;// 性别选择按钮
	/**
	 * Selects which field is edited: 1 name, 2 job, 3 phone, 4 email, 5 sex; 0 is the intent
	 * default.
	 */
	private int personType = 0;
	private UserInfoEntity.Result.UserInfo mUserInfo;
	private EditText et_name, et_job;// 个人名字,职位
	private EditText et_phone;// 个人电话
	private EditText et_email;// 个人email
	private TextView tv_person_title;// 编辑页面的标题
	private Button del;// 删除按钮
	private String userId;
	/**
	 * Cached profile values that are sent together on save; only the edited one is replaced from
	 * its input.
	 */
	private String name = null, job = null, phone = null, email = null,sex=null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data_edit);
		initData();
		initView();
	}

	/**
	 * Must run before initView, which reads mUserInfo and sex when filling the editor.
	 */
	private void initData()
	{
		personType = this.getIntent().getIntExtra("personType", 0);
		mUserInfo = (UserInfoEntity.Result.UserInfo) this.getIntent().getSerializableExtra(
				"userInfoObject");
		userId = app.getUserInfo().result.loginResultInfo.userId;
		name = mUserInfo.userAlias;
		job = mUserInfo.designer;
		phone = mUserInfo.iphoneNumber;
		email = mUserInfo.email;
		sex = mUserInfo.sex;
	}

	@SuppressLint("NewApi")
	public void initView()
	{
		re_tv = (RelativeLayout) this.findViewById(R.id.re_tv);
		ll_sex = (LinearLayout) this.findViewById(R.id.ll_sex);
		tv_person_title = (TextView) this.findViewById(R.id.actionbar_title);
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_job = (EditText) this.findViewById(R.id.et_job);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_email = (EditText) this.findViewById(R.id.et_email);
		btnBack = (ImageView) this.findViewById(R.id.back_top_ib_left);
		del = (Button) this.findViewById(R.id.del);
		tvSave = (TextView) this.findViewById(R.id.back_top_tv_right);
		tvSave.setText(R.string.save);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		btnBack.setOnClickListener(new PersonDataEditClick());
		del.setOnClickListener(new PersonDataEditClick());
		tvSave.setOnClickListener(new PersonDataEditClick());
		rl_man.setOnClickListener(new PersonDataEditClick());
		rl_woman.setOnClickListener(new PersonDataEditClick());
		
		et_job.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Fires once the text reaches 50 or more characters; it only shows a warning and
				// does not trim or block the input.
				if(et_job.getText().toString().length()>49)
				{
					MyToast(PersonDataEditActivity.this, "职位名称不能超过50个字符");
				}
				
			}
		});
		
		// Only the editor matching personType is made visible; type 0 shows just an error title.
		switch (personType)
		{
		case 0:
			tv_person_title.setText("数据传输错误");
			break;
		case 1:
			re_tv.setVisibility(View.VISIBLE);
			tv_person_title.setText(R.string.name);
			et_name.setVisibility(View.VISIBLE);
			et_name.setText(mUserInfo.userAlias);
			break;
		case 2:
			re_tv.setVisibility(View.VISIBLE);
			tv_person_title.setText(R.string.job);
			et_job.setVisibility(View.VISIBLE);
			et_job.setText(mUserInfo.designer);
			break;
		case 3:
			re_tv.setVisibility(View.VISIBLE);
			tv_person_title.setText(R.string.phone);
			et_phone.setVisibility(View.VISIBLE);
			et_phone.setText(mUserInfo.iphoneNumber);
			break;
		case 4:
			re_tv.setVisibility(View.VISIBLE);
			tv_person_title.setText(R.string.email);
			et_email.setVisibility(View.VISIBLE);
			et_email.setText(mUserInfo.email);
			break;
		case 5:
			ll_sex.setVisibility(View.VISIBLE);
			tv_person_title.setText(R.string.sex);
			// Sex "0" checks the male row, and any other value checks the female row.
			if(sex.equals("0"))
			{
				iv_man.setVisibility(View.VISIBLE);
				iv_woman.setVisibility(View.GONE);
			}else
			{
				iv_woman.setVisibility(View.VISIBLE);
				iv_man.setVisibility(View.GONE);
			}
		}
	}

	class PersonDataEditClick implements View.OnClickListener
	{

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.back_top_ib_left:
				finish();
				break;
			case R.id.back_top_tv_right:

				// Only the edited field is read back from its input, and a failed check returns
				// before anything is sent. Type 5 has no case here because sex is already set by
				// the row clicks.
				switch (personType)
				{
				case 1:
					name = et_name.getText().toString();
					if (name == null || name.trim().length() == 0)
					{
						MyToast(PersonDataEditActivity.this, "用户名不能为空");
						return;
					}

					// 如果用户名包含了 Emoji表情，则给相应提示
					if (!CheckUtil.patternName(name))
					{
						MyToast(PersonDataEditActivity.this, "不允许输入表情和特殊字符！");
						return;
					}

					break;
				case 2:
					job = et_job.getText().toString();
					break;
				case 3:
					phone = et_phone.getText().toString();
					if (phone == null || phone.trim().length() == 0)
					{
						MyToast(PersonDataEditActivity.this, "电话号码不能为空");
						return;
					}
					break;
				case 4:
					email = et_email.getText().toString();
					// 邮箱长度检查
					if(email.length()>255)
					{
						MyToast(PersonDataEditActivity.this, "邮箱最长不超过255位，请仔细检查后再输入！");
						return ;
					}
					
					// 邮箱合法性检查
					String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
					Pattern regex = Pattern.compile(str);  
					// An empty email skips the format check and is sent as an empty value.
					if(!email.equals(""))
					{
						Matcher matcher = regex.matcher(email);
						if(!matcher.matches())
						{
							MyToast(PersonDataEditActivity.this, "邮箱格式不正确，请仔细检查！");
							return ;
						}
					}
					break;
				}
				// Every cached field goes into the request, so unchanged values are sent as they
				// were loaded; the fifth argument is always null here.
				PersonDataContrller.getInstance(PersonDataEditActivity.this)
						.updatePresonData(aq, mUserInfo, name, job, null,sex,
								phone, email, new PersonDateCallBack());
				break;
			case R.id.rl_man://点击男按钮
				sex = "0";
				iv_man.setVisibility(View.VISIBLE);
				iv_woman.setVisibility(View.GONE);
				break;
			case R.id.rl_woman://点击女按钮
				sex = "1";
				iv_woman.setVisibility(View.VISIBLE);
				iv_man.setVisibility(View.GONE);
				break;
			// Clears only the input for the current type; type 5 has nothing to clear.
			case R.id.del:
				switch (personType)
				{
				case 1:
					et_name.setText("");
					break;
				case 2:
					et_job.setText("");
					break;
				case 3:
					et_phone.setText("");
					break;
				case 4:
					et_email.setText("");
					break;
				}
				break;
			}

		}
	}

	/**
	 * Updates the local contact row for friendId, or creates one stamped with the logged-in user's
	 * VoIP account. Message sender names for that account are updated first; an SQLException there
	 * is printed, and the contact is still saved.
	 */
	private void savePersonData(long friendId, String iconUrl,
			String userAlias, String sex, String phone, String email)
	{

		DBContactsEntity entity = DBContactsBiz.getInstance(this)
				.loadFriendId(friendId);
		if (entity == null)
		{
			entity = new DBContactsEntity();
			entity.setVoipAccount(App.getInstance().getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount);
		}
		entity.setFriendId(friendId);
		entity.setIconUrl(iconUrl);
		entity.setUserAlias(userAlias);
		entity.setSex(sex);
		entity.setPhone(phone);
		entity.setEmail(email);

		try
		{
			CCPSqliteManager.getInstance().updateIMMessageSendNameBySendId(
					entity.getVoipAccount(), userAlias);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}

		DBContactsBiz.getInstance(this).saveData(entity);
	}

	/**
	 * Only updatePresonDataIble acts; the other two callbacks are left empty for this screen.
	 */
	class PersonDateCallBack implements PresonDataInterfaces
	{

		@Override
		public void presonDataIble(FileUploadState uploadState)
		{

		}

		@Override
		public void getPresonDataIble(UserInfoEntity id)
		{

		}

		@Override
		public void updatePresonDataIble()
		{
			// userId must hold a decimal number, because Long.valueOf throws on any other text;
			// finish runs only after the local save.
			app.getUserInfo().result.loginResultInfo.userName = name;
			savePersonData(Long.valueOf(userId), mUserInfo.userIcon, name,sex,phone,email);
			finish();
		}

	}

}
