/*
 * Lets the user pick contacts from the company's organization tree: department principals, plus
 * departments with their sub-departments and employees. The organization is read from the local
 * database, or fetched from the server first, with the callback reloading it. ShowListView builds
 * the department list, marks entries preselected by the incoming friend IDs, and shares the list
 * through DataCache with the adapter. allCheck recounts the selection after each change to update
 * the confirm button and the select-all box. On confirm, the list is read back from DataCache and
 * the checked friend IDs are returned with result code 1.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.quarebex.bchat.HttpController.ContactsController;
import com.quarebex.bchat.Interfaces.ContactsUserCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.DepartmentMember;
import com.quarebex.bchat.SeiviceReturn.DepartmentMemberNew;
import com.quarebex.bchat.SeiviceReturn.ReturnUserlogin;
import com.quarebex.bchat.SeiviceReturn.WorkSignPolicyEntity;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.utils.DataCache;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WorkSignSelExListActivity extends ParentActivity
{
	public ExpandableListView listview;
	private CheckBox checkBox;
	private TextView tv_company;
	private Button rightBtn;
	/**
	 * Top-level departments, each holding its own employees and its sub-departments; checkNumOne
	 * counts checked employees across both.
	 */
	private List<DepartmentMemberNew> organizeList = null;
	private List<DBOrganizationEntity> loadAllData = null;//全部组织架构信息
	/**
	 * Department principals are counted apart from the department counters in allCheck.
	 */
	private List<DBContactsEntity> emPrincipalList = null;
	/**
	 * Friend IDs as strings, received as the preselection and refilled with the chosen IDs on
	 * confirm.
	 */
	private ArrayList<String> namelist;
	/**
	 * Total from loadWholeDepartmentNumber; the select-all box is ticked only when the selected
	 * count equals it.
	 */
	private int allNum = 0;
	private ReturnUserlogin.Result.LoginResultInfo loginResultInfo;
	/**
	 * 是否单选
	 */
	private boolean isSingle;
	/**
	 * Overwritten in onCreate from the intent extras and handed unchanged to the adapter.
	 */
	private ArrayList<Long> setUserIds = new ArrayList<>();
	private ArrayList<WorkSignPolicyEntity> userDetail = new ArrayList<>();
	private WorkSignSelExListOneAdapter oneAda;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupstructure);
		loginResultInfo = app.getUserInfo().result.loginResultInfo;
		Intent intent = getIntent();
		namelist = intent.getStringArrayListExtra("nameFriendId");
		setUserIds = (ArrayList<Long>) intent.getSerializableExtra("setUserIds");
		userDetail = (ArrayList<WorkSignPolicyEntity>) intent.getSerializableExtra("userDetail");
		
		// Single choice applies only when the type extra equals "single", and then the select-all
		// box is hidden.
		isSingle = "single".equals(getIntent().getStringExtra("type"));
		initview();
		loadAllData = DBOrganizationBiz.getInstance(this).loadOrganizationAllData();
		// Uses stored organization rows when there are any, otherwise requests them, and
		// SeleDepartmentOrganization builds the list once they arrive.
		if(loadAllData.size()>0){
			ShowListView();
		}else{
			ContactsController.getInstance(this).getOrganizationalStructureData(aq, this,new SeleDepartmentOrganization());
		}
		if(isSingle){
			checkBox.setVisibility(View.GONE);
		}
	}
	class SeleDepartmentOrganization implements ContactsUserCallBack{

		@Override
		public void organizationBack() {
			// Reads the database again after the fetch; if it is still empty, no list is shown.
			loadAllData = DBOrganizationBiz.getInstance(WorkSignSelExListActivity.this).loadOrganizationAllData();
			if(loadAllData.size()>0){
				ShowListView();
			}
		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
			
		}

		@Override
		public void userDataInfosBack() {
			
		}
	}
	private void initview()
	{
		listview = (ExpandableListView) findViewById(R.id.mylistview);
		listview.setGroupIndicator(getResources().getDrawable(
				R.drawable.sel_epa_expandablelistviewselector));
		tv_company = (TextView) findViewById(R.id.group_tv);
		checkBox = (CheckBox) findViewById(R.id.tittle_radio_check);
		rightBtn = (Button) findViewById(R.id.grouptruct_top_btn_right);
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing to select before ShowListView has built the departments.
				if (organizeList == null||organizeList.equals("")) { return; }
				if (checkBox.isChecked())
				{
					for (DepartmentMemberNew depNew : organizeList)
					{
						// Select-all resets each counter and recounts every employee, so a
						// department with 3 direct employees and sub-departments of 2 and 4 ends
						// with checkNumOne 9 and checkNumTwo values 2 and 4.
						depNew.checkNumOne = 0;
						depNew.isCheck = true;
						for (DBContactsEntity conEnt : depNew.employeeList)
						{
							depNew.checkNumOne++;
							conEnt.setIsCheck(true);
						}
						for (DepartmentMember subNew : depNew.subOrganizeList)
						{//子级
							subNew.checkNumTwo = 0;
							subNew.isCheck = true;
							for (DBContactsEntity conEnt : subNew.employeeList)
							{
								depNew.checkNumOne++;
								subNew.checkNumTwo++;
								conEnt.setIsCheck(true);
							}
						}
					}
					for (DBContactsEntity em : emPrincipalList)
						em.setIsCheck(true);
				}
				else
				{
					for (DepartmentMemberNew depNew : organizeList)
					{
						depNew.isCheck = false;
						for (DBContactsEntity conEnt : depNew.employeeList)
						{
							// Clearing decrements only entries that were checked, so the counters
							// drop back by exactly the number of ticks they held.
							if(conEnt.getIsCheck()){
								depNew.checkNumOne--;
								conEnt.setIsCheck(false);
							}
						}
						for (DepartmentMember subNew : depNew.subOrganizeList)
						{//子级
							subNew.isCheck = false;
							for (DBContactsEntity conEnt : subNew.employeeList)
							{
								if(conEnt.getIsCheck()){
									depNew.checkNumOne--;
									subNew.checkNumTwo--;
									conEnt.setIsCheck(false);
								}
							}
						}
					}
					for (DBContactsEntity em : emPrincipalList)
						em.setIsCheck(false);
				}
				// Recounts the button state and republishes the list so the adapter and
				// OnClickTopright see the same objects.
				allCheck();
				DataCache.getInstance().setOrgList(organizeList);
				if(oneAda != null){
					oneAda.notifyDataSetChanged();
				}
			}

		});
	}

	private void ShowListView()
	{
		try
		{
			emPrincipalList = new ArrayList<DBContactsEntity>();
			// Principals start unchecked and are rechecked from namelist below; they never add to
			// department counters.
			emPrincipalList = DBContactsBiz.getInstance(this).loadDepartmentPrincipal();//获取部门负责人
			for (DBContactsEntity entity : emPrincipalList)
			{
				entity.setIsCheck(false);
			}
				allNum = DBContactsBiz.getInstance(this).loadWholeDepartmentNumber();
			tv_company.setText(loginResultInfo.companyName + "(" + allNum+ ")");
			// The company label shows allNum even when there are no organization rows to list.
			if (loadAllData == null || loadAllData.size() == 0) { return; }
			organizeList = new ArrayList<DepartmentMemberNew>();
			for (DBOrganizationEntity orgEntity : loadAllData)
			{
				DepartmentMemberNew orgNew = new DepartmentMemberNew();
				orgNew.departmentId = orgEntity.getDepartmentId();
				orgNew.departmentName = orgEntity.getDepartmentName();
				// Sub-departments are loaded by the current department's id.
				List<DBOrganizationEntity> orgList = DBOrganizationBiz.getInstance(this).loadparentList(orgEntity.getDepartmentId());
				if (orgList != null && !orgList.equals(""))
				{
					List<DepartmentMember> subList = new ArrayList<DepartmentMember>();
					for (DBOrganizationEntity subEntity : orgList)
					{
						DepartmentMember subNew = new DepartmentMember();
						subNew.departmentId = subEntity.getDepartmentId();
						subNew.departmentName = subEntity.getDepartmentName();
						List<DBContactsEntity> employeeList = DBContactsBiz.getInstance(this)
								.loadDepartmentIdObject(subEntity.getDepartmentId());
						subNew.employeeList = employeeList;
						for (DBContactsEntity friend : subNew.employeeList)
						{
							friend.setIsCheck(false);
							// Without a preselection, every employee stays unchecked.
							if(namelist == null||namelist.equals("")) continue;
							for (String id : namelist)
							{
								// IDs are compared as strings; each matching entry in namelist
								// ticks the employee and raises both counters by one.
								if (id.equals(String.valueOf(friend.getFriendId())))
								{ 
									friend.setIsCheck(true);
									orgNew.checkNumOne++;
									subNew.checkNumTwo++;
								}
							}
						}
						subList.add(subNew);
					}
					orgNew.subOrganizeList = subList;
				}
				else
				{
					orgNew.subOrganizeList = null;
				}
					List<DBContactsEntity> emList = DBContactsBiz.getInstance(this).loadDepartmentIdObject(orgEntity.getDepartmentId());
				orgNew.employeeList = emList;
				for (DBContactsEntity friend : orgNew.employeeList)
				{
					friend.setIsCheck(false);
					if(namelist == null||namelist.equals("")) continue;
					for (String id : namelist)
					{
						if (id.equals(String.valueOf(friend.getFriendId())))
						{ 
							friend.setIsCheck(true);
							orgNew.checkNumOne++;
						}
					}
				}
				organizeList.add(orgNew);
			}
			for (DBContactsEntity em : emPrincipalList){
				if(namelist == null||namelist.equals("")) continue;
				for (String id : namelist)
				{
					if (id.equals(String.valueOf(em.getFriendId())))
					{
						em.setIsCheck(true);
					}
				}
			}
			allCheck();
			DataCache.getInstance().setOrgList(organizeList);
			// The adapter is created once; later rebuilds only refresh it.
			if (oneAda == null)
			{
				// The adapter reports item clicks so the count and button are recomputed.
				oneAda = new WorkSignSelExListOneAdapter(this,emPrincipalList, setUserIds, userDetail, loginResultInfo.userId,new WorkSignSelExListOneAdapter.OneClickBack(){

					@Override
					public void oneClickCheck() {
						allCheck();
					}
					
				});
				listview.setAdapter(oneAda);
			}
			else
			{
				oneAda.notifyDataSetChanged();
			}
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
	}
	
	private void allCheck(){
		// The count is the sum of checkNumOne over departments plus checked principals, e.g. 2 and
		// 1 in two departments plus 1 principal gives 4, shown through Utils.StringBracket.
		int num = 0;
		for (DepartmentMemberNew orgList : organizeList)
		{
			num += orgList.checkNumOne;
		}
		for (DBContactsEntity em : emPrincipalList){
			if(em.getIsCheck())
				num ++;
		}
		// With nothing selected, the button shows the plain confirm label and the btn_no
		// background.
		if(num == 0){
			rightBtn.setText("确定");
			rightBtn.setBackgroundResource(R.drawable.btn_no);
			
		}else{
			rightBtn.setBackgroundResource(R.drawable.btn_ok);
			rightBtn.setText(Utils.StringBracket(num));
		}
		// The select-all box mirrors whether every member counted in allNum is selected.
		if(num == allNum){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
	}

	public void OnClickTopright(View v)
	{
		// Nothing is returned if the organization was never loaded.
		if (loadAllData != null)
		{
			namelist.clear();
			// Rereads the list from DataCache, where the adapter's toggles are kept.
			organizeList = DataCache.getInstance().getOrgList();
			for (DepartmentMemberNew depNew : organizeList)
			{
				for (DBContactsEntity conEnt : depNew.employeeList)
				{
					if (conEnt.getIsCheck())
					{
						namelist.add(String.valueOf(conEnt.getFriendId()));
					}
				}
				for (DepartmentMember subNew : depNew.subOrganizeList)
				{
					for (DBContactsEntity conEnt : subNew.employeeList){
						if(conEnt.getIsCheck())
						{
							namelist.add(String.valueOf(conEnt.getFriendId()));
						}
					}
				}
			}
			if (emPrincipalList != null)
			{
				for (DBContactsEntity em : emPrincipalList){
					if(em.getIsCheck())
						namelist.add(String.valueOf(em.getFriendId()));
				}
			}
			Intent intent = new Intent(this, WorkSignSelContactsActivity.class);
			intent.putStringArrayListExtra("departfriendlist", namelist);
			try
			{
				// The caller receives the IDs under departfriendlist with result code 1.
				setResult(1, intent);
				finish();
			}
			catch (ActivityNotFoundException e)
			{
			}

		}
	}

	/**
	 * Closes without setting a result.
	 */
	public void OnClickTopLeft(View v)
	{
		finish();
	}
}
