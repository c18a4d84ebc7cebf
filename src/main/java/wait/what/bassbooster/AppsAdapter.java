/*
 * Adapts an array of AppItem objects to rows of the apps_item layout. The constructor adds each
 * title to the underlying ArrayAdapter, so the row count matches the array. getView fills the
 * logo, title and category from the array entry at the same position. Tapping a row calls that
 * item's onClick, and every row that is built marks its item as shown.
 */
package wait.what.bassbooster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.promo.AppItem;

public class AppsAdapter extends ArrayAdapter<String> {
	private Activity activity;
	private AppItem[] apps;

	public AppsAdapter(Activity activity, AppItem[] apps) {
		super(activity, R.layout.apps_item);

		this.activity = activity;
		this.apps = apps;
		// The superclass count comes only from these added titles, and getView indexes apps by
		// that same position. The titles and the array must therefore keep the same length and
		// order.
		for (int i = 0; i < apps.length; i++)
			add(apps[i].getTitle());
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.apps_item, parent, false);

        ImageView logo = (ImageView) rowView.findViewById(R.id.appLogo);
        logo.setImageBitmap(apps[position].getBitmap());

        TextView title = (TextView) rowView.findViewById(R.id.appTitle);
        title.setText(apps[position].getTitle());
                
        TextView category = (TextView) rowView.findViewById(R.id.appCategory);
        category.setText(apps[position].getCategory());

        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.appsLayout);
        // The position is stored in the tag so the shared click handler can read it back and call
        // onClick on the matching item.
        layout.setTag(position);
        layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int aPos = (Integer)v.getTag();
				
				apps[aPos].onClick();
			}
		});
        
        apps[position].markShown();
        
		return rowView;
	}
}
