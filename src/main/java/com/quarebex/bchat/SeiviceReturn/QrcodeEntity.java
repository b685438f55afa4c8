/*
 * Serializable result of a QR code lookup: company and department ids and names, the code's status
 * and the join application's status, the isCheck, isExists, isJoin and isFull flags and an apply
 * id. All are held as Strings behind getter and setter pairs.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QrcodeEntity implements Serializable{

	/**判断该二维码是否为公司，部门二维码*/
	private String departmentid;//判断是否是公司二维码
	private String companyId;
	/**
	 * Statuses and flags are Strings, not booleans or ints, so callers compare text; each stays
	 * null until set.
	 */
	private String  qrCodeStatus;
	
	private String  applyStatus;
	
	private String  companyName;
	private String  departmentName;
	private String  isCheck;
	private String  isExists;
	private String  isJoin;
	private String  isFull;
	private String applyId;
	
	/**
	 * Getters return the stored value as is, which may be null when the reply left the field out.
	 */
	public String getDepartmentid() {
		return departmentid;
	}
	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getQrCodeStatus() {
		return qrCodeStatus;
	}
	public void setQrCodeStatus(String qrCodeStatus) {
		this.qrCodeStatus = qrCodeStatus;
	}
	public String getApplyStatus() {
		return applyStatus;
	}
	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
	public String getIsExists() {
		return isExists;
	}
	public void setIsExists(String isExists) {
		this.isExists = isExists;
	}
	public String getIsJoin() {
		return isJoin;
	}
	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}
	/**
	 * isFull, like the other flags, is not parsed here; any reading of its value belongs to the
	 * caller.
	 */
	public String getIsFull() {
		return isFull;
	}
	public void setIsFull(String isFull) {
		this.isFull = isFull;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	
	
	
	
}
