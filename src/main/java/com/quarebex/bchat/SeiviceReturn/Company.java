/*
 * Serializable company entry; its id, name and isChecked flag are all held as Strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class Company implements Serializable {
	
	public String companyId;
	
	public String companyName;
	
	public String isChecked;

}
