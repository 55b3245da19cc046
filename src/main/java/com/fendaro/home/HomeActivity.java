/*
 * Shows the home screen. It picks one of four layouts from the exact display size, scales a leaf
 * image to the screen width and fills five labels from language-specific string resources. It also
 * wires five tiles that open the Questions, Radar, Tagebuch, Info and StoreFinderMap activities.
 * The embedded CustomBottom bar is initialised again here, and its home tab is forced to the
 * active background both during setup and on every resume. The width classification repeats
 * CustomBottom's rule, so both pick matching drawables.
 */
package com.fendaro.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.check.QuestionsActivity;
import com.fendaro.fachges.StoreFinderMapActivity;
import com.fendaro.radar.RadarActivity;
import com.fendaro.session.UserSession;
import com.fendaro.tagebuch.TagebuchActivity;
import com.fendaro.utils.LanguageIdentify;

public class HomeActivity extends Activity {

	
	private Context context = null;
	private String identify;
	private CustomBottom tabbar;
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Same screen-class flags as CustomBottom (default, medium, large), set once in onCreate.
	 */
	private Boolean [] dimension = {true, false, false};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any layout work; its return value is not kept.
		UserSession.getInstance(this);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.e("Width ", ""+ metrics.widthPixels);
		Log.e("Height ", ""+ metrics.heightPixels);
		if(metrics.widthPixels >=800){
			dimension[0]= false;
			dimension[1]= false;
			dimension[2]= true;
		}else if( metrics.widthPixels !=720 && metrics.widthPixels >=600){
			dimension[0]= false;
			dimension[1]= true;
			dimension[2]= false;
		}
		// Layout choice uses exact sizes rather than the flags: 720 wide gives home_360, 600 wide
		// gives home_600 and 768x976 gives home_768. Anything else, such as 768x1024 or 1080x1920,
		// gets the plain home layout.
		if( metrics.widthPixels ==720){
			Log.e("Home", "360");
			setContentView(R.layout.home_360);
		}else  if( metrics.widthPixels ==600){
			Log.e("Home", "600");
			setContentView(R.layout.home_600);
		}
		
		else  if( metrics.widthPixels ==768){
			if(metrics.heightPixels==976){
				Log.e("Home", "768");
				setContentView(R.layout.home_768);
			}
			else{
				Log.e("Home", "plain");
				setContentView(R.layout.home);
			}
		}
		else{
			Log.e("Home", "plain");
			setContentView(R.layout.home);
		}
		
		
		// context must be set before initControls, which hands it to tabbar.init and which the
		// tile intents use.
		context = this;
		identify =  LanguageIdentify.getLanguageFlag();
		initControls();
		
		bg_image = (ImageView)findViewById(R.id.imageView2);
		
		// The resource must decode to a BitmapDrawable, or the cast below throws
		// ClassCastException.
		Drawable drawable = getResources().getDrawable(getResources().getIdentifier("@drawable/leaf", null, getPackageName()));
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // The factor maps the bitmap width onto the display width. For example, a 1080-wide
        // display and a 540x300 bitmap give 2.0 and a 1080x600 result; the aspect ratio is kept
        // because both sides use the same factor.
        float  imageScalingFactor = getBitmapScalingFactor(bitmap);
        Bitmap newBitmap = scaleBitmap(bitmap, imageScalingFactor);
        
        bg_image.setImageBitmap(newBitmap); 
		
	}
	
	/**
	 * Divides display width by bitmap width as floats, which keeps fractions such as 0.75 that
	 * integer division would drop.
	 */
	private float getBitmapScalingFactor(Bitmap bm) {
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
         return (float) displayWidth / (float) bm.getWidth();
    }
	
	 /**
	  * Each side is truncated by the int cast, so 333 x 0.5 gives 166.
	  */
	 public Bitmap scaleBitmap(Bitmap bm, float scalingFactor) {
         int newHeight = (int) (bm.getHeight() * scalingFactor);
         int newWidth = (int) (bm.getWidth() * scalingFactor);
         return Bitmap.createScaledBitmap(bm, newWidth, newHeight,true);
    }

	@Override
	protected void onResume() {
		super.onResume();
		tabbar.tab1.setBackgroundResource((dimension[2]||dimension[1])?R.drawable.xtab_home_act:R.drawable.tab_home_act);
		tabbar.tab2.setBackgroundResource(dimension[2]?R.drawable.xtab_check:dimension[1]?R.drawable.xtab_check:R.drawable.tab_check);
		if("f".equalsIgnoreCase(identify)){
			tabbar.tab2.setBackgroundResource(dimension[2]?R.drawable.xtab_check_f:dimension[1]?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tabbar.tab3.setBackgroundResource(dimension[2]?R.drawable.xtab_mesure:dimension[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tabbar.tab4.setBackgroundResource(dimension[2]?R.drawable.xtab_journal:dimension[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
			}
			else{
				tabbar.tab3.setBackgroundResource(dimension[2]?R.drawable.xtab_messung:dimension[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
				tabbar.tab4.setBackgroundResource(dimension[2]?R.drawable.xtab_tagebuch:dimension[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
			}
	}
	ImageView bg_image;
	/**
	 * Must run after setContentView, since every lookup here searches the inflated layout; a null
	 * from any lookup fails at the first call on it.
	 */
	private void initControls()
	{
		Typeface dax_bold = Typeface.createFromAsset(getAssets(),"Dax_Bold.ttf");
		
		TextView txt1 = (TextView) findViewById(R.id.textView1);
		TextView txt2 = (TextView) findViewById(R.id.textView2);
		TextView txt3 = (TextView) findViewById(R.id.textView3);
		TextView txt4 = (TextView) findViewById(R.id.textView4);
		TextView txt5 = (TextView) findViewById(R.id.textView5);
		
		// init runs again here with this activity, after the constructor has already run it, and
		// then the home tab is marked active.
		tabbar = (CustomBottom) findViewById(R.id.custombottom); 
		tabbar.init(context);
		tabbar.tab1.setBackgroundResource(dimension[2]?R.drawable.xtab_home_act:dimension[1]?R.drawable.xtab_home_act:R.drawable.tab_home_act);
		
		tabbar.tab2.setBackgroundResource(dimension[2]?R.drawable.xtab_check:dimension[1]?R.drawable.xtab_check:R.drawable.tab_check);
		if("f".equalsIgnoreCase(identify)){
			tabbar.tab2.setBackgroundResource(dimension[2]?R.drawable.xtab_check_f:dimension[1]?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tabbar.tab3.setBackgroundResource(dimension[2]?R.drawable.xtab_mesure:dimension[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tabbar.tab4.setBackgroundResource(dimension[2]?R.drawable.xtab_journal:dimension[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
			}
			else{
				tabbar.tab3.setBackgroundResource(dimension[2]?R.drawable.xtab_messung:dimension[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
				tabbar.tab4.setBackgroundResource(dimension[2]?R.drawable.xtab_tagebuch:dimension[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
			}
		
		// Looks up the string resource named by the language flag followed by _home1.
		// getIdentifier returns 0 when no such resource exists, and setText then throws
		// Resources.NotFoundException.
		txt1.setText(getResources().getIdentifier("@string/"+identify+"_home1", "value", getPackageName()));
		txt2.setText(getResources().getIdentifier("@string/"+identify+"_home2", "value", getPackageName()));
			
		txt3.setText(getResources().getIdentifier("@string/"+identify+"_home3", "value", getPackageName()));
			
		txt4.setText(getResources().getIdentifier("@string/"+identify+"_home4", "value", getPackageName()));
			
		txt5.setText(getResources().getIdentifier("@string/"+identify+"_home5", "value", getPackageName()));
		
		txt1.setTypeface(dax_bold);
		txt2.setTypeface(dax_bold);
		txt3.setTypeface(dax_bold);
		txt4.setTypeface(dax_bold);
		txt5.setTypeface(dax_bold);
		
		LinearLayout check_layout = (LinearLayout) findViewById(R.id.check_immun_item);
		LinearLayout messung_layout = (LinearLayout) findViewById(R.id.radar);
		LinearLayout togebuch_layout = (LinearLayout) findViewById(R.id.togebuch_item);
		LinearLayout information_layout = (LinearLayout) findViewById(R.id.information);
		LinearLayout fochge_layout = (LinearLayout) findViewById(R.id.fochge);
		
		check_layout.setOnClickListener(clickListener);
		messung_layout.setOnClickListener(clickListener);
		togebuch_layout.setOnClickListener(clickListener);
		information_layout.setOnClickListener(clickListener);
		fochge_layout.setOnClickListener(clickListener);
		
		
	}
	
	
	
	/**
	 * Shared by the five tiles and dispatched on view id. The home activity is never finished
	 * here, so Back returns to it. Questions, Radar and Tagebuch open without a transition
	 * animation, while Info and StoreFinderMap use the default one.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
			
			
			case R.id.check_immun_item:
				Intent i = new Intent(context, QuestionsActivity.class);
				startActivity(i);
				overridePendingTransition(0,0);
				break;

			case R.id.radar:
				Intent messugeIntent = new Intent(context, RadarActivity.class);
				startActivity(messugeIntent);
				overridePendingTransition(0,0);
				break;
				
			case R.id.togebuch_item:
				// Passes the same extra, "activity" set to 1, that CustomBottom's tab 4 sends to
				// TagebuchActivity.
				Intent togeIntent = new Intent(context, TagebuchActivity.class).putExtra("activity", 1);
				startActivity(togeIntent);
				overridePendingTransition(0,0);
				break;
				
			case R.id.information:
				Intent infoIntent = new Intent(context, InfoActivity.class);
				startActivity(infoIntent);
				break;
				
			case R.id.fochge:
				Intent mapIntent = new Intent(context, StoreFinderMapActivity.class);
				startActivity(mapIntent);
				break;

			}
			
		}	
	};

	
}
