// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult (not served): the
// outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
