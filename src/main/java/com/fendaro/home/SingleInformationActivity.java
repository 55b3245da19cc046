/*
 * Fills four text views with strings chosen by the current language flag and makes links in the
 * link view clickable when that view exists.
 */
package com.fendaro.home;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.utils.LanguageIdentify;

public class SingleInformationActivity extends BaseActivity {

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_information_activity);
        context = this;
        
		identity = LanguageIdentify.getLanguageFlag();


        TextView tv = (TextView)findViewById(R.id.info_single_bold1);
		// The resource name is "@string/<flag>_info_single_bold1". The same pattern, with a
		// different suffix, is used for the other three views.
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_single_bold1" , "value", getPackageName()));
        
		tv = (TextView)findViewById(R.id.info_single_plain1);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_single_plain1" , "value", getPackageName()));
		
		tv = (TextView)findViewById(R.id.info_single_bold2);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_single_bold2" , "value", getPackageName()));
		
		tv = (TextView)findViewById(R.id.info_single_plain2);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_single_plain2" , "value", getPackageName()));

		TextView mLink = (TextView)findViewById(R.id.link);
		// The layout may lack this view, and findViewById then returns null, so the movement
		// method is set only when the view is found.
		if(mLink!= null) {
		  mLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
        
        initControls();
        
	}
	
}
