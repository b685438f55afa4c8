/*
 * Overlay made of a tinted backdrop (llContent) and an action panel (llAction) with four choice
 * rows and a close icon, each forwarded to an OnPopupWindow callback. showChoicePop and
 * closeChoicePop animate both layers in or out and enable the four rows. Any click disables the
 * rows afterwards, so only one choice is taken until the overlay is shown or closed again.
 * isChoiceShow reports whether either layer is visible.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarebex.bchat.R;

public class ShakeView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout llContent,llAction;
    private LinearLayout llSignIn, llSignOut,llOutBusiness,llAskLeave;
    private ImageView ivClose;
    private Context context;
    /**
     * Must be set before any row or the close icon is tapped, because onClick calls it without a
     * null check.
     */
    private OnPopupWindow onPopupWindow;

    public ShakeView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view= LayoutInflater.from(context).inflate(R.layout.shake_view,this);
        llContent=(LinearLayout)view.findViewById(R.id.llContent);
        llAction=(LinearLayout)view.findViewById(R.id.llAction);
        llSignIn=(LinearLayout)view.findViewById(R.id.llSignIn);
        llSignOut=(LinearLayout)view.findViewById(R.id.llSignOut);
        llOutBusiness=(LinearLayout)view.findViewById(R.id.llOutBusiness);
        llAskLeave=(LinearLayout)view.findViewById(R.id.llAskLeave);

        ivClose=(ImageView)view.findViewById(R.id.ivClose);


        llSignIn.setOnClickListener(this);
        llSignOut.setOnClickListener(this);
        llOutBusiness.setOnClickListener(this);
        llAskLeave.setOnClickListener(this);

        ivClose.setOnClickListener(this);
        llContent.setOnTouchListener(touchListener);
    }

    public void setPopShowListener(OnPopupWindow onPopupWindow) {
        this.onPopupWindow = onPopupWindow;
    }

    public interface OnPopupWindow {
        void signIn();
        void signOut();
        void outBusiness();
        void askLeave();
        void exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSignIn:
                onPopupWindow.signIn();
                break;
            case R.id.llSignOut:
                onPopupWindow.signOut();
                break;
            case R.id.llOutBusiness:
                onPopupWindow.outBusiness();
                break;
            case R.id.llAskLeave:
                onPopupWindow.askLeave();
                break;
            case R.id.ivClose:
                // The rows are enabled before exit is called, but the disable after the switch
                // still runs, so they end up disabled.
                btnSetEnabledTrue();
                onPopupWindow.exit();
            break;
            default:
                break;
        }
        // Runs after every click, including close, which blocks a second choice from repeated
        // taps.
        btnSetEnabledFalse();
    }

    public void showChoicePop() {
        // Enabling the rows here lets an overlay that was used before accept a new choice.
        btnSetEnabledTrue();
        Animation fadeanimation = AnimationUtils.loadAnimation(context, R.anim.back_alpha_in);
        llContent.setBackgroundColor(context.getResources().getColor(R.color.white));
        // White at alpha 240 of 255, so the backdrop is nearly opaque.
        llContent.getBackground().setAlpha(240);
        llContent.startAnimation(fadeanimation);
        llContent.setVisibility(View.VISIBLE);
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.view_drop_in);

        llAction.startAnimation(translateAnimation);
        llAction.setVisibility(View.VISIBLE);
    }

    public void closeChoicePop() {
        btnSetEnabledTrue();
        Animation fadeanimation = AnimationUtils.loadAnimation(context, R.anim.back_alpha_out);
        llContent.setBackgroundColor(context.getResources().getColor(R.color.white));
        llContent.getBackground().setAlpha(240);
        llContent.startAnimation(fadeanimation);
        // Visibility is set straight after the fade starts; isChoiceShow then reports the overlay
        // as hidden.
        llContent.setVisibility(View.GONE);
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.view_drop_out);

        llAction.startAnimation(translateAnimation);
        llAction.setVisibility(View.GONE);

    }

    public boolean isChoiceShow() {
        return llContent.getVisibility() == View.VISIBLE || llAction.getVisibility() == View.VISIBLE;
    }


    /**
     * Only the four choice rows are disabled; ivClose stays clickable, so the overlay can still be
     * closed.
     */
    public void btnSetEnabledFalse() {
        llSignIn.setEnabled(false);
        llSignOut.setEnabled(false);
        llOutBusiness.setEnabled(false);
        llAskLeave.setEnabled(false);
    }


    public void btnSetEnabledTrue() {
        llSignIn.setEnabled(true);
        llSignOut.setEnabled(true);
        llOutBusiness.setEnabled(true);
        llAskLeave.setEnabled(true);
    }

    // Lets touches on the background pass through without consuming them.
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getId();
            return false;
        }
    };
}
