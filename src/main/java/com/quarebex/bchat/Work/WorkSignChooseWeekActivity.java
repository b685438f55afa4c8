/*
 * Lets the user tick which weekdays, codes "1" through "7", belong to a SignRuleCalendar received
 * under the "ruleDate" extra, and keeps that rule's include and exclude date lists in step with
 * the choice. Each row tap flips a flag, a check-mark image and an entry in weekList together. On
 * confirm, or on opening the calendar screen, dates on any weekday whose tick changed are pruned
 * from both date lists before the working lists are written into the rule. Confirm returns the
 * rule as "resultDate" with result code 3. The calendar screen's reply replaces the working lists.
 */
package com.quarebex.bchat.Work;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleCalendar;
import com.quarebex.bchat.calendar.CalendarSettingActivity_;
import com.quarebex.bchat.utils.DateUtil;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.StringUtil;
import com.quarebex.bchat.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 选择星期日期界面
 */
@EActivity(R.layout.work_sign_chooseweek_layout) public class WorkSignChooseWeekActivity extends ParentActivity {

    /**
     * Rule passed in and passed on. initView reads its saved days and dates, and both exit paths
     * overwrite its weekday, include and exclude lists with the working copies below.
     */
    private SignRuleCalendar signRuleCalendar;

    @ViewById(R.id.back_top_ib_left) ImageButton ibBack;
    @ViewById(R.id.back_top_tv_right) TextView backTopTvRight;
    @ViewById(R.id.actionbar_title) TextView title;

    @ViewById(R.id.choose_week_monday_rl) RelativeLayout chooseWeekMondayRl;
    @ViewById(R.id.choose_week_tuesday_rl) RelativeLayout chooseWeekTuesdayRl;
    @ViewById(R.id.choose_week_wednesday_rl) RelativeLayout chooseWeekWednesdayRl;
    @ViewById(R.id.choose_week_thursday_rl) RelativeLayout chooseWeekThursdayRl;
    @ViewById(R.id.choose_week_friday_rl) RelativeLayout chooseWeekFridayRl;
    @ViewById(R.id.choose_week_saturday_rl) RelativeLayout chooseWeekSaturdayRl;
    @ViewById(R.id.choose_week_sunday_rl) RelativeLayout chooseWeekSundayRl;
    @ViewById(R.id.choose_week_custom_rl) RelativeLayout chooseWeekCustomRl;

    @ViewById ImageView iv_right_monday, iv_right_tuesday, iv_right_wednesday, iv_right_thursday, iv_right_friday, iv_right_saturday,
        iv_right_sunday;

    /**
     * Day codes in row order: index i holds the code for row i+1, so index 4 is "5".
     * digitalContrast performs the reverse mapping.
     */
    private String[] rangeData = new String[] { "1", "2", "3", "4", "5", "6", "7" };

    /**
     * Request code for the calendar screen; onActivityResult also compares the returned result
     * code against this same value, 1.
     */
    private static final int REQUESTCODE = 1;

    /**
     * Working weekday codes, kept in the order they were ticked. It starts empty and is filled by
     * replaying the rule's saved days through imageController, so after initView it matches the
     * checked rows.
     */
    private ArrayList<String> weekList;

    /**
     * Working copies of the rule's include and exclude dates as timestamps. getComparisonList may
     * replace them with pruned lists, and onActivityResult refills them.
     */
    private ArrayList<Long> includeList;
    private ArrayList<Long> excludeList;

    /**
     * Check-mark images indexed by the same 0–6 value that digitalContrast returns for a day code.
     */
    private List<ImageView> imageList;

    //这是标识选择星期显示对号的布尔数据
    private boolean[] rangBoolean = new boolean[] { false, false, false, false, false, false, false };


    /**
     * Expects a SignRuleCalendar under the "ruleDate" extra; the loop below and both exit paths in
     * the click handler read it.
     */
    @AfterViews void initView() {
        title.setText("工作日历设置");
        backTopTvRight.setText("确定");
        //视图的所有点击时间集合
        ibBack.setOnClickListener(new WorkSignChooseWeekOnClick(0));
        // Listener tags: 1–7 map to day codes "1"–"7", 8 opens the calendar screen and 9 confirms.
        // The back button above uses 0 and only closes the screen.
        chooseWeekMondayRl.setOnClickListener(new WorkSignChooseWeekOnClick(1));
        chooseWeekTuesdayRl.setOnClickListener(new WorkSignChooseWeekOnClick(2));
        chooseWeekWednesdayRl.setOnClickListener(new WorkSignChooseWeekOnClick(3));
        chooseWeekThursdayRl.setOnClickListener(new WorkSignChooseWeekOnClick(4));
        chooseWeekFridayRl.setOnClickListener(new WorkSignChooseWeekOnClick(5));
        chooseWeekSaturdayRl.setOnClickListener(new WorkSignChooseWeekOnClick(6));
        chooseWeekSundayRl.setOnClickListener(new WorkSignChooseWeekOnClick(7));
        chooseWeekCustomRl.setOnClickListener(new WorkSignChooseWeekOnClick(8));
        backTopTvRight.setOnClickListener(new WorkSignChooseWeekOnClick(9));

        weekList = new ArrayList<>();
        imageList = new ArrayList<>();
        // Added in Monday-to-Sunday order so each list index matches digitalContrast's result;
        // imageController depends on this order.
        imageList.add(iv_right_monday);
        imageList.add(iv_right_tuesday);
        imageList.add(iv_right_wednesday);
        imageList.add(iv_right_thursday);
        imageList.add(iv_right_friday);
        imageList.add(iv_right_saturday);
        imageList.add(iv_right_sunday);
        excludeList = new ArrayList<>();
        includeList = new ArrayList<>();
        signRuleCalendar = (SignRuleCalendar) getIntent().getSerializableExtra("ruleDate");
        // Replays each saved day as a tap, so its row starts checked and weekList starts with the
        // saved days. The saved list itself is not changed here, and getComparisonList later uses
        // it as the before-state.
        for (int i = 0; i < signRuleCalendar.getDaysOfWeek().size(); i++) {
            imageController((String) signRuleCalendar.getDaysOfWeek().get(i));
        }
        includeList.addAll(signRuleCalendar.getIncludeDaysOfYear());
        excludeList.addAll(signRuleCalendar.getExcludeDaysOfYear());
    }

    /**
     * One listener class serves every control; the tag number given in initView selects the
     * action.
     */
    class WorkSignChooseWeekOnClick implements View.OnClickListener {

        int number;

        public WorkSignChooseWeekOnClick(int number) {
            this.number = number;
        }

        @Override public void onClick(View v) {
            switch (number) {
                case 0:
                    finish();
                    break;
                case 1:
                    imageController("1");
                    break;
                case 2:
                    imageController("2");
                    break;
                case 3:
                    imageController("3");
                    break;
                case 4:
                    imageController("4");
                    break;
                case 5:
                    imageController("5");
                    break;
                case 6:
                    imageController("6");
                    break;
                case 7:
                    imageController("7");
                    break;
                case 8:
                    // Prunes dates on weekdays whose tick changed, with the rule's current days as
                    // the before-state and weekList as the after-state. The working lists are then
                    // written into the rule, which goes to the calendar screen under "ruleDate".
                    getComparisonList(signRuleCalendar.getDaysOfWeek(), weekList);
                    signRuleCalendar.setDaysOfWeek(weekList);
                    signRuleCalendar.setExcludeDaysOfYear(excludeList);
                    signRuleCalendar.setIncludeDaysOfYear(includeList);
                    Intent intent = new Intent(WorkSignChooseWeekActivity.this, CalendarSettingActivity_.class);
                    intent.putExtra("ruleDate", signRuleCalendar);
                    startActivityForResult(intent, REQUESTCODE);
                    break;
                case 9:
                    // Same pruning and write-back as the calendar branch, then the rule is
                    // returned as "resultDate" with result code 3 and the screen closes.
                    getComparisonList(signRuleCalendar.getDaysOfWeek(), weekList);
                    signRuleCalendar.setDaysOfWeek(weekList);
                    signRuleCalendar.setExcludeDaysOfYear(excludeList);
                    signRuleCalendar.setIncludeDaysOfYear(includeList);
                    Intent intent1 = new Intent();
                    intent1.putExtra("resultDate", signRuleCalendar);
                    setResult(3, intent1);
                    finish();
            }
        }
    }

    /**
     * Toggles one day so its flag, image and weekList entry change together. For "3", contrast is
     * 2, which selects rangBoolean[2] and the third check image. A checked day gets the
     * record_sure image and is appended to weekList. An unchecked day gets no image and is passed
     * with weekList to StringUtil.removeStr2.
     */
    private void imageController(String beChoose) {
        int contrast = digitalContrast(beChoose);
        for (int i = 0; i < rangeData.length; i++) {
            if (beChoose.equals(rangeData[i])) {//遍历集合将选中的文字与之前设置的集合进行比较
                if (!rangBoolean[contrast]) { //判断标识符是否为false
                    rangBoolean[contrast] = true; //每次点击将标识符更改为相反的状态，用于切换对号
                    imageList.get(contrast).setImageResource(R.drawable.record_sure);
                    weekList.add(rangeData[i]);
                    LogUtil.LuoYiLog().i("添加的星期：" + weekList.toString());
                } else {
                    rangBoolean[contrast] = false;
                    imageList.get(contrast).setImageResource(0);
                    StringUtil.removeStr2(weekList, rangeData[i]);
                    LogUtil.LuoYiLog().i("删除的星期：" + weekList.toString());
                }
            }
        }
    }

    /**
     * Maps codes "1"–"7" to indexes 0–6. Any other string yields -1.
     */
    private int digitalContrast(String s) { //将  文字  转换成  数字标识符
        int i = -1;
        if (s.equals("1")) {
            i = 0;
        } else if (s.equals("2")) {
            i = 1;
        } else if (s.equals("3")) {
            i = 2;
        } else if (s.equals("4")) {
            i = 3;
        } else if (s.equals("5")) {
            i = 4;
        } else if (s.equals("6")) {
            i = 5;
        } else if (s.equals("7")) {
            i = 6;
        }
        return i;
    }

    /**
     * description：从 list 中移除星期数等于 s 的日期
     */
    private ArrayList<Long> cleanDaysAndDays(ArrayList<Long> list, String s) {
        // Works in two passes: first it collects every date whose weekday code equals s, then it
        // removes each collected value from list. Each timestamp is divided by 1000 before
        // TimeUtils formats it as yyyy-MM-dd for DateUtil.getWeekNumber.
        String date;
        String weekNumber;
        ArrayList<Long> lists = new ArrayList<>();

        for (int j = 0; j < list.size(); j++) {
            Long mLong = list.get(j);
            date = TimeUtils.longToString(mLong / 1000, "yyyy-MM-dd");
            weekNumber = DateUtil.getWeekNumber(date);
            if (s.equals(weekNumber)) {
                lists.add(list.get(j));
            }
        }

        // The inner loop breaks right after remove, so iteration over list never continues after a
        // change. A value stored twice is collected twice and is therefore removed twice.
        for (Long characterChoose : lists) {
            for (Long characterCompare : list) {
                if (characterChoose.longValue() == characterCompare.longValue()) {
                    list.remove(characterCompare);
                    break;
                }
            }
        }
        // Returns the same list object it was given, now shortened.
        return list;
    }

    /**
     * Description：对只在 one 或只在 two 中出现的星期，从 includeList 和 excludeList 中清除对应的日期
     */
    private void getComparisonList(List<String> one, List<String> two) {
        // Compares the weekday codes before the edit (one) and after it (two) as sets, so order
        // and repeats are ignored. For one = ["1","5"] and two = ["1","3"], day "5" appears only
        // in one and day "3" only in two. Dates on either weekday are then removed from both the
        // include and exclude lists.
        Set<String> mSetOne = new HashSet<>();
        mSetOne.addAll(one);
        Set<String> mSetTwo = new HashSet<>();
        mSetTwo.addAll(two);
        //A中有B没有的元素
        mSetOne.removeAll(mSetTwo);
        for (String character : mSetOne) {
            int parseInt = 0;
            try {
                // Turns a code into an index into rangeData, so "5" becomes 4 and rangeData[4]
                // gives "5" back.
                parseInt = Integer.parseInt(character) - 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An empty list skips the per-date formatting in cleanDaysAndDays.
            if (includeList.size() > 0) {
                includeList = cleanDaysAndDays(includeList, rangeData[parseInt]);
            }

            if (excludeList.size() > 0) {
                excludeList = cleanDaysAndDays(excludeList, rangeData[parseInt]);
            }
        }

        //B中有A没有的元素
        Set<String> mSetOneAll = new HashSet<>();
        // mSetOne has already lost the shared codes, so a fresh full copy of one is needed to find
        // the codes that are only in two.
        mSetOneAll.addAll(one);
        mSetTwo.removeAll(mSetOneAll);
        for (String character : mSetTwo) {
            int parseInt = 0;
            try {
                parseInt = Integer.parseInt(character) - 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (includeList.size() > 0) {
                includeList = cleanDaysAndDays(includeList, rangeData[parseInt]);
            }

            if (excludeList.size() > 0) {
                excludeList = cleanDaysAndDays(excludeList, rangeData[parseInt]);
            }
        }
    }


    /**
     * <p>Title:  弹出日历界面回调方法 </p>
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the working lists before the result is checked. They, and the rule's three lists,
        // are refilled from the returned "resultDate" rule only when the calendar screen answers
        // with result code 1 and data.
        super.onActivityResult(requestCode, resultCode, data);
        weekList.clear();
        includeList.clear();
        excludeList.clear();
        if (resultCode == REQUESTCODE) {
            if (data != null) {
                SignRuleCalendar signRule = (SignRuleCalendar) data.getSerializableExtra("resultDate");
                signRuleCalendar.setDaysOfWeek(signRule.getDaysOfWeek());
                signRuleCalendar.setExcludeDaysOfYear(signRule.getExcludeDaysOfYear());
                signRuleCalendar.setIncludeDaysOfYear(signRule.getIncludeDaysOfYear());
                weekList.addAll(signRule.getDaysOfWeek());
                includeList.addAll(signRule.getIncludeDaysOfYear());
                excludeList.addAll(signRule.getExcludeDaysOfYear());
            }
        }
    }
}
