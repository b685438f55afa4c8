/*
 * Carries a JSON-RPC error reply with its id, version string and nested error message and code.
 */
package com.quarebex.bchat.SeiviceReturn;

public class AjaxStatusError {

	public String id;
	public Error error;
	public String jsonrpc;

	public class Error {
		public String message;
		public int code;
    }

}
