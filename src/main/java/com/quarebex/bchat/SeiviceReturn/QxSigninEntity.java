/*
 * Sign-in record holding the user, address, coordinates, time and sharing flags. The coordinates
 * default to 0.0 and the strings to empty, while id, userId, signTime and userShareList start
 * null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class QxSigninEntity {
	public Long id;
	public String userName="";
	public Long userId;
	public String signAddress="";
	public Double longitude=0d;
	public Double latitude=0d;
	public Long signTime;
	public String isValid="";
	public String isShare="";
	public List<Long> userShareList;
	/**
	 * Prints every field. A null field or list appears as the text "null" through string
	 * concatenation, so this is safe to call on a partly filled record.
	 */
	@Override
	public String toString() {
		return "QxSigninEntity [id=" + id + ", userName=" + userName
				+ ", userId=" + userId + ", signAddress=" + signAddress
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", signTime=" + signTime + ", isValid=" + isValid
				+ ", isShare=" + isShare + ", userShareList=" + userShareList
				+ "]";
	}
	
	
}
