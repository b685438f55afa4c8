/*
 * Lists the company's attendance rules fetched through SignManagerController, and opens
 * WorkSignRuleSetting_ to edit one or add a new one. Rules with an empty policy name are dropped.
 * Each fetch then replaces the shown list when indexPage is 1 and appends to it otherwise. When
 * the setting screen returns result code 291, the list is reloaded as a first page.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarebex.bchat.HttpController.SignManagerController;
import com.quarebex.bchat.Interfaces.SignPolicyCallBack;
import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.SignRuleData;
import com.quarebex.bchat.SeiviceReturn.SignRulePolicy;
import com.quarebex.bchat.Work.Adapter.SignManagerAdapter;
import com.quarebex.bchat.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.worksign_manager)
public class WorkSignManager extends ParentActivity implements PullListView.PullListViewListener {

    @ViewById
    TextView actionbar_title;
    @ViewById
    PullListView rule_list;
    @ViewById
    ImageButton two_top_ib_right;
    private SignManagerAdapter adapter;
    public List<SignRuleData> data;
    private final static int REQUEST = 0x111;
    /**
     * Page marker: 1 makes the next callback replace data, and higher values make it append.
     */
    private int indexPage = 1;

    @AfterViews
    void initView() {
        actionbar_title.setText("考勤管理");
        rule_list.setPullLoadEnable(false);
        rule_list.setPullListViewListener(this);
        data = new ArrayList<SignRuleData>();
        adapter = new SignManagerAdapter(this, data);
        rule_list.setAdapter(adapter);
        loadDate();
    }

    @ItemClick
    void rule_list(int position) {
        // Position 0 is not a rule row, and row positions run one ahead of adapter indexes, so
        // position 1 opens item 0.
        if (position < 1 || data == null || data.size() == 0) {
            return ;
        }
        SignRuleData signData = (SignRuleData) adapter.getItem(position - 1);
        Intent intent = new Intent(this,
                WorkSignRuleSetting_.class);
        intent.putExtra("manager", signData);
        // The cast relies on data being created as an ArrayList in initView; the whole list
        // travels along with the selected rule.
        intent.putExtra("policyDate", (ArrayList) data);
        startActivityForResult(intent, REQUEST);
    }

    @Click
    void two_top_ib_right() {
        Intent intent = new Intent(this,
                WorkSignRuleSetting_.class);
        // Same screen without a "manager" extra, used for adding a rule.
        intent.putExtra("policyDate", (ArrayList) data);
        startActivityForResult(intent, REQUEST);
    }

    private void loadDate() {
        SignManagerController.getInstance(this, aq).getCompanySignPolicy(new SignPolicyCallBack() {

            @Override
            public void callback(SignRulePolicy signRulePolicy) {
                // Both loading states are stopped before any outcome is handled, so a failed fetch
                // does not leave the list refreshing.
                rule_list.stopRefresh();
                rule_list.stopLoadMore();
                if (signRulePolicy == null || signRulePolicy.getData() == null) {
                    rule_list.setRefreshResult(PullListView.REFRESH_RESULT.FAIL);
                } else {
                    List<SignRuleData> backList = signRulePolicy.getData();
                    List<SignRuleData> list = new ArrayList<SignRuleData>();
                    for(SignRuleData pojo : backList){
                        // Rules with a null or empty policy name are never shown.
                        if(!TextUtils.isEmpty(pojo.getPolicyName())){
                            list.add(pojo);
                        }
                    }
                    // On the first page, old rows are cleared only after new data has arrived, so
                    // a failed refresh keeps what was shown.
                    if (indexPage == 1) {
                        data.clear();
                        rule_list.setRefreshResult(PullListView.REFRESH_RESULT.SUCCESS);
                        rule_list.setSelection(0);
                    }
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    @OnActivityResult(REQUEST)
    void onResult(int resultCode) {
        // Any other result code, including a cancelled setting screen, leaves the list as it is.
        if (291 == resultCode) {
            rule_list.setSelection(0);
            rule_list.refresh(WorkSignManager.this);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Reset so the callback replaces rows rather than appending.
        indexPage = 1;
        loadDate();
    }

    @Override
    public void onLoadMore() {
        indexPage++;
        loadDate();
    }

    public void OnClickTopLeft(View v){
        this.finish();
    }

}
