/*
 * Declares a single callback that delivers a list of WorkSignExceptionEntity results.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.WorkSignExceptionEntity;

import java.util.List;

public interface WorkSignExceptionCallBack {
	public void exceptionIble(List<WorkSignExceptionEntity> signExceptionEntityList);
}
