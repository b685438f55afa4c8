/*
 * Lets the user choose the scope of a sign-in rule: the whole company, departments from a
 * two-level list, and individual members. Initial choices arrive as intent extras. A server
 * request finds which company, departments and members already belong to another policy; its
 * callback fills lists the department adapter also holds, so the adapter is refreshed afterwards.
 * Departments come from the local organization table, or from the server first when that table is
 * empty. Confirming collects the checked departments and returns company flag, department ids and
 * member ids as the result.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentMember;
import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;
import com.quarebex.bchat.Work.Adapter.WorkSignDeparAdapter;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.widget.CustomDialog;
import com.quarebex.bchat.widget.CustomExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.work_sign_scope_layout)
public class WorkSignScopeActivity extends ParentActivity{

	@ViewById
	TextView actionbar_title,tv_company,tv_user_show,back_top_tv_right;
	@ViewById
	RelativeLayout layout_all_company;
	@ViewById
	CheckBox first_radio_check;
	@ViewById
	CustomExpandableListView all_exp_list;
	@ViewById
	LinearLayout layout_user;
	@ViewById
	ScrollView scroll_view;
	/**
	 * Created only in showDepartment, so it stays null until department data is available; callers
	 * check for null.
	 */
	private WorkSignDeparAdapter adapter;
	private static final int INTENT_CONTACT = 1;
	/**
	 * Toggled by the company row and returned as the "withCompany" result extra.
	 */
	private boolean withCompany = false;
	private ArrayList<Long> departmentIds = new ArrayList<Long>();
	private ArrayList<Long> userIds = new ArrayList<Long>();
	/**
	 * Built in initView by parsing each SignRuleData policy id string, e.g. "12" becomes 12L, and
	 * sent to the server in getMappingsOfPolicy.
	 */
	private ArrayList<Long> policyIds;//配置型条Id集合
	private ArrayList<SignRuleData> ruleData;//规则信息
	/**
	 * Set when the server reports a COMPANY mapping; it greys the company name and makes selecting
	 * the company ask for confirmation.
	 */
	private boolean isSetCompany = false;
	/**
	 * Ids of departments already mapped to a policy, filled from the server response; the same
	 * list instance is handed to the adapter, so later additions show after a refresh.
	 */
	private ArrayList<Long> setDepartmentIds = new ArrayList<Long>();
	private ArrayList<Long> setUserIds = new ArrayList<Long>();
	private List<DepartmentMemberNew> organizeList = new ArrayList<DepartmentMemberNew>();
	private List<DBOrganizationEntity> loadAllData = null;
	/**
	 * Holds the COMPANY mapping; its rule name is quoted in the company confirmation dialog.
	 */
	private WorkSignPolicyEntity companyDetail = new WorkSignPolicyEntity();
	private ArrayList<WorkSignPolicyEntity> departmentDetail = new ArrayList<WorkSignPolicyEntity>();
	private ArrayList<WorkSignPolicyEntity> userDetail = new ArrayList<WorkSignPolicyEntity>();
	@AfterViews
	void initView() {
		actionbar_title.setText("适用范围");
		back_top_tv_right.setText("确定");
		all_exp_list.setFocusable(false);
		withCompany = getIntent().getBooleanExtra("withCompany", false);
		departmentIds = (ArrayList<Long>)this.getIntent().getSerializableExtra("departmentIds");
		userIds = (ArrayList<Long>) this.getIntent().getSerializableExtra("userIds");
		policyIds = new ArrayList<Long>();
		ruleData = (ArrayList<SignRuleData>)this.getIntent().getSerializableExtra("policyDate");
		for (SignRuleData data : ruleData) {
			policyIds.add(Long.parseLong(data.getPolicyId()));
		}
		// Fills the member summary text from the incoming member ids before any network work
		// starts.
		queryUserMessage(userIds);
		
		all_exp_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		/*去掉分组箭头图标*/
		all_exp_list.setGroupIndicator(null);
			
		// Asynchronous; its callback may run before or after the department list exists, which is
		// why it checks the adapter for null.
		getMappingsOfPolicy();
		
			// Uses the cached organization table when it has rows; otherwise requests the
			// structure from the server and builds the list in
			// ShowCallBackDepartment.organizationBack.
			loadAllData = DBOrganizationBiz.getInstance(this).loadOrganizationAllData();
			if (loadAllData.size()>0) {
				showDepartment();
			}else{
				ContactsController.getInstance(this).getOrganizationalStructureData(aq,this,new ShowCallBackDepartment());
			}
			
			layout_user.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker gets the current member ids plus ids and details of members
					// already in a sign-in group; its result comes back through onResult.
					Intent intent = new Intent(WorkSignScopeActivity.this,WorkSignSelContactsActivity.class);
					intent.putExtra("userIds", userIds);//成员id
					intent.putExtra("setUserIds", setUserIds);//已分属考勤组的成员id
					intent.putExtra("userDetail", userDetail);//成员配置信息
					startActivityForResult(intent, INTENT_CONTACT);
				}
			});
						
			back_top_tv_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Department ids are rebuilt from the check flags of both levels of
					// organizeList, so edits made in the adapter replace the ids received in the
					// intent.
					departmentIds.clear();
					if (organizeList != null) {
						for (DepartmentMemberNew oneDepartment : organizeList) {
							if (oneDepartment.isCheck) {
								departmentIds.add(oneDepartment.departmentId);
							}
							if (oneDepartment.subOrganizeList != null) {
								for (DepartmentMember twoDepartment : oneDepartment.subOrganizeList) {
									if (twoDepartment.isCheck) {
										departmentIds.add(twoDepartment.departmentId);
									}
								}
							}
						}
					}
					// At least one of company, department or member must be chosen; otherwise a
					// dismiss-only dialog is shown and the activity stays open.
					if (!withCompany&&(departmentIds == null || departmentIds.size() == 0)
							&&(userIds==null||userIds.size()==0)) {
						final CustomDialog dialog =new CustomDialog("您至少得选择一个部门或者成员", "我知道了");
						dialog.setCancelable(false);
						dialog.show(getFragmentManager(), "");
						dialog.setOnDialogSingleClickListener(new CustomDialog.OnDialogSingleClickListener() {
							
							@Override
							public void onButtonClick() {
								dialog.dismiss();
							}
						});
					}else{
						Intent intent = new Intent();
						intent.putExtra("withCompany", withCompany);
						intent.putExtra("departmentIds", departmentIds);
						intent.putExtra("userIds", userIds);
						// -1 equals Activity.RESULT_OK.
						setResult(-1, intent);
						finish();
					}
				}
			});
		
		}
	
	/**
	 * 设置公司
	 */
	public void showCompany(){
		// An already-assigned company is shown grey with the "(已设置)" suffix; an unassigned one in
		// the normal colour.
		if (isSetCompany) {
			tv_company.setText(app.getUserInfo().result.loginResultInfo.companyName+"(已设置)");
			tv_company.setTextColor(getResources().getColor(R.color.a9c9c9c));
		}else{
			tv_company.setText(app.getUserInfo().result.loginResultInfo.companyName);
			tv_company.setTextColor(getResources().getColor(R.color.a3c3c3c));
		}
		if (withCompany) {
			first_radio_check.setChecked(true);
		}else{
			first_radio_check.setChecked(false);
		}
	}
	/**
	 * 显示部门列表
	 */
	public void showDepartment(){
		showCompany();
		for (DBOrganizationEntity orgEntity : loadAllData) {
			// Rows with department id 0 are skipped.
			if (orgEntity.getDepartmentId() != 0) {
				DepartmentMemberNew orgNew = new DepartmentMemberNew();
				orgNew.departmentId = (orgEntity.getDepartmentId());
				orgNew.departmentName = (orgEntity.getDepartmentName());
				// ArrayList.contains compares boxed Long values by equals, so ids match by value.
				if (departmentIds.contains(orgNew.departmentId)) {
					orgNew.isCheck = true;
				}
				// Loads the child departments of this department; only one sub-level is built, and
				// a department without children gets a null sub-list.
				List<DBOrganizationEntity> orgList = DBOrganizationBiz.getInstance(this).loadparentList(orgEntity.getDepartmentId());
				if (orgList != null && !orgList.equals("") && orgList.size() != 0) {//有二级部门
					List<DepartmentMember> subList = new ArrayList<DepartmentMember>();
					for (DBOrganizationEntity subEntity : orgList) {
						DepartmentMember subNew = new DepartmentMember();
						subNew.departmentId = (subEntity.getDepartmentId());
						subNew.departmentName = (subEntity.getDepartmentName());
						if (departmentIds.contains(subNew.departmentId)) {
							subNew.isCheck = true;
						}
						subList.add(subNew);
					}
					orgNew.subOrganizeList = (subList);
				} else {//没有二级部门
					orgNew.subOrganizeList = (null);
				}
				organizeList.add(orgNew);

			}
		}
		// The adapter shares organizeList, setDepartmentIds and departmentDetail with this
		// activity, so changes to them appear after notifyDataSetChanged.
		adapter = new WorkSignDeparAdapter(this,organizeList,setDepartmentIds,departmentDetail);
		all_exp_list.setAdapter(adapter);
		
		//设置让所有的项都展开  
		int groupCount = all_exp_list.getCount();  
		for (int i = 0; i < groupCount; i++) {  
		          all_exp_list.expandGroup(i);  
		}  
		//拦截Group项点击，使分组无法折叠
		all_exp_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

		                @Override  
		                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {  
		                	// Returning true consumes the group click, so groups never collapse.
		                	return true;
		                }  
		});
		
		layout_all_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A checked company is simply unchecked; an unchecked company already assigned to
				// another rule is selected only after the user presses "是" in the dialog;
				// otherwise it is checked at once.
				if (first_radio_check.isChecked()) {
					first_radio_check.setChecked(false);
					withCompany = false;
				}else if (isSetCompany){
					final CustomDialog dialog = new CustomDialog("“"+app.getUserInfo().result.loginResultInfo.companyName+
							"”已分属“"+companyDetail.getRuleName()+"”考勤组，是否确认变更为当前考勤组？", "否", "是");
					dialog.setCancelable(false);
					dialog.show(getFragmentManager(), "");
					dialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
						
						@Override
						public void onButtonRightClick() {
							first_radio_check.setChecked(true);
							withCompany = true;
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void onButtonLeftClick() {
						}
					});
				}else{
					first_radio_check.setChecked(true);
					withCompany = true;
				}
				// Runs right after the click, even while the confirmation dialog is still open;
				// the dialog's right button refreshes again after its change.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Only the organization callback does work; it rebuilds the department list once the server
	 * data has been stored in the local table.
	 */
	class ShowCallBackDepartment implements ContactsUserCallBack {

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}
		@Override
		public void userDataInfosBack() {
			// 获取新的通讯录成员数据回调
			
		}

		@Override
		public void organizationBack() {
			// 获取部门数据回调
			loadAllData = DBOrganizationBiz.getInstance(WorkSignScopeActivity.this).loadOrganizationAllData();
			// If the table is still empty, no list and no adapter are created.
			if (loadAllData.size()>0) {
				showDepartment();
			}
			
		}
	}
	
	
	
	/**
	 * Any returned intent replaces the member ids with "selectFriendId" and refreshes the summary;
	 * the result code is not checked.
	 */
	@OnActivityResult(INTENT_CONTACT)
	void onResult(int resultCode,Intent data){
		if (data != null) {
			userIds = (ArrayList<Long>) data.getSerializableExtra("selectFriendId");
			queryUserMessage(userIds);
		}				
	}
	
	/*
	 * 根据id查询成员信息
	 * 
	 */
	public void queryUserMessage(ArrayList<Long> userId){
		
		ArrayList<DBContactsEntity> selectContactsList = new ArrayList<DBContactsEntity>();
		if (userId != null) {
			// Each id is looked up in the local contacts table and the aliases are joined with
			// commas, e.g. aliases A and B give "A,B"; an empty id list clears the text.
			for (long id : userId) {
				DBContactsEntity entity = DBContactsBiz.getInstance(this)
						.loadFriendId(id);
				selectContactsList.add(entity);
			}
			String strName = null;
			if (selectContactsList.size() > 0) {
				for (DBContactsEntity entity : selectContactsList) {
					if (strName == null) {
						strName = entity.getUserAlias();
					} else {
						strName = strName + "," + entity.getUserAlias();
					}
				}
				tv_user_show.setText(strName);
			}else{
				tv_user_show.setText("");
			}
		}
	}
	
	/**
	 * 获取配置信息
	 */
	public void getMappingsOfPolicy(){
		// The loading indicator is cancelled at the start of the response callback.
		loadingShow(this);
		String url = Constant.Sign_URL;
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		// The request body has the form {"policyIds":[12,15]}, sent as the "getMappingsOfPolicys"
		// call through getEntity.
		if (policyIds != null) {
			for (long id : policyIds) {
				array.put(id);
			}
		}
		
		try {
			jsonObj.put("policyIds", array);
		} catch (org.json.JSONException e1) {
			e1.printStackTrace();
		}
		
		aq.post(url, "application/json",
				getEntity("getMappingsOfPolicys", jsonObj),
				JSONObject.class,
				new BaseAjaxCallback<JSONObject>(WorkSignScopeActivity.this) {

					@Override
					public void myCallback(String url, JSONObject json,
							AjaxStatus status) {
						loadingCancel();
						Gson gson;
						// Only an HTTP 200 with a non-null body is parsed; everything else shows
						// the network error toast.
						if (status.getCode() == 200 && json != null) {
							//解析
							try {
								json = json.getJSONObject("result");
								// A null "data" skips parsing, but the company row and adapter are
								// still refreshed below.
								if (!json.isNull("data")) {
									
									ArrayList<WorkSignPolicyEntity> policyList = new ArrayList<WorkSignPolicyEntity>();
									JSONArray array = json.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										gson = new Gson();
										WorkSignPolicyEntity entity = gson.fromJson(object.toString(), WorkSignPolicyEntity.class);
										// The response has no rule name, so it is copied from the
										// matching SignRuleData by policy id for use in dialogs.
										for(SignRuleData data :ruleData){
											if (entity.getPolicyId() == Long.parseLong(data.getPolicyId())) {
												entity.setRuleName(data.getPolicyName());
												break;
											}
										}
										policyList.add(entity);
										// policyList gains exactly one entry per loop pass, so
										// get(i) is the entity just added; each mapping is sorted
										// by type into the company detail or the department or
										// member lists.
										if (policyList.get(i).getType().equals("COMPANY")) {//公司
											isSetCompany = true;
											companyDetail = policyList.get(i);
										}else if (policyList.get(i).getType().equals("DEPARTMENT")) {//部门
											setDepartmentIds.add(policyList.get(i).getObjId());
											departmentDetail.add(policyList.get(i));
										}else if (policyList.get(i).getType().equals("USER")) {//用户
											setUserIds.add(policyList.get(i).getObjId());
											userDetail.add(policyList.get(i));
										}
									}
								}
								showCompany();
								// 部门列表可能尚未加载
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							WorkSignScopeActivity.this.MyToast(WorkSignScopeActivity.this, getResources().getString(R.string.network_error));
						}
					}
					
				});
	}
	
	
	/**
	 * Closes without setting a result.
	 */
	public void OnClickTopLeft(View v) {
		finish();
	}
	
}
