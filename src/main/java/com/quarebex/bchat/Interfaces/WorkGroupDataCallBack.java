/*
 * Declares callbacks that receive group detail as an org.json JSONObject, plus comment removal and
 * addition, each keyed by a list position.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.QxDiscussListEntity;

import org.json.JSONObject;

public interface WorkGroupDataCallBack {
	
	public void workGroupData(JSONObject jsonDetail);

	public void deleteCommentMessage(int position, int id);

	public void addCommentMessage(int position, QxDiscussListEntity qxDiscussListEntity);
}
