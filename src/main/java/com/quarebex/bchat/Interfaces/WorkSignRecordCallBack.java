/*
 * Declares record callbacks: a ReturnWorkHistory list, a WorkSignInternalEntity list, a long
 * monthly duration, and a ReturnValue.Result paired with the int request code it answers.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.ReturnValue;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.SeiviceReturn.WorkSignInternalEntity;

import java.util.List;

public interface WorkSignRecordCallBack {
	public void recordIble(List<ReturnWorkHistory> returnWorkHistoryList);
	public void internalIble(List<WorkSignInternalEntity> signInternalList);
	public void monthDurationIble(long workUseTime);
	public void resultIble(ReturnValue.Result result, int requestCode);
}
