/*
 * Orders AllUserInfos by time, newest first. For example, times 5 and 9 compare as 1, so 9 sorts
 * ahead, and equal times give 0.
 */
package com.quarebex.bchat.Message;

import com.quarebex.bchat.SeiviceReturn.ReturnGetAllUserInfos;

import java.util.Comparator;

public class Tab1Comparator implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {
		ReturnGetAllUserInfos.Result.AllUserInfos userinfo1 = (ReturnGetAllUserInfos.Result.AllUserInfos) o1;  
        ReturnGetAllUserInfos.Result.AllUserInfos userinfo2 = (ReturnGetAllUserInfos.Result.AllUserInfos) o2; 
        // 按时间倒序
        return userinfo1.time>userinfo2.time?-1:(userinfo1.time<userinfo2.time?1:0);
	}



}
