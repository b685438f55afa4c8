/*
 * Shows the attendance exceptions for a date passed in the launching intent. initView reads the
 * "date" extra and asks WorkSignController for the abnormal sign list. The WorkSignExceptionCall
 * callback appends the results to arrayList and builds the outer adapter. Each day row gets its
 * own nested adapter, whose rows showDataView fills with sign-in and sign-out problems and whose
 * proof icons it wires to WorkSignExceptionClick. That listener class also handles the back
 * button, choosing its action by a number code.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.WorkSignController;
import com.quarebex.bchat.Interfaces.WorkSignExceptionCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.WorkSignExceptionDetailEntity;
import com.quarebex.bchat.SeiviceReturn.WorkSignExceptionEntity;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.widget.NestListView;
import com.quarebex.bchat.widget.baseadapter.CommonAdapter;
import com.quarebex.bchat.widget.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WorkSignExceptionActivity extends ParentActivity {

    /**
     * Collects every entity delivered by the callback and backs the outer adapter; initView
     * creates it before sending the request, so it exists when results arrive.
     */
    private ArrayList<WorkSignExceptionEntity> arrayList;
    /**
     * Outer ListView with one row per exception entity; it receives the adapter built in
     * setListAdapter.
     */
    private ListView attendanceExceptionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sign_exception_activity);
        initView();
    }

    public void initView() {
        ImageButton white_top_ib_left = (ImageButton) findViewById(R.id.white_top_ib_left);
        TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        attendanceExceptionTv = (ListView) findViewById(R.id.work_sign_exception_tv);
        // A missing extra yields 0, so the request then goes out with 0 ms; a value of 86400 would
        // be sent as 86400000.
        long longExtra = getIntent().getLongExtra("date", 0);
        actionbar_title.setText("考勤异常");
        // Code 0 makes the listener finish the activity.
        white_top_ib_left.setOnClickListener(new WorkSignExceptionClick(0));
        arrayList = new ArrayList<WorkSignExceptionEntity>();
        // the date extra is in seconds; the request expects milliseconds
        WorkSignController.getInstance(this).getAbnormalSignListData(this, aq, longExtra * 1000, new WorkSignExceptionCall());

    }

    class WorkSignExceptionCall implements WorkSignExceptionCallBack {

        @Override
        public void exceptionIble(List<WorkSignExceptionEntity> exceptionList) {
            // Results are appended rather than replacing earlier ones, so a second delivery adds
            // its entries after the first. A new adapter is then built over the whole list.
            arrayList.addAll(exceptionList);
            setListAdapter();
        }

    }

    private void setListAdapter() {
        CommonAdapter<WorkSignExceptionEntity> adapter = new CommonAdapter<WorkSignExceptionEntity>(getApplicationContext(), arrayList, R.layout.work_sign_exception_item) {

            @Override
            public void convert(ViewHolder holder, WorkSignExceptionEntity item) {
                TextView sign_exception_work_date_tv = (TextView) holder.getView(R.id.sign_exception_work_date_tv);
                NestListView sign_exception_work_date_lv = (NestListView) holder.getView(R.id.sign_exception_work_date_lv);
                // The day is formatted as yyyy-MM-dd, and that same string is handed to
                // DateUtil.getWeek, so the weekday label is derived from the formatted date.
                String longToString = TimeUtils.longToString(item.getDateTime(), "yyyy-MM-dd");
                sign_exception_work_date_tv.setText(longToString + " 星期" + DateUtil.getWeek(longToString));
                // Each time a day row is bound, its work list is converted into detail entities
                // and a new inner adapter is set on the row's NestListView.
                List<WorkSignExceptionDetailEntity> abnormalDetailList = WorkSignController.getInstance(WorkSignExceptionActivity.this).getJsonAbnormalList(item.getWorkList());

                CommonAdapter<WorkSignExceptionDetailEntity> exceptionDetailadapter = new CommonAdapter<WorkSignExceptionDetailEntity>(WorkSignExceptionActivity.this.getApplicationContext(), abnormalDetailList, R.layout.work_sign_exception_detail_item) {

                    @Override
                    public void convert(ViewHolder holder, WorkSignExceptionDetailEntity item) {
                        showDataView(holder, item);
                    }
                };
                sign_exception_work_date_lv.setAdapter(exceptionDetailadapter);

            }
        };
        attendanceExceptionTv.setAdapter(adapter);
    }

    private void showDataView(ViewHolder holder, WorkSignExceptionDetailEntity item) {
        TextView sign_exception_work_time_tv = (TextView) holder.getView(R.id.sign_exception_work_time_tv);
        TextView sign_exception_registration_status_tv = (TextView) holder.getView(R.id.sign_exception_registration_status_tv);
        TextView sign_exception_out_status_tv = (TextView) holder.getView(R.id.sign_exception_out_status_tv);
        ImageView sign_exception_registration_iv = (ImageView) holder.getView(R.id.sign_exception_registration_iv);
        // Both proof icons start hidden; the branches below make one visible only when its proof
        // id is nonzero.
        sign_exception_registration_iv.setVisibility(View.GONE);
        ImageView sign_exception_out_iv = (ImageView) holder.getView(R.id.sign_exception_out_iv);
        sign_exception_out_iv.setVisibility(View.GONE);
        LinearLayout sign_exception_registration_status_ll = (LinearLayout) holder.getView(R.id.sign_exception_registration_status_ll);
        LinearLayout sign_exception_out_status_ll = (LinearLayout) holder.getView(R.id.sign_exception_out_status_ll);

        // Work start and end go through the duration format (isDate true), while the sign times
        // below are shown as HH:mm clock times.
        String workStartTime = returnTime(item.getWorkStartTime(), true);
        String workEndTime = returnTime(item.getWorkEndTime(), true);
        sign_exception_work_time_tv.setText("工作时间 " + workStartTime + "~" + workEndTime);

        // 0 hides the row, -1 means no sign-in/sign-out was recorded
        long signInTime = item.getSignInTime();
        if (signInTime != 0) {
            sign_exception_registration_status_ll.setVisibility(View.VISIBLE);
            // Any value other than 0 and -1 is treated as the actual sign-in time and shown after
            // the late label. For example, a time formatting to 09:12 is shown as that label
            // followed by 09:12.
            if (signInTime != -1) {
                String signInDutyTime = returnTime(signInTime, false);
                sign_exception_registration_status_tv.setText("迟到 " + signInDutyTime);
                // A nonzero proof id shows the icon, and tapping it opens that proof. An id of 0
                // keeps the icon hidden.
                if (item.getSignInProofId() != 0) {
                    sign_exception_registration_iv.setVisibility(View.VISIBLE);
                    sign_exception_registration_iv.setOnClickListener(new WorkSignExceptionClick(1, item.getSignInProofId()));
                } else {
                    sign_exception_registration_iv.setVisibility(View.GONE);
                }
            } else {
                sign_exception_registration_status_tv.setText("未签到");
                sign_exception_registration_iv.setVisibility(View.GONE);
            }
        } else {
            sign_exception_registration_status_ll.setVisibility(View.GONE);
        }

        long signOutTime = item.getSignOutTime();
        if (signOutTime != 0) {
            sign_exception_out_status_ll.setVisibility(View.VISIBLE);
            // Mirrors the sign-in branch, using the early-leave label, the not-signed-out text and
            // the sign-out proof id.
            if (signOutTime != -1) {
                String signOutDutyTime = returnTime(signOutTime, false);
                sign_exception_out_status_tv.setText("早退 " + signOutDutyTime);
                if (item.getSignOutProofId() != 0) {
                    sign_exception_out_iv.setVisibility(View.VISIBLE);
                    sign_exception_out_iv.setOnClickListener(new WorkSignExceptionClick(1, item.getSignOutProofId()));
                } else {
                    sign_exception_out_iv.setVisibility(View.GONE);
                }
            } else {
                sign_exception_out_status_tv.setText("未签退");
                sign_exception_out_iv.setVisibility(View.GONE);
            }
        } else {
            sign_exception_out_status_ll.setVisibility(View.GONE);
        }
    }

    // isDate: format as a duration; otherwise as a clock time
    public String returnTime(long dataTime, boolean isDate) {
        String time = "00:00";
        if (isDate) {
            time = TimeUtils.formatDuring(dataTime);
        } else if (!isDate) {
            time = TimeUtils.longToString(dataTime, "HH:mm");
        }
        return time;
    }

    class WorkSignExceptionClick implements View.OnClickListener {
        /**
         * Selects the action in onClick: 0 closes the activity, 1 opens the proof detail, and any
         * other value does nothing.
         */
        int number;
        /**
         * Stays 0 when the one-argument constructor is used, which happens only for the back
         * button.
         */
        long proofId;

        public WorkSignExceptionClick(int number) {
            this.number = number;
        }

        public WorkSignExceptionClick(int number, long proofId) {
            this.number = number;
            this.proofId = proofId;
        }

        @Override
        public void onClick(View v) {
            switch (number) {
                case 0:
                    finish();
                    break;
                case 1:
                    // The detail screen receives a fixed "Identification" value marking the
                    // request as an attendance certificate, plus the proof id to show.
                    Intent intent = new Intent(WorkSignExceptionActivity.this, WorkSignOutAttendDetail_.class);
                    intent.putExtra("Identification", "attendanceCertificate");
                    intent.putExtra("proofId", proofId);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    }

}
