// Stand-in for the analytics tracker (an outside service, not rebuilt here): it tracks nothing.
package app;

import android.content.Context;

public class AppTracker {
    public AppTracker(Context context, String appId) {
    }
}
