/*
 * Upload reply whose nested updateResult gives a success string and an icon URL; the id here is an
 * int.
 */
package com.quarebex.bchat.SeiviceReturn;

public class FileUploadState {
	
	public int id;
	public Result result;
	public class Result{
		public UpdateResult updateResult;
		public class UpdateResult{
			public String success;
			public String iconUrl;
		}
		
	}

}
