/*
 * Sends a sign-in share to the server as a multipart upload and renders a share card from the same
 * SignShareEntity. getInstance hands out one shared controller and resets its static context and
 * AQuery on each call, so callers should fetch it right before use. shareSign builds a JSON-RPC
 * envelope with getJsonObject and wraps it and any files in a multipart entity with getParams. It
 * then posts this through AQuery and handles the reply on the request's own context. signShare is
 * separate from the network path: it only chooses a background and two texts for the given views
 * from the entity's type, rank and flags.
 */
package com.quarebex.bchat.HttpController;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.quarebex.bchat.App;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class SignShareController extends ParentController {

    private static SignShareController instance;

    private static Context mContext;

    private static AQuery aq;

    /**
     * Lazily creates the single instance without synchronization, so it assumes calls come from
     * one thread, such as the UI thread.
     */
    public static SignShareController getInstance(Context context, AQuery _aq) {

        if (instance == null) {
            instance = new SignShareController();
        }
        // Every call replaces the shared context and AQuery, so all holders of the single instance
        // use whichever context was passed last. The callback of shareSign uses the context that
        // was current when the request was sent.
        mContext = context;

        aq = _aq;
        return instance;
    }

    /**
     * 签到分享
     */
    public void shareSign(final SignShareEntity signShareEntity,
                          String content, final List<File> files) {
        // Stops before any request when there is no entity or no logged-in user id; the id must be
        // non-empty because getJsonObject parses it as a long.
        if (signShareEntity == null
                || TextUtils.isEmpty(App.getInstance().getAppUserId())) {
            MyToast(mContext, "签到数据获取失败.");
            return;
        }
        JSONObject obj = getJsonObject(signShareEntity, content);

        Map<String, Object> params = getParams(files, obj);

        // The context is captured before the request so the callback's toasts and finish call go
        // to the screen that started the share, even if another caller resets mContext meanwhile.
        final Context requestContext = mContext;
        loadingShow(requestContext);
        aq.ajax(getFTPURL(), params, JSONObject.class,
                new BaseAjaxCallback<JSONObject>(requestContext) {

                    public void myCallback(String url, JSONObject object, AjaxStatus status) {

                        loadingCancel();
                        // Only an HTTP 200 with a parsed JSON body counts as a reply; any other
                        // status or a null body shows the network-error string instead.
                        if (status.getCode() == 200 && object != null) {
                            JSONObject obj = null;
                            String message = "";
                            try {
                                // A reply without a "result" object or without a "message" string
                                // throws JSONException and lands in the failure toast below.
                                obj = object.getJSONObject("result");

                                message = obj.getString("message");
                                // A non-empty message means success; an empty message shows the
                                // failure toast and leaves the screen open.
                                if (!TextUtils.isEmpty(message)) {
                                    if (files != null) {
                                        for (File f : files) {
                                            // Only files whose names start with "small_" are
                                            // deleted after a successful share; other files passed
                                            // in are left on disk.
                                            if (f.getName().startsWith("small_")) {
                                                f.delete();
                                            }
                                        }
                                    }
                                    // The success path casts the captured context to Activity to
                                    // close it, so shareSign must be given an Activity context.
                                    MyToast(requestContext, "分享成功");
                                    ((Activity) requestContext).finish();
                                } else {
                                    MyToast(requestContext, "分享失败");
                                }

                            } catch (JSONException e) {
                                MyToast(requestContext, "分享失败");
                                e.printStackTrace();
                            }

                        } else {
                            MyToast(requestContext, requestContext.getResources()
                                    .getString(R.string.network_error));
                        }
                    }
                });

    }

    /**
     * Builds a JSON-RPC 2.0 request for method signin.shareSign with the entity's fields as
     * params. If a put throws, the stack trace is printed and the partly filled object is still
     * returned.
     */
    private JSONObject getJsonObject(SignShareEntity signShareEntity,
                                     String content) {
        JSONObject jsonObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("signId", signShareEntity.getSignId());
            obj.put("content", content);
            obj.put("rank", signShareEntity.getRank());
            obj.put("recordTime", signShareEntity.getRecordTime());
            // workTime is sent divided by 1000; for an integral value, 5400500 becomes 5400 and
            // the remainder is dropped.
            obj.put("workTime", signShareEntity.getWorkTime() / 1000);
            obj.put("longitude", signShareEntity.getLongitude());
            obj.put("latitude", signShareEntity.getLatitude());
            obj.put("lateOrSignEarlyTime",
                    signShareEntity.getLateOrSignEarlyTime());
            obj.put("isEarly", signShareEntity.getIsEarly());
            obj.put("isLate", signShareEntity.getIsLate());
            obj.put("type", signShareEntity.getType());
            obj.put("signAddress", signShareEntity.getSignAddress());
            // parseLong throws NumberFormatException for a non-numeric user id, and that exception
            // is not caught by the JSONException handler.
            obj.put("userId", Long.parseLong(App.getInstance().getAppUserId()));

            jsonObj.put("method", "signin.shareSign");
            jsonObj.put("id", "1");
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("params", obj);
            jsonObj.put("auth", App.getInstance().AUTH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Packs the request into one multipart entity: two UTF-8 text parts plus one binary "file"
     * part per file.
     */
    private Map<String, Object> getParams(List<File> files, JSONObject obj) {
        Map<String, Object> params = new HashMap<String, Object>();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addTextBody("moudle", "work/dynamic/image",
                contentType);
        builder.addTextBody("jsonrpc", obj.toString(),
                contentType);

        // A null list becomes empty, so the upload then carries only the two text parts.
        if (files == null) {
            files = new ArrayList<File>();
        }
        for (File f : files) {
            builder.addBinaryBody("file", f);
        }
        // Under the "%entity" key, AQuery sends this entity as the raw POST body instead of
        // encoding the map as form fields.
        params.put("%entity", builder.build());
        return params;

    }

    /**
     * Hides bg whenever there is nothing to show: no entity, an empty type, an unknown type, or a
     * type whose branch lacks the data it needs.
     */
    public void signShare(View bg, TextView shareContent, TextView shareTime,
                          SignShareEntity entity) {
        if (entity == null) {
            bg.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(entity.getType())) {
            bg.setVisibility(View.GONE);
        } else {
            // A zero record time is replaced with the current time on the entity itself, so the
            // shown time and any later use of the entity agree.
            if(entity.getRecordTime()==0l){
                entity.setRecordTime(System.currentTimeMillis());
            }
            String time = TimeUtils.longToString(entity.getRecordTime(),
                    "yyyy-MM-dd HH:mm");
            // Only emptiness is checked earlier, so a non-numeric type throws
            // NumberFormatException here.
            switch (Integer.parseInt(entity.getType())) {


                // Ranks 1 to 3 each get their own drawable and text whatever the late flag. Rank 4
                // or more depends on isLate: "0" shows sign_success, "1" shows sign_belate, and
                // any other value hides the card.
                case 7:
                    if (entity.getRank() == 1) {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign_rank1, "Oh yeah~签到状元就是我!", "签到："
                                        + time);
                    } else if (entity.getRank() == 2) {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign_rank2, "好心塞，差一点就是状元了!",
                                "签到：" + time);

                    } else if (entity.getRank() == 3) {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign_rank3, "真可惜，只抢到探花!", "签到："
                                        + time);

                    } else {
                        if ("0".equals(entity.getIsLate())) {
                            showShare(bg, shareContent, shareTime,
                                    R.drawable.sign_success, "今天签到第"
                                            + entity.getRank() + "名~", "签到："
                                            + time);
                        } else if ("1".equals(entity.getIsLate())) {
                            showShare(bg, shareContent, shareTime,
                                    R.drawable.sign_belate, "T∧T今天签到第"
                                            + entity.getRank() + "名", "迟到："
                                            + time);

                        } else {
                            bg.setVisibility(View.GONE);
                        }

                    }

                    break;

                // All three branches show the same work-time text and time label. Only isEarly
                // equal to "1" switches the background to sign_belate; "0" or any other value uses
                // sign_success.
                case 8:
                    if ("0".equals(entity.getIsEarly())) {
                        showShare(
                                bg,
                                shareContent,
                                shareTime,
                                R.drawable.sign_success,
                                "今天奋斗"
                                        + TimeCalculate.getWorkSignTime(entity
                                        .getWorkTime()) + "!",
                                "签退：" + time);
                    } else if ("1".equals(entity.getIsEarly())) {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign_belate, "今天奋斗"
                                        + TimeCalculate.getWorkSignTime(entity
                                        .getWorkTime()) + "!",
                                "签退：" + time);
                    } else {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign_success, "今天奋斗"
                                        + TimeCalculate.getWorkSignTime(entity
                                        .getWorkTime()) + "!",
                                "签退：" + time);
                    }
                    break;
                // The card text is the sign address itself, so an empty address hides the card
                // instead.
                case 9:
                    // 外出
                    if (!TextUtils.isEmpty(entity.getSignAddress())) {
                        showShare(bg, shareContent, shareTime,
                                R.drawable.sign, entity
                                        .getSignAddress(), "外出："
                                        + time);
                    }else{
                        bg.setVisibility(View.GONE);
                    }
                    break;

                default:
                    bg.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Sets the background resource and both texts but never makes bg visible again. A view hidden
     * by an earlier signShare call stays GONE unless the caller resets it.
     */
    private void showShare(View bg, TextView shareContent, TextView shareTime,
                           int resId, String content, String time) {
        bg.setBackgroundResource(resId);
        shareContent.setText(content);
        shareTime.setText(time);
    }

}
