/*
 * Concrete screen for WorkSignRuleSetting. It inflates sign_rule_setting, binds the parent's view
 * fields and click handlers by id, then calls the parent's init(). Binding runs through an
 * OnViewChangedNotifier: onCreate registers this activity as a listener, and every setContentView
 * call notifies it, so onViewChanged runs after the views exist. Results from child screens are
 * routed by request code to the parent's onResult methods. IntentBuilder_ starts this screen from
 * an activity, a platform fragment or a support fragment.
 */
package com.quarebex.bchat.Work.Sign.RuleManager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkSignRuleSetting_
    extends WorkSignRuleSetting
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * notifyViewChanged from this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so init_ registers on it. The previous one is
        // restored right after, so other activities keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, so the notification reaches this activity through
        // onViewChangedNotifier_ and the views are bound before init() runs.
        setContentView(R.layout.sign_rule_setting);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is why onCreate swaps it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Calls super first so the new hierarchy exists when onViewChanged looks up ids. Each call
        // rebinds the fields, reattaches the listeners and calls init() again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points; each returns a builder whose intent targets this class.
     */
    public static WorkSignRuleSetting_.IntentBuilder_ intent(Context context) {
        return new WorkSignRuleSetting_.IntentBuilder_(context);
    }

    public static WorkSignRuleSetting_.IntentBuilder_ intent(Fragment fragment) {
        return new WorkSignRuleSetting_.IntentBuilder_(fragment);
    }

    public static WorkSignRuleSetting_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WorkSignRuleSetting_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up in the current layout; an id missing from it leaves its field null.
        tv_rule_place = ((TextView) hasViews.findViewById(R.id.tv_rule_place));
        tv_rule_name = ((TextView) hasViews.findViewById(R.id.tv_rule_name));
        tv_rule_scope = ((TextView) hasViews.findViewById(R.id.tv_rule_scope));
        ll_rule_scope = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_scope));
        ll_rule_time = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_time));
        ll_rule_hours = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_hours));
        tv_rule_date = ((TextView) hasViews.findViewById(R.id.tv_rule_date));
        ll_rule_place = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_place));
        ll_rule_range = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_range));
        ll_rule_use = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_use));
        // tv_rule_addhours is bound here and also gets a click handler below. ll_rule_hours is
        // bound, but no click handler is attached to it.
        tv_rule_addhours = ((TextView) hasViews.findViewById(R.id.tv_rule_addhours));
        tv_rule_range = ((TextView) hasViews.findViewById(R.id.tv_rule_range));
        ll_rule_name = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_name));
        tv_rule_use = ((TextView) hasViews.findViewById(R.id.tv_rule_use));
        sign_top_btn_right = ((Button) hasViews.findViewById(R.id.sign_top_btn_right));
        iv_rule_use = ((ImageView) hasViews.findViewById(R.id.iv_rule_use));
        tv_rule_time = ((TextView) hasViews.findViewById(R.id.tv_rule_time));
        actionbar_title = ((TextView) hasViews.findViewById(R.id.actionbar_title));
        ll_rule_date = ((LinearLayout) hasViews.findViewById(R.id.ll_rule_date));
        btn_rule_delete = ((Button) hasViews.findViewById(R.id.btn_rule_delete));
        {
            // Each block attaches a click handler only when the view exists, and forwards the
            // click to the parent method of the same name.
            View view = ((View) hasViews.findViewById(R.id.tv_rule_addhours));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.tv_rule_addhours();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_range));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_range();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.btn_rule_delete));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.btn_rule_delete();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_use));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_use();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_name));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_name();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_place));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_place();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_time));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_time();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.sign_top_btn_right));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.sign_top_btn_right();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_scope));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_scope();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.findViewById(R.id.ll_rule_date));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WorkSignRuleSetting_.this.ll_rule_date();
                    }

                }
                );
            }
        }
        // Runs last so the parent's init() sees every field bound and every handler attached.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first; the switch then adds the per-request handlers.
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 5 select place, range, date, name and scope, and any other code is ignored
        // here. resultCode is not checked, so a cancelled child screen still reaches its handler,
        // typically with null data.
        switch (requestCode) {
            case  1:
                super.onResultPlace(data);
                break;
            case  2:
                super.onResultRange(data);
                break;
            case  3:
                super.onResultDate(data);
                break;
            case  4:
                super.onResultName(data);
                break;
            case  5:
                super.onResultSCOPE(data);
                break;
        }
    }

    /**
     * Builder over ActivityIntentBuilder; at most one of the two fragment fields is set, depending
     * on which constructor was used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WorkSignRuleSetting_.IntentBuilder_>
    {

        /**
         * Set only by the platform fragment constructor, and then used to launch in
         * startForResult.
         */
        private Fragment fragment_;
        /**
         * Set only by the support fragment constructor, and takes precedence when launching.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WorkSignRuleSetting_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment should be attached when
            // the builder is made.
            super(fragment.getActivity(), WorkSignRuleSetting_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WorkSignRuleSetting_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is used first, then a platform fragment, and otherwise the
            // context itself starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    // An Activity context gets a real result request, with the last options passed
                    // through ActivityCompat.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // and a plain start is used. Options are passed only from Jelly Bean on,
                        // where that overload exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Fragment.startActivityForResult with options also exists only from Jelly
                    // Bean on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                }
            }
        }

    }

}
