/*
 * A sign-in row view bound with AndroidAnnotations. @EViewGroup names the layout, and the
 * @ViewById fields are filled by the SignInItemView_ subclass, so they stay null until that
 * subclass has inflated. init(bean) copies the bean's start and off halves into the matching
 * views. Clicks delivered to onClick forward the view id to an optional callback.
 */
package com.quarebex.bchat.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.bchat.R;
import com.quarebex.bchat.widget.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.signinitem_layout)
public class SignInItemView extends RelativeLayout implements View.OnClickListener {
	
	@ViewById
	TextView gostar;
	@ViewById
	CircleImageView starimage;
	@ViewById
	TextView outstate;
	@ViewById
	TextView state;
	@ViewById
	TextView gooff;
	@ViewById
	TextView offtime;
	@ViewById
	TextView startime;
	@ViewById
	CircleImageView offimage;
	/**
	 * Set through setBottomCallback; while it is null, clicks are ignored.
	 */
	private SignInItemCallback msigninitemcallback = null;

	public SignInItemView(Context context) {
		super(context);
	}
	
	public SignInItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SignInItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setBottomCallback(SignInItemCallback signinitemcallback){
		msigninitemcallback = signinitemcallback;
	}
	
	public void init(SignInItemBean bean){
		if(bean != null){
			// Uses the views filled in by SignInItemView_, so init must not run before inflation.
			starimage.setImageResource(bean.getStarimages());
			startime.setText(bean.getStartimes());
			state.setText(bean.getStates());
			// Only a flag of 0 changes visibility and colour; a nonzero flag leaves the views as
			// they already are.
			if(bean.getGostars() == 0){
				gostar.setVisibility(View.GONE);
				startime.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
				state.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}
			
			offimage.setImageResource(bean.getOffimages());
			offtime.setText(bean.getOfftimes());
			outstate.setText(bean.getOutstates());
			if(bean.getGooffs() == 0){
				gooff.setVisibility(View.GONE);
				offtime.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
				outstate.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}
		}
		// Runs even when bean is null.
		setBtnListener();
	}


	private void setBtnListener() {
		
	}

	/**
	 * Reports only the id of the clicked view, so the callback tells views apart by their layout
	 * ids.
	 */
	@Override
	public void onClick(View v) {
		if (msigninitemcallback != null) {
			msigninitemcallback.SignInItemlClick(v.getId());
		}
	}
	
	public interface SignInItemCallback{
		void SignInItemlClick(int id);
	}

}
