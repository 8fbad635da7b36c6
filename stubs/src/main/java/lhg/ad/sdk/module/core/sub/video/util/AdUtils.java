// Stand-in for the ad SDK's video ad helpers: no ad server here, so request() gets no answer, and
// no device or network identity is read (those values are null).
package lhg.ad.sdk.module.core.sub.video.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import lhg.ad.sdk.module.core.sub.video.bean.AdRequest;

public class AdUtils {
	public static final String VERSION = "stand-in";
	public static final String adUrl = null;

	public static void logInfo(String msg) {
		Log.i("AdView", msg);
	}

	public static String request(String url, String content) {
		return null;
	}

	public static boolean isConnectInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int[] getScreenSize(Activity activity, boolean withBars) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	public static String getScreenDensity(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().density);
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String[] getOperatorInfo(Context context) { return null; }
	public static int[] getCellLocation(Context context) { return null; }
	public static String getVersionName(Context context) { return null; }
	public static String getClientId(Context context) { return null; }
	public static String getLatitude() { return null; }
	public static String getLongitude() { return null; }
	public static String getSignature(Context context) { return null; }
	public static String getNetType(Context context) { return null; }
	public static String getAdPosition() { return null; }
	public static String getImei(Context context) { return null; }
	public static String getWifiMac(Context context) { return null; }
	public static String getAndroidID(Context context) { return null; }
	public static String getAdvertisingId(Context context) { return null; }
	public static String getDeviceType(Context context) { return null; }
	public static String getUserAgent(Context context) { return null; }
	public static String getMacAddress(Context context) { return null; }
	public static String createPositionId(AdRequest request) { return null; }
}
