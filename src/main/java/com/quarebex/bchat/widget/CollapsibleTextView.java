/*
 * Shows a text cut to 6 lines with a "全文" toggle when it lays out to more than 8 lines, and opens
 * it to full length with a "收起" toggle after a click. setEmojiText and a click on the toggle both
 * clear flag and request a layout. The next onLayout then either hides the toggle for short texts
 * or posts InnerRunnable, which sets the line limit and label once the line count is known. The
 * state lives in the nowType of the CollapsibleTextView passed to setEmojiText, and it names the
 * change the next run applies rather than what is now shown.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * Description: 文本展开类
 * <ul>
 * <li>常量：DEFAULT_MAX_LINE_COUNT 默认最大行数</li>
 * <li>常量：DEFAULT_SHOW_LINE_COUNT 默认显示行数</li>
 * </ul>
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int DEFAULT_MAX_LINE_COUNT = 8;// 默认最大行数
    private static final int DEFAULT_SHOW_LINE_COUNT = 6;//默认显示行数

    private static final int COLLAPSIBLE_STATE_NONE = 0;// 显示类型：不显示
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;//显示类型：收起
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;//显示类型：展开

    private TextView desc_tv;//文本显示
    private TextView desc_op_tv;//展开收起按钮

    /**
     * Set by a click on the toggle and cleared by InnerRunnable once it has applied that click.
     */
    private boolean isClicke = false;//是否点击
    /**
     * Counts setEmojiText calls since the last reset. InnerRunnable collapses a text without a
     * click only while this count is 1.
     */
    private int lookCount = 0;//刷新次数
    /**
     * View whose nowType is read and written. onLayout does nothing until setEmojiText sets it.
     */
    private CollapsibleTextView coTextView;//CollapsibleTextView

    private String shrinkup = "收起";//收起文字
    private String spread = "全文";//全文字
    private int nowType;//当前显示类型
    /**
     * false means the next onLayout must check the line count again. That check sets it true, so
     * later layouts skip the check.
     */
    private boolean flag;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        desc_tv = (TextView) view.findViewById(R.id.desc_tv);
        desc_op_tv = (TextView) view.findViewById(R.id.desc_op_tv);
        desc_op_tv.setOnClickListener(this);
    }

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    // 设置文本内容，以及类型
    public final void setEmojiText(CharSequence charSequence, CollapsibleTextView tv, TextView.BufferType bufferType) {
        coTextView = tv;
        // Web URLs become links, and LinkMovementMethod makes them respond to taps.
        desc_tv.setAutoLinkMask(Linkify.WEB_URLS);
        desc_tv.setMovementMethod(LinkMovementMethod.getInstance());
        desc_tv.setText(EmoticonUtil.emoji2CharSequence(getContext(),
                String.valueOf(charSequence),
                (int) desc_tv.getTextSize(), false), bufferType);

        // 对第一次事件先初始化值
        if (0 == lookCount || coTextView.getNowType() == COLLAPSIBLE_STATE_NONE) {
            // The first text set on this view, or one that follows a text short enough to need no
            // button, starts from SPREAD, so it opens cut to 6 lines when it has more than 8.
            lookCount = 0;
            coTextView.setNowType(COLLAPSIBLE_STATE_SPREAD);
        }

        lookCount++;
        flag = false;
        requestLayout();
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        flag = false;
        isClicke = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!flag && coTextView != null) {
            flag = true;
            if (desc_tv.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                desc_op_tv.setVisibility(View.GONE);
                // A limit of 9 never cuts a text of 8 lines or fewer. Setting NONE makes the next
                // setEmojiText start again from SPREAD.
                desc_tv.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
                coTextView.setNowType(COLLAPSIBLE_STATE_NONE);
            } else {
                // Posted rather than run here, so the line limit and label change after the
                // current layout pass ends.
                post(new InnerRunnable());
            }
        }
    }

    public int getNowType() {
        return nowType;
    }

    public void setNowType(int nowType) {
        this.nowType = nowType;
    }

    //内部运行类
    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            System.out.println("lookCount:" + lookCount);
            // Without a click, only a text that started from SPREAD in setEmojiText is collapsed.
            // Other texts keep whatever line limit is already in place.
            if (!isClicke && lookCount == 1) {
                // Stays 0 when nowType is neither SPREAD nor SHRINKUP, which resets the state to
                // NONE.
                int zType = 0;
                if (coTextView.getNowType() == COLLAPSIBLE_STATE_SPREAD) {
                    desc_tv.setMaxLines(DEFAULT_SHOW_LINE_COUNT);
                    desc_op_tv.setVisibility(View.VISIBLE);
                    desc_op_tv.setText(spread);
                    zType = 1;
                } else if (coTextView.getNowType() == COLLAPSIBLE_STATE_SHRINKUP) {
                    desc_tv.setMaxLines(Integer.MAX_VALUE);
                    desc_op_tv.setVisibility(View.VISIBLE);
                    desc_op_tv.setText(shrinkup);
                    zType = 2;
                }
                coTextView.setNowType(zType);
            } else if (isClicke) {
                isClicke = false;
                // A click flips the state. SPREAD cuts the text to 6 lines and stores SHRINKUP
                // (1), so the next click opens the full text and stores SPREAD (2) again.
                if (coTextView.getNowType() == COLLAPSIBLE_STATE_SPREAD) {
                    desc_tv.setMaxLines(DEFAULT_SHOW_LINE_COUNT);
                    desc_op_tv.setVisibility(View.VISIBLE);
                    desc_op_tv.setText(spread);
                    coTextView.setNowType(1);
                } else if (coTextView.getNowType() == COLLAPSIBLE_STATE_SHRINKUP) {
                    desc_tv.setMaxLines(Integer.MAX_VALUE);
                    desc_op_tv.setVisibility(View.VISIBLE);
                    desc_op_tv.setText(shrinkup);
                    coTextView.setNowType(2);
                }

            } else if (!isClicke) {
            }
        }
    }
}
