/*
 * Wraps a contact entity with a selected flag that starts false.
 */
package com.quarebex.bchat.SeiviceReturn;

import com.quarebex.bchat.db.bean.DBContactsEntity;

/**
 * 添加分组/整理分组/创建项目
 * 
 */
public class SelectContactsData {
	public DBContactsEntity contactsEntity;
	public boolean selected = false; //默认不选中
}
