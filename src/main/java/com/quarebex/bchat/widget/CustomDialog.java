/*
 * Shows a DialogFragment with a message and one, two or three buttons, depending on which
 * constructor set the texts and MODE. onCreateView inflates the layout and wires all three buttons
 * to one click handler. initMode then hides the unused buttons, and setText fills in each string
 * that is not null. The texts and MODE are written to the saved state and read back in onCreate,
 * so a dialog rebuilt through the empty constructor keeps its content. The listeners are not saved
 * and stay null until set again. Every button click calls the matching listener, if there is one,
 * and then dismisses the dialog.
 */
package com.quarebex.bchat.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarebex.bchat.R;

public class CustomDialog extends DialogFragment {

    /**
     * 基本显示
     */
    private TextView mTextView;

    private Button leftButton;
    private Button centerButton;
    private Button rightButton;

    private String content;
    private String leftStr;
    private String centerStr;
    private String rightStr;

    private OnDialogClickListener listener;
    private OnDialogSingleClickListener singleListener;
    private OnDialogThreeButtonClickListener threeButtonListener;

    /**
     * These are instance constants, but they are still constant expressions, so initMode can use
     * them as case labels.
     */
    private final int BUTTON_ONE = 1;
    private final int BUTTON_TWO = 2;
    private final int BUTTON_THREE = 3;

    /**
     * MODE is 0 when the no-argument constructor is used and no saved state is restored. In that
     * case initMode hides no button and all three show.
     */
    private int MODE = 0;

    /**
     * 按钮点击事件
     */
    public interface OnDialogClickListener {
        void onButtonLeftClick();

        void onButtonRightClick();
    }

    /**
     * 按钮点击事件
     */
    public interface OnDialogSingleClickListener {
        void onButtonClick();
    }

    /**
     * 按钮点击事件
     */
    public interface OnDialogThreeButtonClickListener {
        void onButtonLeftClick();

        void onButtonCenterClick();

        void onButtonRightClick();
    }

    public CustomDialog() {
    }

    /**
     * 仅设置内容的双按钮Dialog
     */
    public CustomDialog(String content) {
        // Only the message is set, so both buttons keep the texts from the layout.
        this.content = content;
        MODE = BUTTON_TWO;
    }

    /**
     * 单按钮Dialog
     */
    public CustomDialog(String content, String btnStr) {
        this.content = content;
        leftStr = btnStr;
        MODE = BUTTON_ONE;
    }

    /**
     * 双按钮Dialog
     *
     * @param leftBtnStr  左按钮文字
     * @param rightBtnStr 右按钮文字
     */
    public CustomDialog(String content, String leftBtnStr, String rightBtnStr) {
        this.content = content;
        leftStr = leftBtnStr;
        rightStr = rightBtnStr;
        MODE = BUTTON_TWO;
    }

    /**
     * 三按钮Dialog
     *
     * @param leftBtnStr   左按钮文字
     * @param rightBtnStr  右按钮文字
     * @param centerBtnStr 中间按钮文字
     */
    public CustomDialog(String content ,String leftBtnStr, String centerBtnStr, String rightBtnStr) {
        // Unlike the two-button constructor, the centre text comes second here, between the left
        // and right texts.
        this.content = content;
        leftStr = leftBtnStr;
        centerStr = centerBtnStr;
        rightStr = rightBtnStr;
        MODE  =BUTTON_THREE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("content");
            leftStr = savedInstanceState.getString("leftStr");
            centerStr = savedInstanceState.getString("centerStr");
            rightStr = savedInstanceState.getString("rightStr");
            // Falls back to the mode already set if the key is missing.
            MODE = savedInstanceState.getInt("mode", MODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", content);
        outState.putString("leftStr", leftStr);
        outState.putString("centerStr", centerStr);
        outState.putString("rightStr", rightStr);
        outState.putInt("mode", MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去除标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Dialog布局
        View view = inflater.inflate(R.layout.custom_dialogfragment, container);

        //初始化界面
        mTextView = (TextView) view.findViewById(R.id.content_textview);
        leftButton = (Button) view.findViewById(R.id.left_button);
        rightButton = (Button) view.findViewById(R.id.right_button);
        centerButton = (Button) view.findViewById(R.id.center_button);

        leftButton.setOnClickListener(new buttonClickListener());
        rightButton.setOnClickListener(new buttonClickListener());
        centerButton.setOnClickListener(new buttonClickListener());

        initMode();
        setText();

        return view;
    }

    private class buttonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_button:
                    // When several listeners are set, the left button prefers the two-button
                    // listener, then the single one, then the three-button one. The right button
                    // skips the single listener, and the centre button uses only the three-button
                    // listener.
                    if (listener != null) {
                        listener.onButtonLeftClick();
                    } else if (singleListener != null) {
                        singleListener.onButtonClick();
                    } else if(threeButtonListener!=null){
                        threeButtonListener.onButtonLeftClick();
                    }
                    // The dialog closes after every click, whether or not a listener was called.
                    dismiss();
                    break;
                case R.id.right_button:
                    if (listener != null) {
                        listener.onButtonRightClick();
                    } else if(threeButtonListener!=null){
                        threeButtonListener.onButtonRightClick();
                    }
                    dismiss();
                    break;
                case R.id.center_button:
                    if(threeButtonListener!=null){
                        threeButtonListener.onButtonCenterClick();
                    }
                    dismiss();
                    break;
            }
        }
    }
    /**
     * 根据mode设置按钮显示
     */
    private void initMode() {
        switch (MODE) {
            case BUTTON_ONE:
                // One-button mode keeps only the left button, which setText labels with btnStr.
                centerButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            case BUTTON_TWO:
                centerButton.setVisibility(View.GONE);
                break;
            case BUTTON_THREE:
                // Three-button mode hides nothing and only recolours the right button.
                rightButton.setTextColor(getResources().getColor(R.color.a3c3c3c));
                break;
        }
    }

    /**
     * 将String数据显示在TextView上
     */
    private void setText() {

        // Null strings are skipped, so those views keep the texts from the layout.
        if (content != null) {
            mTextView.setText(content);
        }

        if (leftStr != null) {
            leftButton.setText(leftStr);
        }
        if(centerStr != null){
            centerButton.setText(centerStr);
        }
        if (rightStr != null) {
            rightButton.setText(rightStr);
        }
    }

    public void setOnDialogSingleClickListener(OnDialogSingleClickListener listener) {
        this.singleListener = listener;
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void setOnDialogThreeButtonClickListener(OnDialogThreeButtonClickListener listener) {
        this.threeButtonListener = listener;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        // Commits allowing state loss, so showing the dialog after the host has saved its state
        // does not throw as a plain commit would. The add can then be lost if that state is later
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
