/*
 * A DialogFragment showing a message with either a hint text or an input field, and either a
 * two-button row or a single OK button, reporting presses to an OnButtonClickListener. Its views
 * exist only after onCreateView runs, once the transaction from show is executed, so setText,
 * getText and the visibility switches must be called after that point. No button dismisses the
 * dialog, so the listener decides when to close it.
 */
package com.quarebex.bchat.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * 自定义dialog
 */
public class ExitCorDailog extends DialogFragment{
    private Context context;
    private String strMsg;
    private TextView mTextView;
    private TextView tv_hint;
    private LinearLayout btn_layout;
    private Button leftButton,rightButton,ok_button;
    private OnButtonClickListener listener;
    private EditText content_et;

    public ExitCorDailog() {
    }

    /**
     * The message is kept here and applied in onCreateView; the no-argument constructor leaves it
     * null.
     */
    public ExitCorDailog(Context context, String strMsg) {
        this.context = context;
        this.strMsg = strMsg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the dialog receives its content view, which
        // requestWindowFeature requires.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View convertView = inflater.inflate(R.layout.exit_cor_dailog_layout,container);
        mTextView = (TextView) convertView.findViewById(R.id.content_tv);
        tv_hint = (TextView)convertView.findViewById(R.id.tv_hint);
        content_et = (EditText)convertView.findViewById(R.id.content_et);
        btn_layout = (LinearLayout)convertView.findViewById(R.id.btn_layout);
        leftButton = (Button) convertView.findViewById(R.id.left_button);
        rightButton = (Button) convertView.findViewById(R.id.right_button);
        ok_button  = (Button)convertView.findViewById(R.id.ok_button);
        // Each button gets its own listener instance, and each one dispatches by view id.
        leftButton.setOnClickListener(new onClickListener());
        rightButton.setOnClickListener(new onClickListener());
        ok_button.setOnClickListener(new onClickListener());

        visibilityLayout(true); //默认显示两个按钮的布局
        setText(strMsg);
        return convertView;
    }

    public void setText(String strText){
        mTextView.setText(strText);
    }

    /**
     * Reads the input field whether or not it is visible, so it is meaningful only after
     * visibilityEditText(true).
     */
    public String getText(){
        return content_et.getText().toString();
    }

    /**
     * @param visibility 是否显示输入框
     */
    public void visibilityEditText(boolean visibility){
        if(visibility){  //显示是输入框，隐藏TextView
            tv_hint.setVisibility(View.GONE);
            content_et.setVisibility(View.VISIBLE);
        }else{  //显示提示TextView，隐藏输入框
            tv_hint.setVisibility(View.VISIBLE);
            content_et.setVisibility(View.GONE);
        }
    }

    /**
     * 小于3个按钮的时候，默认是显示两个按钮的。
     *
     * @param visibility 是否是显示两个按钮
     */
    public void visibilityLayout(boolean visibility){
        if(visibility){  //显示两个按钮的布局，隐藏另一个布局
            btn_layout.setVisibility(View.VISIBLE);
            ok_button.setVisibility(View.GONE);
        }else{ //隐藏两个按钮的布局，显示另一个布局
            btn_layout.setVisibility(View.GONE);
            ok_button.setVisibility(View.VISIBLE);
        }
    }

    public  void setOnButtonClickListener(OnButtonClickListener listener){
        this.listener = listener;
    }

    private class onClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Presses are ignored while no listener is set, and ids outside these three cases have
            // no effect.
            switch(v.getId()){
                case R.id.left_button:
                    if(listener != null)
                        listener.onButtonLeftClick();
                    break;
                case R.id.right_button:
                    if(listener != null)
                        listener.onButtonRightClick();
                    break;
                case R.id.ok_button:
                    if(listener != null)
                        listener.onButtonOkClick();
                    break;
            }
        }
    }

    public interface OnButtonClickListener{
        void onButtonLeftClick();
        void onButtonRightClick();
        void onButtonOkClick();
    }

    /**
     * Commits with commitAllowingStateLoss, which does not throw when the activity's state is
     * already saved; the dialog can then be missing if that saved state is restored.
     */
    @Override
    public void show(FragmentManager fragmentManager,String tag){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
