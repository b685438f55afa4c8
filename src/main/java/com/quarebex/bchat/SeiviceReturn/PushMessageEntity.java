/*
 * Push message with an int code and a payload carrying id and custom strings.
 */
package com.quarebex.bchat.SeiviceReturn;

public class PushMessageEntity {
 
	public int code;
	
	public Payload payload;
	
	public static class Payload{
		public String id;
		public String custom;
	}
}
