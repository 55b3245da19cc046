/*
 * Shows a chart image scaled to the screen width, with text below it that changes when the user
 * touches a region of the chart. The touch listener maps view coordinates back to the chart's
 * reference size, finds the first rectangle in positions that contains the point, and passes the
 * slug at the same index to setText. setText builds the title and body string names from the
 * language flag and that slug.
 */
package com.fendaro.info;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.utils.LanguageIdentify;

public class KrankhActivity extends  BaseActivity {

	ImageView chart;
	/**
	 * This is the reference size that the rectangles in positions are measured against.
	 */
	float chartOriginalWidth = 640;
	float chartOriginalHeight = 346;
	/**
	 * A value of 0 means the scale has not been computed yet. Each scale is computed on the first
	 * touch, after the view has a size.
	 */
	float chartWidthScale = 0;
	float chartHeightScale = 0;
	
	/**
	 * Each entry is a pair of opposite corners {left, top}, {right, bottom}, and entry i belongs
	 * to slugs[i]. The two arrays must stay the same length and in the same order.
	 */
	float[][][] positions = {
		 {{0,25},{350,150}},
		 {{210,160},{470,280}},
		 {{220,235},{495,390}},
		 {{405,140},{690,295}},
		 {{400,220},{695,400}}
		};
	String[] slugs = {"halasschmerzen","schnupfen","kopf","reizhusten","husten"};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_krankh);
        context = this;
        identity = LanguageIdentify.getLanguageFlag();
        
        initControls();
        
        header = (TextView)findViewById(R.id.header);
		header.setText(getResources().getIdentifier("@string/" + identity + "_info_krankh_title", null, getPackageName()));
		header.setTypeface(daxBold);
		
		chart = (ImageView) findViewById(R.id.top_header_chart);
		
		Drawable d = getResources().getDrawable(getResources().getIdentifier("@drawable/" + identity + "_info_krankheitsverlauf", null, getPackageName()));
		// This cast requires the chart resource to load as a bitmap drawable.
		Bitmap bmp = ((BitmapDrawable)d).getBitmap();

		
		scalingFactor = getBitmapScalingFactor(bmp);
		Bitmap scaledBitmap = scaleBitmap(bmp,scalingFactor);	
		chart.setImageBitmap(scaledBitmap);

		
		chart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int i = 0;
				String slug;
				// map touch coordinates onto the original chart size
				if(chartWidthScale == 0)
					chartWidthScale = chartOriginalWidth / chart.getWidth();
				if(chartHeightScale == 0)
					chartHeightScale = chartOriginalHeight / chart.getHeight();

				// With a view 320 pixels wide, the width scale is 640/320 = 2, so a touch at x =
				// 100 becomes x = 200.
				float x = event.getX() * chartWidthScale;
				float y = event.getY() * chartHeightScale;
				for (float[][] p :  positions) {
					// Both bounds are strict, so a touch exactly on an edge misses that rectangle.
					// When rectangles overlap, the earliest one wins.
					if(x > p[0][0] && x < p[1][0])
						if(y > p[0][1] && y < p[1][1])
						{
							// On a hit, i keeps the index of the matching rectangle. For example,
							// (300, 170) misses rectangle 0 on y and hits rectangle 1, which gives
							// "schnupfen".
							break;
						}
					i++;
				}
				
				// i equals positions.length when no area was hit
				if(slugs.length > i){
					slug = slugs[i];
					setText(slug);
				}
				// Returning false leaves the event unconsumed by this listener.
				return false;
		    }
		});
		
		// The initial text uses the slug "default", so "<flag>_info_krankh_default_title" and
		// "<flag>_info_krankh_default_body" must exist.
		setText("default");
	}
	
	private void setText(String mod)
	{
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_krankh_"+mod+"_title", null, getPackageName()));
		
		tv = (TextView) findViewById(R.id.body);
		tv.setText(getResources().getIdentifier("@string/" + identity + "_info_krankh_"+mod+"_body", null, getPackageName()));
	}
	
	private float getBitmapScalingFactor(Bitmap bm){
	    int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
	    // The cast requires the chart's parent to be a LinearLayout.
	    int leftMargin = ((LinearLayout.LayoutParams)chart.getLayoutParams()).leftMargin;
	    int rightMargin = ((LinearLayout.LayoutParams)chart.getLayoutParams()).rightMargin;
	    int imageViewWidth = displayWidth - (leftMargin + rightMargin);
	    // The factor is the width available between the margins divided by the bitmap width. For
	    // example, a 720-pixel display with two 10-pixel margins and a 640-pixel bitmap gives 700
	    // / 640 = 1.09375.
	    return (float)imageViewWidth / (float)bm.getWidth();
	}
	float scalingFactor = 1;

	public Bitmap scaleBitmap(Bitmap bm, float scalingFactor){
	    // Both sides are scaled by the same factor, which keeps the aspect ratio. The casts
	    // truncate, so the result can be up to one pixel smaller on each side.
	    int scaleHeight = (int)(bm.getHeight() * scalingFactor);
	    int scaleWidth = (int)(bm.getWidth() * scalingFactor);
	    return Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
	}


}
