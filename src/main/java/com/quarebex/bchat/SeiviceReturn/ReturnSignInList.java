/*
 * JSON-RPC response envelope for sign-in records. result.signInList holds one entry per sign-in
 * with share and valid flags, coordinates, address, sign-in id, time and user id, using primitive
 * types.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnSignInList {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"signInList":[{"isShare":false,"isValid":true,"latitude":30.000000,"longitude":120.000000,"signAddress":"某市某区某路1号","signInId":344003,"signTime":1401337776917,"userId":1000000001},{"isShare":false,"isValid":true,"latitude":30.100000,"longitude":120.100000,"signAddress":"某市某区某路2号","signInId":153015,"signTime":1401263021590,"userId":1000000001}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * isShare : false
		 * isValid : true
		 * latitude : 30.000000
		 * longitude : 120.000000
		 * signAddress : 某市某区某路1号
		 * signInId : 344003
		 * signTime : 1401337776917
		 * userId : 1000000001
		 */

		public List<SignInList> signInList;

		/**
		 * Primitive fields default to false or 0 when absent, so a missing flag is
		 * indistinguishable from an explicit false.
		 */
		public static class SignInList {
			public boolean isShare;
			public boolean isValid;
			public double latitude;
			public double longitude;
			public String signAddress;
			/**
			 * signInId and userId are ints. The sample userId 1000000001 fits below the int
			 * maximum of 2147483647, while signTime needs a long because 1401337776917 does not.
			 */
			public int signInId;
			public long signTime;
			public int userId;

		}
	}
}
