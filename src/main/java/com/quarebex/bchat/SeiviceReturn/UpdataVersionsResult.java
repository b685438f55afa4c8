/*
 * Holds a version reply: a numeric code, a message and extra strings, plus server.main with a
 * location and per-platform version rules. Android and Ios have the same shape: max and min
 * version strings with accept and refuse lists.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class UpdataVersionsResult {
	
	
	public int code;
	public List<String> extra;
	public String msg;
	
	public Server server;
	
	/**
	 * Static nested classes, so each can be created without an outer instance.
	 */
	public static class Server {
		public Main main;
		
		public static class Main {
			
			public String location;
			
			public Versionctl versionctl;
			
			
			public static class Versionctl {
				
				public Android android;
				public Ios ios;
				
				public static class Android {
					public String max;
					public String min;
					public List<String> accept;
					public List<String> refuse;
				}
				
				public static class Ios {
				
					public String max;
					public String min;
					public List<String> accept;
					public List<String> refuse;
				}
			}
		}
		
		
	}
	
}
