/*
 * Stand-in for com.yuntongxun.ecsdk.ECInitParams of the Yuntongxun ECSDK (closed, not served):
 * the account that ECDevice.login logs in. The stand-in cloud accepts any account it is given;
 * only the account id (userid) is required.
 */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

	private String userid;
	private String pwd;
	private String appKey;

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** True when the parameters are enough to log in (an account id is given). */
	public boolean validate() {
		return !TextUtils.isEmpty(userid);
	}

	@Override
	public String toString() {
		return "ECInitParams[userid=" + userid + ", appKey=" + appKey + ", pwd set="
				+ (pwd != null) + "]";
	}
}
