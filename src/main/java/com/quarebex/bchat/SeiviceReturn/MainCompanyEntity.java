/*
 * Plain bean with one getter and setter per field and no logic; numbers start at 0 and strings at
 * null until a reply fills them.
 */
package com.quarebex.bchat.SeiviceReturn;

/**
 * A company of the current user, for the company switcher (reply of the company list).
 */
public class MainCompanyEntity {

	private int applyId;
	/**
	 * companyId is a long, so large ids fit here even though applyId is only an int.
	 */
	private long companyId;
	private String companyName;
	private int companyStatus;
	/**
	 * isChecked is text, not a boolean, so any test of it compares strings.
	 */
	private String isChecked;
	private int remindCount;
	private String status;

	public int getApplyId() {
		return applyId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getCompanyStatus() {
		return companyStatus;
	}

	public void setCompanyStatus(int companyStatus) {
		this.companyStatus = companyStatus;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}

	public int getRemindCount() {
		return remindCount;
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
