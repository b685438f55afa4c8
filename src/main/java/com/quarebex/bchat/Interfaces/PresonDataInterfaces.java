/*
 * Declares callbacks for a FileUploadState result, a fetched UserInfoEntity, and an update notice
 * that carries no data.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.SeiviceReturn.FileUploadState;
import com.quarebex.bchat.SeiviceReturn.UserInfoEntity;

public interface PresonDataInterfaces {
	
	public void presonDataIble(FileUploadState getResult);
	public void getPresonDataIble(UserInfoEntity user);
	public void updatePresonDataIble();

}
