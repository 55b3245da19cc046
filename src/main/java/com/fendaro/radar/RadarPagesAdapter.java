/*
 * Supplies a ViewPager with two fixed pages, a map layout and a history layout, inflated once in
 * the constructor and reused. instantiateItem adds the cached view to the container and returns
 * that view as the page key, isViewFromObject compares by identity, and destroyItem only detaches
 * the view, so the same view can be added again later.
 */
package com.fendaro.radar;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendaro.R;

import java.util.ArrayList;

public class RadarPagesAdapter extends PagerAdapter {
	protected static final String TAG = "*** RadarPagesAdapter";
	private ArrayList<View> views;
	
	public RadarPagesAdapter(Activity context) {
		// getCount gives the list's initial capacity of two.
		views = new ArrayList<View>(getCount());
		
		LayoutInflater inflater = LayoutInflater.from(context);
		views.add(inflater.inflate(R.layout.radar_page_map, null));
		views.add(inflater.inflate(R.layout.radar_page_hist, null));
	}
	
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public View getViewAt(int index) {
		// Returns null for an index outside the two pages instead of throwing.
		return (index >= 0 && index < views.size()) ? views.get(index) : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	   View v = null;
	   
	   if (position < views.size()) {
		   v = views.get(position);
	   }
	   
	   // Index 0 puts the page first among the container's children.
	   container.addView(v, 0);
	   return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {		
		container.removeView((View) view);
	}

	@Override
	public Parcelable saveState() {
		// Returns null, so no adapter state is saved.
		return null;
	}	
}
