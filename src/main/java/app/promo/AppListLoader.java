/*
 * Fetches a semicolon-separated list of promoted apps over HTTP on a background thread, downloads
 * each app's image, and hands the apps out one at a time through nextApp. The fetch starts in the
 * constructor, and nextApp returns null until parsing has finished and apps is assigned.
 */
package app.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppListLoader implements AppSource {

	private Context context;
	private String listUrl;
	/**
	 * Volatile so the array assigned on the fetch thread becomes visible to threads calling
	 * nextApp.
	 */
	private volatile AppItem[] apps;
	private int cursor = 0;
	private int count = 3;
	private int loadedCount = 0;

	public AppListLoader(Context context, int count) {
		this.context = context;
		this.count = count;
		this.listUrl = "http://promo.example/apps_new/get_native_list.php?app_id=YOUR_APP_ID" + "&cnt="+ count;
		Log.v("tag", listUrl);
		startFetch();
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void fetchList() {
		try {
			URL url = new URL(listUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(2000);
			// Only the first line of the response is read, and it is decoded as windows-1251.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "windows-1251"));
			String s = reader.readLine();
			reader.close();
			parseList(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry is split on @ and needs at least five fields. Fields 1 and 0 are passed to
	 * RemoteApp in that order, field 2 names the image, and fields 3 and 4 follow. Shorter entries
	 * are skipped, so loadedCount can be below the array length: "x;a@b@c@d@e" gives two entries
	 * but loadedCount 1. Images are downloaded one by one on the fetch thread.
	 */
	private void parseList(String list) {
		loadedCount = 0;
		cursor = 0;

		String[] entries = list.split(";");
		Log.v("tag", list);
		AppItem[] loaded = new AppItem[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] params = entries[i].split("@");
			if (params.length < 5)
				continue;
			RemoteApp app = new RemoteApp(context, params[1], params[0], params[3], params[4], "http://promo.example/apps_new/get_app_image.php?name=" + params[2]);
			app.setBitmap(downloadBitmap(app.getImageUrl()));
			loaded[loadedCount++] = app;
		}
		apps = loaded;
	}

	@Override
	public AppItem nextApp() {
		if (apps == null)
			return null;
		// At the end, returns null and rewinds, so callers see one null per pass and the next call
		// starts again at index 0.
		if (cursor >= loadedCount) {
			cursor = 0;
			return null;
		}
		return apps[cursor++];
	}

	public void startFetch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchList();
			}
		}).start();
	}
}
