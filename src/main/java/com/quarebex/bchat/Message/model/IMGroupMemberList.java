/*
 * Wraps a list of IMMember entries that starts empty rather than null.
 */
package com.quarebex.bchat.Message.model;

import java.util.ArrayList;

public class IMGroupMemberList {

	private static final long serialVersionUID = -1154987697316036493L;

	public ArrayList<IMMember> iMMemberList = new ArrayList<IMMember>();
}
