/*
 * Edits one attendance policy (a SignRuleData) received in the "manager" extra, or builds a
 * default policy when none is passed, then sends it to SignManagerController to be created or
 * updated. init calls initDate, which fills defaults through initSignRuleData and copies the
 * policy into the labels. For a saved policy it also rebuilds the work-period rows and asks the
 * server for the policy's scope, which arrives in mapOfRuleCallBack. Each row click opens a screen
 * for result, and the matching onResult handler writes the answer back into data and its label.
 * Work periods are kept both in the hours list and as rows in ll_rule_hours, in the same order,
 * and are copied into data only when the policy is saved.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.HttpController.SignManagerController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.Interfaces.WorkSignMapOfRuleCallBack;
import com.quarebex.bchat.Other.BaiDuMapSignActivity_;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleAdresses;
import com.quarebex.bchat.SeiviceReturn.SignRuleCalendar;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.SeiviceReturn.SignRuleLocations;
import com.quarebex.bchat.SeiviceReturn.SignRuleSettingHours;
import com.quarebex.bchat.SeiviceReturn.SignRuleSignInTime;
import com.quarebex.bchat.SeiviceReturn.SignRuleSignOutTime;
import com.quarebex.bchat.SeiviceReturn.SignRuleTimeSchedules;
import com.quarebex.bchat.UI.DateTimePickerDialog;
import com.quarebex.bchat.Work.WorkSignChooseWeekActivity_;
import com.quarebex.bchat.Work.WorkSignRangeActivity_;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.utils.TimeUtils;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.ListViewDailog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sign_rule_setting)
public class WorkSignRuleSetting extends ParentActivity{
	
	private static final int REQUEST_PLACE = 1;
	private static final int REQUEST_RANGE = 2;
	private static final int REQUEST_DATE = 3;
	private static final int REQUEST_NAME = 4;
	private static final int REQUEST_SCOPE = 5;
	
	/**
	 * Policy type values stored in data; initDate treats DRAFT as not enabled and the other four
	 * listed types as already enabled.
	 */
	private static final String TYPE_DEFAULT = "DEFAULT"; 
	private static final String TYPE_ELASTIC = "ELASTIC";  //弹性班次
	private static final String TYPE_NORMAL = "NORMAL";
	private static final String TYPE_NONWORKDAY = "NONWORKDAY"; //无需排班
	private static final String TYPE_DRAFT = "DRAFT";  //未启用
	
	/**
	 * Date pattern for the effect-date label; showDatePickerDialog seeds the picker from that
	 * label's text, so both must use this pattern.
	 */
	private static final String TIMEFORMAT = "yyyy年MM月dd日";
	
	@ViewById Button sign_top_btn_right,btn_rule_delete;
	@ViewById TextView actionbar_title,tv_rule_addhours;
	@ViewById TextView tv_rule_place,tv_rule_name,tv_rule_scope,tv_rule_range,tv_rule_time,tv_rule_date,tv_rule_use;
	@ViewById LinearLayout ll_rule_hours,ll_rule_name,ll_rule_scope,ll_rule_date,ll_rule_place,ll_rule_range,ll_rule_time,ll_rule_use;
	@ViewById ImageView iv_rule_use;
	
	/**
	 * One entry per row in ll_rule_hours, at the same index; checkHours reads this list and
	 * setButtonColor colors the rows by that shared index.
	 */
	private List<SignRuleSettingHours> hours;
	private SignRuleData data;
	/**
	 * Shared by the date picker and the time picker, so that only one of them is open at a time.
	 */
	private DateTimePickerDialog dialog;
	
	/**
	 * Scope of the policy, sent with create and update; replaced wholesale by the scope screen's
	 * result or by the server mapping.
	 */
	private boolean withCompany;
	private ArrayList<Long>  departmentIds = new ArrayList<Long>();
	private ArrayList<Long>  userIds = new ArrayList<Long>();
	
	/**
	 * 初始化
	 */
	@AfterViews
	void init(){
		actionbar_title.setText("考勤管理");   //标题
		sign_top_btn_right.setText("完成");
		// Default label is now plus 86,400,000 ms (24*3600*1000, one day); initDate overwrites it
		// when the policy has a non-zero effect time.
		tv_rule_time.setText(TimeUtils.longToString(System.currentTimeMillis()+24*3600*1000,TIMEFORMAT));
		initDate();
	}

	private void initDate() {
		// Null when a new policy is being created; initSignRuleData then replaces it with a
		// default one.
		data = (SignRuleData) getIntent().getSerializableExtra("manager");
		hours = new ArrayList<SignRuleSettingHours>();
		if(data != null){
			// The delete button is shown only for a policy that was passed in.
			btn_rule_delete.setVisibility(View.VISIBLE);
		} 
		//设置初始参数
		initSignRuleData();
		//设置初始化数据
		tv_rule_place.setText(getRuleName());
		// Zero means the effect time is unset, so the one-day-ahead label from init is kept.
		if(data.getEffectTime() != 0){
			tv_rule_time.setText(TimeUtils.longToString(data.getEffectTime(),TIMEFORMAT));
		} 
		// A radius of 0 means no location is stored yet, so the range label is left as the layout
		// sets it.
		if(getRuleRadius()!=0){
			tv_rule_range.setText(getRuleRadius()+"米内");
		}
		if(data.getPolicyName() != null){
			tv_rule_name.setText(data.getPolicyName());
		}
		setRuleCalendar(data.getCalendar());
		
		//先判断状态
		if(TYPE_DRAFT.equals(data.getPolicyType())){
			tv_rule_use.setText("未启用");
		} else if(!TextUtils.isEmpty(data.getPolicyId()) && TYPE_NORMAL.equals(data.getPolicyType()) || TYPE_DEFAULT.equals(data.getPolicyType()) || TYPE_ELASTIC.equals(data.getPolicyType()) || TYPE_NONWORKDAY.equals(data.getPolicyType())){
			// && binds tighter than ||, so the policy id is tested only together with NORMAL,
			// while DEFAULT, ELASTIC and NONWORKDAY count as enabled on their own; an enabled
			// policy gets a locked, greyed status row.
			tv_rule_use.setText("已启用");
			ll_rule_use.setClickable(false);
			tv_rule_use.setTextColor(getResources().getColor(R.color.a9c9c9c));
			iv_rule_use.setVisibility(View.INVISIBLE);
		} else {
			// Any other type ends here, for example a new default policy (NORMAL with no id), and
			// is set to NORMAL.
			data.setPolicyType(TYPE_NORMAL);
		}
		// Only a saved policy builds rows from its server schedules; a new one already got its
		// single default row from initSignRuleData.
		if(!TextUtils.isEmpty(data.getPolicyId())){
			for(SignRuleTimeSchedules timeSchedules : data.getTimeSchedules()){
				addHours(timeSchedules);
			} 
			//获取初始适用范围
			loadScope();
		}
	}
	
	/**
	 * 设置初始参数
	 */
	private void initSignRuleData(){
		// Default policy: a name, days "1" to "5", a radius of 500, and one work-period row that
		// is also copied into the time schedules at once.
		if(data == null){
			data = new SignRuleData();
			data.setPolicyName("默认考勤组");
			data.setPolicyType(TYPE_NORMAL);  //种类
			// 设置日期
			for(int i = 0;i < 5;i++){
				data.getCalendar().getDaysOfWeek().add((i+1)+"");
			}
			setRuleRadius(500);
			data.setEffectTime(RuleUtils.getTomorrowTime());
			// hours is still empty here, so getHours returns 09:00 to 18:00.
			addHours(null);
			setRuleHours();
		} 
	}
	
	/**
	 * 获取初始适用范围
	 */
	private void loadScope(){
		// Collects the ids of all policies in the "policyDate" extra, skipping empty ones, and
		// asks the controller how they map relative to the current id; Long.parseLong needs
		// numeric ids.
		List<Long> policyIds = new ArrayList<Long>();
		//所有考勤组
		ArrayList<SignRuleData> policyDate = (ArrayList<SignRuleData>) getIntent().getSerializableExtra("policyDate");
		for(SignRuleData ruleData : policyDate){
			if(!TextUtils.isEmpty(ruleData.getPolicyId())){
				policyIds.add(Long.parseLong(ruleData.getPolicyId()));
			} 
		}
		//当前考勤组
		SignManagerController.getInstance(this, aq).getMappingsOfPolicys(policyIds, Long.parseLong(data.getPolicyId()),new mapOfRuleCallBack());
	}

	/**
	 * Opens the name screen with the current name; the answer comes back in onResultName.
	 */
	@Click void ll_rule_name(){	//考勤组名称
		Intent intent = new Intent(WorkSignRuleSetting.this,WorkSignRuleName_.class);
		intent.putExtra("ruleName", data.getPolicyName());
		startActivityForResult(intent, REQUEST_NAME);
	}
	
	/**
	 * Passes the current calendar; the chosen days come back in onResultDate.
	 */
	@Click void ll_rule_date(){
		//考勤周期选择类
		Intent intent = new Intent(WorkSignRuleSetting.this,WorkSignChooseWeekActivity_.class);
		intent.putExtra("ruleDate", data.getCalendar());
		startActivityForResult(intent, REQUEST_DATE);
	}
	
	@Click void tv_rule_addhours(){	//增加工作时段
		// Allows a new row only while there are at most two, so there are never more than three
		// rows; setAddHoursViewVisibility also hides the link at three.
		if(ll_rule_hours.getChildCount() <= 2){
			addHours(null);
		}
	}
	
	/**
	 * Passes all policies and the current scope so the scope screen can show the present
	 * selection.
	 */
	@Click void ll_rule_scope(){ //考勤组适用范围
		Intent intent = new Intent(WorkSignRuleSetting.this,WorkSignScopeActivity_.class);
		ArrayList<SignRuleData> data = (ArrayList<SignRuleData>) getIntent().getSerializableExtra("policyDate");
		intent.putExtra("policyDate", data);
		intent.putExtra("withCompany", withCompany);
		intent.putExtra("departmentIds", departmentIds);
		intent.putExtra("userIds", userIds);
		startActivityForResult(intent, REQUEST_SCOPE);
	}
	
	/**
	 * Passes the first address's locations, which may be null, and its name; a non-empty result
	 * replaces the address in onResultPlace.
	 */
	@Click void ll_rule_place(){	//考勤地址选择地图获取
		Intent intent = new Intent(WorkSignRuleSetting.this,BaiDuMapSignActivity_.class);
		intent.putExtra("locations", getRuleLocations());
		intent.putExtra("name", getRuleName());
		startActivityForResult(intent, REQUEST_PLACE);
	}
	
	/**
	 * Passes the current radius; the new value comes back as a string in onResultRange.
	 */
	@Click void ll_rule_range(){	//考勤范围
		Intent intent  = new Intent(WorkSignRuleSetting.this,WorkSignRangeActivity_.class);
		intent.putExtra("ruleRange", getRuleRadius());
		startActivityForResult(intent, REQUEST_RANGE);
	}
	
	@Click void ll_rule_time(){ //生效时间
		showDatePickerDialog();
	}
	
	/**
	 * Choosing an item only changes the policy type in memory; nothing is sent until the top-right
	 * button is pressed.
	 */
	@Click void ll_rule_use(){//考勤组是否启用
		final ListViewDailog dialog = new ListViewDailog(this,new String[]{"启用","不启用"});
		dialog.show(getFragmentManager(), "ruleUse");
		dialog.setOnItemClickListener(new ListViewDailog.OnDialogItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 enables the policy (NORMAL); position 1 keeps it as a draft (DRAFT).
				switch(position){
				case 0://启用
					tv_rule_use.setText("启用(提交完成后将不可修改)");
					data.setPolicyType(TYPE_NORMAL);
					break;
				case 1://不启用
					tv_rule_use.setText("未启用");
					data.setPolicyType(TYPE_DRAFT);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * setRuleHours must run after validation and before sending, because editing a row only
	 * changes the hours list; an empty policy id means create, otherwise update.
	 */
	@Click void sign_top_btn_right(){
		if(checkAll()){	
			setRuleHours();
			if(TextUtils.isEmpty(data.getPolicyId())){
				SignManagerController.getInstance(this, aq).createSignPolicy(data, withCompany, departmentIds, userIds);
			} else {
				SignManagerController.getInstance(this, aq).updateSignPolicy(data, withCompany, departmentIds, userIds);	
			}
		}
	}
	
	/**
	 * Only the right-hand "是" answer reaches OnRuleDeleteListener.onButtonRightClick and deletes
	 * the policy.
	 */
	@Click void btn_rule_delete(){//删除考勤组
		CustomDialog dialog = new CustomDialog("确定要删除本考勤组吗?", "否","是");
		dialog.show(getFragmentManager(), "deleteRule");
		dialog.setOnDialogClickListener(new OnRuleDeleteListener());
	}

	@OnActivityResult(REQUEST_DATE)
	void onResultDate(Intent intent){
		// The result intent is null when the screen closes without data, so the calendar is left
		// as it was.
		if(intent != null){
			SignRuleCalendar calendar = (SignRuleCalendar) intent.getSerializableExtra("resultDate");
			setRuleCalendar(calendar);
		}
	}

	@OnActivityResult(REQUEST_NAME)
	void onResultName(Intent intent){
		if(intent != null){
			String ruleName = intent.getStringExtra("ruleName");
			// A missing name becomes "", which checkAll then rejects when saving.
			if(ruleName == null){
				ruleName = "";
			}
			tv_rule_name.setText(ruleName);
			data.setPolicyName(ruleName);
		}
	}
	
	@OnActivityResult(REQUEST_RANGE)
	void onResultRange(Intent intent){
		if(intent != null){
			String ruleRange = intent.getStringExtra("ruleRange");
			// A missing range falls back to "500"; Integer.parseInt requires a string of digits.
			if(TextUtils.isEmpty(ruleRange)){
				ruleRange = "500";
			} 
			setRuleRadius(Integer.parseInt(ruleRange));
			tv_rule_range.setText(ruleRange+"米内");
		}
	}
	
	@OnActivityResult(REQUEST_PLACE)
	void onResultPlace(Intent intent){
		if(intent != null){
			List<SignRuleLocations> locationsList = (List<SignRuleLocations>) intent.getSerializableExtra("locations");
			String name = intent.getStringExtra("name");
			// An empty or missing location list is ignored and the old address kept; otherwise all
			// addresses are replaced by this single one.
			if(locationsList != null && locationsList.size() != 0){
				if(name == null){
					name = "";
				} 
				SignRuleAdresses adresses = new SignRuleAdresses();
				adresses.setLocations(locationsList);
				adresses.setName(name);
				data.getAddresses().clear();
				data.getAddresses().add(adresses);
				tv_rule_place.setText(name);
			}
		} 
	}
	
	@OnActivityResult(REQUEST_SCOPE)
	void onResultSCOPE(Intent intent){
		if(intent != null){
			// The extras may be null; setRuleScope and checkAll both test departmentIds for null
			// before using it.
			withCompany = intent.getBooleanExtra("withCompany", false);
			departmentIds = (ArrayList<Long>) intent.getSerializableExtra("departmentIds");
			userIds = (ArrayList<Long>) intent.getSerializableExtra("userIds");
			setRuleScope();
		}
	}
	
	/**
	 * Inflates one row, appends it to ll_rule_hours and its hour to hours in the same order; both
	 * buttons and the long-press handler hold this hour, so later edits write into it directly.
	 */
	private void addHours(final SignRuleTimeSchedules timeSchedules){ //动态添加工作时间轴
		View hourView = LayoutInflater.from(this).inflate(R.layout.sign_rule_hours, null);
		final Button startBtn = (Button) hourView.findViewById(R.id.btn_rule_starttime);
		final Button endBtn  = (Button) hourView.findViewById(R.id.btn_rule_endtime);
		ll_rule_hours.addView(hourView);
		// Runs after addView so the row count includes the new row.
		setAddHoursViewVisibility();
		final SignRuleSettingHours hour = getHours(timeSchedules);
		hours.add(hour);
		startBtn.setText(RuleUtils.getHourMinuteString(hour.getStartTime()));
		endBtn.setText(RuleUtils.getHourMinuteString(hour.getEndTime()));
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog(1,startBtn,hour);
			}
		});
		endBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog(2,endBtn,hour);
			}
		});
		hourView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				// Long-press delete is offered only while more than one row exists, so at least
				// one work period always remains; returning true consumes the long press.
				if(ll_rule_hours.getChildCount() > 1){
					CustomDialog dialog = new CustomDialog("确定要删除当前工作时段?", "否","是");
					dialog.show(getFragmentManager(), "deleteHours");
					dialog.setOnDialogClickListener(new OnDeleteHoursListener(hour,v));
				}
				return true;
			}
		});
	}
	
	private void setAddHoursViewVisibility() {
		// At three rows the add link is hidden; below three it is shown again, for example after a
		// delete.
		if(ll_rule_hours.getChildCount() == 3){  //3个时间段删除增加
			tv_rule_addhours.setVisibility(View.GONE);
		} else {
			tv_rule_addhours.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A saved policy with a schedule uses the server's sign-in and sign-out times. Otherwise the
	 * first row is 09:00 to 18:00 and each later row is derived from the previous row's end time
	 * through RuleUtils.getStartTime and getEndTime.
	 */
	private SignRuleSettingHours getHours(SignRuleTimeSchedules timeSchedules){	//获取工作参数
		long sTime,eTime;
		if(!TextUtils.isEmpty(data.getPolicyId()) && timeSchedules != null){
			sTime = timeSchedules.getSignInTime().getTime();
			eTime = timeSchedules.getSignOutTime().getTime();
		} else {
			String startTime = "09:00";
			String endTime = "18:00";
			sTime = RuleUtils.getHourMinuteLong(startTime);
			eTime = RuleUtils.getHourMinuteLong(endTime);
			if(hours.size() > 0){
				SignRuleSettingHours lastHour = hours.get(hours.size() - 1);
				sTime = RuleUtils.getStartTime(lastHour.getEndTime());   //把上一次的结束时间转换成下一次开始时间
				eTime = RuleUtils.getEndTime(lastHour.getEndTime());   
			}
		}
		SignRuleSettingHours hour = new SignRuleSettingHours();
		hour.setStartTime(sTime);
		hour.setEndTime(eTime);
		return hour;
	}
	
	private void showDatePickerDialog(){
		// Does nothing while a picker is already open; the date picker is seeded from the
		// effect-date label text.
		if(dialog == null || !dialog.isShowing()){
			dialog = new DateTimePickerDialog(this);
			dialog.setTitle("请选择日期");
			dialog.setTimeVisibility(View.GONE);
			dialog.setDate(tv_rule_time.getText().toString());
			dialog.show();
			dialog.setOnButtonClickListener(new datePickerClickListener());
		}
	}
	
	/**
	 * Keeps the dialog open and shows an error when the chosen date is before
	 * RuleUtils.getTomorrowTime(); otherwise it sets the label and effectTime and closes the
	 * dialog.
	 */
	class datePickerClickListener implements DateTimePickerDialog.OnButtonClickListener{

		@Override
		public void onClick() {
			long timeLong = dialog.getDateLong();
			if(timeLong < RuleUtils.getTomorrowTime()){ 
				CustomDialog customDialog = new CustomDialog("抱歉,生效时间最早为明天!", "确定");
				customDialog.show(getFragmentManager(), "dateError");
				return;
			}
			String time = TimeUtils.longToString(timeLong,TIMEFORMAT);
			tv_rule_time.setText(time);
			data.setEffectTime(timeLong);
			dialog.dismiss();
		}
	}
	
	/**
	 * falg 1 seeds the picker with the row's start time, 2 with its end time; the same flag tells
	 * the listener which of the two to write.
	 */
	private void showTimePickerDialog(int falg,Button button,SignRuleSettingHours hour){
		if(dialog == null || !dialog.isShowing()){
			dialog = new DateTimePickerDialog(this);
			dialog.setTitle("请选择时间");
			dialog.setDateVisibility(View.GONE);
			if(falg == 1){
				dialog.setTime(hour.getStartTime());
			} else if(falg == 2){
				dialog.setTime(hour.getEndTime());
			}
			dialog.show();
			dialog.setOnButtonClickListener(new timePickerClickListener(falg,button,hour));
		} 
	}
	
	/**
	 * Writes the picked time into the captured hour and shows the dialog's time string on the
	 * pressed button; a flag other than 1 or 2 changes only the button text.
	 */
	class timePickerClickListener implements DateTimePickerDialog.OnButtonClickListener{
		
		public static final int STARTTIME = 1;
		public static final int ENDTIME = 2;
		private int Flag = 0;
		private Button mButton;
		private SignRuleSettingHours mHour;
		
		public timePickerClickListener(int flag,Button button,SignRuleSettingHours hour){
			this.Flag = flag;  //1为开始时间,2为结束时间
			this.mButton = button;
			this.mHour = hour;
		}
		
		@Override
		public void onClick() {
			switch(Flag){
			case STARTTIME: //1表示开始时间
				mHour.setStartTime(dialog.getTimeLong());
				break;
			case ENDTIME:
				mHour.setEndTime(dialog.getTimeLong());
				break;
			}
			mButton.setText(dialog.getTimeString());
			dialog.dismiss();
		} 
	}
	
	/**
	 * Name of the first address, or "" when there is no address or it has no name.
	 */
	private String getRuleName(){	//获取考勤地点
		return ((data.getAddresses() != null && data.getAddresses().size() > 0) && (((SignRuleAdresses)data.getAddresses().get(0)).getName() != null)) ? ((SignRuleAdresses)data.getAddresses().get(0)).getName() : "";
	}
	
	/**
	 * Locations of the first address cast to ArrayList so they can go into an intent extra; null
	 * when there is no address.
	 */
	private ArrayList<SignRuleLocations> getRuleLocations(){	//获取考勤地址
		return (data.getAddresses() !=null && data.getAddresses().size() > 0) ? (ArrayList<SignRuleLocations>) ((SignRuleAdresses)data.getAddresses().get(0)).getLocations() : null;
	}
	
	/**
	 * Radius of the first location of the first address, or 0 when either list is missing or
	 * empty.
	 */
	private int getRuleRadius(){	//获取考勤范围
		return (data.getAddresses()!= null && data.getAddresses().size() > 0) && (((SignRuleAdresses)data.getAddresses().get(0)).getLocations() != null && ((SignRuleAdresses)data.getAddresses().get(0)).getLocations().size() > 0 ) ? ((SignRuleAdresses)data.getAddresses().get(0)).getLocations().get(0).getRadius() : 0;
	}
	
	/**
	 * With no locations, creates one location with the radius and attaches it to a new address or
	 * to the existing first address; otherwise every location of the first address gets the
	 * radius. A new default policy starts with no addresses, so it gets one address with one
	 * location of radius 500.
	 */
	private void setRuleRadius(int ruleRange){ //添加考勤范围
		if(getRuleLocations() == null){
			SignRuleLocations locations = new SignRuleLocations();
			locations.setRadius(ruleRange);
			List<SignRuleLocations> ruleLocations = new ArrayList<SignRuleLocations>();
			ruleLocations.add(locations);
			if(data.getAddresses().size() == 0){
				SignRuleAdresses adresses = new SignRuleAdresses();
				adresses.setLocations(ruleLocations);
				data.getAddresses().clear();
				data.getAddresses().add(adresses);
			} else {
				((SignRuleAdresses)data.getAddresses().get(0)).setLocations(ruleLocations);
			}
		} else {
			for(SignRuleLocations locations : getRuleLocations()){
				locations.setRadius(ruleRange);
			}
		}
	}
	
	/**
	 * Rebuilds the time schedules from hours in row order, one sign-in and sign-out pair per row.
	 */
	private void setRuleHours(){	//添加考勤时间
		data.getTimeSchedules().clear();
		for(SignRuleSettingHours hour : hours){
			SignRuleSignInTime inTime = new SignRuleSignInTime();
			inTime.setTime(hour.getStartTime());
			SignRuleSignOutTime outTime = new SignRuleSignOutTime();
			outTime.setTime(hour.getEndTime());
			SignRuleTimeSchedules ruleTimeSchedules = new SignRuleTimeSchedules();
			ruleTimeSchedules.setSignInTime(inTime);
			ruleTimeSchedules.setSignOutTime(outTime);
			data.getTimeSchedules().add(ruleTimeSchedules);
		}
	}
	
	/**
	 * Drops empty day strings, then labels the result: seven days as "每天", none as "无", otherwise
	 * "每周" followed by the sorted day names joined with "、". Days "1" to "5" give "每周" plus five
	 * names from RuleUtils.getWeekString. The cleaned calendar is then stored back into data.
	 */
	private void setRuleCalendar(SignRuleCalendar calendar){
		List<String> daysOfWeek = new ArrayList<String>();
		for(String string:calendar.getDaysOfWeek()){
			if(!TextUtils.isEmpty(string)){
				daysOfWeek.add(string);
			} 
		}
		calendar.setDaysOfWeek(daysOfWeek);
		if(calendar!=null && calendar.getDaysOfWeek()!=null&&calendar.getDaysOfWeek().size()!=0){
			if(calendar.getDaysOfWeek().size() != 7){
				StringBuffer buffer = new StringBuffer("每周");
				Collections.sort(calendar.getDaysOfWeek());
				int size = calendar.getDaysOfWeek().size();
				for(int i=0;i<size;i++){
					if(i == size - 1){
						buffer.append(RuleUtils.getWeekString(calendar.getDaysOfWeek().get(i)));
					} else {
						buffer.append(RuleUtils.getWeekString(calendar.getDaysOfWeek().get(i))+"、");
					}
				}
				tv_rule_date.setText(buffer);
			} else {
				tv_rule_date.setText("每天");
			}
		} else {
			tv_rule_date.setText("无");
		}
		data.setCalendar(calendar);
	}
	
	/**
	 * Builds the scope label: "全公司" first, then "、" plus each department name and user alias found
	 * locally. A department missing from the local database triggers a reload of the organization,
	 * and SeleDepartmentOrganization rebuilds the label when it returns.
	 */
	private void setRuleScope(){
		StringBuffer buffer = new StringBuffer();
		if(withCompany){
			buffer.append("全公司");
		} 
		if(departmentIds != null){
			for(Long l : departmentIds){
				String departmentName = DBOrganizationBiz.getInstance(this).loadDepartName(l);
				if(!TextUtils.isEmpty(departmentName)){
					buffer.append("、"+departmentName);
				} else {
					ContactsController.getInstance(this).getOrganizationalStructureData(aq,this,new SeleDepartmentOrganization());
				}
			}
		}
		
		ArrayList<DBContactsEntity> contactsEntities = DBContactsBiz.getInstance(this).getFriendsByIds(userIds);
		if(contactsEntities!=null){
			for(DBContactsEntity entity : contactsEntities){
				String userAlias = entity.getUserAlias();
				if(!TextUtils.isEmpty(userAlias)){
					buffer.append("、"+userAlias);
				} 
			}
		}
		String scopeStr = buffer.toString();
		// Without the company entry the text starts with "、"; the replacement removes only that
		// first mark, so "、Sales、Alice" becomes "Sales、Alice".
		if(scopeStr.startsWith("、")){
			scopeStr = scopeStr.replaceAll("、(.*)", "$1");
		}
		tv_rule_scope.setText(scopeStr);
	}
	
	/**
	 * Rebuilds the scope label once the organization data is back; departments still missing are
	 * skipped instead of requested again, so no further reloads follow.
	 */
	class SeleDepartmentOrganization implements ContactsUserCallBack{

		@Override
		public void organizationBack() {
			StringBuffer buffer = new StringBuffer();
			if(withCompany){
				buffer.append("全公司");
			} 
			if(departmentIds != null){
				for(Long l : departmentIds){
					String departmentName = DBOrganizationBiz.getInstance(WorkSignRuleSetting.this).loadDepartName(l);
					if(!TextUtils.isEmpty(departmentName)){
						buffer.append("、"+departmentName);
					} 
				}
			}
			
			ArrayList<DBContactsEntity> contactsEntities = DBContactsBiz.getInstance(WorkSignRuleSetting.this).getFriendsByIds(userIds);
			if(contactsEntities!=null){
				for(DBContactsEntity entity : contactsEntities){
					String userAlias = entity.getUserAlias();
					if(!TextUtils.isEmpty(userAlias)){
						buffer.append("、"+userAlias);
					} 
				}
			}
			String scopeStr = buffer.toString();
			if(scopeStr.startsWith("、")){
				scopeStr = scopeStr.replaceAll("、(.*)", "$1");
			}
			tv_rule_scope.setText(scopeStr);
		}

		@Override
		public void userDataInfosBack() {
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}
	}
	
	/**
	 * Receives the saved policy's scope from loadScope; the lists are cast to ArrayList, so the
	 * controller must supply ArrayList instances.
	 */
	class mapOfRuleCallBack implements WorkSignMapOfRuleCallBack{

		@Override
		public void callBack(boolean hasCompany, List<Long> deptIds,List<Long> userIdList) {
			WorkSignRuleSetting.this.withCompany = hasCompany;
			departmentIds = (ArrayList<Long>) deptIds;
			userIds = (ArrayList<Long>) userIdList;
			setRuleScope();
		}
		
	}
	
	/**
	 * Colors the start button of row position1 and the end button of row position2, then shows
	 * content when it is not null. The call (1, 0) marks the second row's start and the first
	 * row's end, the two times that overlap.
	 */
	private void setButtonColor(int position1,int position2,int res,String content) { //设置时间文字颜色
		View view1 = ll_rule_hours.getChildAt(position1);
		View view2 = ll_rule_hours.getChildAt(position2);
		Button btn_s = (Button) view1.findViewById(R.id.btn_rule_starttime);
		Button btn_e = (Button) view2.findViewById(R.id.btn_rule_endtime);
		btn_s.setTextColor(res);
		btn_e.setTextColor(res);
		showErrorDialog(content);
	}
	
	/**
	 * 弹出dialog
	 * @param content
	 */
	private void showErrorDialog(String content) {
		if(content != null){
			CustomDialog dialog = new CustomDialog(content, "我知道了");
			dialog.show(getFragmentManager(), "hourError");
		}
	}
	
	/**
	 * First restores every row to the normal color (null content shows no dialog), then checks
	 * rows in order and stops at the first failure. Each start must be before its end, and each
	 * start must be after the previous row's end; equal times fail. Only up to three rows are
	 * checked.
	 */
	private boolean checkHours(){	//时间轴检查
		for(int i=0;i<hours.size();i++){
			setButtonColor(i, i, getResources().getColor(R.color.a3c3c3c), null);
		}
		if(hours.size() > 0 && hours.get(0).getStartTime() >= hours.get(0).getEndTime()){
			setButtonColor(0, 0, getResources().getColor(R.color.fa5a5a), "第1个工作时段的上班时间\n必须早于下班时间");
			return false;
		} 
		if(hours.size() > 1 && (hours.get(0).getEndTime() >= hours.get(1).getStartTime())){
			setButtonColor(1, 0, getResources().getColor(R.color.fa5a5a), "第2个工作时段的上班时间\n必须晚于第1个的下班时间");
			return false;
		} 
		if(hours.size() > 1 && hours.get(1).getStartTime() >= hours.get(1).getEndTime()){
			setButtonColor(1, 1, getResources().getColor(R.color.fa5a5a), "第2个工作时段的上班时间\n必须早于下班时间");
			return false;
		} 
		if(hours.size() > 2 && (hours.get(1).getEndTime() >= hours.get(2).getStartTime())){
			setButtonColor(2, 1, getResources().getColor(R.color.fa5a5a), "第3个工作时段的上班时间\n必须晚于第2个的下班时间");
			return false;
		} 
		if(hours.size() > 2 && hours.get(2).getStartTime() >= hours.get(2).getEndTime()){
			setButtonColor(2, 2, getResources().getColor(R.color.fa5a5a), "第3个工作时段的上班时间\n必须早于下班时间");
			return false;
		} 
		return true;
	}
	
	/**
	 * Checks in order: name, work periods, scope, place label, range label, a non-zero effect
	 * time, and an effect time no earlier than getTomorrowTime(); only the first failure shows a
	 * dialog.
	 */
	private boolean checkAll(){
		boolean z=false;
		if(TextUtils.isEmpty(data.getPolicyName())){
			showErrorDialog("请填写考勤组名称");
		} else if(!checkHours()){

		} else if(!withCompany && (departmentIds == null || departmentIds.size() == 0) && (userIds == null || userIds.size() == 0)){
			showErrorDialog("请选择适用范围");
		} else if(TextUtils.isEmpty(tv_rule_place.getText())){
			showErrorDialog("请选择考勤地点");
		} else if(TextUtils.isEmpty(tv_rule_range.getText())){
			showErrorDialog("请填写考勤范围");
		} else if(data.getEffectTime() == 0){
			showErrorDialog("请选择生效时间");
		} else if(data.getEffectTime() < RuleUtils.getTomorrowTime()){	//最早为明天
			showErrorDialog("抱歉,生效时间最早为明天!");
		} else {
			z = true;
		} 
		return z;
	}
	
	/**
	 * Asks for confirmation; the right-hand "是" closes the screen and drops unsaved changes.
	 */
	public void OnClickTopLeft(View v) {
		CustomDialog dialog = new CustomDialog("确定要返回吗?", "否","是");
		dialog.show(getFragmentManager(), "finish");
		dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
			
			@Override
			public void onButtonRightClick() {
				finish();
			}
			
			@Override
			public void onButtonLeftClick() {
			}
		});
	} 
	
	/**
	 * Removes the hour and its row together, keeping hours and ll_rule_hours at matching indexes,
	 * then shows the add link again.
	 */
	class OnDeleteHoursListener implements CustomDialog.OnDialogClickListener {
		private SignRuleSettingHours hour;
		private View v;
		public OnDeleteHoursListener(SignRuleSettingHours hour,View v) {
			this.hour = hour;
			this.v = v;
		}
		@Override
		public void onButtonLeftClick() {
			
		}

		@Override
		public void onButtonRightClick() {
			hours.remove(hour);
			ll_rule_hours.removeView(v);
			setAddHoursViewVisibility();
		}
	}
	
	/**
	 * Deletes only a policy with an id; a new, unsaved policy gets a "删除失败" toast instead.
	 */
	class OnRuleDeleteListener implements CustomDialog.OnDialogClickListener{
		
		@Override
		public void onButtonLeftClick() {
		}

		@Override
		public void onButtonRightClick() {
			if(!TextUtils.isEmpty(data.getPolicyId())){
				SignManagerController.getInstance(WorkSignRuleSetting.this, aq).removeSignPolicy(Long.parseLong(data.getPolicyId()));
			} else {
				MyToast(WorkSignRuleSetting.this, "删除失败");
			}
		}
	}
	
}
