/*
 * Keeps one draft of the progress form in app service data under the key "TaskAddSchedule". The
 * draft is URI-encoded JSON of the form {"result": {content, vedioUrl, voiceTime, picUrls}};
 * getCache returns it decoded and removeCache deletes it.
 */
package com.quarebex.bchat.Work.TaskCenter;

import android.net.Uri;

import com.quarebex.bchat.App;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务进度草稿
 */
public class TaskAddScheduleCache
{
    /**
     * 保存草稿
     */
    public static void saveCache(String content, String vedioUrl, int voiceTime, List<String> picUrls)
    {
        // If building the JSON fails, this empty value is what gets stored.
        String cache = "";
        try
        {
            JSONObject jsonContent = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("content", content);
            jsonObj.put("vedioUrl", vedioUrl);
            jsonObj.put("voiceTime", voiceTime);
            JSONArray array = new JSONArray();
            // A null picture list is stored as an empty array.
            if (picUrls != null)
            {
                for (int i = 0, length = picUrls.size(); i < length; i++)
                {
                    array.put(picUrls.get(i));
                }
            }
            jsonObj.put("picUrls", array);
            jsonContent.put("result", jsonObj);
            cache = jsonContent.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The JSON is URI-encoded before storing, and getCache reverses this with Uri.decode.
        App.getInstance().SaveServiceData("TaskAddSchedule", Uri.encode(cache));
    }

    /**
     * 获取草稿
     *
     * @return
     */
    public static String getCache()
    {
        return Uri.decode(App.getInstance().GetServiceData("TaskAddSchedule"));
    }

    /**
     * 移除草稿
     */
    public static void removeCache()
    {
        App.getInstance().DeleteServiceData("TaskAddSchedule");
    }
}
