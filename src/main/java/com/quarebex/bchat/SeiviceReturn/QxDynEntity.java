/*
 * Serializable draft of a post to publish: id, title, @ member ids, content, subtitle, picture
 * list, coordinates, and the type, share and private settings, each with a getter and setter.
 * Every field starts non-null (0L, 0.0, empty strings, an empty array and list, type 1). hashCode
 * and equals read the same ten fields, so equal drafts always hash alike.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QxDynEntity implements Serializable{

	public Long dyId = 0L;
	public String dyTitle ="";// 名称
	/**
	 * Starts as an empty array, not null; setDyMembers stores the caller's array itself, so later
	 * changes to that array also change this entity's hash and equality.
	 */
	public Long[] dyMembers = new Long[0];/**人员（发@的人员ID）*/
    public String dyContent = ""; //内容
    public String dySubTitle = ""; //备注
    /**
     * dyPicArray takes no part in hashCode or equals, so two drafts that differ only in pictures
     * compare equal.
     */
    public List<String> dyPicArray = new ArrayList<>();/**上传成功的图片*/
    
	public Double dyLat =0.0; // 地址坐标lat
	public Double dyLong= 0.0;// 地址坐标long
	
	
	
	 /**1,工作安排; 2,日报; 3,周报; 4，共享0-拍摄 1-打开相册 5, 打卡*/   /**7-活动 */
	public Long type=1l;
	/**是否分享到动态(0/否) 否（默认）*/
	public Long isShare = 0l;
	/**是否仅自己可见 否（默认）*/
	public Long isPrivate = 0l;
    
	public Long getDyId() {
		return dyId;
	}
	public void setDyId(Long dyId) {
		this.dyId = dyId;
	}
	public String getDyTitle() {
		return dyTitle;
	}
	public void setDyTitle(String dyTitle) {
		this.dyTitle = dyTitle;
	}
	public Long[]getDyMembers() {
		return dyMembers;
	}
	public void setDyMembers(Long[] dyMembers) {
		this.dyMembers = dyMembers;
	}
	public String getDyContent() {
		return dyContent;
	}
	public void setDyContent(String dyContent) {
		this.dyContent = dyContent;
	}
	public String getDySubTitle() {
		return dySubTitle;
	}
	public void setDySubTitle(String dySubTitle) {
		this.dySubTitle = dySubTitle;
	}
	 
	
	public Long getType() {
		return type;
	}
	public void setType(Long type) {
		this.type = type;
	}
	public Long getIsShare() {
		return isShare;
	}
	
	public void setIsShare(Long isShare) {
		this.isShare = isShare;
	}
	public Long getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(Long isPrivate) {
		this.isPrivate = isPrivate;
	};
	public List<String> getDyPicArray() {
		return dyPicArray;
	}
	public void setDyPicArray(List<String> dyPicArray) {
		this.dyPicArray = dyPicArray;
	}
	public Double getDyLong() {
		return dyLong;
	}
	public void setDyLong(Double dyLong) {
		this.dyLong = dyLong;
	}
	public Double getDyLat() {
		return dyLat;
	}
	public void setDyLat(Double dyLat) {
		this.dyLat = dyLat;
	}
	
	
	@Override
	public int hashCode() {
		// Folds each of the ten fields in as result = 31 * result + fieldHash, using 0 for a null
		// field; starting from 1, a first field hashing to h gives 31 + h, and the next multiplies
		// that by 31 again.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dyContent == null) ? 0 : dyContent.hashCode());
		result = prime * result + ((dyId == null) ? 0 : dyId.hashCode());
		result = prime * result + ((dyLat == null) ? 0 : dyLat.hashCode());
		result = prime * result + ((dyLong == null) ? 0 : dyLong.hashCode());
		result = prime * result + Arrays.hashCode(dyMembers);
		result = prime * result + ((dySubTitle == null) ? 0 : dySubTitle.hashCode());
		result = prime * result + ((dyTitle == null) ? 0 : dyTitle.hashCode());
		result = prime * result + ((isPrivate == null) ? 0 : isPrivate.hashCode());
		result = prime * result + ((isShare == null) ? 0 : isShare.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Same reference short-circuits to true; null or a different runtime class, including a
		// subclass, gives false.
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass())
			return false;
		// Each field is then compared in the same order as in hashCode, treating two nulls as
		// equal and a null against a non-null as unequal.
		QxDynEntity other = (QxDynEntity) obj;
		if (dyContent == null) {
			if (other.dyContent != null)
				return false;
		} else if (!dyContent.equals(other.dyContent))
			return false;
		if (dyId == null) {
			if (other.dyId != null)
				return false;
		} else if (!dyId.equals(other.dyId))
			return false;
		// Doubles compare through Double.equals, so 0.0 and -0.0 differ while NaN equals NaN,
		// which matches Double.hashCode.
		if (dyLat == null) {
			if (other.dyLat != null)
				return false;
		} else if (!dyLat.equals(other.dyLat))
			return false;
		if (dyLong == null) {
			if (other.dyLong != null)
				return false;
		} else if (!dyLong.equals(other.dyLong))
			return false;
		// Arrays.equals compares dyMembers element by element, so two separate arrays both holding
		// 5L are equal, and two null arrays are equal too.
		if (!Arrays.equals(dyMembers, other.dyMembers))
			return false;
		if (dySubTitle == null) {
			if (other.dySubTitle != null)
				return false;
		} else if (!dySubTitle.equals(other.dySubTitle))
			return false;
		if (dyTitle == null) {
			if (other.dyTitle != null)
				return false;
		} else if (!dyTitle.equals(other.dyTitle))
			return false;
		if (isPrivate == null) {
			if (other.isPrivate != null)
				return false;
		} else if (!isPrivate.equals(other.isPrivate))
			return false;
		if (isShare == null) {
			if (other.isShare != null)
				return false;
		} else if (!isShare.equals(other.isShare))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
	            return false;
	    
	    	return true;
	}
	
	
}
