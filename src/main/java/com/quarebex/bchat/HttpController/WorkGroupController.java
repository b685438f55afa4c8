/*
 * Sends work-circle requests as JSON POSTs to Constant.BASE_URL through AQuery and applies each
 * reply to the list, adapter or callback the caller passes in. Every public method builds a
 * JSONObject of parameters, picks a service method string, and passes both to the inherited
 * getEntity before posting. The anonymous BaseAjaxCallback then parses the reply only for HTTP 200
 * with a non-null body, and otherwise shows the network_error string as a long Toast. The two
 * list-loading methods start the PullListView refresh on page 1 and stop both refresh and
 * load-more on every reply. The edit methods change the caller's dyList in place and call
 * notifyDataSetChanged. The only state shared across calls is the static instance and the context
 * it holds.
 */
package com.quarebex.bchat.HttpController;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.CommonCallbackListener;
import com.quarebex.bchat.Interfaces.WorkGroupDataCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.QxDiscussEntity;
import com.quarebex.bchat.SeiviceReturn.QxDiscussListEntity;
import com.quarebex.bchat.SeiviceReturn.QxDynDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkGroupMessageEntity;
import com.quarebex.bchat.Work.Adapter.WorkGroupNewAdapter;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.widget.PullListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGroupController extends ParentController {
    /**
     * Created lazily by getInstance and never reset, so the context from the first call serves
     * every later call.
     */
    private static WorkGroupController instance = null;

    /**
     * Used in every callback for the refresh call, string resources and Toasts, and stored exactly
     * as it was passed in.
     */
    private Context appContext;

    /**
     * Public, so callers can also build separate instances that bypass the singleton.
     */
    public WorkGroupController(Context context) {
        appContext = context;
    }

    /**
     * Synchronized so two threads arriving at once cannot both see null and build two instances.
     * Once the instance exists, the context argument is ignored.
     */
    public static synchronized WorkGroupController getInstance(Context context) {
        if (instance == null) {
            instance = new WorkGroupController(context);
        }
        return instance;
    }

    /**
     * 获取工作圈数据的接口
     */
    public void getDataWorkGroupList(AQuery aq, final PullListView mListView,
                                     int pageNum, int pageCount, final int trgetUserId,
                                     final WorkGroupDataCallBack workGroupData) {
        // Only the first page triggers the list refresh. Later pages come in through load-more and
        // leave the list as it is.
        if (pageNum == 1) {
            mListView.refresh(appContext);
        }

        JSONObject jsonObj = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, so with these int
        // values the catch is not expected to run. If it did, the request would still go out with
        // whatever keys had been added.
        try {
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", pageCount);
            jsonObj.put("trgetUserId", trgetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dynamicsMethod;
        // A target of 0 means no particular user. For example, trgetUserId 0 calls
        // dynamics.getAllDyNew, while 42 calls dynamics.getAllDy, and both send the id in the
        // body.
        if (trgetUserId == 0) {
            dynamicsMethod = "dynamics.getAllDyNew";
        } else {
            dynamicsMethod = "dynamics.getAllDy";
        }

        aq.post(Constant.BASE_URL, "application/json",
                getEntity(dynamicsMethod, jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("工作圈网络返回数据:" + json);
                // Both loading indicators stop before the status check, so the list leaves its
                // loading state whether the request succeeded or not.
                mListView.stopRefresh();
                mListView.stopLoadMore();

                if (status.getCode() == 200 && json != null) {
                    // The raw reply goes unparsed to the caller's callback. This class does not
                    // read its contents.
                    workGroupData.workGroupData(json);
                } else {
                    // A refresh result is set only on failure. On success, that is left to the
                    // callback.
                    mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 获取详细工作圈数据的接口
     */
    public void getDetailWorkGroupList(AQuery aq, final List<QxDynDetailEntity.DyList> dyList,
                                       WorkGroupMessageEntity.dyMsgList entity,
                                       final WorkGroupNewAdapter mAdapter,
                                       final CommonCallbackListener commonCallbackListener) {
        // Both ids come from the tapped message entry. The callback reads the reply's
        // result.msgDetail object.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dynId", entity.dynId);
            jsonObj.put("dyMsgId", entity.dyMsgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(Constant.BASE_URL, "application/json",
                getEntity("dynamics.dyMsgDetail", jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                // Called before the status is checked, so the caller's completion step runs on
                // success and on failure alike.
                commonCallbackListener.callBack();
                LogUtil.LuoYiLog().i("获取我都工作圈数据:" + json);
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject msgDetail = json.getJSONObject("result").getJSONObject("msgDetail");
                        QxDynDetailEntity.DyList msg = new Gson().fromJson(msgDetail.toString(), QxDynDetailEntity.DyList.class);
                        // The list is emptied and refilled with only the parsed detail, so the
                        // adapter shows exactly one item. If result or msgDetail is missing,
                        // getJSONObject throws before this point and the list is left untouched.
                        dyList.clear();
                        dyList.add(msg);
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 发表工作圈评论的接口
     */
    public void discussWorkGroupList(AQuery aq, final List<QxDynDetailEntity.DyList> dyList,
                                     View view, String content, Boolean isReplyName,
                                     String userId, final WorkGroupDataCallBack workGroupData) {
        // Starts at 0 and is replaced by the position taken from the tagged entity below.
        int backPosition = 0;
        JSONObject obj = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 1);
            jsonObj.put("content", content);
            jsonObj.put("createUserId", userId);
            // The view's tag decides the target. With isReplyName true, the tag must be a
            // QxDiscussEntity, and the comment goes to its record as a reply to that discussion
            // and its author. Otherwise the tag must be a DyList item, and the comment goes
            // straight to that post. The tag type has to match the flag for the cast to succeed.
            if (isReplyName) {
                QxDiscussEntity disEntity = (QxDiscussEntity) view.getTag();
                jsonObj.put("recordId", disEntity.recordId);
                jsonObj.put("replyId", disEntity.discussId);
                jsonObj.put("replyName", disEntity.userName);
                backPosition = disEntity.objectPosition;
            } else {
                QxDynDetailEntity.DyList dyItem = (QxDynDetailEntity.DyList) view.getTag();
                jsonObj.put("recordId", dyItem.dyId);
                backPosition = dyItem.position;
            }
            // The fields are sent nested under a discuss key, unlike the flat bodies the other
            // methods post.
            obj.put("discuss", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied into a final local because the anonymous callback can capture only effectively
        // final values, and backPosition is assigned more than once.
        final int sentPosition = backPosition;
        aq.post(Constant.BASE_URL, "application/json",
                getEntity("works.addDiscuss", obj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("工作圈评论返回数据:" + json);
                if (status.getCode() == 200 && json != null) {
                    try {
                        // The whole result object is mapped to a QxDiscussListEntity and passed to
                        // addCommentMessage together with the saved position.
                        QxDiscussListEntity discussDate = new Gson().fromJson(
                                json.getJSONObject("result").toString(),
                                QxDiscussListEntity.class);
                        LogUtil.LuoYiLog().i("backPosition:" + sentPosition);
                        workGroupData.addCommentMessage(sentPosition, discussDate);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 删除工作圈文字评论的数据
     */
    public void deleteWorkGroupCommentMessage(AQuery aq, View view, long discussId,
                                              final WorkGroupDataCallBack workGroupData) {
        LogUtil.LuoYiLog().i("discussId：" + discussId);
        // Both indices are read from the tag before the request, so the callback reports the
        // positions as they were when the delete was chosen. They are passed to
        // deleteCommentMessage in the order objectPosition, then position.
        QxDiscussEntity disEntity = (QxDiscussEntity) view.getTag();
        final int backPosition = disEntity.position;
        final int objectPosition = disEntity.objectPosition;

        JSONObject jsonObj = new JSONObject();
        try {
            // The id is sent as a string rather than as a number.
            jsonObj.put("discussId", String.valueOf(discussId));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        aq.post(Constant.BASE_URL, "application/json",
                getEntity("dynamics.deleteNetWorkDiscussById", jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200 && json != null) {
                    LogUtil.LuoYiLog().i("删除工作圈评论消息：" + json);
                    try {
                        // The callback runs only when success is exactly "1". Any other value does
                        // nothing visible, and a missing result or success key only prints a stack
                        // trace.
                        if (json.getJSONObject("result").getString("success").equals("1")) {
                            workGroupData.deleteCommentMessage(objectPosition, backPosition);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 工作圈点赞的接口
     */
    public void praiseWorkGroupList(AQuery aq, final List<QxDynDetailEntity.DyList> dyList,
                                    final int position, final WorkGroupNewAdapter mAdapter,
                                    final CommonCallbackListener commonCallbackListener) {
        // The item is held by reference, so the callback updates this object even if the list was
        // reordered or refilled while the request was out.
        final QxDynDetailEntity.DyList praisedItem = dyList.get(position);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dynId", dyList.get(position).dyId);
            jsonObj.put("content", "");
            // The request asks for the opposite of the current flag. An item with dyIsPraise "1"
            // sends type "0", and "0" sends "1". Any other value sends no type at all.
            if (dyList.get(position).dyIsPraise.equals("1")) {
                jsonObj.put("type", "0");
            } else if (dyList.get(position).dyIsPraise.equals("0")) {
                jsonObj.put("type", "1");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        aq.post(Constant.BASE_URL, "application/json",
                getEntity("dynamics.dyMutual", jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                commonCallbackListener.callBack();
                LogUtil.LuoYiLog().i("工作圈点赞返回的数据：" + json);
                if (status.getCode() == 200 && json != null) {
                    try {
                        // Only the first entry of the returned dyList is read. Its praise flag and
                        // count overwrite the local item, and the list is not reloaded.
                        QxDynDetailEntity data = new Gson().fromJson(json.getJSONObject("result").toString(), QxDynDetailEntity.class);
                        praisedItem.dyIsPraise = data.dyList.get(0).dyIsPraise;
                        praisedItem.dyPraises = data.dyList.get(0).dyPraises;
                        mAdapter.notifyDataSetChanged();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 工作圈删除工作圈的接口
     */
    public void deleteMyWorkGroup(AQuery aq, final List<QxDynDetailEntity.DyList> dyList,
                                  final int position, final WorkGroupNewAdapter mAdapter) {
        final QxDynDetailEntity.DyList deletedItem = dyList.get(position);
        JSONObject jsonObj = new JSONObject();
        try {
            // The callback removes this same item, wherever it sits in the list by then.
            jsonObj.put("dynId", dyList.get(position).dyId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        aq.post(Constant.BASE_URL, "application/json",
                getEntity("dynamics.deldy", jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("删除我的工作圈：" + json);
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject result = json.getJSONObject("result");
                        // Success is detected by comparing the message text with the exact string
                        // 删除成功!. Whatever the text, it is shown afterwards as a Toast.
                        if (result.getString("message").equals("删除成功!")) {
                            // remove(Object) drops the first element equal to the item. If the
                            // item is already gone, the list does not change.
                            dyList.remove(deletedItem);
                            mAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 获取我工作圈消息或所有消息的接口
     *
     * @param historyMessage :取我的工作圈消息还是所有消息, 71 为我的工作圈消息
     */
    public void getMessageWorkGroup(AQuery aq, final PullListView mListView,
                                    int pageNum, int pageCount, int historyMessage,
                                    final WorkGroupDataCallBack workGroupData) {
        // As in the feed loader, only page 1 starts the refresh.
        if (pageNum == 1) {
            mListView.refresh(appContext);
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageCount", pageCount);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String historyStr;
        // Any value other than 71, including 0, falls through to dynamics.dyMsg.
        if (historyMessage == 71) {
            historyStr = "dynamics.dyMyMsg";
        } else {
            historyStr = "dynamics.dyMsg";
        }
        aq.post(Constant.BASE_URL, "application/json",
                getEntity(historyStr, jsonObj),
                JSONObject.class, new BaseAjaxCallback<JSONObject>(appContext) {
            @Override
            public void myCallback(String url, JSONObject json, AjaxStatus status) {
                LogUtil.LuoYiLog().i("工作圈消息网络返回数据：" + json + "");
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Handled the same way as the feed list: on success the raw reply goes to
                // workGroupData, otherwise the list is set to a failed refresh and a Toast is
                // shown.
                if (status.getCode() == 200 && json != null) {
                    workGroupData.workGroupData(json);
                } else {
                    mListView.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
