/*
 * Mirrors a reply whose result holds a status block and data with three last-update times, for
 * sign policy, department and employee, kept as strings; all inner objects start null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class StrategyTimeBean  implements Serializable{
	public class result implements Serializable{
		public Data data;
		public String code;//": "0",
		public String msg;//": "Success",
		public String status;//": "0000",
		public String replyTime;//": "1487379574345"
	}
	
	public class Data implements Serializable{
		public String signPolicyLastUpdateTime;//": "1478008419000",
		public String departmenLastUpdateTime;//": "1478008419000",
		public String employeeLastUpdateTime;//": "1478008419000"
	}
	
	public String id;//": "1841",
	public String jsonrpc;//": "2.0",
	public result result;//": {},
	
}
