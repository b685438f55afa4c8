/*
 * Builds the chat input bar: a text box with a send button, an emoji panel, a file, photo and
 * video toolbar, and a press-and-hold voice button, all inflated from one layout in
 * initChatFooter. Taps go through setMode, which changes which icons, panels and soft keyboard are
 * visible. Send, media and recording actions go to the OnChattingLinstener set by the host. On the
 * voice button, a press calls onRecordInit, sliding up past a threshold arms cancel, and lifting
 * reports onRecordCancle or onRecordOver and disables the button. The recording popup is driven
 * through showVoiceDialog, displayAmplitude, tooShortPopuWindow and removePopuWindow, and
 * removePopuWindow re-enables the button after 100 ms.
 */
package com.quarebex.bchat.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarebex.bchat.R;
import com.quarebex.bchat.utils.LogUtil;
import com.quarebex.bchat.utils.Utils;

import java.io.File;

public class MessageFooter extends LinearLayout {

    private static String TAG = "MessageFooter";

    private Context mContext;
    private LayoutInflater mInflater;

    private ImageView chatKeyBoardIv;
    private ImageView iv_emoji;
    private ImageView chatMoreIv;
    private CCPEditText chatContentEt;
    private Button chatVoiceBtn;
    private ImageView chatSendIv;
    private ImageView chatSendVoiceIv;
    private ImageView chatKeyBoardTwoIv;
    private ImageView chatSoftKeyBoardIv;
    private LinearLayout chatFilePanel;
    private AppPanel mAppPanel;
    /**
     * Handler bound to the looper of the thread that builds the view; it delivers the delayed
     * POP_CANCLE_RECORD close and the 100 ms re-enable step of removePopuWindow.
     */
    private ChatFooterHandle mHandle = new ChatFooterHandle();
    private LinearLayout mChatPanel;
    private View mLayoutRoot;

    /**
     * Created lazily on the first showVoiceDialog and reused after that; its child views are
     * cached in the fields further down, so those stay null until then.
     */
    private RecordPopupWindow popupWindow = null;

    /**
     * Receives send, media-pick and recording events; most callers check it for null first, so
     * with no listener those taps do nothing.
     */
    private OnChattingLinstener mRecordingLinstener;

    private InputMethodManager imm;

    private int mode;

    /**
     * Handles only POP_CANCLE_RECORD, which tooShortPopuWindow posts with a 500 ms delay, by
     * closing the recording popup; any other message code is ignored.
     */
    final class ChatFooterHandle extends Handler {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case POP_CANCLE_RECORD:
                    removePopuWindow();
                    break;
            }
        }
    }

    /**
     * Delegates to the two-argument constructor, which reaches the three-argument one; by then
     * initChatFooter has inflated the layout, so the call here returns at its mLayoutRoot check
     * and only the inflater and handler are made again.
     */
    public MessageFooter(Context context) {
        this(context, null);
        mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mHandle = new ChatFooterHandle();
        initChatFooter();
    }

    /**
     * Chains to the three-argument constructor, so the initChatFooter call that follows returns at
     * once because the layout is already inflated.
     */
    public MessageFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mHandle = new ChatFooterHandle();
        initChatFooter();
    }

    public MessageFooter(Context context, AttributeSet paramAttributeSet,
                         int paramInt) {
        super(context, paramAttributeSet);
        mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mHandle = new ChatFooterHandle();
        initChatFooter();
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    /**
     * Message code shared by tooShortPopuWindow, which posts it, and ChatFooterHandle, which
     * answers it by closing the popup.
     */
    private static final int POP_CANCLE_RECORD = 0x20;

    /**
     * Inflates the footer layout into this view once, caches its children and gives each button
     * its own click listener; the mLayoutRoot check makes any later call return at once.
     */
    private void initChatFooter() {
        if (mLayoutRoot != null) {
            return;
        }

        mLayoutRoot = inflate(mContext, R.layout.ccp_chatting_footer, this);
        mChatPanel = (LinearLayout) mLayoutRoot.findViewById(R.id.chatting_bottom_panel);
        chatContentEt = (CCPEditText) mLayoutRoot.findViewById(R.id.chat_footer_content_et);
        chatContentEt.setFocusableInTouchMode(true);
        // The text box starts focused, and its context supplies the input method manager that
        // setMode uses to show and hide the keyboard.
        chatContentEt.requestFocus();
        imm = ((InputMethodManager) chatContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        chatKeyBoardIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_key_board_iv);
        chatMoreIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_more_iv);
        chatKeyBoardTwoIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_key_board_two_iv);
        chatSendVoiceIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_send_voice_iv);
        chatSoftKeyBoardIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_soft_key_board_iv);
        chatFilePanel = (LinearLayout)mLayoutRoot.findViewById(R.id.chat_footer_file_panel);

        chatKeyBoardIv.setOnClickListener(new MessageFooterClickListener());
        chatMoreIv.setOnClickListener(new MessageFooterClickListener());
        chatKeyBoardTwoIv.setOnClickListener(new MessageFooterClickListener());
        chatSendVoiceIv.setOnClickListener(new MessageFooterClickListener());
        chatSoftKeyBoardIv.setOnClickListener(new MessageFooterClickListener());

        chatContentEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
            // Touching the text box returns the bar to mode 0, which closes the emoji and file
            // panels; returning false lets the edit text still handle the touch and place the
            // cursor.
            setMode(0);
                return false;
            }
        });

        chatSendIv = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_send_iv);
        chatSendIv.setOnClickListener(new MessageFooterClickListener());
        // Must run after chatContentEt and chatSendIv are found, because the text watcher added
        // there uses both.
        initToolsBar();
    }

    /**
     * Wires the media shortcuts, emoji toggle, voice button and emoji panel, and adds a watcher
     * that keeps the send icon in step with the text.
     */
    private void initToolsBar() {

        mLayoutRoot.findViewById(R.id.video_sent).setOnClickListener(new MessageFooterClickListener());
        mLayoutRoot.findViewById(R.id.llFile).setOnClickListener(new MessageFooterClickListener());
        mLayoutRoot.findViewById(R.id.llTakePhoto).setOnClickListener(new MessageFooterClickListener());
        mLayoutRoot.findViewById(R.id.llChoosePic).setOnClickListener(new MessageFooterClickListener());

        iv_emoji = (ImageView) mLayoutRoot.findViewById(R.id.chat_footer_emoji_iv);
        iv_emoji.setOnClickListener(new MessageFooterClickListener());

        chatVoiceBtn = (Button) mLayoutRoot.findViewById(R.id.chat_footer_voice_btn);
        chatVoiceBtn.setOnTouchListener(new MessageFooterTouchListener());

        // View.inflate with a parent returns that parent, so mLayoutRoot is this view and both
        // lookups search the same tree.
        mAppPanel = (AppPanel)findViewById(R.id.chatting_app_panel);
        mAppPanel.setOnEmojiItemClickListener(new MessageFooterEmojiItemClickListener());
        chatContentEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {
                // One typed character is enough to show the send icon; clearing the box hides it.
                if (paramCharSequence.length() > 0) {
                    chatSendIv.setVisibility(View.VISIBLE);
                } else {
                    chatSendIv.setVisibility(View.GONE);
                }
                // showInput then sets the send and voice icons again from the current text, so an
                // empty box brings the voice icon back.
                if (chatContentEt.getVisibility() == View.VISIBLE) {
                    showInput();
                }

            }

            public void beforeTextChanged(CharSequence paramCharSequence,
                                          int paramInt1, int paramInt2, int paramInt3) {

            }

            public void afterTextChanged(Editable paramEditable) {
            }
        });

    }

    /**
     * Maps each tapped view id to a mode change or a listener call; an instance is made per view,
     * but it holds no state, so all of them act alike.
     */
    class MessageFooterClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_footer_emoji_iv:
                     setMode(1);
                    break;
                case R.id.chat_footer_key_board_iv:
                case R.id.chat_footer_key_board_two_iv:
                    setMode(2);
                    break;
                case R.id.chat_footer_soft_key_board_iv:
                    setMode(2);
                    // Unlike the other keyboard icons, this one also calls showInput, which brings
                    // back the text box and hides the voice button left visible by mode 4.
                    showInput();
                    break;
                case R.id.chat_footer_more_iv:
                    setMode(3);
                    break;
                case R.id.chat_footer_send_iv:
                    if(null != mRecordingLinstener) {
                        String sendText = chatContentEt.getText().toString();
                        // The box is cleared only when the listener returns true, so a refused
                        // send keeps the text for another try.
                        if(mRecordingLinstener.onSendTextMesage(sendText)) {
                            chatContentEt.setText("");
                        }
                    }
                    break;

                case R.id.chat_footer_send_voice_iv:
                    setMode(4);
                    break;

                case R.id.llChoosePic:
                    if(null != mRecordingLinstener){
                        mRecordingLinstener.onChoosePic();
                    }
                    break;
                case R.id.llTakePhoto:
                    if(null != mRecordingLinstener){
                        mRecordingLinstener.onTakePhoto();
                    }
                    break;
                case R.id.video_sent:
                    if(null != mRecordingLinstener){
                        mRecordingLinstener.onSelectVideo();
                    }
                    break;
                case R.id.llFile:
                    if(null != mRecordingLinstener){
                        mRecordingLinstener.onSelectLocalFile();
                    }
                    break;
            }
        }

    }

    /**
     * True while the finger is slid far enough up to cancel; read on lift to choose onRecordCancle
     * over onRecordOver, and reset on each press when a listener is set.
     */
    private boolean isCancle = false;

    /**
     * Screen y of the voice button's top edge, refreshed on every touch event and used as the
     * origin for the slide distance.
     */
    private float mTouchStartY = 0;

    private AlertDialog ad;
    private AlertDialog.Builder builder;

    /**
     * Finger's raw y minus mTouchStartY; a negative value means the finger is above the button's
     * top edge.
     */
    private float mDistance = 0;

    /**
     * Set on press so that a lift reports a result only for a gesture that began here; cleared by
     * the delayed step in removePopuWindow.
     */
    private boolean doReocrdAction = false;

    /**
     * Runs the permission, free-space, double-tap and storage checks on every event before
     * tracking the press; each path returns false.
     */
    class MessageFooterTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without microphone permission, a dialog is built once and cached in builder and ad,
            // then shown again on later touches unless it is already showing; its positive button
            // opens the system app settings list.
            if (!checkSystemPermission()) {
                if(builder == null) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("语音权限不够！");
                    builder.setMessage("您还没设置发送语音的权限，请到设置界面进行设置")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    getContext().startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    ad = builder.create();
                    ad.setCanceledOnTouchOutside(true);
                    ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                }
                if(!ad.isShowing()) {
                    ad.show();
                }
                return false;
            }
            // getAvailaleSize returns whole megabytes, so recording needs at least 10 MB free; 9.9
            // MB rounds down to 9 and is refused.
            if (getAvailaleSize() < 10) {
                Log.i(TAG, "sdcard no memory ");
                Toast.makeText(mContext,R.string.media_no_memory, Toast.LENGTH_LONG).show();
                return false;
            }
             // 两次点击间隔过短时忽略
             if(System.currentTimeMillis() - currentTimeMillis <= 300l){
                 // A touch within 300 ms of currentTimeMillis is dropped and the stamp moves
                 // forward, so a run of touches stays ignored until 300 ms pass with none;
                 // removePopuWindow also sets the stamp, which blocks touches just after a
                 // recording ends.
                 Log.i(TAG, "Invalid click ");
                 currentTimeMillis = System.currentTimeMillis();
                 return false;
             }

            if(!Utils.isExistExternalStore()){
                Toast.makeText(mContext,R.string.media_ejected, Toast.LENGTH_LONG).show();
                return false;
            }
            // The button position is read again on every event, so the slide distance is always
            // measured from its current top edge.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            mTouchStartY = location[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Marks this gesture as a real press and resets cancel before onRecordInit, so
                    // a cancel left from the previous recording cannot carry over.
                    doReocrdAction = true;

                    Log.d(TAG, "CCPChatFooter quarebex recording action down");
                    if (mRecordingLinstener != null) {
                        setCancle(false);
                        mRecordingLinstener.onRecordInit();
                    }
                    chatVoiceBtn.setText(getResources().getString(R.string.undo_stop));
                    break;
                case MotionEvent.ACTION_MOVE:
                    mDistance = event.getRawY() - mTouchStartY;
                    // With CANCLE_DANSTANCE at -60, a button top at y 1800 and a finger at raw y
                    // 1700 give -100, below -60, so the popup shows the release-to-cancel hint; at
                    // 1760 the distance is -40 and the normal hint and amplitude image return.
                    if ( mDistance < CANCLE_DANSTANCE){
                            if (rqixinCancleText != null){
                               rqixinCancleText.setText(R.string.voice_cancel_rcd_release);
                                mCancleIcon.setVisibility(View.VISIBLE);
                                ampImage.setVisibility(View.GONE);
                            }

                        isCancle = true;
                    } else {
                            rqixinCancleText.setText(R.string.voice_cancel_rcd);
                            mCancleIcon.setVisibility(View.GONE);
                            ampImage.setVisibility(View.VISIBLE);
                        isCancle = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends the recording as a cancel.
                    isCancle = true;
                case MotionEvent.ACTION_UP:
                    if (doReocrdAction){
                        // Disabling the button and dropping its touch listener stops further
                        // events until removePopuWindow restores both; the listener hears the
                        // result only if the press started here.
                        chatVoiceBtn.setEnabled(false);
                        chatVoiceBtn.setOnTouchListener(null);
                       Log.d(TAG, "CCPChatFooter quarebex recording action up , then set enabel false");
                        if (mRecordingLinstener != null) {
                            if (isCancle) {
                                mRecordingLinstener.onRecordCancle();
                            }
                            else {
                                mRecordingLinstener.onRecordOver();
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Time of the last dropped touch or of the last popup close; zero at start and reset to zero
     * by onDistory, so the first touch after that always passes the 300 ms check.
     */
    long currentTimeMillis = 0 ;

    /**
     * Forwards emoji panel taps to the text box: an emoji goes through setEmojiText and the delete
     * key is sent as a key press.
     */
    class MessageFooterEmojiItemClickListener implements EmojiGrid.OnEmojiItemClickListener{

        @Override
        public void onEmojiItemClick(int paramInt, String paramString) {
            chatContentEt.setEmojiText(paramString);
        }

        @Override
        public void onEmojiDelClick() {
            try {
                // A down and an up delete event together act as one backspace; if the input
                // connection call throws, the fallback is setEmojiText with an empty string.
                chatContentEt.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                chatContentEt.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } catch (Exception e) {
                chatContentEt.setEmojiText("");
            }
        }
    }

    /**
     * How far above the button's top edge, in pixels, the finger must go to arm cancel; compared
     * with mDistance in the move branch.
     */
    private static final int CANCLE_DANSTANCE = -60 ;

     // 录音动画============================================================
    private static final int[] ampValue = new int[]{0, 0x14, 0x1e, 0x2d, 0x3c, 0x55, 0x64};
    /**
     * ampValue holds seven bounds (0, 20, 30, 45, 60, 85, 100 in decimal) for these six icons:
     * icon i shows when the amplitude lies from ampValue[i] up to but not including ampValue[i+1].
     */
    private static final int[] ampIcon = new int[]{
            R.drawable.voice_interphone01,
            R.drawable.voice_interphone02,
            R.drawable.voice_interphone03,
            R.drawable.voice_interphone04,
            R.drawable.voice_interphone05,
            R.drawable.voice_interphone06
    };

    private View mqixinRecRy ;
    private View mqixinLoading ;
    private View mqixinShortLy ;
    private ImageView ampImage ;
    private View mCancleIcon ;
    private TextView  rqixinCancleText ;

    /**
     * Shows the popup in its loading state with the amplitude image on its first icon; the first
     * displayAmplitude call switches it to the recording view.
     */
    public void showVoiceDialog(int paramInt) {
        // i is 180 dp in pixels: at densityDpi 320 it is round(180*320/160) = 360, so with
        // paramInt 1920 the popup's y offset is (1920-360)/2 = 780 plus iMarginTop.
        int i = Math.round(180 * getResources().getDisplayMetrics().densityDpi / 160.0F);
        int iMarginTop = Utils.getMetricsDensity(getContext(), 50.0f);
        // The popup and its child views are built only once; later calls just reset the children's
        // visibility.
        if(popupWindow == null) {
            View view = mInflater.inflate(R.layout.voice_rec_dialog , null);
            popupWindow = new RecordPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ampImage = (ImageView) popupWindow.getContentView().findViewById(R.id.dialog_img);
            mCancleIcon = (ImageView)popupWindow.getContentView().findViewById(R.id.voice_rcd_cancle_icon);
            rqixinCancleText = (TextView) popupWindow.getContentView().findViewById(R.id.voice_rcd_cancel);

            mqixinLoading= popupWindow.getContentView().findViewById(R.id.voice_rcd_hint_loading);
            mqixinRecRy = popupWindow.getContentView().findViewById(R.id.voice_rcd_rl);
            mqixinShortLy = popupWindow.getContentView().findViewById(R.id.voice_rcd_tooshort);
        }
        mqixinLoading.setVisibility(View.VISIBLE);
        mqixinShortLy.setVisibility(View.GONE);
        mqixinRecRy.setVisibility(View.GONE);
        ampImage.setVisibility(View.VISIBLE);
        ampImage.setBackgroundResource(ampIcon[0]);
        mCancleIcon.setVisibility(View.GONE);
        popupWindow.showAtLocation(this, 0x31, 0, (paramInt - i) / 2 +
                iMarginTop);

    }

    /**
     * Closes the popup and resets its children to the recording layout for the next showing, then
     * after 100 ms re-enables the voice button with a new touch listener, clears doReocrdAction
     * and stamps currentTimeMillis.
     */
    public synchronized void removePopuWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            mqixinRecRy.setVisibility(View.VISIBLE);
            ampImage.setVisibility(View.VISIBLE);
            mCancleIcon.setVisibility(View.GONE);
            mqixinLoading.setVisibility(View.GONE);
            mqixinShortLy.setVisibility(View.GONE);
            rqixinCancleText.setText(R.string.voice_cancel_rcd);
        }

        chatVoiceBtn.setText(getResources().getString(R.string.press_talk));
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatVoiceBtn.setEnabled(true);
                chatVoiceBtn.setOnTouchListener(new MessageFooterTouchListener());
                doReocrdAction = false;
                currentTimeMillis = System.currentTimeMillis() ;
                LogUtil.LuoYiLog().i("CCPChatFooter删除记录窗口中，设置能实现真正的");
            }

        }, 100);

    }

    /** 录音时间太短，提示显示信息*/
    public synchronized void tooShortPopuWindow() {
        LogUtil.LuoYiLog().i("CCPChatFooter quarebex to short , then set enable false");
        // The button stays disabled until the delayed POP_CANCLE_RECORD runs removePopuWindow,
        // whose own delayed step re-enables it about 600 ms from now.
        chatVoiceBtn.setEnabled(false);
        if (popupWindow != null){
            mqixinShortLy.setVisibility(View.VISIBLE);
            mqixinLoading.setVisibility(View.GONE);
            mqixinRecRy.setVisibility(View.GONE);
            popupWindow.update();
        }
        // 录音停止,延迟取消录音窗口
        if (mHandle != null){
            // Removing any pending message first leaves exactly one close scheduled, 500 ms after
            // the latest call.
            mHandle.removeMessages(POP_CANCLE_RECORD);
            mHandle.sendEmptyMessageDelayed(POP_CANCLE_RECORD, 500);
        }
    }

    /** 显示录音 */
    public void displayAmplitude(double amplitude) {
        LogUtil.LuoYiLog().i("displayAmplitude amplitude:"+amplitude);
        // mqixinLoading stays null until showVoiceDialog has run once, so amplitudes reported
        // before that are ignored.
        if (mqixinLoading == null){
            return;
        }
        // The loading view is visible only until the first amplitude after showVoiceDialog, so
        // onRecordStart fires once per showing.
        if (mqixinLoading.getVisibility() == View.VISIBLE && mRecordingLinstener != null){
            mRecordingLinstener.onRecordStart();
        }
        mqixinRecRy.setVisibility(VISIBLE);
        mqixinLoading.setVisibility(GONE);
        mqixinShortLy.setVisibility(GONE);
        // Amplitude 35 is at least ampValue[2] (30) and below ampValue[3] (45), so ampIcon[2] is
        // shown; a value below 0 or at least 100 fits no bucket and keeps the current icon.
        for (int i = 0; i < this.ampValue.length - 1; i++) {
            if ((amplitude >= this.ampValue[i]) && (amplitude < this.ampValue[(i + 1)])) {
                this.ampImage.setBackgroundResource(this.ampIcon[i]);
                return ;
            }
        }
    }

    /**
     * Releases the emoji panel and clears the double-tap stamp; mAppPanel is null afterwards, and
     * setMode and resetFooter read it, so neither may be called after this.
     */
    public void onDistory() {
        if(mAppPanel != null) {
            mAppPanel.releaseAppPanel();
            mAppPanel = null;
        }
        currentTimeMillis = 0 ;
    }

    public void onResume() {

    }

    public void onPause() {
    }
    
    public boolean isqixinRecordCancle () {
        return isCancle ;
    }

    public void setCancle(boolean isCancle) {
        this.isCancle = isCancle;
    }

    /**
     * Modes 0 and 5 reset the panels (5 also hides the keyboard), 1 opens the emoji panel, 2 shows
     * the keyboard, 3 shows the plus state and calls onIntentPicture, and 4 swaps the text box for
     * the voice button; other values do nothing.
     */
    public void setMode(int modeType) {
        switch (modeType) {
            /**
             * 原始状态
             */
            case 0:
                LogUtil.LuoYiLog().i("原始状态");
                 resetFooter();
                 break;

            /**
             * 点击表情
             */
            case 1:
                LogUtil.LuoYiLog().i("点击表情");
                imm.hideSoftInputFromWindow(chatContentEt.getWindowToken(), 0);
                chatFilePanel.setVisibility(View.GONE);
                // The panel is moved to its default page and shown only while it is hidden.
                if(!mAppPanel.isPanelVisible()){
                    mAppPanel.swicthToPanel(AppPanel.APP_PANEL_NAME_DEFAULT);
                    mAppPanel.setVisibility(View.VISIBLE);
                }
                iv_emoji.setVisibility(View.GONE);
                chatKeyBoardIv.setVisibility(View.VISIBLE);
                chatMoreIv.setVisibility(VISIBLE);
                chatKeyBoardTwoIv.setVisibility(GONE);
                chatContentEt.setVisibility(View.VISIBLE);
                chatVoiceBtn.setVisibility(View.GONE);
                showInput();
                break;
            /**
             * 点击键盘
             */
            case 2:
                LogUtil.LuoYiLog().i("点击键盘");
                resetFooter();
                chatContentEt.requestFocus();
                imm.showSoftInput(chatContentEt, 2);
                break;
            /**
             * 点击加号
             */
            case 3:
                LogUtil.LuoYiLog().i("点击加号");
                chatFilePanel.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(chatContentEt.getWindowToken(), 0);
                if(mAppPanel.isPanelVisible()){
                    mAppPanel.setVisibility(View.GONE);
                }
                iv_emoji.setVisibility(View.VISIBLE);
                chatKeyBoardIv.setVisibility(GONE);
                chatContentEt.setVisibility(View.VISIBLE);
                chatVoiceBtn.setVisibility(GONE);
                // The listener is called here without a null check, so setOnChattingLinstener must
                // have run before the plus icon is tapped.
                mRecordingLinstener.onIntentPicture();
                showInput();
                break;
            /**
             * 点击语音
             */
            case 4:
                LogUtil.LuoYiLog().i("点击语音");
                resetFooter();
                chatVoiceBtn.setVisibility(View.VISIBLE);
                chatContentEt.setVisibility(View.GONE);
                chatSendVoiceIv.setVisibility(View.GONE);
                chatSendIv.setVisibility(View.GONE);
                // The soft-keyboard icon shown here is the way back, since its click runs mode 2
                // and then showInput.
                chatSoftKeyBoardIv.setVisibility(VISIBLE);
                imm.hideSoftInputFromWindow(chatContentEt.getWindowToken(), 0);
                break;
            case 5:
                resetFooter();
                imm.hideSoftInputFromWindow(chatContentEt.getWindowToken(), 0);
                break;
        }
    }

    /**
     * Puts the emoji and plus icons back and hides the emoji and file panels; it leaves the text
     * box, voice button and keyboard as they are.
     */
    private void resetFooter() {

        iv_emoji.setVisibility(View.VISIBLE);
        chatKeyBoardIv.setVisibility(View.GONE);
        chatMoreIv.setVisibility(VISIBLE);
        chatKeyBoardTwoIv.setVisibility(GONE);
        if(mAppPanel.isPanelVisible()){
            mAppPanel.setVisibility(View.GONE);
        }
        if(chatFilePanel.getVisibility() == View.VISIBLE){
            chatFilePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text box in place of the voice button and picks one action icon: send when there
     * is text, voice when the box is empty.
     */
    private void showInput() {
        chatContentEt.setVisibility(View.VISIBLE);
        chatVoiceBtn.setVisibility(View.GONE);
        chatSoftKeyBoardIv.setVisibility(View.GONE);

        if(chatContentEt.getText().length() > 0){
            chatSendIv.setVisibility(View.VISIBLE);
            chatSendVoiceIv.setVisibility(View.GONE);
        }else{
            chatSendIv.setVisibility(View.GONE);
            chatSendVoiceIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置录音及发送事件监听
     * 
     * @param listener
     */
    public void setOnChattingLinstener(OnChattingLinstener listener) {
        mRecordingLinstener = listener;
    }

    /**
     * Callbacks from the footer to the chat screen; onSendTextMesage returns whether the text was
     * accepted, and that decides whether the box is cleared.
     */
    public interface OnChattingLinstener {
        /**
         * 录音
         */
        public void onRecordStart();

        /**
         * 录音结束
         */
        public void onRecordOver();

        /**
         * 录音取消
         */
        public void onRecordCancle();

        public void onSelectVideo();

        public void onSelectLocalFile();

        public void onTakePhoto();

        public void onChoosePic();

        public void onIntentPicture();

        public void onRecordInit();

        public boolean onSendTextMesage(String sendText);

    }

    /**
     * 录音时 判断内存是否不足
     * 
     * @return 外部存储可用空间（MB）
     */
    public long getAvailaleSize() {
        // Counts only the blocks the app may use on the external storage root; with 4096-byte
        // blocks, 2560 of them give 10485760 bytes, exactly 10 MB.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    public boolean checkSystemPermission(){
        boolean israrm2 = false;

        // Compares with 0, the platform's PERMISSION_GRANTED value, so the result covers both the
        // calling process and this app.
        israrm2 = getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO ) == 0;
        return israrm2;
    }

    /**
     * Replacing the text fires the text watcher, which updates the send icon to match.
     */
    public void setEditText(String nodeModel){
        chatContentEt.setText(nodeModel);
    }


}
