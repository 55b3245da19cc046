/*
 * Shows a virus information screen. A language-specific chart image is scaled to the available
 * width, and each touch on it is mapped back into the chart's 640×523 design coordinates and
 * matched against rectangles to pick a virus slug. The slug selects the title and body strings
 * shown in a popup, which the close button hides again. The main title and body show the "default"
 * texts. Every string and drawable name is built from the language flag plus a fixed prefix, so
 * each language needs all of these resources.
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

public class VirenActivity extends BaseActivity {

	ImageView			chart;
	private ImageView	closePopup;
	private LinearLayout	popup;
	
	/**
	 * Size of the coordinate space that the rectangles in positions use, not the size of the
	 * bitmap on screen.
	 */
	float		chartOriginalWidth 	= 640;
	float		chartOriginalHeight = 523;
	/**
	 * Zero means not yet computed; the touch handler fills these on the first touch, when the view
	 * has a laid-out size.
	 */
	float		chartWidthScale 	= 0;
	float		chartHeightScale 	= 0;
	
	/**
	 * Each entry is {{left, top}, {right, bottom}} in design coordinates and matches slugs by
	 * index.
	 */
	float 			positions[][][] = 	{ 	{ {335,255}, {500,315} }, 
											{ {165,285}, {300,345} },
											{ {205,115}, {335,190} },
											{ {140,200}, {290,265} } 
										};
	String 			slugs[]			=	{ 	"rhino", 
											"corona", 
											"rsv", 
											"influenzaviren"
										};
	
	float									scalingFactor		= 1;
	@Override
	protected void 			onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.info_viren );
		context 		= this;
		identity		= LanguageIdentify.getLanguageFlag();
		initControls();
		
		header			= (TextView) findViewById( R.id.header );
		header.setText( getResources().getIdentifier( "@string/" + identity + "_info_viren_title", null, getPackageName() ) );
		header.setTypeface( daxBold );
		
		chart = ( ImageView ) findViewById( R.id.top_header_chart );
		
		Drawable map = getResources().getDrawable( getResources().getIdentifier( "@drawable/" + identity + "_info_viren", null, getPackageName() ) );
		Bitmap img= ((BitmapDrawable)map).getBitmap();
		// The chart view is looked up before this call because the factor depends on its layout
		// margins.
		scalingFactor = getBitmapScalingFactor( img );
		Bitmap newbitmap = scaleBitmap( img, scalingFactor );
		
		chart.setImageBitmap( newbitmap );
		
		chart.setOnTouchListener( new View.OnTouchListener() {
			
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				
				// Example: a view of 1280×1046 gives scales of 0.5 and 0.5, so a touch at (800,
				// 560) maps to (400, 280), inside the first rectangle, and rhino is chosen.
				if ( chartWidthScale == 0 )
					chartWidthScale =  chartOriginalWidth / chart.getWidth();
				
				if ( chartHeightScale == 0 )
					chartHeightScale =  chartOriginalHeight / chart.getHeight();
				
				float scaledX 	= event.getX() * chartWidthScale;
				float scaledY 	= event.getY() * chartHeightScale;
				
				// Bounds are strict and the first matching rectangle wins. When none matches,
				// position ends at 4, equal to slugs.length, and no popup opens.
				int position 	= 0;
				for ( float[][] p : positions ) {
					if ( scaledX > p[0][0] && scaledX < p[1][0] 
						&& scaledY > p[0][1] && scaledY < p[1][1] )
						break;
					position++;
				}
				
				if ( slugs.length > position ) {
					String slug = slugs[ position ];
					setPopupText( slug );
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		} );
		
		popup 		= ( LinearLayout ) findViewById( R.id.popup );
		closePopup 	= ( ImageView ) findViewById( R.id.popup_close );
		closePopup.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				popup.setVisibility( View.GONE );				
			}
		} );
		
		setText( "default" );
	}
	
	private void setPopupText( String slug ) {
		( ( TextView ) findViewById( R.id.popup_title ) )
			.setText( getResources().getIdentifier( "@string/" + identity + "_info_viren_" + slug + "_title", null, getPackageName() ) );
		
		( ( TextView ) findViewById( R.id.popup_body ) )
		.setText( getResources().getIdentifier( "@string/" + identity + "_info_viren_" + slug + "_body", null, getPackageName() ) );

		popup.setVisibility( View.VISIBLE );
	}

	private void setText( String mod ) {
		( ( TextView ) findViewById( R.id.title ) )
			.setText( getResources().getIdentifier( "@string/" + identity + "_info_viren_" + mod + "_title", null, getPackageName() ) );
		
		( ( TextView ) findViewById( R.id.body ) )
			.setText( getResources().getIdentifier( "@string/" + identity + "_info_viren_" + mod + "_body", null, getPackageName() ) );
	}
	
	private float getBitmapScalingFactor( Bitmap bm ) {

	    // Available width is the display width minus the chart's side margins; for example, 1080 −
	    // (20 + 20) = 1040, and over a 520 px bitmap that gives 2.0.
	    int displayWidth 		= getWindowManager().getDefaultDisplay().getWidth();
	    // The cast requires the chart's parent to give it LinearLayout parameters.
	    LinearLayout.LayoutParams layoutParams 	= (LinearLayout.LayoutParams) chart.getLayoutParams();
	    int leftMargin 			= layoutParams.leftMargin;
	    int rightMargin 		= layoutParams.rightMargin;

	    int imageViewWidth 		= displayWidth - (leftMargin + rightMargin);

	    return (float) imageViewWidth / (float) bm.getWidth();
	}
	
	public Bitmap scaleBitmap( Bitmap bm, float scalingFactor ) {

	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    // Both sides use the same factor, so the aspect ratio holds apart from truncation: 640×523
	    // at 1.5 gives 960×784.
	    int scaleHeight = (int) (height * scalingFactor);
	    int scaleWidth = (int) (width * scalingFactor);

	    return Bitmap.createScaledBitmap( bm, scaleWidth, scaleHeight, true );
	}

}
