/*
 * Declares two no-data notices and one callback that hands back a DBContactsEntity.
 */
package com.quarebex.bchat.Interfaces;

import com.quarebex.bchat.db.bean.DBContactsEntity;

public interface ContactsUserCallBack {
	
	public void userDataInfosBack();
	public void organizationBack();
	public void userDataSelfBack(DBContactsEntity dbContactsEntity);

}
