/*
 * Pairs a String id with a Class to jump to, both set by the constructor.
 */
package com.quarebex.bchat.SeiviceReturn;

public class JumpBean {
	
	public String id;
	public Class jumpAct;
	
	public JumpBean(String id, Class jumpAct) {
		this.id = id;
		this.jumpAct = jumpAct;
	}
}
