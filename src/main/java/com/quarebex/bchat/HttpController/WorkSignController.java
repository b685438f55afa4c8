/*
 * Sends attendance-related HTTP requests with AQuery and hands the parsed results to
 * caller-supplied callback interfaces. Each request method builds a JSON parameter object and
 * wraps it with the inherited getEntity under a method name. It posts that to Constant.BASE_URL or
 * Constant.Sign_URL, and a BaseAjaxCallback then checks for HTTP 200 and a non-null body. The
 * callback reads the "result" object and turns its list or "data" field into entities, either
 * inline or through the parse helpers at the end. One shared instance keeps the current Activity
 * in appContext, which the callbacks use for toasts, and each request that calls loadingShow calls
 * loadingCancel first thing in its callback, whatever the outcome.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.WorkSignAttendanceOutCallBack;
import com.quarebex.bchat.Interfaces.WorkSignDetailCallBack;
import com.quarebex.bchat.Interfaces.WorkSignExceptionCallBack;
import com.quarebex.bchat.Interfaces.WorkSignRecordCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.AttendanceSignEntitiy;
import com.quarebex.bchat.SeiviceReturn.ReturnValue;
import com.quarebex.bchat.SeiviceReturn.ReturnWorkHistory;
import com.quarebex.bchat.SeiviceReturn.WorkSignAttendaceOutEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignExceptionDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignExceptionEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignInternalEntity;
import com.quarebex.bchat.db.bean.DbWorkSignEarlyEntity;
import com.quarebex.bchat.db.bean.DbWorkSignLateEntity;
import com.quarebex.bchat.db.bean.DbWorkSignOutEntity;
import com.quarebex.bchat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getEntity, isEmpty, isEmptyLong, isEmptyDouble, loadingShow, loadingCancel and MyToast are not
 * declared here, so they come from ParentController or its ancestors, and every request below
 * depends on them.
 */
public class WorkSignController extends ParentController {


    /**
     * Created lazily by getInstance and never cleared in this class, so the same object serves
     * every later caller.
     */
    private static WorkSignController instance = null;
    /**
     * The callbacks read this field when the response arrives, not when the request is made, so a
     * getInstance call made in between sends their toasts to the newer Activity.
     */
    private Activity appContext;

    /**
     * Only the first call creates the instance. Later calls return it and bind it to their context,
     * so later requests' callbacks and toasts use the Activity passed most recently.
     */
    public static WorkSignController getInstance(Activity context) {
        if (instance == null) {
            instance = new WorkSignController(context);
        } else {
            instance.appContext = context;
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also build separate instances that getInstance
     * does not track or rebind.
     */
    public WorkSignController(Activity context) {
        this.appContext = context;
    }

    /**
     * 迟到详情
     */
    public void beLateDetail(AQuery aq, int pageNum, int pageCount, long monthDate, final WorkSignDetailCallBack<DbWorkSignLateEntity> callBack) {
        JSONObject jsonObj = new JSONObject();

        // put with int and long values under fixed names does not fail in practice; the catch only
        // prints, and the post below runs either way.
        try {
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", pageCount);
            jsonObj.put("monthDate", monthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server method name signin.beLateDetail goes into the body through getEntity, while
        // the URL stays BASE_URL; the callback object is built with the appContext current at this
        // moment.
        aq.post(Constant.BASE_URL, "application/json", getEntity("signin.beLateDetail", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("迟到详情：" + json);
                // Stays null when the status check fails, so the callback then gets null with
                // false; once parsing starts it gets a list instead, possibly empty or only partly
                // filled.
                List<DbWorkSignLateEntity> lateEntities = null;
                // Only code 200 with a parsed body counts as success; every other code, including
                // AQuery's own failure codes, falls into the else branch.
                if (status.getCode() == 200 && json != null) {
                    lateEntities = new ArrayList<>();

                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        JSONArray array = newObject.getJSONArray("beLateDetailList");
                        int Length = array.length();
                        for (int i = 0; i < Length; i++) {
                            JSONObject newObject2 = array.getJSONObject(i);
                            DbWorkSignLateEntity lateEntity = new DbWorkSignLateEntity();
                            // Each entry takes only signinTime from the response; the user id
                            // comes from the app's current user, so every entity carries the same
                            // id.
                            lateEntity.setSigninTime(isEmptyLong(newObject2, "signinTime"));
                            lateEntity.setUserId(App.getInstance().getAppUserId());
                            lateEntities.add(lateEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Entities parsed before the failing entry are still handed over, flagged
                        // false, so callers must check the flag before trusting the list.
                        callBack.CallBack(lateEntities, false);
                        return;
                    }
                    // This is sent with true only when parsing finished without a JSONException.
                    callBack.CallBack(lateEntities, true);

                } else {
                    callBack.CallBack(lateEntities, false);
                }

            }


        });
    }

    /**
     * 早退详情
     */
    public void leaveEarlyDetail(AQuery aq, int pageNum, int pageCount, long monthDate, final WorkSignDetailCallBack<DbWorkSignEarlyEntity> callBack) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", pageCount);
            jsonObj.put("monthDate", monthDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same flow as beLateDetail, but with method signin.leaveEarlyDetail and the array
        // leaveEarlyDetailList, taking only signoutTime from each entry.
        aq.post(Constant.BASE_URL, "application/json", getEntity("signin.leaveEarlyDetail", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("早退详情：" + json);
                List<DbWorkSignEarlyEntity> earlyEntities = null;
                if (status.getCode() == 200 && json != null) {
                    earlyEntities = new ArrayList<>();
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        JSONArray array = newObject.getJSONArray("leaveEarlyDetailList");
                        int Length = array.length();
                        for (int i = 0; i < Length; i++) {
                            JSONObject newObject2 = array.getJSONObject(i);
                            DbWorkSignEarlyEntity earlyEntity = new DbWorkSignEarlyEntity();
                            earlyEntity.setSignoutTime(isEmptyLong(newObject2, "signoutTime"));
                            earlyEntity.setUserId(App.getInstance().getAppUserId());
                            earlyEntities.add(earlyEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.CallBack(earlyEntities, false);
                        return;
                    }
                    // Reached only when the whole array parsed; a JSONException returns early with
                    // the partial list and false.
                    callBack.CallBack(earlyEntities, true);
                } else {
                    callBack.CallBack(earlyEntities, false);
                }

            }


        });
    }

    /**
     * 外出详情
     */
    public void outsideDetail(AQuery aq, int pageNum, int pageCount, long monthDate, final WorkSignDetailCallBack<DbWorkSignOutEntity> callBack) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", pageCount);
            // String concatenation, not arithmetic: monthDate 1609459200 is sent as the text
            // "1609459200000", so the server gets a JSON string whose digits show the value times
            // 1000.
            jsonObj.put("monthDate", monthDate + "000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request goes to Sign_URL instead of BASE_URL, with a method name that has no
        // "signin." prefix.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getSignOutsideDetailByUserId", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("外出详情：" + json);
                List<DbWorkSignOutEntity> outEntities = null;
                if (status.getCode() == 200 && json != null) {
                    outEntities = new ArrayList<>();
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        // The array is turned into text and parsed again below, which yields an
                        // equal array, so the loop reads the same entries as "data".
                        String outsideDetailList = newObject.getJSONArray("data").toString();

                        JSONArray array = new JSONArray(outsideDetailList);
                        for (int i = 0; i < array.length(); i++) {
                            DbWorkSignOutEntity outEntity = new DbWorkSignOutEntity();
                            // getJSONObject(i) is called again for each field, but it returns the
                            // same element each time, so all five fields come from one entry.
                            outEntity.setOutSideTime(isEmptyLong(array.getJSONObject(i), "outSideTime"));

                            outEntity.setSignAddress(isEmpty(array.getJSONObject(i), "signAddress"));
                            // As in the other detail lists, the user id comes from the app, not
                            // from the response.
                            outEntity.setUserId(App.getInstance().getAppUserId());
                            outEntity.setLongitude(isEmptyDouble(array.getJSONObject(i),"longitude"));
                            outEntity.setLatitude(isEmptyDouble(array.getJSONObject(i),"latitude"));
                            outEntity.setSignOutId(isEmptyLong(array.getJSONObject(i),"signOutId"));
                            outEntities.add(outEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.CallBack(outEntities, false);
                        return;
                    }
                    // Same success and failure handling as beLateDetail: null with false for a bad
                    // status, a partial list with false for a parse error.
                    callBack.CallBack(outEntities, true);
                } else {
                    callBack.CallBack(outEntities, false);
                }

            }


        });
    }

    //考勤证明部分
    public void attendanceShare(AQuery aq, int signId, String content, String type, final WorkSignDetailCallBack<?> callBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signId", signId);
            jsonObj.put("content", content);
            // type is sent exactly as the caller passes it; no check is made here.
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to BASE_URL with signin.attendanceShare; this method shows no loading indicator.
        aq.post(Constant.BASE_URL, "application/json", getEntity("signin.attendanceShare", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("外出详情：" + json);
                if (status.getCode() == 200 && json != null) {

                } else {
                    // Failure feedback is a long network-error toast shown with Toast.makeText on
                    // appContext.
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Sends an attendance deviation record: the fields of attendanceSign go into a nested
     * signDeviationDto object, with userId at the top level and an optional image list.
     */
    public void attendanceAttest(AQuery aq, AttendanceSignEntitiy attendanceSign, List<String> imgsList, final WorkSignAttendanceOutCallBack attendanceOutCallBack) {
        JSONObject jsonObj = new JSONObject();
        // Inner object for signDeviationDto; it is filled first and then placed under the outer
        // object, so userId and the DTO end up as two sibling keys.
        JSONObject jsonObj2 = new JSONObject();
        try {
            // For any getter that returns null, JSONObject.put with a null value removes the key,
            // so that field is left out of the request instead of being sent as null.
            jsonObj2.put("id",attendanceSign.getId());
            jsonObj2.put("companyId",attendanceSign.getCompanyId());
            jsonObj2.put("address",attendanceSign.getAddress());
            jsonObj2.put("signAddressId",attendanceSign.getSignAddressId());
            jsonObj2.put("signLongitude",attendanceSign.getSignLongitude());
            jsonObj2.put("signLatitude",attendanceSign.getSignLatitude());
            jsonObj2.put("signTimeScheduleId",attendanceSign.getSignTimeScheduleId());
            jsonObj2.put("offsetTime",attendanceSign.getOffsetTime());
            jsonObj2.put("targetDay",attendanceSign.getTargetDay());
            jsonObj2.put("type",attendanceSign.getType());
            jsonObj2.put("signTime",attendanceSign.getSignTime());
            jsonObj2.put("empId",attendanceSign.getEmpId());
            jsonObj2.put("signPolicyId",attendanceSign.getSignPolicyId());
            jsonObj2.put("status",attendanceSign.getStatus());
            jsonObj2.put("syncType",attendanceSign.getSyncType());
            jsonObj2.put("workingHours",attendanceSign.getWorkingHours());
            // The imgs key is only added when at least one image string is given; a null or empty
            // list sends no imgs key at all.
            if (imgsList != null && imgsList.size() > 0){
                int length = imgsList.size();
                JSONArray array = new JSONArray();
                // Strings are copied in list order, so the server sees the images in the same
                // order as imgsList.
                for (int i = 0 ; i < length; i++){
                    String str = imgsList.get(i);
                    array.put(str);
                }
                jsonObj2.put("imgs",array);
            }
            jsonObj2.put("remark",attendanceSign.getRemark());
            jsonObj2.put("signInTimeSetting",attendanceSign.getSignInTimeSetting());
            jsonObj2.put("signOutTimeSetting",attendanceSign.getSignOutTimeSetting());
            // If a put throws, the catch only prints, and the post below still sends whatever keys
            // were added before the failure.
            jsonObj.put("userId", attendanceSign.getUserId());
            jsonObj.put("signDeviationDto", jsonObj2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method signDeviation on BASE_URL; unlike the detail lists, success brings no parsed data
        // back to the caller.
        aq.post(Constant.BASE_URL, "application/json", getEntity("signDeviation", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("考勤证明：" + json);
                if (status.getCode() == 200 && json != null) {
                    // Success is judged only by status 200 and a non-null body; the content of the
                    // response is not read.
                    attendanceOutCallBack.attendanceSuccess();
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

            }
        });

    }
    /**
     * signProofId is boxed, so a null value makes put drop the key and the request goes out
     * without it.
     */
    public void getAttendanceDetailData(AQuery aq, Long signProofId , final WorkSignAttendanceOutCallBack attendanceOutCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signProofId", signProofId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The indicator is shown on appContext; loadingCancel in the callback closes it for both
        // success and failure.
        loadingShow(appContext);
        // Sends getSignProof to BASE_URL, while getAttendProofData sends the same method name to
        // Sign_URL; the two share the same parsing.
        aq.post(Constant.BASE_URL, "application/json", getEntity("getSignProof", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("考勤证明详情：" + json);
                loadingCancel();
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        // The data object is turned into text so getJsonOutAttendanceData can
                        // parse it again on its own.
                        String attendaceOutStr = newObject.getJSONObject("data").toString();
                        WorkSignAttendaceOutEntity attendaceOutEntity = getJsonOutAttendanceData(attendaceOutStr);
                        attendanceOutCallBack.attendanceOutIble(attendaceOutEntity);
                    } catch (JSONException e) {
                        // On a JSONException the trace is printed and attendanceOutIble is not
                        // called, so the caller gets no result and no toast.
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }
    
    /**
     * The activity argument is used only for the loading indicator; the callback and its toast
     * still use appContext.
     */
    public void getAbnormalSignListData(Activity activity, AQuery aq, long month , final WorkSignExceptionCallBack exceptionCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("month", month);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingShow(activity);
        // Method getAbnormalSignList on Sign_URL; month is sent as a plain number here, with no
        // digits appended.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getAbnormalSignList", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                loadingCancel();
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String abnormalSignStr = newObject.getJSONArray("data").toString();
                        // getJsonAbnormalListData handles its own JSON errors and returns whatever
                        // entries it parsed, so this call itself does not throw JSONException.
                        List<WorkSignExceptionEntity> signExceptionList = getJsonAbnormalListData(abnormalSignStr);
                        exceptionCallBack.exceptionIble(signExceptionList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }

    /**
     * position is not sent to the server; it is passed back unchanged with the result so the
     * caller can tell which list row the delete referred to.
     */
    public void deleteSignOutList(AQuery aq, long signId, final int position, final WorkSignRecordCallBack recordCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signId", signId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The indicator is shown before posting and hidden at the start of the callback.
        loadingShow(appContext);
        aq.post(Constant.BASE_URL, "application/json", getEntity("signin.deleteAttendance", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                loadingCancel();
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        Gson mGson = new Gson();
                        // Gson maps the whole result object onto ReturnValue.Result; a result that
                        // Gson cannot map raises JsonSyntaxException, caught below.
                        ReturnValue.Result mReturn = mGson.fromJson(newObject.toString(), ReturnValue.Result.class);
                        recordCallBack.resultIble(mReturn, position);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }

    //考勤记录外出列表
    public void getRecordData(AQuery aq, String empId, long day, int pageNo, int pageSize, final WorkSignRecordCallBack recordCallBack) {
        // empId, day, pageNo and pageSize are sent as given; paging is left to the server.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("empId", empId);
            jsonObj.put("day", day);
            jsonObj.put("pageNo", pageNo);
            jsonObj.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method getSignOutsByEmployee on Sign_URL, with no loading indicator.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getSignOutsByEmployee", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String outStr = newObject.getJSONArray("data").toString();
                        // getOutListData catches its own JSONException and returns a partial list,
                        // so only the reads of result and data can fail here.
                        List<ReturnWorkHistory> outListData = getOutListData(outStr);
                        recordCallBack.recordIble(outListData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }
            }
        });


    }

    //考勤记录内勤列表
    public void getInternalSignListData(AQuery aq, String empId, long day, final WorkSignRecordCallBack recordCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("empId", empId);
            jsonObj.put("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method getSignListByDay on Sign_URL, with no loading indicator.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getSignListByDay", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String internalStr = newObject.getJSONArray("data").toString();
                        // Each element of data must be an object; getInternalListData casts each
                        // one to JSONObject.
                        List<WorkSignInternalEntity> internalListData = getInternalListData(internalStr);
                        recordCallBack.internalIble(internalListData);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }

    //考勤记录统计信息
    public void getStatisticsData(AQuery aq, long month, final WorkSignRecordCallBack recordCallBack){
        JSONObject jsonObj = new JSONObject();
        try {
            // Same text trick as outsideDetail: month 1609459200 is sent as the string
            // "1609459200000".
            jsonObj.put("month", month+"000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Method getMonthDuration on Sign_URL; the callback reads the monthDuration field of the
        // data object.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getMonthDuration", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String monthDurationStr = newObject.getJSONObject("data").toString();
                        // The data object is turned into text and parsed again, giving an equal
                        // object.
                        JSONObject mJson = new JSONObject(monthDurationStr);
                        String monthStr = mJson.getString("monthDuration");
                        // getString returns the text "null" for a JSON null, so both that and a
                        // Java null become "0"; a missing key throws JSONException before this
                        // point and no callback runs.
                        if (monthStr == null || monthStr.equals("null")){
                            monthStr = "0";
                        }
                        // Long.parseLong needs plain integer text: "3600" gives 3600, and "0" is
                        // the fallback for a null duration.
                        recordCallBack.monthDurationIble(Long.parseLong(monthStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });
    }
    /**
     * The activity argument drives only the loading indicator; the toast uses appContext.
     */
    public void getOutAttendData(Activity activity, AQuery aq, long signOutId, long targetDay, final WorkSignAttendanceOutCallBack attendanceOutCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signOutId", signOutId);
            // signOutId and targetDay are sent as plain numbers, with no digits appended.
            jsonObj.put("targetDay", targetDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingShow(activity);
        // Method getSignOut on Sign_URL; the response data is parsed into the same entity type as
        // the sign-proof requests.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getSignOut", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                loadingCancel();
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String outAttendStr = newObject.getJSONObject("data").toString();
                        // getJsonOutAttendanceData catches its own JSONException and returns an
                        // entity holding the fields it read.
                        WorkSignAttendaceOutEntity attendaceOutEntity = getJsonOutAttendanceData(outAttendStr);
                        attendanceOutCallBack.attendanceOutIble(attendaceOutEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }
    
    /**
     * Same as getAttendanceDetailData except that signProofId is a primitive long, the indicator
     * uses the given activity, and the post goes to Sign_URL.
     */
    public void getAttendProofData(Activity activity, AQuery aq, long signProofId , final WorkSignAttendanceOutCallBack attendanceOutCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signProofId", signProofId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingShow(activity);
        // Method getSignProof on Sign_URL.
        aq.post(Constant.Sign_URL, "application/json", getEntity("getSignProof", jsonObj), JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {

            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                loadingCancel();
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject newObject = json.getJSONObject("result");
                        String outAttendStr = newObject.getJSONObject("data").toString();
                        WorkSignAttendaceOutEntity attendaceOutEntity = getJsonOutAttendanceData(outAttendStr);
                        attendanceOutCallBack.attendanceOutIble(attendaceOutEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast(appContext,appContext.getResources().getString(R.string.network_error));
                }

            }
        });

    }

    /**
     * Turns the text of the data array into entities, one per element; a missing or null dateTime
     * or workList leaves that field at the entity's default.
     */
    private List<WorkSignExceptionEntity> getJsonAbnormalListData(String abnormalSignStr) {
        List<WorkSignExceptionEntity> exceptionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(abnormalSignStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                WorkSignExceptionEntity exceptionEntity = new WorkSignExceptionEntity();
                if (!object.isNull("dateTime")) {
                    // getString turns a numeric value into its decimal text, so both 1609459200000
                    // and "1609459200000" give the same long.
                    exceptionEntity.setDateTime(Long.parseLong(object.getString("dateTime")));
                }
                if (!object.isNull("workList")) {
                    // workList is stored as raw text; if the server sends an array or object, the
                    // entity holds its JSON text.
                    exceptionEntity.setWorkList(object.getString("workList"));
                }
                exceptionList.add(exceptionEntity);
            }
            // On a JSONException the loop stops and the entries parsed so far are returned, so
            // callers get a partial list instead of an exception.
            return exceptionList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exceptionList;
    }
    /**
     * Public parser for detail entries: each of the six time and proof-id fields is set only when
     * present and not null, and a JSON error returns the entries parsed so far.
     */
    public List<WorkSignExceptionDetailEntity> getJsonAbnormalList(String abnormalDetailSignStr) {
        List<WorkSignExceptionDetailEntity> exceptionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(abnormalDetailSignStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                WorkSignExceptionDetailEntity exceptionDetailEntity = new WorkSignExceptionDetailEntity();
                if (!object.isNull("workStartTime")) {
                    // Numbers and numeric strings both work, because getString gives the decimal
                    // text that Long.parseLong then reads.
                    exceptionDetailEntity.setWorkStartTime(Long.parseLong(object.getString("workStartTime")));
                }
                if (!object.isNull("workEndTime")) {
                    exceptionDetailEntity.setWorkEndTime(Long.parseLong(object.getString("workEndTime")));
                }
                if (!object.isNull("signInTime")) {
                    exceptionDetailEntity.setSignInTime(Long.parseLong(object.getString("signInTime")));
                }
                if (!object.isNull("signOutTime")) {
                    exceptionDetailEntity.setSignOutTime(Long.parseLong(object.getString("signOutTime")));
                }
                if (!object.isNull("signInProofId")) {
                    exceptionDetailEntity.setSignInProofId(Long.parseLong(object.getString("signInProofId")));
                }
                if (!object.isNull("signOutProofId")) {
                    exceptionDetailEntity.setSignOutProofId(Long.parseLong(object.getString("signOutProofId")));
                }
                exceptionList.add(exceptionDetailEntity);
            }
            return exceptionList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exceptionList;
    }

    /**
     * Builds one entity from the text of a single JSON object; fields that are missing or null
     * keep the entity's defaults.
     */
    private WorkSignAttendaceOutEntity getJsonOutAttendanceData(String attendaceOutStr) {
        WorkSignAttendaceOutEntity attendaceOutEntity = new WorkSignAttendaceOutEntity();
        try {
            // If the text is not a JSON object, the catch returns the entity with no fields set.
            JSONObject object = new JSONObject(attendaceOutStr);
                if (!object.isNull("signAddress")) {
                    attendaceOutEntity.setSignAddress(object.getString("signAddress"));
                }
                if (!object.isNull("outSideTime")) {
                    attendaceOutEntity.setOutSideTime(Long.parseLong(object.getString("outSideTime")));
                }
                if (!object.isNull("longitude")) {
                    // Double.valueOf takes the text form, so 31.23 and "31.23" both give 31.23.
                    attendaceOutEntity.setLongitude(Double.valueOf(object.getString("longitude")));
                }

                if (!object.isNull("latitude")) {
                    attendaceOutEntity.setLatitude(Double.valueOf(object.getString("latitude")));
                }
                if (!object.isNull("imgs")) {
                    // imgs is kept as text; when the server sends an array, getArrayListData can
                    // turn that text back into a list of strings.
                    attendaceOutEntity.setImgs(object.getString("imgs"));
                }
            if (!object.isNull("content")) {
                attendaceOutEntity.setContent(object.getString("content"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attendaceOutEntity;
    }

    /**
     * Turns the text of a JSON array into strings, one per element, in array order.
     */
    public List<String> getArrayListData(String listData) {
        List<String> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(listData);
            for (int i = 0; i < jsonArray.length(); i++) {
                // toString gives each element's text form: a number 5 becomes "5", and a nested
                // object becomes its JSON text.
                String string = jsonArray.get(i).toString();
                arrayList.add(string);
            }
            // A JSON error ends the loop and the strings read so far are returned, as in the other
            // helpers.
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Parses daily sign-in entries: each of the four times is set only when present and not null.
     */
    private List<WorkSignInternalEntity> getInternalListData(String internalStr){
        ArrayList<WorkSignInternalEntity> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(internalStr);
            for (int i = 0; i < jsonArray.length(); i++){
                // Each element is cast to JSONObject, so the data array must hold objects only.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                WorkSignInternalEntity internalEntity = new WorkSignInternalEntity();
                if (!jsonObject.isNull("signInTime")) {
                    internalEntity.setSignInTime(Long.parseLong(jsonObject.getString("signInTime")));
                }
                if (!jsonObject.isNull("signInTimeSetting")) {
                    internalEntity.setSignInTimeSetting(Long.parseLong(jsonObject.getString("signInTimeSetting")));
                }
                if (!jsonObject.isNull("signOutTime")) {
                    internalEntity.setSignOutTime(Long.parseLong(jsonObject.getString("signOutTime")));
                }
                if (!jsonObject.isNull("signOutTimeSetting")) {
                    internalEntity.setSignOutTimeSetting(Long.parseLong(jsonObject.getString("signOutTimeSetting")));
                }
                arrayList.add(internalEntity);
            }
            // Returns the full list on success, or the entries parsed before a JSONException.
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Parses out-of-office entries for getRecordData: address as text, time and id as long, and
     * coordinates as double, each set only when present and not null.
     */
    private List<ReturnWorkHistory> getOutListData(String outStr){
        ArrayList<ReturnWorkHistory> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(outStr);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                ReturnWorkHistory returnWorkHistory = new ReturnWorkHistory();
                if (!jsonObject.isNull("signAddress")) {
                    returnWorkHistory.setSignAddress(jsonObject.getString("signAddress"));
                }
                if (!jsonObject.isNull("outSideTime")) {
                    returnWorkHistory.setOutSideTime(Long.parseLong(jsonObject.getString("outSideTime")));
                }
                if (!jsonObject.isNull("signOutId")) {
                    returnWorkHistory.setSignOutId(Long.parseLong(jsonObject.getString("signOutId")));
                }
                if (!jsonObject.isNull("longitude")) {
                    // Double.parseDouble reads the text form, so numeric and string coordinates
                    // are read the same way.
                    returnWorkHistory.setLongitude(Double.parseDouble(jsonObject.getString("longitude")));
                }
                if (!jsonObject.isNull("latitude")) {
                    returnWorkHistory.setLatitude(Double.parseDouble(jsonObject.getString("latitude")));
                }
                arrayList.add(returnWorkHistory);
            }
            // Returns the full list on success, or the entries parsed before a JSONException.
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
