/*
 * Holds one sign policy: company id, effect time and key as longs, id, name and type as strings,
 * plus a calendar, address list and time-schedule list. The three composite getters create and
 * store an empty value when the field is null, so they never return null and edits made through
 * them persist; the string getters return null when unset and the long getters 0.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到政策
 *
 */
public class SignRuleData  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private long companyId;
	
	private long effectTime;
	
	private long policyKey;
	
	private String policyId;
	
	private String policyName;
	
	private String policyType;
	
	private SignRuleCalendar calendar;
	
	private List<SignRuleAdresses> addresses;
	
	private List<SignRuleTimeSchedules> timeSchedules;

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(long effectTime) {
		this.effectTime = effectTime;
	}

	public long getPolicyKey() {
		return policyKey;
	}

	public void setPolicyKey(long policyKey) {
		this.policyKey = policyKey;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	/**
	 * Example: on a fresh object getCalendar() builds a SignRuleCalendar, and calling
	 * getCalendar().getDaysOfWeek().add("1") leaves that day in the policy for later reads.
	 */
	public SignRuleCalendar getCalendar() {
		if(calendar == null){
			calendar = new SignRuleCalendar();
		}
		return calendar;
	}

	public void setCalendar(SignRuleCalendar calendar) {
		this.calendar = calendar;
	}

	public List<SignRuleAdresses> getAddresses() {
		if(addresses == null){
			addresses = new ArrayList<SignRuleAdresses>();
		}
		return addresses;
	}

	public void setAddresses(List<SignRuleAdresses> addresses) {
		this.addresses = addresses;
	}

	public List<SignRuleTimeSchedules> getTimeSchedules() {
		if(timeSchedules == null){
			timeSchedules = new ArrayList<SignRuleTimeSchedules>();
		}
		return timeSchedules;
	}

	public void setTimeSchedules(List<SignRuleTimeSchedules> timeSchedules) {
		this.timeSchedules = timeSchedules;
	}
	
	
	
}
