/*
 * Hosts four tab screens, KnowledgeTab1 to KnowledgeTab4, in a TabHost and switches between them
 * from a RadioGroup of four buttons. onCreate sets the layout and then calls setupIntent, which
 * adds the tabs under the tags Tab1 to Tab4 and maps each radio id to one tag. The back key and
 * the top-left handler both just finish the activity.
 */
package com.quarebex.bchat.Work.Knowledge;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;

public class Knowledge extends TabActivity{
	
	private TabHost mTabHost;
	private Intent mTab1,mTab2,mTab3,mTab4; 
	/**
	 * These tags link each TabSpec to the radio handler, so renaming one needs the matching case
	 * changed too.
	 */
	private String  TAB_1 = "Tab1",TAB_2 = "Tab2",TAB_3 = "Tab3",TAB_4 = "Tab4";
	private App app;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, or Android throws an exception.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.layout.work_knowledge);
			setupIntent();
	   }    
		public void OnClickTopLeft(View v) {
			finish();
		}
		public void OnClickTopRight(View v) {
			
			
		}	
	 /**
	  * The label and icon come from resources; the content is an Intent, so each tab runs its own
	  * activity inside the TabHost.
	  */
	 private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, Intent content)  
	    {   
	        return mTabHost.newTabSpec(tag)   
	            .setIndicator(resLabel, getResources().getDrawable(resIcon))     
	            .setContent(content);   
	    }  
	    
		private void setupIntent() {
			this.mTabHost = getTabHost();
			mTab1 = new Intent(this,KnowledgeTab1.class); 
			mTab2 = new Intent(this,KnowledgeTab2.class); 
			mTab3 = new Intent(this,KnowledgeTab3.class); 
			mTab4 = new Intent(this,KnowledgeTab4.class); 
			mTabHost.addTab(buildTabSpec(TAB_1, getResources().getString(R.string.main_page1_title), R.drawable.b_1_u, mTab1)); 
			mTabHost.addTab(buildTabSpec(TAB_2, getResources().getString(R.string.main_page2_title), R.drawable.b_2_u, mTab2)); 
			mTabHost.addTab(buildTabSpec(TAB_3, getResources().getString(R.string.main_page3_title), R.drawable.b_3_u, mTab3)); 
			mTabHost.addTab(buildTabSpec(TAB_4, getResources().getString(R.string.main_page4_title), R.drawable.b_4_u, mTab4));  
		     
			// Tab1 shows first, whatever radio button the layout checks at start.
			mTabHost.setCurrentTab(0);  
					
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		     {	
		    	@Override
		        public void onCheckedChanged(RadioGroup group, int checkedId) 	 
				{
		 			// An id other than the four radio buttons falls back to Tab1.
		 			switch(checkedId)
					{	        
		        	case R.id.radio0:         
		        		 mTabHost.setCurrentTabByTag(TAB_1);   
		    			break;    
					case R.id.radio1:       
						 mTabHost.setCurrentTabByTag(TAB_2);     
		    			break;   
					case R.id.radio2:     
						 mTabHost.setCurrentTabByTag(TAB_3);   
		    			break;
					case R.id.radio3:   
						 mTabHost.setCurrentTabByTag(TAB_4);      
		    			break;  
		        	default:			
					{
		        		mTabHost.setCurrentTabByTag(TAB_1);       
		        	}
					}	
		         }
		     }); 
	    
		}
		
		 @Override
		   public boolean dispatchKeyEvent(KeyEvent event) {
		        // Only the first ACTION_DOWN of the back key finishes the activity; repeats and
		        // all other keys go to the default dispatch.
		        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		                && (event.getAction() == KeyEvent.ACTION_DOWN)
		                && (event.getRepeatCount() == 0)) {
		                finish();
		            return true;
		        } else {
		            return super.dispatchKeyEvent(event);
		        }
		    }
}
