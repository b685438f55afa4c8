/*
 * A screen that, as shown, only inflates the work contact search layout when it is created.
 */
package com.quarebex.bchat.Work;

import android.os.Bundle;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class WorkContactSearchActivity extends ParentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_contact_search_activity);
    }
}
