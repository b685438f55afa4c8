/*
 * Mirrors a reply whose result carries only a message string.
 */
package com.quarebex.bchat.SeiviceReturn;

public class ReturnValue {
	public int id;
	public int jsonrpc;
	public Result result;
	public static class Result {
		public String message;
	}
}
