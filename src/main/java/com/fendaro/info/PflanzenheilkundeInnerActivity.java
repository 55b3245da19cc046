/*
 * Shows the detail page for one plant, chosen by the "area" slug in the launching intent. Every
 * title, body, panel text and panel image name is built from the language flag and that slug. A
 * header click toggles the panel body between hidden and shown and swaps the plus and minus icon.
 * The whole panel header is hidden when the slug's panel text is empty.
 */
package com.fendaro.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.utils.LanguageIdentify;

public class PflanzenheilkundeInnerActivity extends  BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_pflanzen_inner);
		context = this;  
		identity = LanguageIdentify.getLanguageFlag();

		initControls();
		
		header = (TextView)findViewById(R.id.header);
		header.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_title", null, getPackageName()));
		header.setTypeface(daxBold);

		Bundle extras = getIntent().getExtras();
		// This must be a slug from the list screen. If the intent carries no extras, getExtras
		// returns null and this call fails.
		String slug = extras.getString("area");
		
		TextView tv = (TextView)findViewById(R.id.title);
		// For the slug "salbei" the name is "@string/<flag>_info_pflanzen_salbei_title".
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_"+slug+"_title", null, getPackageName()));
		
		tv = (TextView)findViewById(R.id.body);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_"+slug+"_body", null, getPackageName()));
		
		tv = (TextView)findViewById(R.id.info_pflanzen_anzeige);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_anzeige", null, getPackageName()));
		
		tv = (TextView)findViewById(R.id.info_pflanzen_vogel);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_vogel", null, getPackageName()));

		tv = (TextView)findViewById(R.id.panel_body);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_"+slug+"_panel_body", null, getPackageName()));
		
		ImageView image = (ImageView)findViewById(R.id.panel_img);
		// Unlike the list icons, this panel image name carries the language flag.
		image.setImageResource(getResources().getIdentifier("@drawable/" + identity + "_info_pflanzen_" + slug + "_inner", null, getPackageName()));
		
		
		final LinearLayout panelBody = (LinearLayout)findViewById(R.id.panel_body_bg);
	    final ImageView togglePanel = (ImageView)findViewById(R.id.panel_header_img_toggle);
	    // This local variable hides the inherited header field. The field still holds the title
	    // TextView assigned above, while the local refers to the panel header layout.
	    final LinearLayout header = (LinearLayout)findViewById(R.id.panel_header);

	    header.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v)
	      {
	        // Each click flips the state. The first state comes from the layout, so the icon only
	        // matches it once it has been clicked.
	        if (panelBody.getVisibility() == View.GONE)
	        {
	          panelBody.setVisibility(View.VISIBLE);
	          togglePanel.setImageResource(getResources().getIdentifier("@drawable/immunsystem_minus", null, getPackageName()));
	        }
	       else {
  	          panelBody.setVisibility(View.GONE);
  	          togglePanel.setImageResource(getResources().getIdentifier("@drawable/immunsystem_plus", null, getPackageName()));
	        }
	      }
	    });
	  
	    // hide the panel when it has no text
	    if(("" + tv.getText()).equals("")){
	    	// tv still refers to the panel_body view, the last one assigned. Prepending "" turns
	    	// its CharSequence into a String before the comparison.
	    	header.setVisibility(View.GONE);
	    }
	}
}
