/*
 * Declares a single callback that returns a MainCompanyEntity list together with a success flag.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.MainCompanyEntity;

import java.util.List;

public interface MainCompanyCallBack {
	
	public void callBack(List<MainCompanyEntity> mainCompanyEntityList, boolean isSuccess);
}
