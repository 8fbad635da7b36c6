// Stand-in for the AdView SDK's ad download service: no ad network here, so it downloads nothing.
package ads.banner.layout;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
