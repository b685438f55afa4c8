/*
 * Callback through which the date dialog delivers the selected time.
 */
package com.quarebex.bchat.calendar.dialog;

public interface YearMonthDayInterface {

	void selectYearMonthDay(long timeInMillis);

}
