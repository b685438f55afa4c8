/*
 * Edits an attendance rule name. The field starts with the "ruleName" extra, and saving returns
 * the trimmed text under the same key with RESULT_OK. An empty name shows a dialog and keeps the
 * screen open.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;
import com.quarebex.bchat.listener.EditWatcherListener;
import com.quarebex.bchat.widget.CustomDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sign_rule_name)
public class WorkSignRuleName extends ParentActivity {
    @ViewById
    EditText et_rule_name;
    @ViewById
    Button sign_top_btn_right;
    @ViewById
    TextView actionbar_title;
    @ViewById
    ImageView iv_rule_delete;
    @AfterViews
    void init(){
        actionbar_title.setText("考勤组名称");
        sign_top_btn_right.setText("保存");
        et_rule_name.addTextChangedListener(new EditWatcherListener(this,et_rule_name,50));
        String ruleName = getIntent().getStringExtra("ruleName");
        if (!TextUtils.isEmpty(ruleName)) {
            et_rule_name.setText(ruleName);
            // Places the cursor after the prefilled text.
            et_rule_name.setSelection(ruleName.length());
        }
    }

    @Click
    void sign_top_btn_right() {
        // Trimmed, so a name of only spaces counts as empty.
        String etString = et_rule_name.getText().toString().trim();
        if(TextUtils.isEmpty(etString)){
            CustomDialog dialog = new CustomDialog("填个名称区分下吧~","我知道了");
            dialog.show(getFragmentManager(),"emptyName");
        }else{
            Intent mIntent = new Intent();
            mIntent.putExtra("ruleName",etString);
            // The caller reads "ruleName" from this intent; leaving the screen any other way gives
            // no OK result.
            setResult(RESULT_OK, mIntent);
            finish();         //关闭Activity
        }
    }

    @Click
    void iv_rule_delete() {
        et_rule_name.setText("");
    }
    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
     */
    public void OnClickTopLeft(View v){
        this.finish();
    }
}
