/*
 * Shows a dimmed backdrop with a bottom action panel offering to create a new enterprise, join a
 * registered one or cancel, and forwards each choice to an OnPopupWindow listener. showChoicePop
 * and closeChoicePop animate the backdrop llContent and the panel rlAction in and out together.
 * isChoiceShow reports whether either part is visible. Touching the backdrop closes the panel
 * while it is shown.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarebex.bchat.R;

/**
 * Description: 注册选择View
 * <ul>
 * <li>接口:OnPopupWindow</li>
 * </ul>
 */
public class ChooseRegisterView extends RelativeLayout implements View.OnClickListener {
    //内容
    private LinearLayout llContent;
    //动作
    private RelativeLayout rlAction;
    //新建企业
    private Button btncamera;
    //加入企业
    private Button btnAlbum;
    //取消
    private Button btnCancel;

    private Context context;

    //弹出栏选项接口
    public interface OnPopupWindow {
        //选择新建
        void chooseNew();

        //选择加入
        void chooseJoin();

        //选择取消
        void closePopupWindow();
    }

    private OnPopupWindow onPopupWindow;

    public ChooseRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // initView works from its parameter, so the field can be set after it. Only showChoicePop
        // and closeChoicePop read it.
        this.context = context;
    }

    public ChooseRegisterView(Context context) {
        super(context);
        initView(context);
        this.context = context;
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_photo_view, this);
        //内容
        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        //动作
        rlAction = (RelativeLayout) view.findViewById(R.id.rlAction);
        //新建企业
        btncamera = (Button) view.findViewById(R.id.btncamera);
        //加入企业
        btnAlbum = (Button) view.findViewById(R.id.btnAlbum);
        //取消
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // The buttons keep the layout ids btncamera and btnAlbum, but their labels are replaced
        // with the new-enterprise and join-enterprise texts. These match chooseNew and chooseJoin
        // in onClick.
        btncamera.setText("创建一个新企业，全新注册");
        btnAlbum.setText("加入一个已注册的企业");

        //点击事件事件监听
        btncamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        //内容触摸
        llContent.setOnTouchListener(touchListener);
    }

    //设置选项接口监听
    public void setPopupShowListener(OnPopupWindow popupShowLister) {
        onPopupWindow = popupShowLister;
    }

    //选项点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Each button calls only its matching callback and does not hide the panel itself.
                // Ids other than the three buttons do nothing.
                onPopupWindow.closePopupWindow();
                break;
            case R.id.btncamera:
                onPopupWindow.chooseNew();
                break;
            case R.id.btnAlbum:
                onPopupWindow.chooseJoin();
                break;
        }
    }

    //触摸事件
    View.OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.llContent:
                    // Closes only when something is visible, so touching an already hidden
                    // backdrop starts no exit animation.
                    if(isChoiceShow()){
                        closeChoicePop();
                    }
                    break;

                default:
                    break;
            }
            // Returning false leaves the touch unconsumed, so the backdrop's own touch handling
            // still runs.
            return false;
        }
    };

    /**
     * 显示选择栏
     */
    public void showChoicePop() {
        Animation animationIn = AnimationUtils.loadAnimation(context,
                R.anim.back_alpha_in);
        // The backdrop gets a translucent black fill before fading in, while the panel slides in
        // with its own animation at the same time.
        llContent.setBackgroundColor(0xb0000000);
        llContent.startAnimation(animationIn);
        llContent.setVisibility(VISIBLE);
        Animation action = AnimationUtils.loadAnimation(context,
                R.anim.activity_pop_in);
        rlAction.startAnimation(action);
        rlAction.setVisibility(VISIBLE);

    }

    /**
     * 关闭选择栏
     */
    public void closeChoicePop() {
        Animation animationexit = AnimationUtils.loadAnimation(context,
                R.anim.back_alpha_out);
        llContent.setBackgroundColor(0xb0000000);
        llContent.startAnimation(animationexit);
        llContent.setVisibility(GONE);
        Animation actionout = AnimationUtils.loadAnimation(context,
                R.anim.activity_pop_out);
        rlAction.startAnimation(actionout);
        rlAction.setVisibility(GONE);
    }

    /**
     * 判断选项是否显示
     * @return
     */
    public boolean isChoiceShow(){
        // Returns true while either part is visible, so a half-shown state still counts as shown
        // and can be closed.
        return llContent.getVisibility()==VISIBLE || rlAction.getVisibility()==VISIBLE;
    }
}
