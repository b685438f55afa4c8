/*
 * Serializable entry for one selectable auditor, holding a friend id, icon URL and alias.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class AuditorUser implements Serializable{
	
	public String friendId;
	public String iconUrl;
	public String userAlias;
	
}
