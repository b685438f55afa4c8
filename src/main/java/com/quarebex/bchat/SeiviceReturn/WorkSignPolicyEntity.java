package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * A mapping of a sign-in policy to a company, department or user (type COMPANY, DEPARTMENT or USER,
 * objId the id of that object); ruleName is filled in by the client.
 */
public class WorkSignPolicyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long policyId;
	private String type;
	private long objId;
	private String ruleName;

	public long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(long policyId) {
		this.policyId = policyId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getObjId() {
		return objId;
	}

	public void setObjId(long objId) {
		this.objId = objId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

}
