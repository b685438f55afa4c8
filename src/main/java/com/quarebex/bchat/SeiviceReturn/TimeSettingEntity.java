/*
 * Holds a notice id with start and end times as strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

public class TimeSettingEntity implements Serializable{
	public int noticeid;
	public String starttime;
	public String endtime;
}
