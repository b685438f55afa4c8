/*
 * JSON-RPC response envelope for the schedule list. result.scheduleDateList holds one entry per
 * schedule with its id, title, type, and creation, start, end and schedule-date values, all as
 * Strings.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnScheduleCenter {

    /**
     * id : 1
     * jsonrpc : 2.0
     * result : {"scheduleDateList":[{"createTime":"1404099309000","endTime":"1404099309000","scheduleDate":"1402563600000","scheduleId":"3125","startTime":"1404099309000","title":"哈市市民","type":"是打卡"},{"createTime":"1404462105000","endTime":"1404462105000","scheduleDate":"1402822800000","scheduleId":"3149","startTime":"1404462105000","title":"dfsdfgsdfgsdfgsdfg","type":"sdfgsdfgsdfgsd"}]}
     */

    public int id;
    public int jsonrpc;
    public Result result;

    public static class Result {
		/**
		 * createTime : 1404099309000
		 * endTime : 1404099309000
		 * scheduleDate : 1402563600000
		 * scheduleId : 3125
		 * startTime : 1404099309000
		 * title : 哈市市民
		 * type : 是打卡
		 */

		public List<ScheduleDateList> scheduleDateList;

		/**
		 * Times are kept as numeric strings such as "1404099309000", so ordering them needs
		 * Long.parseLong first. Compared as text, "999" would sort after "1000".
		 */
		public static class ScheduleDateList {
			public String createTime;
			public String endTime;
			public String scheduleDate;
			public String scheduleId;
			public String startTime;
			public String title;
			public String type;
		}
	}
}
