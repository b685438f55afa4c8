/*
 * Holds one sign time schedule: a name, an id, sign-in and sign-out time ranges and a list of
 * property strings. The two time getters create and store a default object when the field is null,
 * so they never return null; getProperties has no such default and returns null until set.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

/**
 * 签到时间
 *
 */
public class SignRuleTimeSchedules implements Serializable{	
	private static final long serialVersionUID = 1L;
	
	private String name;  
	
	private String signTimeScheduleId;   
	
	private SignRuleSignInTime signInTime;     //签到range
	
	private SignRuleSignOutTime signOutTime;   //签退range
	
	private List<String> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignTimeScheduleId() {
		return signTimeScheduleId;
	}

	public void setSignTimeScheduleId(String signTimeScheduleId) {
		this.signTimeScheduleId = signTimeScheduleId;
	}

	public SignRuleSignInTime getSignInTime() {
		if(signInTime == null){
			signInTime = new SignRuleSignInTime();
		}
		return signInTime;
	}

	public void setSignInTime(SignRuleSignInTime signInTime) {
		this.signInTime = signInTime;
	}

	public SignRuleSignOutTime getSignOutTime() {
		if(signOutTime == null){
			signOutTime = new SignRuleSignOutTime();
		}
		return signOutTime;
	}

	/**
	 * Setting null here is undone by the next getSignOutTime call, which builds a fresh default.
	 */
	public void setSignOutTime(SignRuleSignOutTime signOutTime) {
		this.signOutTime = signOutTime;
	}

	public List<String> getProperties() {
		return properties;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}
	
	

}
