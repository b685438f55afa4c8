/*
 * JSON-RPC reply whose result carries the list of MemberList department entries.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class DepartmentAll {

	public String jsonrpc;

	public String id;
	
	public result result;
	
	public class result { 
		public List<MemberList> memberList;
	}
	
}
