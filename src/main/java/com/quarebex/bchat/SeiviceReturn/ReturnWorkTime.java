package com.quarebex.bchat.SeiviceReturn;

public class ReturnWorkTime {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		/**
		 * average is an int here but a time string in ReturnWorkSign, so the two are not
		 * interchangeable.
		 */
		public int average; // 人均工作时间
		public int dayNum;// 正常天数
		/**
		 * In seconds, e.g. 7 h 45 min is 27900.
		 */
		public long dayWorkTime;// 当日工作时长(秒)
		public long lateNum;// 迟到天数
		public String latitude;// 纬度
		public int leaveNum;// 早退天数
		public String longitude;// 经度
		public int noSignIn;// 没有签到
		public int noSignOut;// 没有签退
		public int outsideCount;// 外勤次数
		public String ranking;// 工作时长排名
		public String signInDate;// 签到时间
		public long signInNum;// 已签到
		public int signInOutNum;// 已签到/已签退总次数
		public int signNum;// 自由签到
		public String signOut;// 签退时间
		public String signOutDate;// 签退时间
		public String total;// 签到总次数
		public long workTime;// 本月工作时长(秒)
	}
}
