/*
 * Static calendar state shared across views: CalendarShow writes the last tapped date to it as
 * yyyy-MM-dd.
 */
package com.quarebex.bchat.widget.calendar;

public class Utils {
    public static String lastSelect = "";
    public static final int PREVIOUS_YEAR = 30;
	
}
