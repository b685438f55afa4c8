/*
 * Shows two daily rankings for the signed-in user's company: an early sign-in ranking and a
 * work-duration ranking. Two tabs switch between them, and `WorkSignIn` records which one is
 * active. Each request posts to `Constant.Sign_URL`, takes the user's name and icon for each entry
 * from the local contacts database, and fills a list adapter and a header showing the user's own
 * rank. In the early mode it also fills a row for the last-place signer. Shared fields hold each
 * mode's state: `longTime` is the selected day, `isToday` marks whether that day is today, and the
 * page counters set how large the next request is. `showRankingList` resets all of this. Callers
 * should run it after changing the day, and only after `initView` has bound the views.
 */
package com.quarebex.bchat.Login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignRankEntity;
import com.quarebex.bchat.Work.Adapter.RankAdapter;
import com.quarebex.bchat.Work.Adapter.WorkRankAdapter;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.WorkCalendar;
import com.quarebex.bchat.Work.WorkSignPraise;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.utils.PreferenceUtil;
import com.quarebex.bchat.utils.TimeCalculate;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.utils.Utils;
import com.quarebex.bchat.widget.CircleImageView;
import com.quarebex.bchat.widget.Rank.DownListView;
import com.umeng.common.message.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ranking has its own lists, owner record, adapter and page counter. When the user switches
 * back to a tab, its data is shown again without another request.
 */
@SuppressLint("ResourceAsColor")
public class RankActivity extends ParentActivity {

    /**
     * Parsed from the login info and sent as `empId`. The praise callbacks compare it with an
     * entry's `empId` to find the user's own entry. It stays 0 when no login info or user id is
     * present.
     */
    private long userId;
    /**
     * `lastrank` is the `lastSignRankingList` entry shown in its own row in the early mode.
     * `ownerRank` and `ownerWorkRank` are the user's own records in each mode. All three are null
     * until a response arrives and are nulled again by `showRankingList`.
     */
    private WorkSignRankEntity lastrank, ownerRank, ownerWorkRank;
    private TextView lastRankTextviewName, lastRankTextviewcontent, lastRankpraiseCount, myRankTextviewName, myRankNum, myRankTextviewcontent, myRankNameWorkday;
    private RelativeLayout lastRl, my_rank_layout, headRl;
    private CircleImageView lastRankImageview, myRankImageview;
    private ImageView lastRankPraiseImageview;
    private DownListView rankList, workTimeList;
    private RankAdapter rankAdapter;
    private WorkRankAdapter workTimeAdapter;

    private ImageButton backBtn, RightBtn;
    private TextView actionbarTitle;
    /**
     * `list` and `workList` hold only the latest response. `allList` and `allWorkList` are what
     * the adapters display. When both fields of a mode are null, that mode has not loaded yet, and
     * the tab click handlers test for this.
     */
    private ArrayList<WorkSignRankEntity> list, allList, workList, allWorkList;
    /**
     * Each load asks for page 1 with `pageSize` = counter × `mCount`. The counter starts at 1, so
     * the first request asks for 10 rows; after that response it becomes 2, so the next load asks
     * for 20.
     */
    private int mRankStartNum = 1, mWorkStartNum = 1;
    private int mCount = 10;
    private LinearLayout leftLayout, rightLayout, date_show_layout;

    private TextView tvWork, tvWorkTime;

    /**
     * `WorkSignIn` true selects the duration ranking. `upRankDown` and `upWorkDown` are false
     * while a request for their mode is in flight, and `onLoadMore` waits on them. `isToday`
     * decides whether the right button shares or returns to today.
     */
    private boolean WorkSignIn = false, upRankDown = false, upWorkDown = false, isToday = true;

    /**
     * The selected day, taken from `TimeUtils.stringToLongMD` and multiplied by 1000. It is sent
     * as `targetDay` in every ranking and praise request.
     */
    private long longTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rank_list);
        // The null checks stop at the first missing level. If the login info is present but its
        // user id is empty, `userId` keeps its default 0.
        if (null != app.getUserInfo() && null != app.getUserInfo().result && null != app.getUserInfo().result.loginResultInfo) {
            String userIdStr = app.getUserInfo().result.loginResultInfo.userId;
            if (null != userIdStr && userIdStr.length() > 0) {
                userId = Long.parseLong(userIdStr);
            }
        } else {
            userId = 0;
        }
        // The caller picks the starting tab. Without the extra the early sign-in ranking opens
        // first.
        WorkSignIn = getIntent().getBooleanExtra("WorkSignIn", false);
        // Sets the stored calendar year, month and day preferences to 0. The same reset runs on
        // destroy and when returning to today.
        calendarSaveClear();
        // Starts on today's date.
        longTime = (TimeUtils.stringToLongMD(TimeUtils.getTimeymd()) * 1000);
        // `initView` must come first because `showRankingList` calls `setPullLoadEnable` on the
        // list views it binds.
        initView();
        showRankingList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the calendar launch in the click handler. Only result code 1 is
        // handled, so any other result leaves the selected day unchanged. The extras are read
        // without a null check.
        if (requestCode == 1 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            int year = bundle.getInt("year");
            int month = bundle.getInt("month");
            int day = bundle.getInt("day");
            // Whether the picked day is today is decided by comparing strings. This relies on
            // `TimeChangeStr` and `getTimeymd` producing the same format.
            String time = TimeUtils.TimeChangeStr(year, month, day);
            longTime = (TimeUtils.stringToLongMD(time) * 1000);
            String strTime = TimeUtils.getTimeymd();

            // For another day the title shows the date and the right button becomes the today
            // icon. With `isToday` false, a later click on it returns to today instead of sharing.
            if (!time.equals(strTime)) {
                actionbarTitle.setText(time);
                RightBtn.setVisibility(View.VISIBLE);
                RightBtn.setImageResource(R.drawable.today_icon);
                isToday = false;
            } else {
                // Back on today the title is reset ("今日排名", meaning today's ranking). The share
                // button is hidden now only if the loaded own record has `signTime` 0. Otherwise
                // `initHeadData` sets it after the reload.
                actionbarTitle.setText("今日排名");
                if (WorkSignIn) {
                    if (null != ownerWorkRank && ownerWorkRank.getSignTime() == 0) {
                        RightBtn.setVisibility(View.GONE);
                    }
                } else {
                    if (null != ownerRank && ownerRank.getSignTime() == 0) {
                        RightBtn.setVisibility(View.GONE);
                    }
                }
                isToday = true;
            }
            // Reloads the active mode for the new day and resets paging. The other mode is fetched
            // when its tab is next opened.
            showRankingList();
        }
    }

    private void initView() {
        // Binds views and attaches listeners. The tabs, back button, date bar and right button all
        // share `myOnClickListener`, which dispatches on the view id.
        rankList = (DownListView) findViewById(R.id.rank_item_ptrlv);
        workTimeList = (DownListView) findViewById(R.id.work_time_ptrlv);

        backBtn = (ImageButton) findViewById(R.id.ranklist_top_ib_left);
        backBtn.setOnClickListener(new myOnClickListener());
        backBtn.setVisibility(View.VISIBLE);

        leftLayout = (LinearLayout) findViewById(R.id.layout_left_check);
        rightLayout = (LinearLayout) findViewById(R.id.layout_right_check);
        leftLayout.setOnClickListener(new myOnClickListener());
        rightLayout.setOnClickListener(new myOnClickListener());

        tvWork = (TextView) findViewById(R.id.tv_work_sign);
        tvWorkTime = (TextView) findViewById(R.id.tv_work_time);

        date_show_layout = (LinearLayout) findViewById(R.id.date_show_layout);
        date_show_layout.setOnClickListener(new myOnClickListener());

        RightBtn = (ImageButton) findViewById(R.id.ranklist_top_ib_right);
        RightBtn.setOnClickListener(new myOnClickListener());
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);

        myRankImageview = (CircleImageView) findViewById(R.id.my_rank_iv);
        myRankTextviewName = (TextView) findViewById(R.id.my_rank_tv_name);
        myRankNameWorkday = (TextView) findViewById(R.id.my_rank_name_workday);
        myRankNum = (TextView) findViewById(R.id.my_rank_num);
        myRankTextviewcontent = (TextView) findViewById(R.id.my_rank_tv_content);
        headRl = (RelativeLayout) findViewById(R.id.head_rl);
        // The header stays hidden until `initHeadData` has an own record to show.
        headRl.setVisibility(View.GONE);

        my_rank_layout = (RelativeLayout) findViewById(R.id.my_rank_layout);

        lastRl = (RelativeLayout) findViewById(R.id.last_rank_rl);
        lastRankImageview = (CircleImageView) findViewById(R.id.last_rank_iv);
        lastRankTextviewName = (TextView) findViewById(R.id.last_rank_tv_name);
        lastRankpraiseCount = (TextView) findViewById(R.id.praise_count);
        lastRankTextviewcontent = (TextView) findViewById(R.id.last_rank_tv_content);
        lastRankPraiseImageview = (ImageView) findViewById(R.id.last_rank_praise_iv);

        // Both lists use the same listener, which reads `WorkSignIn` to decide which ranking to
        // load.
        rankList.setXListViewListener(new RankListViewListener());
        rankList.setPullLoadEnable(true);
        workTimeList.setXListViewListener(new RankListViewListener());
        workTimeList.setPullLoadEnable(true);
        // When opened on the duration tab, the tab backgrounds and text colors are swapped. The
        // last-place row is hidden because only the early ranking uses it.
        if (WorkSignIn) {
            rankList.setVisibility(View.GONE);
            workTimeList.setVisibility(View.VISIBLE);
            leftLayout.setBackgroundResource(R.drawable.left_uncheck);
            rightLayout.setBackgroundResource(R.drawable.right_check);
            tvWorkTime.setTextColor(getResources().getColor(R.color.white));
            tvWork.setTextColor(getResources().getColor(R.color.green));
            lastRl.setVisibility(View.GONE);
        }

        // `goToPraise` runs only when `Utils.onFastClick()` returns true.
        lastRankPraiseImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.onFastClick()) {
                    goToPraise();
                }
            }
        });

        // Opens `WorkSignPraise` for the active mode with the user id and selected day. `signinId`
        // is added only when the own record for that mode has loaded.
        headRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(RankActivity.this, WorkSignPraise.class);
                it.putExtra("WorkSignIn", WorkSignIn);
                if (WorkSignIn) {
                    if (ownerWorkRank != null) {
                        it.putExtra("signinId", ownerWorkRank.getSignId());
                    }
                } else {
                    if (ownerRank != null) {
                        it.putExtra("signinId", ownerRank.getSignId());
                    }
                }
                it.putExtra("targetEmpId", userId);
                it.putExtra("targetDay", longTime);
                startActivity(it);
            }
        });
    }

    /**
     * Builds the share payload from the user's own record in the active mode, or returns null if
     * that record has not loaded. Duration shares use type "8": `workTime` comes from `getTime()`,
     * `isLate` is null, and `isEarly` is "1" only for status 3. Early shares use type "7": a
     * negative `getTime()` sets `isLate` to "1", and its absolute value becomes the late time. For
     * example, a time of -15 gives "1" and 15.
     */
    private SignShareEntity getSignShareEntity() {
        SignShareEntity shareEntity = new SignShareEntity();
        if (WorkSignIn) {
            if (ownerWorkRank == null) {
                shareEntity = null;
            } else {
                shareEntity.setSignId(ownerWorkRank.getSignId());
                shareEntity.setType("8");
                shareEntity.setRank((int) ownerWorkRank.getRank());
                shareEntity.setRecordTime(ownerWorkRank.getSignTime());
                shareEntity.setWorkTime(ownerWorkRank.getTime());
                shareEntity.setIsLate(null);
                shareEntity.setLongitude(ownerWorkRank.getSignLongitude());
                shareEntity.setLatitude(ownerWorkRank.getSignLatitude());
                shareEntity.setSignAddress(ownerWorkRank.getAddress());
                if (ownerWorkRank.getStatus() == 3) {
                    shareEntity.setIsEarly("1");
                } else {
                    shareEntity.setIsEarly("0");
                }
                shareEntity.setLateOrSignEarlyTime(0l);
            }
        } else {
            if (ownerRank == null) {
                shareEntity = null;
            } else {
                shareEntity.setSignId(ownerRank.getSignId());
                shareEntity.setType("7");
                shareEntity.setRank((int) ownerRank.getRank());
                shareEntity.setRecordTime(ownerRank.getSignTime());
                shareEntity.setWorkTime(0L);
                if (ownerRank.getTime() < 0) {
                    shareEntity.setIsLate("1");
                } else {
                    shareEntity.setIsLate("0");
                }
                shareEntity.setLongitude(ownerRank.getSignLongitude());
                shareEntity.setLatitude(ownerRank.getSignLatitude());
                shareEntity.setSignAddress(ownerRank.getAddress());
                shareEntity.setIsEarly(null);
                shareEntity.setLateOrSignEarlyTime(Math.abs(ownerRank.getTime()));
            }
        }
        return shareEntity;
    }

    /**
     * Clears all loaded data of both modes and sets both counters back to 1, then fetches only the
     * active mode. The other mode's lists are now null, so its tab handler fetches it the first
     * time that tab is opened.
     */
    public void showRankingList() {
        lastrank = null;
        ownerRank = null;
        ownerWorkRank = null;
        list = null;
        allList = null;
        workList = null;
        allWorkList = null;
        // With the adapters nulled, the next response builds a new adapter and calls `setAdapter`
        // instead of `setList`.
        rankAdapter = null;
        workTimeAdapter = null;
        rankList.setPullLoadEnable(true);
        workTimeList.setPullLoadEnable(true);
        mRankStartNum = 1;
        mWorkStartNum = 1;
        if (WorkSignIn) {
            getWorkData(mWorkStartNum, mCount, 0);
        } else {
            getRankData(mRankStartNum, mCount, 0);
        }
    }

    /**
     * Always requests page 1 with `pageSize` = `mRankStartNum` × `mCount`. Each load therefore
     * fetches the ranking from the top and replaces the shown list. The loading dialog appears
     * when `pageCount` is 10, and every caller here passes `mCount`, which stays 10.
     */
    private void getRankData(int startNum, final int pageCount, final int direction) {
        // Cleared before sending so `onLoadMore` cannot start a second request until the callback
        // sets it again.
        upRankDown = false;
        JSONObject jsonObj = new JSONObject();
        try {
            // A `JSONException` is only printed. The request is still posted with whatever fields
            // were put before the failure.
            jsonObj.put("companyId", Long.parseLong(app.getUserInfo().result.loginResultInfo.companyId));
            jsonObj.put("empId", userId);
            jsonObj.put("targetDay", longTime);
            jsonObj.put("pageNo", 1);
            jsonObj.put("pageSize", mRankStartNum * mCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pageCount == 10) {
            loadingShow(this);
        }
        // The action name "getSignEarlyRank" and the body are wrapped by `getEntity` and posted as
        // JSON. The response comes back in `myCallback`.
        aq.post(Constant.Sign_URL,
                "application/json",
                getEntity("getSignEarlyRank", jsonObj),
                JSONObject.class,
                new BaseAjaxCallback<JSONObject>(this) {
                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // Set before the status check so that load-more works again after both
                        // success and failure.
                        upRankDown = true;
                        list = new ArrayList<WorkSignRankEntity>();
                        if (status.getCode() == 200 && json != null) {
                            Log.e("TAG", json.toString());
                            try {
                                // Expected shape: `result.data.todaySignRankingList`. A missing
                                // key throws `JSONException`, which is caught below.
                                JSONObject result = json.getJSONObject("result").getJSONObject("data");
                                JSONArray parseArray = result.getJSONArray("todaySignRankingList");
                                for (int i = 0; i < parseArray.length(); i++) {
                                    JSONObject jsonObject = parseArray.getJSONObject(i);
                                    WorkSignRankEntity rank = new Gson().fromJson(jsonObject.toString(), WorkSignRankEntity.class);
                                    // Each entry's name and icon come from the local contact with
                                    // the same `empId`. Entries without a matching contact are
                                    // left out, so the shown list can be shorter than the
                                    // requested page size.
                                    DBContactsEntity entity = DBContactsBiz.getInstance(RankActivity.this)
                                            .loadFriendId(rank.getEmpId());
                                    if (entity != null) {
                                        rank.setUserIcon(entity.getIconUrl());
                                        rank.setUserName(entity.getUserAlias());
                                        list.add(rank);
                                    }
                                }

                                // A missing or null `mySignRank` gives an empty own record
                                // carrying the login user's icon and name. The header therefore
                                // still has something to render.
                                if (!result.isNull("mySignRank")) {
                                    JSONObject ownerRankObj = result.getJSONObject("mySignRank");
                                    ownerRank = new Gson().fromJson(ownerRankObj.toString(), WorkSignRankEntity.class);
                                    DBContactsEntity ownerEntity = DBContactsBiz.getInstance(
                                            RankActivity.this).loadFriendId(ownerRank.getEmpId());
                                    // Unlike list entries, the own record is kept even without a
                                    // contact match. It then keeps the server's fields and has no
                                    // icon or name set.
                                    if (ownerEntity != null) {
                                        ownerRank.setUserIcon(ownerEntity.getIconUrl());
                                        ownerRank.setUserName(ownerEntity.getUserAlias());
                                    }
                                } else {
                                    ownerRank = new WorkSignRankEntity();
                                    ownerRank.setUserIcon(app.getUserInfo().result.loginResultInfo.userIconUrl);
                                    ownerRank.setUserName(app.getUserInfo().result.loginResultInfo.userName);
                                }

                                // When `lastSignRankingList` is missing, `lastrank` keeps its
                                // current value: null after `showRankingList`, or the previous
                                // entry on a load-more reload.
                                if (!result.isNull("lastSignRankingList")) {
                                    JSONObject lastRankObj = result.getJSONObject("lastSignRankingList");
                                    lastrank = new Gson().fromJson(lastRankObj.toString(), WorkSignRankEntity.class);
                                    DBContactsEntity lastEntity = DBContactsBiz.getInstance(
                                            RankActivity.this).loadFriendId(lastrank.getEmpId());
                                    if (lastEntity != null) {
                                        lastrank.setUserIcon(lastEntity.getIconUrl());
                                        lastrank.setUserName(lastEntity.getUserAlias());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("TAG", list.size() + "");
                            // The append branch adds to the existing `allList` and adapter, so it
                            // needs both to be set already.
                            if (direction == 1) {
                                mRankStartNum++;
                                allList.addAll(list);
                                rankAdapter.notifyDataSetChanged();
                                rankList.setPullLoadEnable(true);
                                rankList.stopLoadMore();
                            } else {
                                // The counter only moves while the list grows. First load:
                                // `allList` is null, so 1 becomes 2. The pageSize 20 response
                                // returns 20 rows (10 changed to 20), so it becomes 3. If pageSize
                                // 30 also returns 20, the sizes match and the counter stays 3, so
                                // the next load asks for 30 again.
                                if (allList == null
                                        || allList.size() != list.size()) {
                                    mRankStartNum++;
                                }
                                // Replaces the shown data. The adapter is created once per reset;
                                // after that it only receives the new list.
                                allList = new ArrayList<WorkSignRankEntity>();
                                allList.addAll(list);
                                if (rankAdapter == null) {
                                    rankAdapter = new RankAdapter(RankActivity.this, allList);
                                    rankList.setAdapter(rankAdapter);
                                } else {
                                    rankAdapter.setList(allList);
                                    rankAdapter.notifyDataSetChanged();
                                }
                                rankList.setPullLoadEnable(true);
                                rankList.stopLoadMore();
                            }
                            // Runs after `allList` is replaced because the last-place row's
                            // visibility depends on the new size.
                            initHeadData();
                            // `upRankDown` was set true at the start of this callback, so the
                            // dialog is dismissed here.
                            if (upRankDown) {
                                loadingCancel();
                            }
                            rankList.mFooterView.hide();
                        } else {
                            // On failure, if the counter is still 1 nothing has loaded since the
                            // reset, so the header, list and last-place row are hidden. After any
                            // success the counter is at least 2, so earlier data stays on screen.
                            MyToast(RankActivity.this,
                                    getResources().getString(R.string.network_error));
                            if (mRankStartNum == 1) {
                                headRl.setVisibility(View.GONE);
                                rankList.setVisibility(View.GONE);
                                lastRl.setVisibility(View.GONE);
                            }
                            rankList.stopLoadMore();
                            loadingCancel();
                        }
                    }
                });
    }

    /**
     * The duration version of `getRankData`. It uses the same paging and counter rules with action
     * "getSignDurationRank", the keys `workTimeRankingList` and `myWorkTimeRank`, and no
     * last-place entry.
     */
    private void getWorkData(int startNum, final int pageCount, final int direction) {
        upWorkDown = false;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("companyId", Long.parseLong(app.getUserInfo().result.loginResultInfo.companyId));
            jsonObj.put("empId", userId);
            jsonObj.put("targetDay", longTime);
            jsonObj.put("pageNo", 1);
            jsonObj.put("pageSize", mWorkStartNum * mCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pageCount == 10) {
            loadingShow(this);
        }
        aq.post(Constant.Sign_URL,
                "application/json",
                getEntity("getSignDurationRank", jsonObj),
                JSONObject.class,
                new BaseAjaxCallback<JSONObject>(this) {
                    @Override
                    public void myCallback(String url, JSONObject json, AjaxStatus status) {
                        // Set before the status check so that load-more on the duration list works
                        // again whatever the outcome.
                        upWorkDown = true;
                        workList = new ArrayList<WorkSignRankEntity>();
                        if (status.getCode() == 200 && json != null) {
                            try {
                                JSONObject result = json.getJSONObject("result").getJSONObject("data");
                                JSONArray parseArray = result.getJSONArray("workTimeRankingList");
                                for (int i = 0; i < parseArray.length(); i++) {
                                    JSONObject jsonObject = parseArray.getJSONObject(i);
                                    WorkSignRankEntity rank = new Gson().fromJson(jsonObject.toString(), WorkSignRankEntity.class);
                                    // As in the early ranking, entries without a local contact are
                                    // left out.
                                    DBContactsEntity entity = DBContactsBiz.getInstance(RankActivity.this)
                                            .loadFriendId(rank.getEmpId());
                                    if (entity != null) {
                                        rank.setUserIcon(entity.getIconUrl());
                                        rank.setUserName(entity.getUserAlias());
                                        workList.add(rank);
                                    }
                                }

                                if (!result.isNull("myWorkTimeRank")) {
                                    JSONObject ownerRankObj = result.getJSONObject("myWorkTimeRank");
                                    ownerWorkRank = new Gson().fromJson(ownerRankObj.toString(), WorkSignRankEntity.class);
                                    DBContactsEntity ownerWorkEntity = DBContactsBiz.getInstance(
                                            RankActivity.this).loadFriendId(ownerWorkRank.getEmpId());
                                    if (ownerWorkEntity != null) {
                                        ownerWorkRank.setUserIcon(ownerWorkEntity.getIconUrl());
                                        ownerWorkRank.setUserName(ownerWorkEntity.getUserAlias());
                                    }

                                } else {
                                    // Without `myWorkTimeRank`, the header shows an empty record
                                    // with the login user's icon and name.
                                    ownerWorkRank = new WorkSignRankEntity();
                                    ownerWorkRank.setUserIcon(app.getUserInfo().result.loginResultInfo.userIconUrl);
                                    ownerWorkRank.setUserName(app.getUserInfo().result.loginResultInfo.userName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (direction == 1) {
                                mWorkStartNum++;
                                allWorkList.addAll(workList);
                                workTimeAdapter.notifyDataSetChanged();
                                workTimeList.setPullLoadEnable(true);
                                workTimeList.stopLoadMore();
                            } else {
                                // Same growth rule as the early ranking: the counter advances on
                                // the first load or when the entry count changes.
                                if (allWorkList == null
                                        || allWorkList.size() != workList.size()) {
                                    mWorkStartNum++;
                                }
                                allWorkList = new ArrayList<WorkSignRankEntity>();
                                allWorkList.addAll(workList);
                                if (workTimeAdapter == null) {
                                    workTimeAdapter = new WorkRankAdapter(RankActivity.this, allWorkList);
                                    workTimeList.setAdapter(workTimeAdapter);
                                } else {
                                    workTimeAdapter.setList(allWorkList);
                                    workTimeAdapter.notifyDataSetChanged();
                                }
                                workTimeList.setPullLoadEnable(true);
                                workTimeList.stopLoadMore();
                            }
                            initHeadData();
                            if (upWorkDown) {
                                loadingCancel();
                            }
                            workTimeList.mFooterView.hide();
                        } else {
                            MyToast(RankActivity.this,
                                    getResources().getString(R.string.network_error));
                            // Only the header and duration list are hidden. The last-place row is
                            // already hidden in this mode.
                            if (mWorkStartNum == 1) {
                                headRl.setVisibility(View.GONE);
                                workTimeList.setVisibility(View.GONE);
                            }
                            workTimeList.stopLoadMore();
                            loadingCancel();
                        }
                    }
                });
    }

    //初始化界面数据
    private void initHeadData() {
        // Renders the header from the active mode's own record. In the early mode it also renders
        // the last-place row and sets the early list's visibility. It runs after every response
        // and on every tab switch, even before the data for that tab has arrived.
        if (WorkSignIn) {
            my_rank_layout.setVisibility(View.VISIBLE);
            myRankNameWorkday.setVisibility(View.GONE);
            // If the own record for this tab has not arrived yet, the header is hidden. It
            // reappears when the response calls this method again.
            if (null == ownerWorkRank) {
                headRl.setVisibility(View.GONE);
            } else {
                headRl.setVisibility(View.VISIBLE);
                workTimeList.setVisibility(View.VISIBLE);
                // The share button is adjusted only for today. On another day it keeps the
                // return-to-today icon set in `onActivityResult`.
                if (isToday) {
                    if (ownerWorkRank.getSignTime() == 0) {
                        RightBtn.setVisibility(View.GONE);
                    } else {
                        RightBtn.setVisibility(View.VISIBLE);
                        RightBtn.setImageResource(R.drawable.rank_share);
                    }
                }
                ImageLoader.getInstance().displayImage(ownerWorkRank.getUserIcon(), myRankImageview);
                // Rank 0 shows "未签退" (not signed out) and hides the duration. Otherwise the rank
                // and the duration formatted by `TimeCalculate.getWorkSignTime` are shown.
                if (ownerWorkRank.getRank() != 0) {
                    myRankTextviewName.setText("我  第" + ownerWorkRank.getRank() + "名");
                    myRankNum.setText(TimeCalculate.getWorkSignTime(ownerWorkRank.getTime()));
                    myRankNum.setVisibility(View.VISIBLE);
                } else {
                    myRankTextviewName.setText("我  未签退");
                    myRankNum.setVisibility(View.GONE);
                }
                // The praise line ("N人赞了我", N people liked me) is hidden when the count is 0.
                if (ownerWorkRank.getPraiseCount() == 0) {
                    myRankTextviewcontent.setVisibility(View.GONE);
                } else {
                    myRankTextviewcontent.setVisibility(View.VISIBLE);
                    myRankTextviewcontent.setText(ownerWorkRank.getPraiseCount() + "人赞了我");
                }
            }
        } else {
            if (null == ownerRank) {
                headRl.setVisibility(View.GONE);
            } else {
                if (isToday) {
                    if (ownerRank.getSignTime() == 0) {
                        RightBtn.setVisibility(View.GONE);
                    } else {
                        RightBtn.setVisibility(View.VISIBLE);
                        RightBtn.setImageResource(R.drawable.rank_share);
                    }
                }
                headRl.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(ownerRank.getUserIcon(), myRankImageview);
                // `getIsWorkDay()` == 1 replaces the rank line with the rest-day message and hides
                // the share button, even for today.
                if (ownerRank.getIsWorkDay() == 1) {
                    my_rank_layout.setVisibility(View.GONE);
                    myRankNameWorkday.setVisibility(View.VISIBLE);
                    myRankNameWorkday.setText("您今天休息，暂不参与排名");
                    RightBtn.setVisibility(View.GONE);
                } else {
                    my_rank_layout.setVisibility(View.VISIBLE);
                    myRankNameWorkday.setVisibility(View.GONE);
                    // Rank 0 shows "未签到" (not signed in). Otherwise the rank is shown with the
                    // time formatted by `TimeUtils.HourAndMinute`.
                    if (ownerRank.getRank() != 0) {
                        myRankTextviewName.setText("我  第" + ownerRank.getRank() + "名");
                        myRankNum.setText(TimeUtils.HourAndMinute(ownerRank.getTime()));
                        myRankNum.setVisibility(View.VISIBLE);
                    } else {
                        myRankTextviewName.setText("我  未签到");
                        myRankNum.setVisibility(View.GONE);
                    }
                    if (ownerRank.getPraiseCount() == 0) {
                        myRankTextviewcontent.setVisibility(View.GONE);
                    } else {
                        myRankTextviewcontent.setVisibility(View.VISIBLE);
                        myRankTextviewcontent.setText(ownerRank.getPraiseCount() + "人赞了我");
                    }
                }
            }
            // Without a last-place entry the whole early list is hidden, not just the last-place
            // row.
            if (lastrank == null) {
                rankList.setVisibility(View.GONE);
                lastRl.setVisibility(View.GONE);
            } else {
                rankList.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(lastrank.getUserIcon(), lastRankImageview);
                lastRankTextviewName.setText(lastrank.getUserName());
                lastRankTextviewcontent.setText(TimeUtils.HourAndMinute(lastrank.getTime()));
                lastRankpraiseCount.setText(lastrank.getPraiseCount() + "");
                // The row shows above 3 entries and hides below 3. With exactly 3 neither branch
                // runs, so the row keeps its current visibility.
                if (allList.size() < 3) {
                    lastRl.setVisibility(View.GONE);
                } else if (allList.size() > 3) {
                    lastRl.setVisibility(View.VISIBLE);
                }
                // The praise icon reflects whether the user has already praised this entry.
                if (lastrank.isPraise()) {
                    lastRankPraiseImageview.setBackgroundResource(R.drawable.praiseing);
                } else {
                    lastRankPraiseImageview.setBackgroundResource(R.drawable.praise);
                }
            }

        }
    }

    /**
     * Praises the last-place signer via "signEarlyRankPraise". The UI changes only when
     * `result.msg` is exactly "点赞成功" (liked successfully). Any other message leaves counts and
     * icons unchanged, though the adapter is still refreshed.
     */
    public void goToPraise() {
        if (null != lastrank) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("signId", Long.valueOf(lastrank.getSignId()));
                jsonObj.put("empId", userId);
                jsonObj.put("targetEmpId", lastrank.getEmpId());
                jsonObj.put("targetDay", longTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aq.post(Constant.Sign_URL,
                    "application/json",
                    getEntity("signEarlyRankPraise", jsonObj),
                    JSONObject.class,
                    new BaseAjaxCallback<JSONObject>(this) {
                        @Override
                        public void myCallback(String url, JSONObject json, AjaxStatus status) {
                            if (status.getCode() == 200 && json != null) {
                                Log.e("TAG", json.toString());
                                // The response is parsed again with fastjson to read `result.msg`.
                                com.alibaba.fastjson.JSONObject object = JSON.parseObject(json.toString());
                                String result = object.getJSONObject("result").getString("msg");
                                if (result.equals("点赞成功")) {
                                    MyToast(RankActivity.this, "点赞成功");
                                    lastRankPraiseImageview.setBackgroundResource(R.drawable.praiseing);
                                    // `getPraiseCount() + 1 + ""` is evaluated left to right, so
                                    // the numbers are added before string conversion: a count of 4
                                    // shows "5". `lastrank`'s stored count is not changed here.
                                    lastRankpraiseCount
                                            .setText(lastrank.getPraiseCount() + 1
                                                    + "");
                                    // Every list entry with the last-place `empId` is marked
                                    // praised and its count raised. If that person is the user,
                                    // the header count is raised too.
                                    for (int i = 0; i < allList.size(); i++) {
                                        if (allList.get(i).getEmpId() == lastrank
                                                .getEmpId()) {
                                            allList.get(i).setPraise(true);
                                            allList.get(i).setPraiseCount(
                                                    allList.get(i).getPraiseCount() + 1);
                                            if (lastrank.getEmpId() == userId) {
                                                ownerRank.setPraiseCount(ownerRank.getPraiseCount() + 1);
                                                myRankTextviewcontent.setVisibility(View.VISIBLE);
                                                myRankTextviewcontent.setText(ownerRank.getPraiseCount() + "人赞了我");
                                            }
                                        }
                                    }
                                }
                                // Redraws the list so the praised entry shows its new icon and
                                // count.
                                rankAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Praises the early-ranking entry at `position` in `allList` using the given sign id. It runs
     * only once the own record has loaded. On success it updates that entry, the header if the
     * entry is the user, and the last-place row if the entry has the same `empId` as `lastrank`.
     */
    public void goToPraise(final int position, long signinId) {
        if (null != ownerRank) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("signId", signinId);
                jsonObj.put("empId", userId);
                jsonObj.put("targetEmpId", allList.get(position).getEmpId());
                jsonObj.put("targetDay", longTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aq.post(Constant.Sign_URL,
                    "application/json",
                    getEntity("signEarlyRankPraise", jsonObj),
                    JSONObject.class,
                    new BaseAjaxCallback<JSONObject>(this) {
                        @Override
                        public void myCallback(String url, JSONObject json, AjaxStatus status) {
                            if (status.getCode() == 200 && json != null) {
                                Log.e("TAG", json.toString());
                                com.alibaba.fastjson.JSONObject object = JSON.parseObject(json.toString());
                                String result = object.getJSONObject("result").getString("msg");
                                if (result.equals("点赞成功")) {
                                    MyToast(RankActivity.this, "点赞成功");
                                    allList.get(position).setPraise(true);
                                    allList.get(position).setPraiseCount(allList.get(position).getPraiseCount() + 1);
                                    if (allList.get(position).getEmpId() == userId) {
                                        ownerRank.setPraiseCount(ownerRank.getPraiseCount() + 1);
                                        myRankTextviewcontent.setVisibility(View.VISIBLE);
                                        myRankTextviewcontent.setText(ownerRank.getPraiseCount() + "人赞了我");
                                    }
                                    // Keeps the last-place row in step when the praised list entry
                                    // is the same person. Here `lastrank`'s own count is raised
                                    // before it is displayed.
                                    if (allList.get(position).getEmpId() == lastrank.getEmpId()) {
                                        lastrank.setPraiseCount(lastrank.getPraiseCount() + 1);
                                        lastRankPraiseImageview.setBackgroundResource(R.drawable.praiseing);
                                        lastRankpraiseCount.setText(lastrank.getPraiseCount() + "");
                                    }
                                }
                                rankAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * The duration-ranking version of the praise call, using action "signDurationRankPraise" and
     * `allWorkList`. This mode has no last-place row to update.
     */
    public void goToWorkPraise(final int position, long signinId) {
        if (null != ownerWorkRank) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("signId", signinId);
                jsonObj.put("empId", userId);
                jsonObj.put("targetEmpId", allWorkList.get(position).getEmpId());
                jsonObj.put("targetDay", longTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aq.post(Constant.Sign_URL,
                    "application/json",
                    getEntity("signDurationRankPraise", jsonObj),
                    JSONObject.class,
                    new BaseAjaxCallback<JSONObject>(this) {
                        @Override
                        public void myCallback(String url, JSONObject json,
                                               AjaxStatus status) {
                            if (status.getCode() == 200
                                    && json != null) {
                                com.alibaba.fastjson.JSONObject object = JSON
                                        .parseObject(json.toString());
                                String result = object.getJSONObject("result")
                                        .getString("msg");
                                if (result.equals("点赞成功")) {
                                    MyToast(RankActivity.this, "点赞成功");
                                    allWorkList.get(position).setPraise(true);
                                    allWorkList.get(position).setPraiseCount(
                                            allWorkList.get(position).getPraiseCount() + 1);
                                    // The header count is raised only when the praised entry is
                                    // the user.
                                    if (allWorkList.get(position).getEmpId() == userId) {
                                        ownerWorkRank.setPraiseCount(ownerWorkRank.getPraiseCount() + 1);
                                        myRankTextviewcontent.setVisibility(View.VISIBLE);
                                        myRankTextviewcontent.setText(ownerWorkRank.getPraiseCount() + "人赞了我");
                                    }
                                }
                                workTimeAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Handles every clickable control set up in `initView` by comparing the clicked view's id.
     */
    @SuppressLint("ResourceAsColor")
    class myOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.layout_left_check:
                    // Fetches the early ranking only the first time this tab opens after a reset.
                    // The request is asynchronous, so the tab UI below switches at once, and the
                    // callback renders the data under the mode that is active when it arrives.
                    if (list == null && allList == null) {
                        getRankData(mRankStartNum, mCount, 0);
                    }
                    WorkSignIn = false;
                    leftLayout.setBackgroundResource(R.drawable.left_check);
                    rightLayout.setBackgroundResource(R.drawable.right_uncheck);
                    tvWork.setTextColor(getResources().getColor(R.color.white));
                    tvWorkTime.setTextColor(getResources().getColor(R.color.green));
                    // Applies the same more-than-3 / fewer-than-3 rule for the last-place row as
                    // `initHeadData`.
                    if (allList != null) {
                        if (allList.size() < 3) {
                            lastRl.setVisibility(View.GONE);
                        } else if (allList.size() > 3) {
                            lastRl.setVisibility(View.VISIBLE);
                        }
                    }
                    // The list is shown only once data exists, which avoids showing an empty list
                    // while the first fetch runs.
                    if (allList != null) {
                        rankList.setVisibility(View.VISIBLE);
                    }
                    workTimeList.setVisibility(View.GONE);
                    initHeadData();
                    break;
                case R.id.layout_right_check:
                    // Fetches the duration ranking the first time its tab opens after a reset.
                    if (workList == null && allWorkList == null) {
                        getWorkData(mWorkStartNum, mCount, 0);
                    }
                    WorkSignIn = true;
                    leftLayout.setBackgroundResource(R.drawable.left_uncheck);
                    rightLayout.setBackgroundResource(R.drawable.right_check);
                    tvWorkTime.setTextColor(getResources().getColor(R.color.white));
                    tvWork.setTextColor(getResources().getColor(R.color.green));
                    // The last-place row and the early list belong only to the other tab.
                    lastRl.setVisibility(View.GONE);
                    rankList.setVisibility(View.GONE);
                    if (allWorkList != null) {
                        workTimeList.setVisibility(View.VISIBLE);
                    }
                    initHeadData();
                    break;
                case R.id.ranklist_top_ib_left:
                    finish();
                    break;
                // Opens the calendar with request code 1, which `onActivityResult` expects.
                case R.id.date_show_layout:
                    if (Utils.onFastClick()) {
                        Intent intent = new Intent();
                        intent.setClass(RankActivity.this, WorkCalendar.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.ranklist_top_ib_right:
                    // On today the right button shares the user's own record and does nothing
                    // until that record exists. On another day it returns to today.
                    if (isToday) {
                        if (getSignShareEntity() != null) {
                            Intent intent = new Intent(RankActivity.this, ReleaseNew.class);
                            intent.putExtra("shareEntity", getSignShareEntity());
                            intent.putExtra("type", 7);
                            startActivity(intent);
                        }
                    } else {
                        // Returning to today: restores the title and share icon, and hides the
                        // button if the loaded own record shows no sign time. Then it resets
                        // `longTime`, reloads the active mode and clears the saved calendar date.
                        isToday = true;
                        actionbarTitle.setText("今日排名");
                        backBtn.setVisibility(View.VISIBLE);
                        RightBtn.setImageResource(R.drawable.rank_share);
                        RightBtn.setImageResource(R.drawable.rank_share);
                        if (WorkSignIn) {
                            if (null != ownerWorkRank && ownerWorkRank.getSignTime() == 0) {
                                RightBtn.setVisibility(View.GONE);
                            }
                        } else {
                            if (null != ownerRank && ownerRank.getSignTime() == 0) {
                                RightBtn.setVisibility(View.GONE);
                            }
                        }
                        longTime = (TimeUtils.stringToLongMD(TimeUtils.getTimeymd()) * 1000);
                        showRankingList();
                        calendarSaveClear();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * `onRefresh` does nothing, so a pull-down gesture triggers no request.
     */
    class RankListViewListener implements DownListView.IXListViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Reloads the whole list with a larger page size
            if (WorkSignIn) {
                // Ignored while a request for this mode is in flight. The counter already advanced
                // in the last response, so this request asks for one more page of 10 than that
                // response did.
                if (upWorkDown) {
                    getWorkData(mWorkStartNum, mCount, 0);
                }
            } else {
                if (upRankDown) {
                    getRankData(mRankStartNum, mCount, 0);
                }
            }
        }

    }

    /**
     * Clears the saved calendar date so it does not carry over. `System.gc()` only asks the VM to
     * collect garbage.
     */
    @Override
    protected void onDestroy() {
        calendarSaveClear();
        System.gc();
        super.onDestroy();
    }

    /**
     * Writes 0 to the `mYear`, `mMonth` and `mDay` preferences through `PreferenceUtil`.
     */
    private void calendarSaveClear() {
        PreferenceUtil.putInt("mYear", 0);
        PreferenceUtil.putInt("mMonth", 0);
        PreferenceUtil.putInt("mDay", 0);
    }

}
