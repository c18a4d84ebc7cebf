/*
 * Describes one promoted app: the texts and image URL that screens show, the image once it has
 * loaded, and the actions run when the app is tapped or shown.
 */
package app.promo;

import android.graphics.Bitmap;

/**
 * A promoted app as the lists and dialogs show it.
 */
public interface AppItem {
	String getTitle();

	String getPackageName();

	String getCategory();

	String getDescription();

	String getImageUrl();

	/** The downloaded image, or null while it is not loaded. */
	Bitmap getBitmap();

	/** Opens the app's store page. */
	void onClick();

	/** Called each time the app is shown to the user. */
	void markShown();
}
