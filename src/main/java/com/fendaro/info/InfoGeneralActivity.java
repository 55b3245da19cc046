/*
 * Shows a fixed, non-clickable list of four topics, each with a localized text and an image.
 * onCreate stores the topic slugs in LIST_ITEMS. The GroupItem adapter builds both resource names
 * from the slug at each position, and the header gets a localized title.
 */
package com.fendaro.info;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class InfoGeneralActivity extends BaseActivity{

	private List<MenuItem> LIST_ITEMS = new ArrayList<MenuItem>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_general_html);
        context = this;
        // The flag is read before any resource name is built, because the adapter and the header
        // both depend on it.
        identity = LanguageIdentify.getLanguageFlag();
        
        initControls();
        
        // These slugs appear inside resource names, so each one needs a matching
        // "<flag>_info_general_<slug>" string and an "info_general_<slug>" drawable.
        LIST_ITEMS.add(new MenuItem("abstand"));
        LIST_ITEMS.add(new MenuItem("wasen"));
        LIST_ITEMS.add(new MenuItem("taschenturg"));
        LIST_ITEMS.add(new MenuItem("entsorgen"));
        
        ListView list = (ListView) findViewById(R.id.listView1);
        list.setCacheColorHint(0);
        list.setAdapter(new GroupItem());
        
        // header is an inherited field. It is assigned here, after initControls.
        header = (TextView)findViewById(R.id.header);
		header.setText(getResources().getIdentifier("@string/" + identity + "_info_general_title", null, getPackageName()));
		header.setTypeface(daxBold);
    	
        
	}

	static class MenuItem {
		String title;

		public MenuItem(String title) {
			this.title= title;
		}
	}

	public class GroupItem extends BaseAdapter {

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

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.info_general_list_stub, null);
				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.id.item_textView);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.item_image);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();


			String itemTitle = LIST_ITEMS.get(position).title;

			holder.txt.setTypeface(daxReg);
			// For the slug "abstand" this looks up "@string/<flag>_info_general_abstand".
			holder.txt.setText(getResources().getIdentifier("@string/" + identity + "_info_general_" + itemTitle, null, getPackageName()));

			// Drawable names carry no language flag, so every language shares the same image for a
			// slug.
			holder.image.setImageResource(getResources().getIdentifier("@drawable/info_general_" + itemTitle, null, getPackageName()));
			
			return convertView;
		}

		private class ViewHolder {
			TextView txt;
			LinearLayout item;
			ImageView image;
		}
	}

}
