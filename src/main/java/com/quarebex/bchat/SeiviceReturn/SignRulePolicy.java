/*
 * Wraps a list of sign policies; unlike their own lists, getData returns null until set.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

/**
 * 签到政策
 *
 */
public class SignRulePolicy {

	private List<SignRuleData> data;

	public List<SignRuleData> getData() {
		return data;
	}

	public void setData(List<SignRuleData> data) {
		this.data = data;
	}
	
	
	
}
