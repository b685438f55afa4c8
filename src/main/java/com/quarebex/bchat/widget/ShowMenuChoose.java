/*
 * Slide-in action menu over a dimmed backdrop, whose entries (sign-in, new task, new schedule,
 * groups, CRM) are forwarded to the OnPopupWindow listener. showChoicePop starts a remote refresh,
 * reads the cached app lists from the database, decides whether the CRM entry is shown, then
 * animates both layers in. The refresh callbacks replace the two list fields, rewrite or clear the
 * cached tables and decide the CRM entry again. setPopupShowListener must be called before any
 * entry is clicked or the menu is closed, because both paths call the listener with no null check.
 */
package com.quarebex.bchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.quarebex.bchat.HttpController.ApplicationCenterController;
import com.quarebex.bchat.Interfaces.AppCallBack;
import com.quarebex.bchat.R;
import com.quarebex.bchat.db.bean.DBAppInfoDtos;
import com.quarebex.bchat.db.bean.DBListUserApps;
import com.quarebex.bchat.db.biz.DBAppInfoDtosBiz;
import com.quarebex.bchat.db.biz.DBListUserAppsBiz;

import java.util.List;

public class ShowMenuChoose extends RelativeLayout implements View.OnClickListener {
	private LinearLayout llContent;
	private LinearLayout rlAction;
	private Context context;
	private LinearLayout llGroups;
	private LinearLayout llNewTask;
	private LinearLayout llNewSchedule;
	private LinearLayout llSignIn;
	private LinearLayout llCrm;
	private OnPopupWindow onPopupWindow;
	/**
	 * App catalogue, first read from the cache in showChoicePop and later replaced in appInfoBack;
	 * isCrmShow only checks whether it is empty.
	 */
	private List<DBAppInfoDtos> appList = null;
	/**
	 * The user's apps, read from the cache in showChoicePop and replaced in myAppBack; isCrmShow
	 * scans it for add status "1".
	 */
	private List<DBListUserApps> myApplist = null;
	/**
	 * Stored by showChoicePop so appInfoBack can send the follow-up user-apps query with the same
	 * arguments.
	 */
	private AQuery aq;
	private String userId;

	public ShowMenuChoose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public ShowMenuChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ShowMenuChoose(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.show_menu_choose, this);
		llContent = (LinearLayout) v.findViewById(R.id.llContent);
		llGroups = (LinearLayout) v.findViewById(R.id.llGroups);
		llNewTask = (LinearLayout) v.findViewById(R.id.llNewTask);
		llNewSchedule = (LinearLayout) v.findViewById(R.id.llNewSchedule);
		llSignIn = (LinearLayout) v.findViewById(R.id.llSignIn);
		llCrm = (LinearLayout) v.findViewById(R.id.llCrm);
		rlAction = (LinearLayout) v.findViewById(R.id.rlAction);
		llGroups.setOnClickListener(this);
		llNewTask.setOnClickListener(this);
		llNewSchedule.setOnClickListener(this);
		llSignIn.setOnClickListener(this);
		llCrm.setOnClickListener(this);
		// Only the backdrop layer gets the touch listener that closes the menu.
		llContent.setOnTouchListener(touchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSignIn:
			onPopupWindow.onSignIn();
			break;
		case R.id.llNewTask:
			onPopupWindow.onNewTask();
			break;
		case R.id.llNewSchedule:
			onPopupWindow.onNewSchedule();
			break;
		case R.id.llGroups:
			onPopupWindow.onGroups();
			break;
		case R.id.llCrm:
			onPopupWindow.onCrm();
			break;
		}

	}

	/**
	 * Acts on the first touch event of any kind, not only a tap; returning false leaves the event
	 * unconsumed.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.llContent) {

				if (isChoiceShow()) {
					closeChoicePop();
				}
			}
			return false;
		}
	};

	public void setPopupShowListener(OnPopupWindow onPopupWindow) {
		this.onPopupWindow = onPopupWindow;
	}

	public void showChoicePop(AQuery aq2, String UserId) {
		// The callbacks of this refresh (appCallBack) replace the list fields and the cached
		// tables.
		ApplicationCenterController.getInstance(context).querySearchIncrementalAppInfos(aq2,
				UserId, -1, 50, 1, new appCallBack());
		appList = DBAppInfoDtosBiz.getInstance().loadAppsAllData();
		myApplist = DBListUserAppsBiz.getInstance().loadMyAllData();
		aq = aq2;
		userId = UserId;
		// The CRM entry is first decided from the cached lists; myAppBack decides it again from
		// the refreshed user list.
		isCrmShow();
		Animation ap = AnimationUtils.loadAnimation(context,
				R.anim.back_alpha_in);
		llContent.startAnimation(ap);
		llContent.setVisibility(View.VISIBLE);
		Animation rlAp = AnimationUtils.loadAnimation(context,
				R.anim.activity_pop_in);
		rlAction.startAnimation(rlAp);
		rlAction.setVisibility(View.VISIBLE);
	}

	public void closeChoicePop() {
		// The listener's cancel runs on every close, including one started by a backdrop touch,
		// and before the hide animations.
		onPopupWindow.cancel();
		Animation ap = AnimationUtils.loadAnimation(context,
				R.anim.back_alpha_out);
		llContent.startAnimation(ap);
		llContent.setVisibility(View.GONE);
		Animation rlAp = AnimationUtils.loadAnimation(context,
				R.anim.activity_pop_out);
		rlAction.startAnimation(rlAp);
		rlAction.setVisibility(View.GONE);
	}

	public boolean isChoiceShow() {
		// Either layer being visible counts as shown, so a touch on the backdrop closes both.
		if (llContent.getVisibility() == View.VISIBLE
				|| rlAction.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the CRM entry only when both lists are non-empty and at least one user app has add
	 * status "1". Otherwise the entry is made INVISIBLE, which, unlike GONE, keeps its space in
	 * the layout. For example, with a non-empty catalogue and user apps whose statuses are "0" and
	 * "1", crmid takes the second app's id and the entry becomes visible.
	 */
	public void isCrmShow() {
		if (appList == null || appList.size() == 0 || myApplist == null
				|| myApplist.size() == 0) {
			llCrm.setVisibility(View.INVISIBLE);
		} else {
			// -1 marks no match; when several apps match, the last id is kept, though only whether
			// any app matched is used.
			long crmid = -1;
			for (final DBListUserApps app : myApplist) {
				if (app.getUserAddStatus().equals("1")) {

					crmid = app.getAppId();
				}
			}
			if (crmid == -1) {
				llCrm.setVisibility(View.INVISIBLE);
			} else {
				llCrm.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface OnPopupWindow {
		public void cancel();

		public void onSignIn();

		public void onNewTask();

		public void onNewSchedule();

		public void onGroups();

		public void onCrm();
	}

	/**
	 * Callback chain for the refresh: appInfoBack handles the catalogue, then queries the user's
	 * apps, whose answer reaches myAppBack on a new instance. Only these two methods do anything.
	 */
	class appCallBack implements AppCallBack {

		@Override
		public void companyAppBack() {
		}

		@Override
		public void departmentAppBack() {
		}

		@Override
		public void myAppBack(List<DBListUserApps> dtos, boolean isFinish) {
			// The list is replaced even when null, in which case isCrmShow hides the CRM entry.
			myApplist = dtos;
			isCrmShow();
			// A null list on a finished response clears the cached user apps; any other response
			// is written to the cache.
			if (myApplist == null && isFinish) {
				DBListUserAppsBiz.getInstance().deleteAllAppId();
			} else {
				DBListUserAppsBiz.getInstance().saveUserAppsDataList(
						myApplist);
			}
		}

		@Override
		public void appInfoBack(List<DBAppInfoDtos> appInfoList,
				boolean isFinish) {
			// A null list on an unfinished response keeps the previous catalogue; a finished
			// response always replaces it, even with null.
			if (appInfoList != null || isFinish) {
				appList = appInfoList;
			}
			// A finished response that leaves no catalogue clears the cached table; otherwise the
			// received list is saved.
			if (appList == null && isFinish) {
				DBAppInfoDtosBiz.getInstance().deleteAllAppId();
			} else {
				DBAppInfoDtosBiz.getInstance().saveAppsDataList(
						appInfoList);
			}
			// The user-apps query follows every catalogue callback and reuses the aq and userId
			// stored by showChoicePop.
			ApplicationCenterController.getInstance(context)
					.queryListUserApps(aq, userId, userId,
							new appCallBack());
		}

		@Override
		public void searchAppBack(List<DBAppInfoDtos> appInfoList,
				boolean isFinish) {
		}

		@Override
		public void addAppBack(boolean isSuccess) {
		}

		@Override
		public void deleteAppBack(boolean isSuccess) {
		}
	}
}
