/*
 * A chat input footer that inflates its layout into itself and switches between the soft keyboard
 * and an emoji panel (AppPanel). Taps on the emoji icon, the keyboard icon or the text field all
 * go through setMode, which shows one of the two and swaps which toggle icon is visible;
 * resetFooter is the shared step back to the keyboard-side state. Emoji picks from the panel are
 * inserted into the CCPEditText, and the panel's delete key becomes a backspace key event. The
 * send button hands the trimmed text to an OnSendClickListener, and a Handler schedules delayed
 * popup dismissal through message 32.
 */
package com.quarebex.bchat.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * Serves as its own click listener for the send button, the toggle icons and the toolbar entries,
 * and as the emoji grid listener for the app panel.
 */
public class EmojiFooter extends LinearLayout implements View.OnClickListener, EmojiGrid.OnEmojiItemClickListener {
    private static String TAG = "MessageFooter";


    private LayoutInflater mInflater = null;
    private View mLayoutRoot;

    private LinearLayout mChatPanel;



    private ImageView ivShowInput1, iv_emoji;
    private LinearLayout filePanel;
    private CCPEditText mImEditText;
    private Context mContext;
    private InputMethodManager imm;

    private AppPanel mAppPanel;
    private OnSendClickListener sendClickListener;

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    public EmojiFooter(Context context) {
        this(context, null);
    }

    public EmojiFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so XML inflation and code construction build the same
     * child views; mContext must be set before initChatFooter, which inflates with it.
     */
    public EmojiFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mHandle = new ChatFooterHandle();
        initChatFooter();

    }


    private void initChatFooter() {
        // Inflating with this as root attaches the layout to the footer itself and returns the
        // footer, so the later lookups search its own children.
        mLayoutRoot = inflate(mContext, R.layout.emojifooter, this);
        this.mChatPanel = (LinearLayout) mLayoutRoot.findViewById(R.id.chatting_bottom_panel);

        mImEditText = (CCPEditText) mLayoutRoot.findViewById(R.id.im_content_et);
        // Fetched once and reused by setMode to show and hide the keyboard for this field.
        imm = (InputMethodManager) mImEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ivShowInput1 = (ImageView) mLayoutRoot.findViewById(R.id.ivShowInput1);
        filePanel = (LinearLayout) mLayoutRoot.findViewById(R.id.file_panel);
        ivShowInput1.setOnClickListener(this);
        mImEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field returns to keyboard mode, which closes the emoji and file
                // panels.
                setMode(0);
                // Returning false leaves the event unconsumed, so the field still handles it and
                // places the cursor.
                return false;
            }
        });
        btn_ok = (Button)mLayoutRoot.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        initToolsBar();
    }

    private void initToolsBar() {
        mLayoutRoot.findViewById(R.id.llFile).setOnClickListener(this);
        mLayoutRoot.findViewById(R.id.llTakePhoto).setOnClickListener(this);
        mLayoutRoot.findViewById(R.id.llChoosePic).setOnClickListener(this);

        this.iv_emoji = (ImageView) mLayoutRoot.findViewById(R.id.iv_emoji);
        this.iv_emoji.setOnClickListener(this);
        // Looked up on the footer after inflation; the panel reports picks back through
        // onEmojiItemClick and onEmojiDelClick.
        mAppPanel = (AppPanel) findViewById(R.id.chatting_app_panel);
        mAppPanel.setOnEmojiItemClickListener(this);
    }

    /**
     * Acts only when a popup exists. It dismisses the popup and restores the recording views to
     * their idle state: the amplitude image is shown, the cancel, loading and too-short views are
     * hidden, and the cancel text is reset. It shares the footer's lock with tooShortPopuWindow.
     */
    public synchronized void removePopuWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            ampImage.setVisibility(View.VISIBLE);
            mCancleIcon.setVisibility(View.GONE);
            mqixinLoading.setVisibility(View.GONE);
            mqixinShortLy.setVisibility(View.GONE);
            rqixinCancleText.setText(R.string.voice_cancel_rcd);
        }
    }

    /**
     * Switches the popup to the too-short state, then has the handler dismiss it 500 ms later.
     */
    public synchronized void tooShortPopuWindow() {
        Log.d(TAG, "CCPChatFooter quarebex to short , then set enable false");
        if (popupWindow != null) {
            mqixinShortLy.setVisibility(View.VISIBLE);
            mqixinLoading.setVisibility(View.GONE);
            popupWindow.update();
        }
        // Pending 32 messages are cleared first, so repeated calls leave a single dismissal timed
        // from the most recent call.
        if (mHandle != null) {
            // 32: delayed check that dismisses the popup window
            mHandle.removeMessages(32);
            mHandle.sendEmptyMessageDelayed(32, 500);
        }

    }


    /**
     * Releases the app panel and drops the reference. setMode and resetFooter read mAppPanel
     * without a null check, so they must not run after this.
     */
    public void onDistory() {
        if (mAppPanel != null) {
            mAppPanel.releaseAppPanel();
            mAppPanel = null;
        }
    }

    private Button btn_ok;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.btn_ok:
                if (sendClickListener != null){
                    // The text is trimmed first, so whitespace-only input reaches the listener as
                    // an empty string. The field is cleared and the default hint restored only
                    // when the listener returns true, so rejected text stays editable. With no
                    // listener the click does nothing.
                    String content = mImEditText.getText().toString().trim();
                    if (sendClickListener.onSendTextMesage(content)){
                        mImEditText.setText("");
                        mImEditText.setHint("请输入评论内容");
                    }
                }
                break;
            // The emoji icon opens the panel (mode 1); the keyboard icon, visible only while the
            // panel is open, returns to typing (mode 2).
            case R.id.iv_emoji:
                setMode(1);
                break;

            case R.id.ivShowInput1:
                setMode(2);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a reply hint around name, e.g. name "x" gives the reply label followed by "x:"; the
     * next accepted send restores the default hint.
     */
    public void setHintEditText(String name){
        mImEditText.setHint("回复"+ name+":");
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Plain flag written by setCancle and read by isqixinRecordCancle.
     */
    private boolean isCancle = false;

    public boolean isqixinRecordCancle() {
        return isCancle;
    }

    public void setCancle(boolean canCle) {
        isCancle = canCle;
    }

    /**
     * Modes 0 and 2 behave the same: reset to the keyboard state, focus the field and force the
     * keyboard up. Mode 1 hides the keyboard and file panel, shows the emoji panel and swaps the
     * emoji icon for the keyboard icon. Mode 5 resets and hides the keyboard, closing both. Any
     * other value does nothing.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                resetFooter();
                mImEditText.requestFocus();
                imm.showSoftInput(mImEditText, InputMethodManager.SHOW_FORCED);
                break;
            case 1:
                imm.hideSoftInputFromWindow(mImEditText.getWindowToken(), 0);
                filePanel.setVisibility(View.GONE);
                // The panel is switched to its default page only when it was hidden, so asking for
                // mode 1 while it is already open keeps the current page.
                if (!mAppPanel.isPanelVisible()) {
                    mAppPanel.swicthToPanel(AppPanel.APP_PANEL_NAME_DEFAULT);
                    mAppPanel.setVisibility(View.VISIBLE);
                }
                iv_emoji.setVisibility(View.GONE);
                ivShowInput1.setVisibility(View.VISIBLE);
                mImEditText.setVisibility(View.VISIBLE);
                // Keeps the field visible and focused while the keyboard is down, so emoji picks
                // still go into it.
                showInput();
                break;
            case 2:
                resetFooter();
                mImEditText.requestFocus();
                imm.showSoftInput(mImEditText, InputMethodManager.SHOW_FORCED);
                break;
            case 5:
                resetFooter();
                imm.hideSoftInputFromWindow(mImEditText.getWindowToken(), 0);
                break;
        }
    }


    /**
     * Leaves the keyboard itself alone, so each caller shows or hides it afterwards.
     */
    private void resetFooter() {
        iv_emoji.setVisibility(View.VISIBLE);
        ivShowInput1.setVisibility(View.GONE);
        if (mAppPanel.isPanelVisible()) {
            mAppPanel.setVisibility(View.GONE);
        }

        if (filePanel.getVisibility() == View.VISIBLE) {
            filePanel.setVisibility(View.GONE);
        }
    }

    private void showInput() {
        mImEditText.setVisibility(View.VISIBLE);
        mImEditText.requestFocus();
    }


    private RecordPopupWindow popupWindow = null;
    private ChatFooterHandle mHandle = new ChatFooterHandle();
    private AlertDialog ad;
    private AlertDialog.Builder builder;
    private ImageView ampImage;
    private View mCancleIcon;
    private View mqixinLoading;
    private View mqixinShortLy;
    private TextView rqixinCancleText;
    private int mode;


    /**
     * Built without a Looper argument, so it is bound to the thread that creates the footer,
     * normally the UI thread, and removePopuWindow runs there. Only what 32 is handled.
     */
    final class ChatFooterHandle extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 32:
                    removePopuWindow();
                    break;
            }
        }

    }

    private static final int CANCLE_DANSTANCE = -60;


    public void setOnSendClickLinstener(OnSendClickListener l) {
        this.sendClickListener = l;
    }

    /**
     * Only emojiName is passed on to the field.
     */
    @Override
    public void onEmojiItemClick(int emojiid, String emojiName) {
        mImEditText.setEmojiText(emojiName);
    }

    @Override
    public void onEmojiDelClick() {
        mImEditText.getInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        mImEditText.getInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }



    /**
     * 当用户发送文字之后 改变view 的状态
     */
    public interface OnSendClickListener{
        boolean onSendTextMesage(String message);
    }

    /**
     * checkCallingOrSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), and
     * adding that to 0 keeps the value, so the result is true only when RECORD_AUDIO is granted.
     */
    public boolean checkSystemPermission() {
        int permission = 0;
        permission += getContext().checkCallingOrSelfPermission(
                Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }
}
