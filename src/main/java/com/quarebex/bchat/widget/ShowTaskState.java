/*
 * A drop-in filter picker for a task list that lays out up to five selectable rows over a dimmed
 * backdrop, in one of three modes: role, task status or priority. The host calls showChoicePop
 * with a mode and the current filter code, and the code highlights the matching row. Row taps go
 * through a mode-specific click listener, which moves the highlight and reports the choice through
 * the OnPopupWindow callback. Touching the backdrop hides the popup through closeChoicePop. Both
 * the highlight and the icon swap read the shared mType field, which only showChoicePop sets.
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
import android.widget.TextView;

import com.quarebex.bchat.R;

/**
 * The constants below map host filter codes to row slots, and their values overlap across groups
 * (0 appears in all three). They are final fields with constant initializers, which is what lets
 * them serve as case labels in showChoicePop.
 */
public class ShowTaskState extends RelativeLayout {

    /** 标识:当前TODO Type值为ALL_ROLE(所有角色) */
    private final  int STATE_ALL_ROLE          = 0;
    /** 标识:当前TODO Type值为STATE_PARTIN(参与人) */
    private final  int STATE_PARTIN            = 3;
    /** 标识:当前TODO Type值为HANDLER(负责人) */
    private final  int STATE_HANDLER           = 2;
    /** 标识:当前TODO Type值为AUDITOR(审核人) */
    private final  int STATE_AUDITOR           = 1;
    /** 标识:当前TODO Type值为STATE_ALL_STATUS(所有状态) */
    private final  int STATE_ALL_STATUS        = 0;
    /** 标识:当前TODO Type值为STATE_TASK_ING(进行中) */
    private final  int STATE_TASK_ING          = 11;
    /** 标识:当前TODO Type值为STATE_TASK_WAIT(待审核) */
    private final  int STATE_TASK_WAIT         = 10;
    /** 标识:当前TODO Type值为STATE_TASK_FINISH(已完成) */
    private final  int STATE_TASK_FINISH       = 12;
    /** 标识:当前TODO Type值为STATE_TASK_STOP(已终止) */
    private final  int STATE_TASK_STOP         = 13;
    /** 标识:当前TODO Type值为STATE_ALL_LEVEL(所有等级) */
    private final  int STATE_ALL_LEVEL         = 0;
    /** 标识:当前TODO Type值为STATE_HIGH_LEVEL(紧急) */
    private final  int STATE_HIGH_LEVEL          = 2;
    /** 标识:当前TODO Type值为STATE_LOW_LEVEL(一般) */
    private final  int STATE_LOW_LEVEL         = 1;
    /**
     * llContent is the dimmed backdrop that takes the dismiss touch, and llAction holds the rows;
     * the popup counts as shown while either one is visible.
     */
    private LinearLayout llContent, llAction;
    /**
     * Slots One to Five are reused by every mode: roles use four, statuses use five, and
     * priorities use three, so the unused slots are hidden per mode.
     */
    private RelativeLayout rlOne, rlTwo,rlThree, rlFour, rlFive;
    private ImageView ivOne, ivTwo, ivThree,ivFour, ivFive;
    private TextView tvOne, tvTwo, tvThree,tvFour, tvFive;
    private Context context;
    /**
     * Mode of the popup (1 role, 2 status, 3 priority), written only by showChoicePop. iconReset
     * does nothing while it is still 0, which is the case before the first show.
     */
    private int mType;
    /**
     * One instance of each listener is built in initView, so showChoicePop can swap them onto the
     * shared rows without creating new objects on every show.
     */
    private RoleOnClickListener roleOnClickListener;
    private StatusOnClickListener statusOnClickListener;
    private PriorityOnClickListener priorityOnClickListener;
    /**
     * Receives selections and close events; it must be set through setPopupShowListener before any
     * row tap or dismiss, because both dereference it without a check.
     */
    private OnPopupWindow onPopupWindow;

	/**
	 * Each constructor stores the context, which is needed later to load animations, and then
	 * inflates and wires the view.
	 */
	public ShowTaskState(Context context) {
		super(context);
		this.context = context;
		this.initView(context);
	}

	public ShowTaskState(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView(context);
	}

	public ShowTaskState(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.initView(context);
	}

	private void initView(Context context) {

        // Inflating with this as the root attaches the layout as children of this RelativeLayout,
        // so the returned view is this widget and the lookups search its subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.show_task_state, this);

        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        llAction = (LinearLayout) view.findViewById(R.id.llAction);

        //元素
        rlOne = (RelativeLayout) view.findViewById(R.id.rlOne);
        rlTwo = (RelativeLayout) view.findViewById(R.id.rlTwo);
        rlThree = (RelativeLayout) view.findViewById(R.id.rlThree);
        rlFour = (RelativeLayout) view.findViewById(R.id.rlFour);
        rlFive = (RelativeLayout) view.findViewById(R.id.rlFive);
        //元素icon
        ivOne = (ImageView) view.findViewById(R.id.ivOne);
        ivTwo = (ImageView) view.findViewById(R.id.ivTwo);
        ivThree = (ImageView) view.findViewById(R.id.ivThree);
        ivFour = (ImageView) view.findViewById(R.id.ivFour);
        ivFive = (ImageView) view.findViewById(R.id.ivFive);
        //元素文字
        tvOne = (TextView) view.findViewById(R.id.tvOne);
        tvTwo = (TextView) view.findViewById(R.id.tvTwo);
        tvThree = (TextView) view.findViewById(R.id.tvThree);
        tvFour = (TextView) view.findViewById(R.id.tvFour);
        tvFive = (TextView) view.findViewById(R.id.tvFive);
        // All five icons start visible; individual rows are shown or hidden later through their
        // parent RelativeLayout, not through the icon itself.
        ivOne.setVisibility(View.VISIBLE);
        ivTwo.setVisibility(View.VISIBLE);
        ivThree.setVisibility(View.VISIBLE);
        ivFour.setVisibility(View.VISIBLE);
        ivFive.setVisibility(View.VISIBLE);
        // touchListener is a field initializer, so it is already assigned by the time any
        // constructor body runs initView, and the reference here is not null.
        llContent.setOnTouchListener(touchListener);
        roleOnClickListener = new RoleOnClickListener();
        statusOnClickListener = new StatusOnClickListener();
        priorityOnClickListener = new PriorityOnClickListener();
	}

	/**
	 * @Description 重置选择
	 */
	private void selectReset(int whitchRl){
        // The selected flag of every row is cleared before one is set, so at most one row is
        // highlighted. A whitchRl outside 1 to 5 clears them all, and iconReset then restores
        // every icon to its plain form.
        rlOne.setSelected(false);
        rlTwo.setSelected(false);
        rlThree.setSelected(false);
        rlFour.setSelected(false);
        rlFive.setSelected(false);
        switch (whitchRl){
            case 1:
                rlOne.setSelected(true);
                break;
            case 2:
                rlTwo.setSelected(true);
                break;
            case 3:
                rlThree.setSelected(true);
                break;
            case 4:
                rlFour.setSelected(true);
                break;
            case 5:
                rlFive.setSelected(true);
                break;
            default:break;
        }
        iconReset(whitchRl);
	}

	/**
	 * @Description 重置图标的选择
	 */
	private void iconReset(int whitchRl){
        // Each mode first sets every icon it uses to the plain drawable and then swaps only the
        // chosen slot to its _g variant. For example, mode 2 with whitchRl 3 leaves four plain
        // icons and gives ivThree the check_ic_g drawable.
        switch (mType){
            case 1:
                //全部角色
                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.participant_ic);
                ivThree.setBackgroundResource(R.drawable.principal_ic);
                ivFour.setBackgroundResource(R.drawable.auditor_ic);
                // In role mode ivFive is never touched, because that row is hidden for roles.
                switch (whitchRl){
                    case 1:
                        //全部角色
                        ivOne.setBackgroundResource(R.drawable.all_com_ic_g);
                        break;
                    case 2:
                        //参与人
                        ivTwo.setBackgroundResource(R.drawable.participant_ic_g);
                        break;
                    case 3:
                        //负责人
                        ivThree.setBackgroundResource(R.drawable.principal_ic_g);
                        break;
                    case 4:
                        //审核人
                        ivFour.setBackgroundResource(R.drawable.auditor_ic_g);
                        break;
                    default:break;
                }
                break;
            case 2:
                //任务状态
                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.ing_ic);
                ivThree.setBackgroundResource(R.drawable.check_ic);
                ivFour.setBackgroundResource(R.drawable.finish_ic);
                ivFive.setBackgroundResource(R.drawable.terminte_ic);
                switch (whitchRl){
                    case 1:
                        //所有状态
                        ivOne.setBackgroundResource(R.drawable.all_com_ic_g);
                        break;
                    case 2:
                        //进行中
                        ivTwo.setBackgroundResource(R.drawable.ing_ic_g);
                        break;
                    case 3:
                        //待审核
                        ivThree.setBackgroundResource(R.drawable.check_ic_g);
                        break;
                    case 4:
                        //已完成
                        ivFour.setBackgroundResource(R.drawable.finish_ic_g);
                        break;
                    case 5:
                        //已终止
                        ivFive.setBackgroundResource(R.drawable.terminte_ic_g);
                        break;
                    default:break;
                }
                break;
            case 3:
                //任务程度
                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.urgency_ic);
                ivThree.setBackgroundResource(R.drawable.normorl_ic);
                switch (whitchRl){
                    case 1:
                        //所有程度
                        ivOne.setBackgroundResource(R.drawable.all_com_ic_g);
                        break;
                    case 2:
                        //紧急
                        ivTwo.setBackgroundResource(R.drawable.urgency_ic_g);
                        break;
                    case 3:
                        //一般
                        ivThree.setBackgroundResource(R.drawable.normal_ic_g);
                        break;
                    default:break;
                }
                break;
        }
	}

	/**
	 * Registers the single callback; calling this again replaces the previous one.
	 */
	public void setPopupShowListener(OnPopupWindow onPopupWindow){
		this.onPopupWindow = onPopupWindow;
	}

	/**
	 * Type picks the mode and curState is the host's current filter code for that mode. The
	 * backdrop fades in and the row panel drops in, both made visible, before the rows are
	 * relabelled, so the labels change while the animations run.
	 */
	public void showChoicePop(int Type, int curState) {
		mType = Type;
		Animation animation_back_alpha_in = AnimationUtils.loadAnimation(context, R.anim.back_alpha_in);
		// The alpha is on a 0 to 255 scale, so 220 gives a mostly opaque backdrop; it is set on
		// each show and each close.
		llContent.getBackground().setAlpha(220);
		llContent.startAnimation(animation_back_alpha_in);
		llContent.setVisibility(View.VISIBLE);
		Animation animation_menu_in = AnimationUtils.loadAnimation(context, R.anim.view_drop_in);
		llAction.startAnimation(animation_menu_in);
		llAction.setVisibility(View.VISIBLE);
		// Each case attaches its listener only to the rows it uses and sets their text and plain
		// icons, and then selectReset maps curState to a slot. A Type other than 1, 2 or 3 still
		// shows the popup but leaves the rows as they were.
		switch (Type){
            case 1:
                //角色状态
                rlOne.setOnClickListener(roleOnClickListener);
                rlTwo.setOnClickListener(roleOnClickListener);
                rlThree.setOnClickListener(roleOnClickListener);
                rlFour.setOnClickListener(roleOnClickListener);
                rlFour.setVisibility(View.VISIBLE);
                rlFive.setVisibility(View.GONE);
                tvOne.setText("所有角色");
                tvTwo.setText("参与人");
                tvThree.setText("负责人");
                tvFour.setText("审核人");
                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.participant_ic);
                ivThree.setBackgroundResource(R.drawable.principal_ic);
                ivFour.setBackgroundResource(R.drawable.auditor_ic);
                // The role codes do not run in slot order. Code 3 (participant) maps to slot 2, 2
                // (handler) to slot 3 and 1 (auditor) to slot 4. A code not listed skips
                // selectReset, so the previous selected flags remain.
                switch (curState){
                    case STATE_ALL_ROLE:
                        selectReset(1);
                        break;
                    case STATE_AUDITOR:
                        selectReset(4);
                        break;
                    case STATE_HANDLER:
                        selectReset(3);
                        break;
                    case STATE_PARTIN:
                        selectReset(2);
                        break;
                    default:break;
                }
                break;

            case 2:
                //任务状态
                rlOne.setOnClickListener(statusOnClickListener);
                rlTwo.setOnClickListener(statusOnClickListener);
                rlThree.setOnClickListener(statusOnClickListener);
                rlFour.setOnClickListener(statusOnClickListener);
                rlFive.setOnClickListener(statusOnClickListener);
                rlFour.setVisibility(View.VISIBLE);
                rlFive.setVisibility(View.VISIBLE);

                tvOne.setText("所有状态");
                tvTwo.setText("进行中");
                tvThree.setText("待审核");
                tvFour.setText("已完成");
                tvFive.setText("已终止");

                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.ing_ic);
                ivThree.setBackgroundResource(R.drawable.check_ic);
                ivFour.setBackgroundResource(R.drawable.finish_ic);
                ivFive.setBackgroundResource(R.drawable.terminte_ic);
                // The status codes also differ from slot order. Code 11 maps to slot 2 (the
                // in-progress label) and 10 to slot 3 (the awaiting-review label), while 12 and 13
                // map to slots 4 and 5.
                switch (curState){
                    case    STATE_ALL_STATUS:
                        selectReset(1);
                        break;
                    case STATE_TASK_ING:
                        selectReset(2);
                        break;
                    case STATE_TASK_WAIT:
                        selectReset(3);
                        break;
                    case STATE_TASK_FINISH:
                        selectReset(4);
                        break;
                    case STATE_TASK_STOP:
                        selectReset(5);
                        break;
                    default:break;
                }
                break;
            case 3:
                //任务紧急程度
                rlOne.setOnClickListener(priorityOnClickListener);
                rlTwo.setOnClickListener(priorityOnClickListener);
                rlThree.setOnClickListener(priorityOnClickListener);
                // In priority mode only three rows stay visible. High priority (code 2) maps to
                // slot 2 and low priority (code 1) to slot 3.
                rlFour.setVisibility(View.GONE);
                rlFive.setVisibility(View.GONE);
                tvOne.setText("所有程度");
                tvTwo.setText("紧急任务");
                tvThree.setText("一般任务");
                ivOne.setBackgroundResource(R.drawable.all_com_ic);
                ivTwo.setBackgroundResource(R.drawable.urgency_ic);
                ivThree.setBackgroundResource(R.drawable.normorl_ic);
                switch (curState){
                    case STATE_ALL_LEVEL:
                        selectReset(1);
                        break;
                    case STATE_LOW_LEVEL:
                        selectReset(3);
                        break;
                    case STATE_HIGH_LEVEL:
                        selectReset(2);
                        break;
                    default:break;
                }
                break;
            default:break;
		}
	}

	private void setListener() {

	}

	/**
	 * The out-animations start just before each view is set to GONE, and the host is told only
	 * after both views are hidden. This requires onPopupWindow to be non-null.
	 */
	public void closeChoicePop(){
		Animation animation_back_alpha_in = AnimationUtils.loadAnimation(context, R.anim.back_alpha_out);
		llContent.getBackground().setAlpha(220);
		llContent.startAnimation(animation_back_alpha_in);
		llContent.setVisibility(View.GONE);
		Animation animation_menu_in = AnimationUtils.loadAnimation(context, R.anim.view_drop_out);
		llAction.startAnimation(animation_menu_in);
		llAction.setVisibility(View.GONE);
	    onPopupWindow.onCloseDoing();
	}

	/**
	 * Returns true if either the backdrop or the row panel is visible, so a half-shown state still
	 * counts as open.
	 */
	public boolean isChoiceShow(){
		return llContent.getVisibility()==View.VISIBLE||llAction.getVisibility()==View.VISIBLE
                ?true:false;
	}

	/**
	 * Closes the popup on any touch event that reaches the backdrop while it is shown. The id
	 * check limits this to llContent, which is the only view it is attached to.
	 */
	View.OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.llContent) {
				if (isChoiceShow())
					closeChoicePop();
			}
			// Returning false leaves the event unconsumed, so the view's normal touch handling
			// still runs after the close.
			return false;
		}
	};

	/**
	 * The host implements one method per row in each mode plus onCloseDoing. None of the selection
	 * callbacks closes the popup; the host decides whether to call closeChoicePop.
	 */
	public interface OnPopupWindow{
		void onCloseDoing();
		void onAllRole();

        void onPartin();

        void onResponsible();

        void onAuditor();

        void onAllstatus();

        void onTaskIng();

        void onTaskWait();

        void onTaskFinish();

        void onTaskStop();

        void onAlllevel();

        void onHighlevel();

        void onLowlevel();
	}
	/**
	 * Attached only in role mode. It moves the highlight through selectReset, which reads mType,
	 * before it notifies the host, so the icons are already updated when the callback runs.
	 */
	class RoleOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Row ids are matched against resource ids, so an id that is not listed does nothing.
			switch(v.getId()){
				case R.id.rlOne:
					selectReset(1);
					onPopupWindow.onAllRole();
					break;
				case R.id.rlTwo:
					selectReset(2);
					onPopupWindow.onPartin();
					break;
				case R.id.rlThree:
					selectReset(3);
					onPopupWindow.onResponsible();
					break;
				case R.id.rlFour:
					selectReset(4);
					onPopupWindow.onAuditor();
					break;
				case R.id.rlFive:
					selectReset(5);
					onPopupWindow.onAuditor();
					break;
			}
		}
	}

	/**
	 * Attached in status mode to all five rows. Each tap highlights the row and then calls the
	 * matching status callback.
	 */
	class StatusOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.rlOne:
					selectReset(1);
					onPopupWindow.onAllstatus();
					break;
				case R.id.rlTwo:
					selectReset(2);
					onPopupWindow.onTaskIng();
					break;
				case R.id.rlThree:
					selectReset(3);
					onPopupWindow.onTaskWait();
					break;
				case R.id.rlFour:
					selectReset(4);
					onPopupWindow.onTaskFinish();
					break;
				case R.id.rlFive:
					selectReset(5);
					onPopupWindow.onTaskStop();
					break;
			}
		}
	}

	/**
	 * Attached in priority mode to the three visible rows. Slot 2 reports high priority and slot 3
	 * reports low priority, matching the code-to-slot mapping in showChoicePop.
	 */
	class PriorityOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.rlOne:
					selectReset(1);
					onPopupWindow.onAlllevel();
					break;
				case R.id.rlTwo:
					selectReset(2);
					onPopupWindow.onHighlevel();
					break;
				case R.id.rlThree:
					selectReset(3);
					onPopupWindow.onLowlevel();
					break;
			}
		}
	}
}
