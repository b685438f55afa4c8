/*
 * Activity that shows one colleague's profile, passed in the launching intent as the parcelable
 * "friend", and offers actions to dial, message or open their work-group feed. onCreate reads the
 * extras and fills the views once. The action handlers all read the stored friend, so they need
 * that extra to be present.
 */
package com.quarebex.bchat.Contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.ImageOptions;
import com.quarebex.bchat.Message.MessageHistory;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QXContactFriendsEntity.Friends;
import com.quarebex.bchat.Work.WorkGroup;
import com.quarebex.bchat.utils.Utils;

public class PersonInfo extends ParentActivity
{
	private ImageOptions options;
	private String activityname = "";
	private Friends friend;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		Intent intent = getIntent();
		activityname = intent.getStringExtra("activityname");
		friend = intent.getParcelableExtra("friend");
		setdate(friend);

	}

	private void setdate(Friends user)
	{

		if (user != null)
		{

			aq.id(R.id.quarebex_name).text(user.userAlias);
			if (user.departmentName != null)
			{
				// Department text is left unset when the value is the placeholder for an employee
				// with no assigned department.
				if (!user.departmentName.equals("未分配部门员工"))
				{
					aq.id(R.id.department).text(user.departmentName);
				}
			}
			aq.id(R.id.post).text(user.designer);
			aq.id(R.id.email).text(user.email);
			aq.id(R.id.tel_number).text(user.phone);

			options = new ImageOptions();
			options.round = 52;
			String url_big = Utils.GetBigURL(user.iconUrl);
			// Prefer the large avatar URL from Utils.GetBigURL, and fall back to the original icon
			// URL when it yields null.
			if (url_big == null)
			{
				aq.id(R.id.circle_img).width(110).height(110)
						.image(user.iconUrl, options);
			}
			else
			{
				aq.id(R.id.circle_img).width(110).height(110)
						.image(url_big, options);
			}

		}
	}

	public void goback(View v)
	{
		this.finish();
	}

	public void telphone(View v)
	{
		Intent intent = new Intent();
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + friend.phone));
		startActivity(intent);
	}
	
	public void sendinfo(View v)
	{
			// Messaging is skipped when the friend's VoIP account is the logged-in user's own.
			if(!friend.voipAccount.equals(app.getUserInfo().result.loginResultInfo.imSubaccountInfo.voipAccount)){
			Intent intent = new Intent(this,MessageHistory.class);
			intent.putExtra("VOIP_ID",friend.voipAccount);
			intent.putExtra("name",friend.userAlias);
	
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException ex)
			{
				Log.e(TAG, "Call MessageHistory failed", ex);
			}
		 }
		

	}
	
	public void dynamic(View v)
	{
		
		try
		{
			Intent dyInt = new Intent(this,WorkGroup.class);
		    // friendId is parsed to int; a non-numeric id throws NumberFormatException, which the
		    // broad catch logs along with launch failures.
		    dyInt.putExtra("trgetUserId", Integer.parseInt(friend.friendId));
			startActivity(dyInt);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Call WorkGroup failed", e);
		}
		
	}

}
