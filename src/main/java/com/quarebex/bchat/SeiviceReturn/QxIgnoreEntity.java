/*
 * A serializable value object that pairs a string with a Long type code. Its equals and hashCode
 * both use exactly those two fields and handle nulls, so they stay consistent and an instance can
 * be used as a key in a hash-based set or map.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class QxIgnoreEntity implements Serializable{
	public String igString="";
	public Long igType;
	public Long getIgType() {
		return igType;
	}

	public void setIgType(Long igType) {
		this.igType = igType;
	}

	public String getIgString() {
		return igString;
	}

	public void setIgString(String igString) {
		this.igString = igString;
	}

	@Override
	public int hashCode() {
		
		// Fields are combined with a multiplier of 31. For example, with igString "a" (hash 97)
		// and igType 2L (hash 2), result becomes 31+97=128, then 128*31+2=3970. A null field
		// contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((igString== null) ? 0 : igString.hashCode());
		result = prime * result
				+ ((igType== null) ? 0 : igType.hashCode());
		return result;
	}

	@Override
	public  boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This requires the exact same class, so a subclass instance is never equal to a
		// QxIgnoreEntity, even when both fields match.
		if (getClass() != obj.getClass())
			return false;
		QxIgnoreEntity other = (QxIgnoreEntity) obj;
		if(igString==null)
		{
			if(other.igString!=null)
			{
				return false;
			}
		}else if(!igString.equals(other.igString))
		{
			return false;
		}
		if(igType==null)
		{
			if(other.igType!=null)
			{
				return false;
			}
		}else if(!igType.equals(other.igType))
		{
			return false;
		}
		return true;
	}

}
