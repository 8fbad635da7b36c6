package lhg.lib.my.adview;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Downloads the house-ad list with its logos, and an ad's apk.
 */
public class MyGgService extends IntentService {

	public MyGgService() {
		super("MyGgService");
	}

	public static void startMySelfAndDownInfo(Context context) {
	}

	public static void startDownloadApk(Context context, String iconFullPath, String fileName, String fileUrl,
			String saveDir, String fileMd5, boolean install) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
