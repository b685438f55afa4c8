/*
 * Pairs a department name with a selected flag that is false until set.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ConfigEntity {

	
	public String departName;
	public boolean selected;
	
}
