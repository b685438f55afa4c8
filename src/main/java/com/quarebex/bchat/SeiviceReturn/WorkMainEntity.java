/*
 * Holds a reply whose result.workWorld carries a single icon URL.
 */
package com.quarebex.bchat.SeiviceReturn;


public class WorkMainEntity {

	public String id;
	public Result result;
	public class Result{
		public WorkWorld workWorld;
		public class WorkWorld{
			public String iconUrl;
		
		}
	}
	
}
