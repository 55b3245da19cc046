/*
 * Fills six item text views and the header with strings picked by the language flag. The flag must
 * be read first, because every resource name is built from it.
 */
package com.fendaro.info;

import android.os.Bundle;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.utils.LanguageIdentify;

public class InfoImmunsystemActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_immunsystem);

        context = this;

        identity = LanguageIdentify.getLanguageFlag();
		
        ((TextView)findViewById(R.id.immunsystem_item_1)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_1", null, getPackageName())));
        
        ((TextView)findViewById(R.id.immunsystem_item_2)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_2", null, getPackageName())));
        
        ((TextView)findViewById(R.id.immunsystem_item_3)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_3", null, getPackageName())));
        
        ((TextView)findViewById(R.id.immunsystem_item_4)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_4", null, getPackageName())));
        
        ((TextView)findViewById(R.id.immunsystem_item_5)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_5", null, getPackageName())));
        
        ((TextView)findViewById(R.id.immunsystem_item_6)).setText(getString(
        		getResources().getIdentifier("@string/" + identity + "_immunsystem_item_6", null, getPackageName())));
        
        // This runs before the header lookup, so the inherited header field is assigned only
        // afterwards.
        initControls();
        
        header = (TextView)findViewById(R.id.header);
        header.setText(getResources().getIdentifier("@string/" + identity + "_info_immunsystem_title", null, getPackageName()));
        header.setTypeface(daxBold);
	}
}
