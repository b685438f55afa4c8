/*
 * Declares a single callback that receives one DbTaskEntity together with an int flag.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.db.bean.DbTaskEntity;

public interface TaskSingleCallBack {
	public void singleTask(DbTaskEntity dbTaskEntity, int flag);
}
