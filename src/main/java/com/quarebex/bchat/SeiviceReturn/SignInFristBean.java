/*
 * Mirrors a sign-in policy reply: result holds a status block and data, and data holds a calendar,
 * time schedules and addresses with their locations and match policy. All types are inner classes
 * declared at the bean level, not inside result, and nothing is preset, so each level starts null.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.List;

public class SignInFristBean  implements Serializable{
		
		public String id;
		public String jsonrpc;
		public result result;
		
		/**
		 * The nested class result and the field result share a name, which Java allows because
		 * types and fields live in separate namespaces.
		 */
		public class result implements Serializable{
			public Data data;
			
			public String code;//": "0",
			public String msg;//": "Success",
			public String status;//": "0000",
			public String replyTime;//": "1487379574345"
		}
		
		public class Data implements Serializable{
			public Calendar calendar;
			
			public List<TimeSchedules> timeSchedules;
			
			public List<Addresses> addresses;
			
			public String policyId;
			
			public String policyKey;
			
			public String policyName;
			
			public String effectTime;
			
			public String invalidTime;
			
		}
		
		/**
		 * Inside this bean the name Calendar means this nested class, so java.util.Calendar would
		 * need its full name here.
		 */
		public class Calendar implements Serializable {
			public String[] includeDaysOfYear;//":["2017-02-08"], //可选
			public long[] excludeDaysOfYear;//":["2017-02-14","2017-01-01"],  //可选
			public int[] daysOfWeek;//["0","3","5"]
		}
		
		public class TimeSchedules implements Serializable{
			public String signTimeScheduleId;
			
			public String name;//": "管理层",
			public SignTime signInTime;
			public SignTime signOutTime;
			public String[] properties;
		}
		
		public class SignTime implements Serializable{
			public String time;//": "09:00:00",
			public String accuracy;
		}
		
		public class Addresses implements Serializable{
			public String addressId;
			public String name;
			public List<Locations> locations;
			public MatchPolicy matchPolicy;
		}
		
		public class Locations implements Serializable {
			public String latitude;//纬度
			public String longitude;//经度
			public String radius;//": "200"
		}
		
		public class MatchPolicy implements Serializable {
			public String type;//": "1",   //0：可不匹配 ，1：必须匹配 
			public String value;//": "500"  //误差范围
		} 
}
