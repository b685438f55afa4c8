/*
 * Declares a single callback that receives a rule-present flag and two lists of long values.
 */
package com.quarebex.bchat.Interfaces;

import java.util.List;

public interface WorkSignMapOfRuleCallBack {
	
	public void callBack(boolean hasAttRule, List<Long> InternalDayList, List<Long> workTimeDayList);
}
