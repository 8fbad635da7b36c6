// Stand-in for the AdView SDK's helpers: the screen figures the layout needs, and a log line.
package lhg.ads.sdk.core.adview.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdViewUtil {
	public static void logInfo(String msg) {
		Log.i("AdView", msg);
	}

	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
