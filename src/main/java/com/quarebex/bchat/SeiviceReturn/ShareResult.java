/*
 * Holds a share's type and isShare strings, preset to "", and two lists preset empty, one of names
 * and one of user ids; toString prints all four.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareResult implements Serializable{

	public String type = "";

	public String isShare = "";

	public ArrayList<String> selectName = new ArrayList<String>();
	public ArrayList<Long> shareUserList = new ArrayList<Long>();

	@Override
	public String toString() {
		return "ShareResult [type=" + type + ", isShare=" + isShare
				+ ", selectName=" + selectName + ", shareUserList="
				+ shareUserList + "]";
	}
	
}
