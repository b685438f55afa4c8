/*
 * Declares a single callback that delivers a SignRulePolicy to its listener.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.SignRulePolicy;

public interface SignPolicyCallBack {
	
	public void callback(SignRulePolicy signRulePolicy);
}
