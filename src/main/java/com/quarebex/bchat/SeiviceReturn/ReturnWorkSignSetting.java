package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

/**
 * Mirrors a reply with an isChecked string and a list of sign-in addresses, each with company id,
 * coordinates, a distance and its own id.
 */
public class ReturnWorkSignSetting {
	public int id;
	public int jsonrpc;
	public Result result;
	
	
	public static class Result {
		public String isChecked;
		public List<SignInAddr> signInAddr;
		public static class SignInAddr {
			public String address;
			public long companyId;
			public int distance;
			public double latitude;
			public double longitude;
			public long signAddrId;
			
		}
		
	}
	
	
}
