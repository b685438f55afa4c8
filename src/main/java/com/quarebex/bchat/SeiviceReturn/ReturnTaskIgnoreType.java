/*
 * Mirrors a reply whose result carries a list of igString/igType string pairs, with id and jsonrpc
 * beside it; result and the list stay null until filled.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnTaskIgnoreType {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		public List<IgTypeList> igTypeList;

		public static class IgTypeList {
			public String igString;
			public String igType;
		}
	}
}
