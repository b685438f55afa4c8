/*
 * The AndroidAnnotations subclass that inflates signinitem_layout into itself and fills
 * SignInItemView's @ViewById fields. Each constructor registers the instance with its own
 * notifier. onFinishInflate then inflates once and notifies, which calls onViewChanged to look up
 * the eight views. The build methods construct an instance and call onFinishInflate directly,
 * because a view created in code never gets that callback from a layout inflater.
 */
package com.quarebex.bchat.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.widget.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInItemView_
    extends SignInItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures inflation happens only once, whether onFinishInflate comes from build or from an XML
     * inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SignInItemView_(Context context) {
        super(context);
        init_();
    }

    public SignInItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SignInItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SignInItemView build(Context context) {
        SignInItemView_ instance = new SignInItemView_(context);
        // Needed because a view built in code is not inflated from XML, so nothing else would
        // trigger inflation and field binding.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root attaches the layout's children directly to this
            // view.
            inflate(getContext(), R.layout.signinitem_layout, this);
            // Calls onViewChanged on the registered listener, this instance, to assign the fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after the fields are assigned.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds the listener to whichever notifier is current. This
        // view's notifier is swapped in, the listener is registered, and the previous notifier is
        // restored, so any outer notifier is left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SignInItemView build(Context context, AttributeSet attrs) {
        SignInItemView_ instance = new SignInItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SignInItemView build(Context context, AttributeSet attrs, int defStyle) {
        SignInItemView_ instance = new SignInItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in signinitem_layout; findViewById returns null for an id that is not
        // found, and SignInItemView.init would then fail on that field.
        gostar = ((TextView) hasViews.findViewById(R.id.gostar));
        starimage = ((CircleImageView) hasViews.findViewById(R.id.starimage));
        outstate = ((TextView) hasViews.findViewById(R.id.outstate));
        state = ((TextView) hasViews.findViewById(R.id.state));
        gooff = ((TextView) hasViews.findViewById(R.id.gooff));
        offtime = ((TextView) hasViews.findViewById(R.id.offtime));
        startime = ((TextView) hasViews.findViewById(R.id.startime));
        offimage = ((CircleImageView) hasViews.findViewById(R.id.offimage));
    }

}
