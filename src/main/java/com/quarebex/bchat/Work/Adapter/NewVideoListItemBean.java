/*
 * Holds a list of string arrays in its public data field.
 */
package com.quarebex.bchat.Work.Adapter;

import java.util.ArrayList;

public class NewVideoListItemBean {
	public ArrayList<String[]> data;
}
