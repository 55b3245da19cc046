/*
 * Lists plant topics, each with a localized name and an image, and opens a detail screen for the
 * tapped row. onCreate sets a size flag from the display width, fills LIST_ITEMS with slugs, and
 * attaches the GroupItem adapter and a click listener, both of which index LIST_ITEMS by position.
 * The click passes the row's slug as the "area" extra, and PflanzenheilkundeInnerActivity builds
 * all of its resource names from that extra.
 */
package com.fendaro.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.utils.LanguageIdentify;

import java.util.ArrayList;
import java.util.List;

public class PflanzenheilkundeActivity extends BaseActivity {

	/**
	 * Holds slugs, not text. Each slug must have matching "<flag>_info_pflanzen_<slug>" strings
	 * and an "info_pflanzen_<slug>" drawable.
	 */
	private List<MenuItem> LIST_ITEMS = new ArrayList<MenuItem>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Widths of 800 or more set only the third flag. Widths from 600 to 799 set only the
        // second, except exactly 720, which, like anything under 600, leaves the inherited flags
        // unchanged.
        if(metrics.widthPixels >= 800){
			dimention[0] = false;
			dimention[1] = false;
			dimention[2] = true;
		} else if(!(metrics.widthPixels == 720) && metrics.widthPixels >= 600){
			dimention[0] = false;
			dimention[1] = true;
			dimention[2] = false;
		}
        
        setContentView(R.layout.info_pflanzen);
        context = this;
        identity = LanguageIdentify.getLanguageFlag();

        // initMenu runs after the language flag is read and before the adapter is attached, so the
        // adapter's first count already includes all eight items.
        initMenu();

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setCacheColorHint(0);
		list.setAdapter(new GroupItem());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent( context, PflanzenheilkundeInnerActivity.class);
				// The receiving activity reads the "area" key, so the key name must stay the same
				// on both sides. Tapping the first row sends "efeu".
				intent.putExtra("area", LIST_ITEMS.get(pos).title);
				startActivity(intent);
			}

		});
        
        initControls();
        
        // header is an inherited field. It is assigned here, after initControls.
        header = (TextView)findViewById(R.id.header);
		header.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_title", null, getPackageName()));
		header.setTypeface(daxBold);
	}

	private void initMenu(){

		LIST_ITEMS.add(new MenuItem("efeu"));
		LIST_ITEMS.add(new MenuItem("eukalyptus"));
		LIST_ITEMS.add(new MenuItem("roter"));
		LIST_ITEMS.add(new MenuItem("salbei"));
		LIST_ITEMS.add(new MenuItem("shwarzer"));
		LIST_ITEMS.add(new MenuItem("thymian"));
		LIST_ITEMS.add(new MenuItem("tannenspitzen"));
		LIST_ITEMS.add(new MenuItem("sonnentau"));

	}


	static class MenuItem {
		String title;

		public MenuItem(String title) {
			this.title= title;
		}
	}

	public class GroupItem extends BaseAdapter {

		/**
		 * One holder is shared by all rows and reassigned on each getView call, so it only ever
		 * refers to the row being drawn.
		 */
		private ViewHolder holder;


		@Override
		public int getCount() {
			return LIST_ITEMS.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row already carries its holder in its tag, so inflation and view lookups
			// happen only for new rows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.info_pflanzen_list_stub, null);
				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.id.item_textView);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.item_image);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();


			String itemTitle = LIST_ITEMS.get(position).title;

			holder.txt.setTypeface(daxReg);
			holder.txt.setText(getResources().getIdentifier("@string/" + identity + "_info_pflanzen_" + itemTitle, null, getPackageName()));

			
			// Odd positions get the light green background and even positions get white, which
			// gives alternating stripes.
			if(position % 2 == 1){
				holder.item.setBackgroundColor(getResources().getColor(R.color.lite_green_bg));
			} else {
				holder.item.setBackgroundColor(getResources().getColor(R.color.white));
			}
			
			// Drawable names carry no language flag, unlike the text, so all languages share one
			// image for a slug.
			holder.image.setImageResource(getResources().getIdentifier("@drawable/info_pflanzen_" + itemTitle, null, getPackageName()));
			
			return convertView;
		}

		private class ViewHolder {
			TextView txt;
			LinearLayout item;
			ImageView image;
		}
	}

}
