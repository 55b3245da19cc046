/*
 * Shows a list of five information topics and opens the matching screen when a row is tapped.
 * onCreate sets a size flag from the display width, inflates the layout, reads the language flag,
 * then fills LIST_ITEMS with pairs of a localized title resource id and a target activity class.
 * The GroupItem adapter draws LIST_ITEMS by position and the click listener indexes the same list,
 * so list order alone ties each row to its screen.
 */
package com.fendaro.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaro.R;
import com.fendaro.base_items.BaseActivity;
import com.fendaro.info.InfoGeneralActivity;
import com.fendaro.info.InfoImmunsystemActivity;
import com.fendaro.info.KrankhActivity;
import com.fendaro.info.PflanzenheilkundeActivity;
import com.fendaro.info.VirenActivity;
import com.fendaro.utils.LanguageIdentify;

import java.util.ArrayList;
import java.util.List;

 public class InfoActivity extends BaseActivity {

	private List<MenuItem> LIST_ITEMS = new ArrayList<MenuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Widths of 800 or more set only the third flag. Widths from 600 to 799 set only the
		// second, except exactly 720, which leaves the flags as they were, as does anything under
		// 600.
		if(metrics.widthPixels >= 800){
			dimention[0] = false;
			dimention[1] = false;
			dimention[2] = true;
		} else if(!(metrics.widthPixels == 720) && metrics.widthPixels >= 600){
			dimention[0] = false;
			dimention[1] = true;
			dimention[2] = false;
		}

		setContentView(R.layout.info);

		context = this;  
		// This must run before initMenu, because every title name there is built from this flag.
		identity = LanguageIdentify.getLanguageFlag();

		initMenu();

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setCacheColorHint(0);
		list.setAdapter(new GroupItem());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos is the tapped row's index in LIST_ITEMS, so the third row (pos 2) starts
				// KrankhActivity.
				Intent intent = new Intent( context, LIST_ITEMS.get(pos).activity);
				startActivity(intent);

			}

		});

		initControls();
	}

	private void initMenu(){

		// Names take the form "@string/<flag>_info_main_general". getIdentifier returns 0 when no
		// such resource exists.
		LIST_ITEMS.add(new MenuItem(getResources().getIdentifier("@string/" + identity + "_info_main_general", null, getPackageName()), InfoGeneralActivity.class));
		LIST_ITEMS.add(new MenuItem(getResources().getIdentifier("@string/" + identity + "_info_main_immune", null, getPackageName()), InfoImmunsystemActivity.class));
		LIST_ITEMS.add(new MenuItem(getResources().getIdentifier("@string/" + identity + "_info_main_disease", null, getPackageName()), KrankhActivity.class));
		LIST_ITEMS.add(new MenuItem(getResources().getIdentifier("@string/" + identity + "_info_main_virus", null, getPackageName()), VirenActivity.class));
		LIST_ITEMS.add(new MenuItem(getResources().getIdentifier("@string/" + identity + "_info_main_phyto", null, getPackageName()), PflanzenheilkundeActivity.class));

	}


	static class MenuItem {
		/**
		 * This holds a string resource id, not text. getView passes it to setText(int), which
		 * loads the string.
		 */
		int title;
		Class<?> activity;

		public MenuItem(int title, Class<?> activity) {
			this.title= title;
			this.activity = activity;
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

			// A recycled row already carries its views in its tag, so inflation and view lookups
			// happen only for new rows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_stub, null);
				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.id.item_textView);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();


			int itemTitle = LIST_ITEMS.get(position).title;
			
			holder.txt.setTypeface(daxReg);
			holder.txt.setText(itemTitle);

			// Rows alternate shading: odd positions (1, 3) get the light green color and even
			// positions get white.
			if(position % 2 == 1){
				holder.item.setBackgroundColor(getResources().getColor(R.color.lite_green_bg));
			} else {
				holder.item.setBackgroundColor(getResources().getColor(R.color.white));
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView txt;
			LinearLayout item;
		}
	}

}
