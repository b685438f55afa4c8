/*
 * Declares app result callbacks: user-app, app-info and search lists each arrive with a success
 * flag, adding and deleting report a single boolean, and the department and company notices carry
 * no data.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.bean.DBListUserApps;

import java.util.List;

public interface AppCallBack {
	public void myAppBack(List<DBListUserApps> listUserAppsList, boolean isSuccess);
	public void appInfoBack(List<DBAppInfoDtos> appInfoDtosList, boolean isSuccess);
	public void searchAppBack(List<DBAppInfoDtos> appInfoDtosList, boolean isSuccess);
	public void addAppBack(boolean isSuccessEntity);
	public void departmentAppBack();
	public void companyAppBack();
	public void deleteAppBack(boolean b);
}
