package com.quarebex.bchat.SeiviceReturn;

public class ReturnWorkSign {
	public int id;
	public int jsonrpc;
	public Result result;

	/**
	 * Counts such as lateNum are strings here but numbers in ReturnWorkTime. Parse them before
	 * comparing.
	 */
	public static class Result {
		public String average;// 人均签到时间,"08:33:08"
		public String dayNum;// 正常天数
		/**
		 * In seconds, e.g. 8 h 30 min is 30600.
		 */
		public long dayWorkTime;// 当日工作时长，单位s
		public String lateNum;// 迟到次数
		public String latitude;// 纬度
		public String leaveNum;// 早退次数
		public String longitude;// 经度
		public int rankNum;// 签到时间排名
		public String ranking;// 早到排名
		public long signInDate;// 签到时间
		public String signInNum;//签到次数
		public int signInOutNum;// 已签到数量
		public String signNum;// 签到总数
		public String signOut;// 签退时间
		public long signOutDate;// 签退时间
		public String total;// 签到总次数
		public long workTime;// 本月工作时长，单位s
	}
}
