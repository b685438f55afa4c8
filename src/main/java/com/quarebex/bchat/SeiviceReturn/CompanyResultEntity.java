/*
 * Reply wrapper whose nested Result carries the list of Company entries under a String id.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

public class CompanyResultEntity implements Serializable{
	
	public String          id;
	public Result        result;
	
	public class Result implements Serializable{
		public List<Company>  company;
		
	}

}
