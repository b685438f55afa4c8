/*
 * Mirrors a reply whose result holds two strings, code and isExists, beside id and jsonrpc.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ReturnUserPhoneVerify {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		public String code;
		public String isExists;
	}
}
