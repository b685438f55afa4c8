/*
 * Holds result.friends, a list of users, each with an alias, a numeric friend id and an icon URL.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.ArrayList;

public class WorkSignPraiseEntity {
	public Result result;
	
	public class Result{
		public ArrayList<friends> friends;
		
		public class friends{
			public String userAlias;
			public long friendId;
			public String iconUrl;
		}
	}
}
