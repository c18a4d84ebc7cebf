/*
 * Holds one promoted app's fields as given at construction, plus a bitmap that is set later once
 * its image has loaded. A tap opens the store page through the kept context. Equality and hashing
 * use only the package name, so duplicate list entries with the same package compare equal.
 */
package app.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

/**
 * A promoted app from the promo server's list. Two apps are equal when their package names are.
 */
public class RemoteApp implements AppItem {

	private Context context;
	private String title;
	private String packageName;
	private String category;
	private String description;
	private String imageUrl;
	/**
	 * Stays null until setBitmap is called, which is how callers see that the image has not loaded
	 * yet.
	 */
	private Bitmap bitmap;

	public RemoteApp(Context context, String title, String packageName, String category, String description, String imageUrl) {
		this.context = context;
		this.title = title;
		this.packageName = packageName;
		this.category = category;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void onClick() {
		try {
			// Builds a market: URI from the package name. When no activity on the device handles
			// it, the exception is caught and the tap does nothing.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void markShown() {
		Log.v("tag", "shown " + packageName);
	}

	@Override
	public boolean equals(Object o) {
		// packageName must be non-null, because both this line and hashCode dereference it.
		return o instanceof RemoteApp && packageName.equals(((RemoteApp) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
