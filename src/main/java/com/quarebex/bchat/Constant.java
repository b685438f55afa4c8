/*
 * Shared constants and static state read across the app: server endpoint addresses, external
 * storage paths, broadcast action names, integer request and message codes, key strings, and a few
 * mutable static collections. Endpoint and path values are built once when the class is first
 * loaded, and the fields without final can be reassigned by any class, which then affects every
 * later reader.
 */
package com.quarebex.bchat;

import android.os.Environment;

import com.quarebex.bchat.db.bean.DBContactsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
	public static String URL = "http://app.vendor.example";		//公网
	public static String FTP_URL = "http://ftp1.vendor.example/service/phoneFileUpload"; // FTP地址

	/**
	 * These endpoints are joined to URL when the class initializes, so reassigning URL later does
	 * not change them; each derived field would have to be rebuilt as well.
	 */
	public static String BASE_URL = URL + "/service/jsonRpcServlet";
	public static String TASK_URL = URL + "/qx/rpc/task";
	public static String COM_URL = URL + "/qx/rpc/common";
	public static String Sign_URL = URL + "/qx/rpc/sign";
	public static String UPLOAD_URL = URL + "/qx/rpc/upload";
	public static String APP_URL = URL + "/qx/rpc/appcenter";
	/**
	 * Only PATH ends with a slash, so a file name can be appended directly; the other directory
	 * paths need a separator added before a file name.
	 */
	public static String PATH = Environment.getExternalStorageDirectory()+ "/quarebex/image_cache/";
	public static String PATH_FILE = Environment.getExternalStorageDirectory()+"/quarebex";
	public static String PATH_SAVE = Environment.getExternalStorageDirectory()+"/quarebex/save";
	public static String PATH_TRANSMIT = Environment.getExternalStorageDirectory()+"/quarebex/transmit";
	public static String PATH_HEAD = Environment.getExternalStorageDirectory() + "/DCIM";

	public static String FORCEUP_URL = "http://appc.vendor.example/directory-service/login";	//强制升级地址
	public static final String APK_DOWNLOAD_URL = "http://www.vendor.example/download";

	public static String DATABASE_NAME = "quarebex";
	public static final String BROADCAST_TASKRECEIVER_MSG = "android.alarm.task.action";

	/**
	 * The int codes in this class are compared only by value, and across the whole class no two
	 * share a number; the order is not numeric (63 follows 58, 59 comes last in its group), so
	 * check every code before picking a new value.
	 */
	public static final int GET_SHARE_RQNGE = 54;
	public static final int REQURE_PERSON_INFO = 55;
	public static final int REQURE_TAB1 = 56;
	public static final int REQURE_GRUIDE_PAGE = 57;
	public static final int REQURE_SETTING = 58;
	public static final int REQURE_TIME_RESULT = 63;
	public static final int REQURE_SYS = 62;
	public static final int REQURE_QUIT_EXIT = 61;
	public static final int REQURE_QUIT_RECHECKIN = 60;
	public static final int REQURE_WORK_SIGN_RESULT = 59;
	public static final int REQURE_APP_RESULT = 74;

	public static final String ISPALYVOICE = "isPalyVoice";

	// 自定义启动掉单聊通知
	public static final String BROADCAST_SDK_INIT = "com.quarebex.bchat.cservice._sdk_init";
	// 自定义接收单聊SDK消息
	public static final String BROADCAST_RECEIVE_MSG = "com.quarebex.bchat.cservice.receivemsg";
	// 自定义更新单聊消息
	public static final String BROADCAST_UPDATEONE_MSG = "com.quarebex.bchat.cservice.updateonemsg";
	// 自定义接收群聊SDK消息
	public static final String BROADCAST_RECEIVEGROUPNOTICEMESSAGE = "com.quarebex.bchat.cservice.receivegroupnoticemessage";
	// 自定义接收群聊信息相关
	public static final String BROADCAST_UPDATEGROUP_MSG = "com.quarebex.bchat.cservice.updategroupmsg";
	// 自定义接收用户状态
	public static final String BROADCAST_USER_ONLINE_MSG = "com.quarebex.bchat.cservice.useronlinemsg";

	/**
	 * Broadcast actions are matched by exact string, so sender and receiver must both use these
	 * constants unchanged.
	 */
	public static final String BROADCAST_UPDATEUSER_MSG = "com.quarebex.bchat.cservice.updateusermsg";

	public static final String BROADCAST_LIST_FINISH_MSG = "com.quarebex.bchat.list.finish";
	public static final int REQUEST_REMOVE_MEMEBER = 22;
	public static final int REQUEST_HISTORY_MESSAGE = 71;
	public static final int REQUEST_UPDATE_PERSON_INFO_OK = 23;
	public static final int REQUEST_GROUP_DEL_AND_QUIT = 24;
	public static final int REQUEST_CLEAR_MESSAGE = 25;
	public static final int REQUEST_GROUP_NAME = 26;
	public static final int REQUEST_NOTICETIME = 41;
	public static final int REQUEST_MEMBERS = 42;
	public static final int REQUEST_ADD_MEMEBER = 11;
	public static final int REQUEST_SCHEDULENEW = 43;
	public static final int REQUEST_CORCHANGE = 72;
	public static final int REQUEST_CREATE_COMPANY = 70;
	public static final int REQUEST_GROUP_ADD_OK = 69;//加入群聊
	public static final int REQUEST_GROUP_ADD_QEQUEST = 68;//群聊请求加入消息
	public static final int REQUEST_GROUP_MESSAGE = 67;//群通话消息
	public static final int REQUEST_GROUP_QEQUEST = 66;//群聊邀请请求
	public static final int REQUEST_GROUP_CALL_CONFIRM = 65;//群通话确认
	public static final int REQUEST_GROUP_CALL_READ = 64;//群通话查看
	public static final int REQUEST_SHARERANGE = 40;
	public static final int MSG_RECEIVE_INSTANCE = 0;
	public static final int MSG_SEND_INSTANCE = 1;
	/**
	 * Equal to the HTTP success status code.
	 */
	public static final int NETWORK_OK = 200 ;
	public static final int REQUEST_ADD_GROUP = 50 ;// 创建讨论组
	public static final int REQUEST_ADD_SCHEDULE = 51 ;// 新建日程
	public static final int REQUEST_ADD_WORKSIGN = 52 ;// 写工作志
	public static final int REQUEST_ADD_TASK = 53 ;// 创建任务

	public static final String TASKPICGUIDE = "taskpicguide";
	public static final String WORKPICGUIDE = "workpicguide";
	public static final String TASKGUIDE = "taskguide";
	public static final String WORKSIGNGUIDE = "worksignguide";
	public static final String TASKTIME = "tasktime";
	/**
	 * PHOTOURL, TASKCACHE and SCHEDULECACHE have no final, so any class may replace them and all
	 * readers then see the new string.
	 */
	public static String PHOTOURL = "photoUrl";

	public static final int MSG_IMMSG_ASYNC_END = 73;
	public static final String TASKDATA = "task1Data";
	public static final String TASK_TAB1 = "task_tab1";

	public static String TASKCACHE = "taskCache";
	public static String SCHEDULECACHE = "scheduleCache";

	public static final String TASKADDSCHEDULEDATA = "TaskAddSchedule";// 任务创建日程可选日程

	public static final String GROUPCALLADD = "GroupCallAdd";
	public static final int TO_UPLOAD_FILE = 3;
	public static final int WHAT_ON_COMPUTATION_TIME = 31;
	public static final int WHAT_ON_DIMISS_DIALOG = 32;
	public static final int WHAT_ON_AMPLITUDE = 33;

	//工作日志，图片显示
	public static final String PHOTOSENDKEY = "photo_send_key";

	//始终显示的6个日数，可滑动
	public static List<String> dataNumberList = new ArrayList<String>();

	// 临时ID值的关键字
	public static final String UNKOWN_PREFIXSTRING = "unkown--";

	/**
	 * This process-wide map is created empty when the class loads and keeps its entries across
	 * activities until something clears it.
	 */
	public static Map<String, Boolean> daysAndDaysMap = new HashMap<String, Boolean>();

	public static final String KNOWLEDGE1 = "knowledge1";
	public static final String KNOWLEDGE2 = "knowledge2";
	public static final String KNOWLEDGE3 = "knowledge3";
	public static final String KNOWLEDGE4 = "knowledge4";

	/**
	 * Relative path with no leading slash, meant to be joined onto a base directory.
	 */
	public static final String KNOWLEDGE_FILE = "work/knowledge/image";
	/**
	 * No initializer, so this stays null until some class assigns it; readers must handle null.
	 */
	public static ArrayList<DBContactsEntity> taskFriends ;

	/**
	 * 内置网页地址
	 */
	public static final String WEBVIEW_NEW = "http://kf.vendor.example/service/index.php?act=new";
	/**
	 * These help pages share one address and differ only in the act query value.
	 */
	public static final String WEBVIEW_HELP = "http://kf.vendor.example/service/index.php?act=help";
	public static final String WEBVIEW_TROUBLE = "http://kf.vendor.example/service/index.php?act=trouble";
	public static final String WEBVIEW_CERTIFICATION = "http://kf.vendor.example/service/index.php?act=certification";
	public static final String WEBVIEW_FEEDBACK = "http://kf.vendor.example/service/index.php?act=feedback";
	public static final String WEBVIEW_CALL_CENTER = "http://mp.vendor.example/kfcenter/index.php?act=index&op=kfcenter&auth_token=YOUR_AUTH_TOKEN&user_id=882&company_id=11";
}
