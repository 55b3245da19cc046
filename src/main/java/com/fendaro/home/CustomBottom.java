/*
 * Implements a four-tab bottom bar that inflates its own layout and picks tab background drawables
 * from the screen width and a language flag. On a tap it highlights the chosen tab and opens the
 * matching activity. init must run before any click, because it binds tab1 to tab4, reads the
 * language flag and registers this view as their listener; the constructor runs it except in the
 * layout editor. Both init and onClick cast the context to Activity, so it must be one.
 */
package com.fendaro.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fendaro.R;
import com.fendaro.check.QuestionsActivity;
import com.fendaro.radar.RadarActivity;
import com.fendaro.tagebuch.TagebuchActivity;
import com.fendaro.utils.LanguageIdentify;

public class CustomBottom extends LinearLayout implements View.OnClickListener{

	Activity activity;
	/**
	 * Bound by init to the four child frames; public so a hosting activity can set the active-tab
	 * background itself, as HomeActivity does.
	 */
	public FrameLayout tab1, tab2, tab3, tab4;
	/**
	 * Set by init; onClick uses it to start activities and casts it to Activity to finish the
	 * current one.
	 */
	Context context;
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Language flag read in init; the value "f", in any case, selects the alternate drawable set
	 * for tabs 2 to 4.
	 */
	private String identity;
	// screen class flags: default, medium (>= 600px wide), large (>= 800px wide)
	private Boolean [] dimention = {true, false, false};
	/**
	 * Called when the view is inflated from XML; init is skipped in the layout editor because it
	 * casts the context to Activity and queries the window manager.
	 */
	public CustomBottom(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(! isInEditMode() ) {
			init(context);
		}
	}
	
	/**
	 * Runs init outside edit mode and returns false in every case; the ctab and view arguments are
	 * not read.
	 */
	protected boolean customBottom(String ctab, View view,  Context context){
		 if(! isInEditMode() ) {
		init(context);
		 }
		return false;
	}
	
	/**
	 * Classifies the screen by width, then inflates the bar into this view and sets every tab to
	 * its inactive background. For example, 1080 sets the large flag, 600 or 768 the medium flag,
	 * and 720 or 480 keep the default. Medium and large both resolve to the same x-prefixed
	 * drawables, so only the default class looks different.
	 */
	public void init(Context context)
	{

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(metrics.widthPixels >=800){
			dimention[0]= false;
			dimention[1]= false;
			dimention[2]= true;
		}else if(metrics.widthPixels !=720 && metrics.widthPixels >=600){
			dimention[0]= false;
			dimention[1]= true;
			dimention[2]= false;
		}
		this.context = context;
		identity =  LanguageIdentify.getLanguageFlag();	
		// attachToRoot is true, so the inflated children join this LinearLayout and the returned
		// view is this bar itself.
		View view = LayoutInflater.from(context).inflate(R.layout.custombottom, this, true);
		tab1 = (FrameLayout) view.findViewById(R.id.home);
		tab3 = (FrameLayout) view.findViewById(R.id.check_immun);
		tab2 = (FrameLayout) view.findViewById(R.id.messuge);
		tab4 = (FrameLayout) view.findViewById(R.id.togebuch);
		tab1.setBackgroundResource(dimention[2]?R.drawable.xtab_home:dimention[1]?R.drawable.xtab_home:R.drawable.tab_home);
		if("f".equalsIgnoreCase(identity)){
			tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check_f:dimention[1]?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_mesure:dimention[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_journal:dimention[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
		}
		else{
			tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check:dimention[1]?R.drawable.xtab_check:R.drawable.tab_check);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_messung:dimention[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_tagebuch:dimention[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
		}
		
		// All four tabs share this listener; onClick branches on which field the clicked view is.
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		
	}

	public void setCustomActivity(Activity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if(v == tab1)
		{
			// Restarts HomeActivity and finishes the current one; the background updates below run
			// on a screen that is already closing.
			context.startActivity(new Intent(context, HomeActivity.class));
			((Activity)context).overridePendingTransition(0,0);
			((Activity)context).finish();

			tab1.setBackgroundResource(dimention[2]?R.drawable.xtab_home_act:dimention[1]?R.drawable.xtab_home_act:R.drawable.tab_home_act);
			if("f".equalsIgnoreCase(identity)){
			tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check_f:dimention[1]?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_mesure:dimention[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_journal:dimention[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
			}
			else{
				tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check:dimention[1]?R.drawable.xtab_check:R.drawable.tab_check);
				tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_messung:dimention[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
				tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_tagebuch:dimention[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
			}
		}		
		else if(v == tab2)
		{
			tab1.setBackgroundResource(dimention[2]?R.drawable.xtab_home:dimention[1]?R.drawable.xtab_home:R.drawable.tab_home);		
			if("f".equalsIgnoreCase(identity)){
			tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check_act_f:dimention[1]?R.drawable.xtab_check_act_f:R.drawable.tab_check_act_f);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_mesure:dimention[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_journal:dimention[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
			}
			else{
				tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check_act:dimention[1]?R.drawable.xtab_check_act:R.drawable.tab_check_act);
				tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_messung:dimention[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
				tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_tagebuch:dimention[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
			}
			
			context.startActivity(new Intent(context, QuestionsActivity.class));
			((Activity)context).overridePendingTransition(0,0);
			((Activity)context).finish();
			
		}
		else if(v == tab3)
		{
			tab1.setBackgroundResource(dimention[2]?R.drawable.xtab_home:dimention[1]?R.drawable.xtab_home:R.drawable.tab_home);
			if("f".equalsIgnoreCase(identity)){		
			tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check_f:dimention[1]?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_mesure_act:dimention[1]?R.drawable.xtab_mesure_act:R.drawable.tab_mesure_act);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_journal:dimention[1]?R.drawable.xtab_journal:R.drawable.tab_journal);
			}
			else{
				tab2.setBackgroundResource(dimention[2]?R.drawable.xtab_check:dimention[1]?R.drawable.xtab_check:R.drawable.tab_check);
				tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_messung_act:dimention[1]?R.drawable.xtab_messung_act:R.drawable.tab_messung_act);
				tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_tagebuch:dimention[1]?R.drawable.xtab_tagebuch:R.drawable.tab_tagebuch);
			}
			context.startActivity(new Intent(context, RadarActivity.class));
			((Activity)context).overridePendingTransition(0,0);
			((Activity)context).finish();
		}
		else if(v == tab4)
		{
			tab1.setBackgroundResource(dimention[2]?R.drawable.xtab_home:dimention[1]?R.drawable.xtab_home:R.drawable.tab_home);
			if("f".equalsIgnoreCase(identity)){
			// Same result as the nested ternary used elsewhere: either the medium or the large
			// flag selects the x-prefixed drawable.
			tab2.setBackgroundResource((dimention[2]||dimention[1])?R.drawable.xtab_check_f:R.drawable.tab_check_f);
			tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_mesure:dimention[1]?R.drawable.xtab_mesure:R.drawable.tab_mesure);
			tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_journal_act:dimention[1]?R.drawable.xtab_journal_act:R.drawable.tab_journal_act);
			}
			else{
				tab2.setBackgroundResource((dimention[2]||dimention[1])?R.drawable.xtab_check:R.drawable.tab_check);
				tab3.setBackgroundResource(dimention[2]?R.drawable.xtab_messung:dimention[1]?R.drawable.xtab_messung:R.drawable.tab_messung);
				tab4.setBackgroundResource(dimention[2]?R.drawable.xtab_tagebuch_act:dimention[1]?R.drawable.xtab_tagebuch_act:R.drawable.tab_tagebuch_act);
			}
			// Unlike the other branches, finish is not called here, so the current activity stays
			// beneath TagebuchActivity on the back stack.
			context.startActivity(new Intent(context, TagebuchActivity.class).putExtra("activity", 1));
			((Activity)context).overridePendingTransition(0,0);
		}
		
	}
}
