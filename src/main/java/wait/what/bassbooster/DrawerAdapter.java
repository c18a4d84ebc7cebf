/*
 * Builds the navigation drawer rows. The first four positions are menu entries taken from
 * DrawerItem, shown as icon and label text in drawer_item. Positions from four onward map to the
 * ads array at position minus four and use drawer_ad_item with a bitmap and a title.
 */
package wait.what.bassbooster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.promo.AppItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	private Context context;
	private DrawerItem[] items = null;
	private AppItem[] ads;
	
	public DrawerAdapter(Context c, DrawerItem[] objects) {
		super(c, R.layout.drawer_item);
		context = c;
		items = objects;
		
		for (int i = 0; i < objects.length; i++)
			add(objects[i]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		// Positions 0 to 3 are menu rows; position 5, for example, maps to ads[1].
		if (4 > position)  {
	        DrawerItem item = items[position];
	        rowView = inflater.inflate(R.layout.drawer_item, parent, false);
	        TextView iconView = (TextView) rowView.findViewById(R.id.drwIcon);
	        TextView labelView = (TextView) rowView.findViewById(R.id.drwLabel);
	
	        // icon is an int, so setText treats it as a string resource id.
	        iconView.setText(item.icon);
	        labelView.setText(item.label);
		} else {
			int pos = position - 4;
			
			// When ads or its entry is null, no row is inflated and convertView is returned as it
			// was passed in.
			if (null != ads && null != ads[pos]) {				
				rowView = inflater.inflate(R.layout.drawer_ad_item, parent, false);
				rowView.setVisibility(View.VISIBLE);
				ImageView iconView = (ImageView) rowView.findViewById(R.id.drwIcon);
				TextView labelView = (TextView) rowView.findViewById(R.id.drwLabel);
		
				iconView.setImageBitmap(ads[pos].getBitmap());
				labelView.setText(ads[pos].getTitle());
			}
		}
		return rowView;
	}
}
