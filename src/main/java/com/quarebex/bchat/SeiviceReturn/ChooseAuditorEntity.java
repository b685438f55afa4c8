/*
 * Reply wrapper whose nested Result carries the list of AuditorUser entries; both levels are
 * Serializable.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

public class ChooseAuditorEntity implements Serializable{
	
		public String id;
		public Result result;
		public class Result implements Serializable{
			public List<AuditorUser> auditorUsers;
		}
	
		
	
}
