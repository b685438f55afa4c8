/*
 * Shows the company's departments as an expandable two-level list (top departments with
 * sub-departments) plus a separate list of department principals, lets the user tick people, and
 * returns the ticked friend ids to the caller. onCreate reads the intent extras, then builds the
 * list from the local database through ShowListView, or first asks ContactsController to fetch the
 * structure, whose callback SeleDepartmentOrganization calls ShowListView. Tick state lives on the
 * contact entities and in the per-department counters checkNumOne and checkNumTwo. allCheck turns
 * these into the count on the right button and the select-all state. OnClickTopright reads the
 * list back from DataCache, checks the count for the current mode and finishes with result code 1.
 */
package com.quarebex.bchat.Contacts;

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
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;
import com.quarebex.bchat.db.biz.DBContactsBiz;
import com.quarebex.bchat.db.biz.DBOrganizationBiz;
import com.quarebex.bchat.utils.DataCache;
import com.quarebex.bchat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectExListActivity extends ParentActivity {
	public ExpandableListView listview;
	private TextView tv_company;
	/**
	 * Built by ShowListView from loadAllData; stays null until data is loaded, so the select-all
	 * and allCheck paths depend on ShowListView having run.
	 */
	private List<DepartmentMemberNew> organizeList = null;
	private List<DBOrganizationEntity> loadAllData = null;
	/**
	 * Principals are kept outside the department tree, have no counter of their own, and are
	 * counted by their isCheck flag alone.
	 */
	private List<DBContactsEntity> emPrincipalList = null;
	private CheckBox checkBox;
	private Button rightBtn;
	private boolean allCheck = false;
	private SelectExListOneAdapter oneAda;
	/**
	 * True when the "type" extra equals "single"; it hides the select-all box.
	 */
	private boolean isSingle;
	private String TaskNew = "";
	/**
	 * False only for a single pick with TaskNew "Leader" from activity "TaskNew"; it controls
	 * select-all visibility, is passed to the adapter, and chooses a counting branch in allCheck.
	 */
	private boolean isClick;
	/**
	 * Count from the previous allCheck, so the 50-person toast shows only when the count has
	 * grown, not on every recount above the limit.
	 */
	private int OldNum = 0;
	private String activityname = "";
	private Boolean notselect = false;
	/**
	 * Preselected ids from the "nameFriendId" extra; OnClickTopright clears and refills this same
	 * list as the result.
	 */
	private ArrayList<String> namelist;
	private String departments = "";
	private ReturnUserlogin.Result.LoginResultInfo loginResultInfo;
	/**
	 * Read from the "mode" extra with -1 as default; under imTo, 0 counts every pick, any other
	 * value subtracts the existing members.
	 */
	private int mode;
	/**
	 * Total people in the tree plus the principals, added up in ShowListView whether ticked or
	 * not; the select-all state compares the ticked count with it.
	 */
	private int allNum = 0;
	/**
	 * Ids from the "sendFriendId" extra; allCheck and OnClickTopright subtract its size to count
	 * only new picks, and select-all clearing leaves these ticked in some activities.
	 */
	private ArrayList<String> sendFriendId = null;
	/**
	 * When true, the current user is removed from the lists, and at most 50 people can be added.
	 */
	private boolean imTo = false;
	private int imNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupstructure);
		// The user id is compared with friend ids throughout, and companyName heads the list.
		loginResultInfo = app.getUserInfo().result.loginResultInfo;
		Intent intent = getIntent();
		namelist = intent.getStringArrayListExtra("nameFriendId");
		sendFriendId = intent.getStringArrayListExtra("sendFriendId");
		TaskNew = intent.getStringExtra("TaskNew");
		activityname = intent.getStringExtra("activityname");
		notselect = intent.getBooleanExtra("notselect", false);
		departments = GetServiceData("SelDepartment");

		isSingle = "single".equals(getIntent().getStringExtra("type"));
		imTo = intent.getBooleanExtra("imTo", false);
		mode = intent.getIntExtra("mode", -1);
		// Example: TaskNew "Leader", activityname "TaskNew", type "single" gives isClick false; a
		// null TaskNew or activityname gives true.
		if (TaskNew != null && activityname != null) {
			if (TaskNew.equals("Leader") && activityname.equals("TaskNew")
					&& isSingle) {
				isClick = false;
			} else {
				isClick = true;
			}

		} else {
			isClick = true;

		}
		initview();

		// The local database is tried first; when it has no departments the structure is fetched,
		// and organizationBack builds the list later.
		loadAllData = DBOrganizationBiz.getInstance(SelectExListActivity.this)
				.loadOrganizationAllData();

		if (loadAllData.size() > 0) {
			ShowListView();
		} else {
			ContactsController para = ContactsController
					.getInstance(SelectExListActivity.this);
			para.getOrganizationalStructureData(aq, SelectExListActivity.this,
					new SeleDepartmentOrganization());

		}
		if (isSingle) {
			checkBox.setVisibility(View.GONE);
		}

	}

	private void initview() {
		listview = (ExpandableListView) findViewById(R.id.mylistview);
		listview.setGroupIndicator(getResources().getDrawable(
				R.drawable.sel_epa_expandablelistviewselector));
		tv_company = (TextView) findViewById(R.id.group_tv);
		checkBox = (CheckBox) findViewById(R.id.tittle_radio_check);
		rightBtn = (Button) findViewById(R.id.grouptruct_top_btn_right);
		// Select-all handler. Ticking resets each department's counters and recounts every person,
		// with sub-department people added to both counters. Example: 2 direct employees and one
		// sub-department of 3 give checkNumOne 5 and checkNumTwo 3.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (organizeList != null && !organizeList.equals("")) {
					if (checkBox.isChecked()) {
						for (DepartmentMemberNew depNew : organizeList) {
							depNew.checkNumOne = 0;
							depNew.isCheck = true;
							for (DBContactsEntity conEnt : depNew.employeeList) {
								depNew.checkNumOne++;
								conEnt.setIsCheck(true);
							}
							for (DepartmentMember subNew : depNew.subOrganizeList) {
								subNew.checkNumTwo = 0;
								subNew.isCheck = true;
								for (DBContactsEntity conEnt : subNew.employeeList) {
									depNew.checkNumOne++;
									subNew.checkNumTwo++;
									conEnt.setIsCheck(true);
								}
							}
						}
						for (DBContactsEntity em : emPrincipalList) {
							em.setIsCheck(true);
						}
					} else {
						// Clearing decrements the counters per person instead of resetting them.
						// People already in sendFriendId stay ticked, and are counted, unless
						// activityname is "GroupCallAdd" or "ShareRange".
						for (DepartmentMemberNew depNew : organizeList) {

							depNew.isCheck = false;
							for (DBContactsEntity conEnt : depNew.employeeList) {
								// With no sendFriendId, every person is decremented once, which
								// brings the counters back to zero after a full select-all.
								if (sendFriendId == null) {
									depNew.checkNumOne--;
									conEnt.setIsCheck(false);
								} else {
									if (sendFriendId.contains(String
											.valueOf(conEnt.getFriendId()))) {
										if (activityname
												.equals("GroupCallAdd")
												|| activityname
														.equals("ShareRange")) {
											depNew.checkNumOne--;
											conEnt.setIsCheck(false);
										}
									} else {
										// Only people who are currently ticked are decremented, so
										// a person never lowers the counter twice.
										if (conEnt.getIsCheck()) {
											depNew.checkNumOne--;
											conEnt.setIsCheck(false);
										}
									}
								}
							}
							for (DepartmentMember subNew : depNew.subOrganizeList) {
								subNew.isCheck = false;
								for (DBContactsEntity conEnt : subNew.employeeList) {
									if (sendFriendId == null) {
										depNew.checkNumOne--;
										subNew.checkNumTwo--;
										conEnt.setIsCheck(false);
									} else {
										if (sendFriendId.contains(String
												.valueOf(conEnt.getFriendId()))) {
											if (activityname
													.equals("GroupCallAdd")
													|| activityname
															.equals("ShareRange")) {
												depNew.checkNumOne--;
												subNew.checkNumTwo--;
												conEnt.setIsCheck(false);

											}
										} else {
											if (conEnt.getIsCheck()) {
												depNew.checkNumOne--;
												subNew.checkNumTwo--;
												conEnt.setIsCheck(false);
											}
										}
									}
								}
							}
						}
						// Principals follow the same rule for existing members but only lose their
						// flag, since they have no counter.
						for (DBContactsEntity em : emPrincipalList) {
							if (sendFriendId == null) {
								em.setIsCheck(false);
							} else {
								if (sendFriendId.contains(String.valueOf(em
										.getFriendId()))) {
									if (activityname.equals("GroupCallAdd")
											|| activityname
													.equals("ShareRange")) {
										em.setIsCheck(false);
									}
								} else {
									em.setIsCheck(false);
								}
							}
						}
					}
					// After the bulk change, the button and box are recounted, the list is
					// published for OnClickTopright, and the rows are redrawn.
					allCheck();
					DataCache.getInstance().setOrgList(organizeList);
					if (oneAda != null)
						oneAda.notifyDataSetChanged();

				}
			}

		});

	}

	private void ShowListView() {
		try {

			// The empty list made here is replaced at once by the database result.
			emPrincipalList = new ArrayList<DBContactsEntity>();

			emPrincipalList = DBContactsBiz.getInstance(
					SelectExListActivity.this).loadDepartmentPrincipal();
			// Principal flags are cleared first, so only ids in namelist come out ticked below.
			for (DBContactsEntity entity : emPrincipalList) {
				entity.setIsCheck(false);
			}
			if (isClick) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}

			if (loadAllData != null && loadAllData.size() != 0) {

				organizeList = new ArrayList<DepartmentMemberNew>();
				for (DBOrganizationEntity org : loadAllData) {
					DepartmentMemberNew orgNew = new DepartmentMemberNew();
					orgNew.departmentId = org.getDepartmentId();
					orgNew.departmentName = org.getDepartmentName();
					// Entries loaded with this department's id are used as its sub-departments.
					List<DBOrganizationEntity> orgList = DBOrganizationBiz
							.getInstance(SelectExListActivity.this)
							.loadparentList(org.getDepartmentId());
					if (orgList != null && !orgList.equals("")) {
						List<DepartmentMember> subList = new ArrayList<DepartmentMember>();
						for (DBOrganizationEntity org2 : orgList) {
							DepartmentMember subNew = new DepartmentMember();
							subNew.departmentId = org2.getDepartmentId();
							subNew.departmentName = org2.getDepartmentName();

							List<DBContactsEntity> employeeList = DBContactsBiz
									.getInstance(SelectExListActivity.this)
									.loadDepartmentIdObject(
											org2.getDepartmentId());
							// Only the first entry that matches the current user is removed from
							// each sub-department.
							if (imTo) {
								boolean isOk = false;
								int user = 0;
								for (int i = 0; i < employeeList.size(); i++) {
									if (loginResultInfo.userId
											.equals(String.valueOf(employeeList
													.get(i).getFriendId()))) {
										isOk = true;
										user = i;
										break;
									}
								}

								if (isOk) {
									employeeList.remove(user);

								}
							}
							subNew.employeeList = employeeList;
							for (DBContactsEntity friend : subNew.employeeList) {
								friend.setIsCheck(false);
								// A person listed in namelist starts ticked and adds to both the
								// sub-department counter and the parent's checkNumOne, matching
								// what select-all does.
								if (namelist == null
										|| namelist.equals(""))
									continue;

								for (String id : namelist) {
									if (id.equals(String.valueOf(friend
											.getFriendId()))) {
										friend.setIsCheck(true);
										orgNew.checkNumOne++;
										subNew.checkNumTwo++;

									}
								}
							}
							allNum += subNew.employeeList.size();
							subList.add(subNew);
						}
						orgNew.subOrganizeList = subList;
					} else {
						orgNew.subOrganizeList = null;
					}
					// These are the department's direct employees, shown beside its
					// sub-departments.
					List<DBContactsEntity> emList = DBContactsBiz.getInstance(
							SelectExListActivity.this).loadDepartmentIdObject(
							org.getDepartmentId());
					// The user is removed from the direct employees. If not found there, the first
					// matching principal is removed instead, and this check runs again for each
					// top department.
					if (imTo) {
						boolean isOk = false;
						int user = 0;
						for (int i = 0; i < emList.size(); i++) {
							if (loginResultInfo.userId.equals(String
									.valueOf(emList.get(i).getFriendId()))) {
								isOk = true;
								user = i;
								break;
							}
						}

						if (isOk) {
							emList.remove(user);

						} else {
							for (int i = 0; i < emPrincipalList.size(); i++) {
								if (loginResultInfo.userId.equals(String
										.valueOf(emPrincipalList.get(i)
												.getFriendId()))) {
									isOk = true;
									user = i;
									break;
								}
							}

							if (isOk) {
								emPrincipalList.remove(user);

							}
						}
					}
					orgNew.employeeList = emList;
					// A direct employee found in namelist adds to checkNumOne only, since it
					// belongs to no sub-department.
					for (DBContactsEntity friend : orgNew.employeeList) {
						friend.setIsCheck(false);
						if (namelist == null || namelist.equals(""))
							continue;

						for (String id : namelist) {
							if (id.equals(String.valueOf(friend.getFriendId()))) {
								friend.setIsCheck(true);
								orgNew.checkNumOne++;

							}
						}
					}
					allNum += orgNew.employeeList.size();
					organizeList.add(orgNew);
				}
				// Each principal adds one to allNum, and a preselected principal gets only its
				// flag set.
				for (DBContactsEntity em : emPrincipalList) {
					allNum++;
					if (namelist == null || namelist.equals(""))
						continue;
					for (String id : namelist) {
						if (id.equals(String.valueOf(em.getFriendId()))) {
							em.setIsCheck(true);
						}
					}

				}
				// Example: a company with 10 employees in its departments and 2 principals shows
				// "companyName(12)".
				tv_company.setText(loginResultInfo.companyName + "(" + allNum
						+ ")");
				allCheck();
				DataCache.getInstance().setOrgList(organizeList);


				// The adapter is made once and gets the principals directly; its callback recounts
				// after each row tap.
				if (oneAda == null) {
					oneAda = new SelectExListOneAdapter(this, isClick,
							sendFriendId, emPrincipalList, activityname,
							loginResultInfo.userId, new SelectExListOneAdapter.OneClickBack() {

								@Override
								public void oneClickCheck() {
									allCheck();

								}
							});
					listview.setAdapter(oneAda);

				} else {
					oneAda.notifyDataSetChanged();

				}
			}
		} catch (JsonSyntaxException e) {
			// A JSON parse failure is printed and the list is left as built so far.
			e.printStackTrace();
		}
	}

	/**
	 * Counts ticked people, shows the count on the right button with an ok or no background, and
	 * syncs the select-all box.
	 */
	private void allCheck() {
		int num = 0;
		// In "GroupCallAdd" the current user is never counted: subtracted if ticked in a
		// department, skipped among principals. Sub-department people are already in checkNumOne,
		// so they are only checked for the user.
		if (activityname.equals("GroupCallAdd")) {
			for (DepartmentMemberNew orgList : organizeList) {
				num += orgList.checkNumOne;
				for (DBContactsEntity employeeList : orgList.employeeList) {
					if (loginResultInfo.userId.equals(String
							.valueOf(employeeList.getFriendId()))) {
						if (employeeList.getIsCheck()) {
							num--;
						}
					}
				}
				for (DepartmentMember subOrganizeList : orgList.subOrganizeList) {
					for (DBContactsEntity employeeList : subOrganizeList.employeeList) {
						if (loginResultInfo.userId.equals(String
								.valueOf(employeeList.getFriendId()))) {
							if (employeeList.getIsCheck()) {
								num--;
							}
						}
					}
				}
			}
			for (DBContactsEntity em : emPrincipalList) {
				if (em.getIsCheck()) {
					if (!loginResultInfo.userId.equals(String.valueOf(em
							.getFriendId())))
						num++;
				}
			}
			if (num == 0) {
				rightBtn.setText("确定");
				rightBtn.setBackgroundResource(R.drawable.btn_no);
			} else {
				rightBtn.setBackgroundResource(R.drawable.btn_ok);
				rightBtn.setText(Utils.StringBracket(num));
			}
			// The user is part of allNum but never in num, hence the +1. Example: allNum 10 and 9
			// others ticked give 9 + 1 == 10, so the box is ticked.
			if (num + 1 == allNum) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else {
			// checkNumOne already holds the sub-department picks, so only principals are added on
			// top.
			for (DepartmentMemberNew orgList : organizeList) {
				num += orgList.checkNumOne;

			}

			for (DBContactsEntity em : emPrincipalList) {
				if (em.getIsCheck())
					num++;
			}
			if (imTo) {
				if (mode == 0) {
					if (num == 0) {
						rightBtn.setText("确定");
						rightBtn.setBackgroundResource(R.drawable.btn_no);
					} else {
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						// Past 50 the button turns to the no background but stays enabled;
						// OnClickTopright rejects the tap instead.
						if (num > 50) {
							rightBtn.setBackgroundResource(R.drawable.btn_no);
							if (OldNum < num)
								MyToast(SelectExListActivity.this, "群聊单次添加最多50人！");
						}
						OldNum = num;
						rightBtn.setText(Utils.StringIMBracket(num));
					}
				} else {
					// New picks are num minus (sendFriendId.size() - 1). Example: 5 existing ids
					// and num 7 show 3; num 4 gives -0 or less, so the plain label shows.
					if (num == sendFriendId.size() - 1 || num
							- (sendFriendId.size() - 1) < 0) {

						rightBtn.setText("确定");
						rightBtn.setBackgroundResource(R.drawable.btn_no);
					} else {
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						if ((num - (sendFriendId.size() - 1)) > 50) {
							rightBtn.setBackgroundResource(R.drawable.btn_no);
							if (OldNum < num)
								MyToast(SelectExListActivity.this, "群聊单次添加最多50人！");
						}
						OldNum = num;
						rightBtn.setText(Utils
								.StringIMBracket(num
										- (sendFriendId.size() - 1)));
					}
				}

			} else {
				if (activityname.equals("GroupCallAdd")) {
					if (num == 0) {
						rightBtn.setText("确定");
						rightBtn.setBackgroundResource(R.drawable.btn_no);
					} else {
						rightBtn.setBackgroundResource(R.drawable.btn_ok);
						rightBtn.setText(Utils.StringBracket(num));
					}
				} else {
					if (isClick) {
						if (activityname.equals("ShareRange")) {
							rightBtn.setBackgroundResource(R.drawable.btn_ok);
							if (num == 0) {
								rightBtn.setText("确定");
							} else {
								rightBtn.setText(Utils.StringBracket(num));
							}

						} else {

							// Example: 3 existing ids and num 5 show 2 on the button; num 3 shows
							// the plain label.
							if (num == 0
									|| (num - sendFriendId.size()) == 0) {
								rightBtn.setText("确定");
								rightBtn.setBackgroundResource(R.drawable.btn_no);
							} else {
								rightBtn.setBackgroundResource(R.drawable.btn_ok);
								rightBtn.setText(Utils.StringBracket(num
										- sendFriendId.size()));
							}

						}

					} else {
						if (num == 0) {
							rightBtn.setText("确定");
							rightBtn.setBackgroundResource(R.drawable.btn_no);
						} else {
							rightBtn.setBackgroundResource(R.drawable.btn_ok);
							rightBtn.setText(Utils.StringBracket(num));
						}

					}
				}
			}
			// The box is ticked only when every counted person, principals included, is ticked.
			if (num == allNum) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Does nothing until the departments have loaded, since loadAllData is set in onCreate.
	 */
	public void OnClickTopright(View v) {
		if (loadAllData != null) {
			namelist.clear();
			// The list is taken back from DataCache, where onCreate's select-all and ShowListView
			// put it, so the ticks come from there.
			organizeList = DataCache.getInstance().getOrgList();

			for (DepartmentMemberNew depNew : organizeList) {
				for (DBContactsEntity conEnt : depNew.employeeList) {
					if (conEnt.getIsCheck()) {
						namelist.add(String.valueOf(conEnt.getFriendId()));

					}
				}
				for (DepartmentMember subNew : depNew.subOrganizeList) {
					for (DBContactsEntity conEnt : subNew.employeeList) {
						if (conEnt.getIsCheck()) {
							namelist.add(String.valueOf(conEnt.getFriendId()));

						}
					}

				}
			}
			if(emPrincipalList != null){
				for (DBContactsEntity em : emPrincipalList) {
					if (em.getIsCheck()) {
						namelist.add(String.valueOf(em.getFriendId()));
					}
				}
			}
			// The rules match allCheck's counting: mode 0 checks the whole pick count against
			// 1..50, and other modes check only the new picks. Those other modes then add the
			// current user's id to the result.
			if (imTo) {
				if (mode == 0) {
					if (namelist.size() <= 0) {
						MyToast(SelectExListActivity.this, "您还未选择人！");
						return;
					}
					if (namelist.size() > 50) {
						MyToast(SelectExListActivity.this, "群聊单次添加最多50人！");
						return;
					}
				} else {
					if (namelist.size() - (sendFriendId.size() - 1) <= 0) {
						MyToast(SelectExListActivity.this, "您还未选择人！");
						return;
					}
					if ((namelist.size() - (sendFriendId.size() - 1)) > 50) {
						MyToast(SelectExListActivity.this, "群聊单次添加最多50人！");
						return;
					}
					namelist.add(app.getUserInfo().result.loginResultInfo.userId);
				}
			} else {
				// List.remove(Object) drops the first copy of the current user's id; if nothing is
				// left, the pick is refused.
				if (activityname.equals("GroupCallAdd")) {
					if (namelist.size() > 0) {
						namelist.remove(loginResultInfo.userId);
					}
					if (namelist.size() == 0) {
						MyToast(SelectExListActivity.this, "您还未选择人！");
						return;
					}
				} else {
					if (isClick) {
						if (activityname.equals("ShareRange")) {
							//分享渠道 不用选人
						} else {
							// Picking only the existing members counts as picking no one. Example:
							// 3 existing ids and 3 ticked gives 0 new.
							if (namelist.size() == 0
									|| (namelist.size() - sendFriendId.size()) == 0) {
								MyToast(SelectExListActivity.this, "您还未选择人！");
								return;
							}
						}

					} else {
						if (namelist.size() == 0) {
							MyToast(SelectExListActivity.this, "您还未选择人！");
							return;
						}
					}
				}
			}
			// The class in the intent only carries the "departfriendlist" extra back through
			// setResult; no activity is started here.
			Intent intent = new Intent(this, SelectContactsActivity.class);
			intent.putStringArrayListExtra("departfriendlist", namelist);
			try {
				setResult(1, intent);
				finish();
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	/**
	 * Leaving this way sets no result, so the caller gets RESULT_CANCELED.
	 */
	public void OnClickTopLeft(View v) {
		finish();
	}

	/**
	 * Callback for the organization fetch started in onCreate; only organizationBack has a body,
	 * and the other two callbacks do nothing.
	 */
	class SeleDepartmentOrganization implements ContactsUserCallBack {

		@Override
		public void userDataInfosBack() {
		}

		@Override
		public void organizationBack() {
			// The fetch is expected to have filled the local database; if it is still empty, no
			// list is built and the screen stays blank.
			loadAllData = DBOrganizationBiz.getInstance(
					SelectExListActivity.this).loadOrganizationAllData();
			if (loadAllData.size() > 0) {
				ShowListView();
			}

		}

		@Override
		public void userDataSelfBack(DBContactsEntity contactsEntity) {
		}
	}

}
