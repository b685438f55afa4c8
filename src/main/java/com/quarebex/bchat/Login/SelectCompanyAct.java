/*
 * Lets the user pick a company from a live server search or type a new company name, then returns
 * the choice to the caller as a "Company" extra with result code 10. Every text change in
 * etCompany updates the action label and the clear button. afterTextChanged then calls getCompany,
 * which posts a search and refills the shared companys list behind listAdapter. searchSeq numbers
 * each search so that only the latest response can change the list. Tapping a row returns that
 * Company; tapping tvState returns the typed name, or just closes the screen when the field is
 * blank.
 */
package com.quarebex.bchat.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.Interfaces.BaseAjaxCallback;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.Company;
import com.quarebex.bchat.SeiviceReturn.CompanyResultEntity;
import com.quarebex.bchat.Work.Adapter.CompanyListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCompanyAct extends ParentActivity {
    /**
     * Passed to setResult as the result code; it is not used as a request code here.
     */
    private static final int SELECT_COMPANY_ACT = 10;
    private TextView tvState;
    private EditText etCompany;
    private ListView lvCompanys;
    private List<Company> companys;
    private CompanyListAdapter listAdapter;
    /**
     * Incremented on every getCompany call; a response is applied only if the number it captured
     * still equals this value.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_company_act);
        initView();
        initData();
    }

    private void initView() {
        tvState = (TextView) findViewById(R.id.tvState);
        etCompany = (EditText) findViewById(R.id.etCompany);
        lvCompanys = (ListView) findViewById(R.id.lvCompanys);
    }

    private void initData() {
        companys = new ArrayList<Company>();
        listAdapter = new CompanyListAdapter(this, companys);
        lvCompanys.setAdapter(listAdapter);
        
        // Acts as confirm or cancel. With non-blank text it returns a new Company that holds only
        // the trimmed name; with blank text it finishes without setting a result.
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String companyName = etCompany.getText().toString().trim();
                if (!TextUtils.isEmpty(companyName)) {
                    // Length is measured after trimming, so a 26-character name fails and a
                    // 25-character name passes. On failure the screen stays open.
                    if (companyName.length() > 25) {
                        MyToast(SelectCompanyAct.this, "公司名最长25个字符！");
                        return;
                    }
                    Company company = new Company();
                    company.companyName = companyName;
                    Intent intent = new Intent();
                    intent.putExtra("Company", company);
                    setResult(SELECT_COMPANY_ACT, intent);
                }
                finish();
            }
        });
        
        lvCompanys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // position indexes companys directly; this matches the rows shown because the
                // adapter was built on the same list.
                intent.putExtra("Company", companys.get(position));
                setResult(SELECT_COMPANY_ACT, intent);
                finish();
            }
        });
        etCompany.addTextChangedListener(textWatcher);
    }

    public void OnClearCompany(View v){ //清除关键字
        aq.id(R.id.etCompany).getEditable().clear();
    }


    TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The label follows the trimmed text, so a field holding only spaces shows 取消, and
			// tapping it then finishes without a result.
			if(!TextUtils.isEmpty(s.toString().trim())){
				tvState.setText("确定");
			}
			else {
				tvState.setText("取消");
			}
			if (etCompany.getText().length() > 0) {
				aq.id(R.id.button_clear_company).visible();
			} else {
				aq.id(R.id.button_clear_company).invisible();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Passes the untrimmed text, so a string of spaces still sends a server search.
			getCompany(s.toString());

		}
	};

    
    /**
	 * 获取公司名
	 */
	private void getCompany(String company) {
	    // Example: typing "a" then "ab" issues seq 1 then seq 2. If the reply for 1 arrives after
	    // 2 was issued, 1 != 2 and that reply is dropped.
	    final int seq = ++searchSeq;
	    // Clearing the field also increments the counter, so any reply still in flight is ignored
	    // and the emptied list stays empty.
	    if(TextUtils.isEmpty(company)){
	        if (companys != null) {
                companys.clear();
                listAdapter.notifyDataSetChanged();
            }
	        return;
	    }
		JSONObject jsonObj = new JSONObject();
		try {
			// Only the first page of up to 30 matches is requested.
			jsonObj.put("pageNum", 1);
			jsonObj.put("pageCount", 30);
			jsonObj.put("companyName", company);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aq.post(Constant.BASE_URL, "application/json", getEntity(
				"user.companySearch", jsonObj), JSONObject.class,
				new BaseAjaxCallback<JSONObject>(this) {
					@Override
					public void myCallback(String url, JSONObject json,
										   AjaxStatus status) {
						// A stale reply returns before any list update or error toast.
						if (seq != searchSeq) {
							return;
						}
						if (status.getCode() == 200 && json != null) {
							CompanyResultEntity companyResult = new Gson().fromJson(
									json.toString(), CompanyResultEntity.class);
							// A successful reply with no company array leaves the current list as
							// it was.
							if (companyResult != null && companyResult.result != null 
							        && companyResult.result.company != null) {
								
								companys.clear();
								companys.addAll(companyResult.result.company);
	                            listAdapter.notifyDataSetChanged();
							}
						}

						else {
							// Network errors are shown only for the latest search, because stale
							// replies have already returned above.
							MyToast(SelectCompanyAct.this, getResources().getString(R.string.network_error));
						}
					}
				});
	}

}
