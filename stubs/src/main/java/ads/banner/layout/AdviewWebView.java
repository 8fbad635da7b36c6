// Stand-in for the AdView SDK's ad landing page activity: no ad network here, so nothing opens it.
package ads.banner.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

public class AdviewWebView extends Activity {
	WebView contentWebView;

	static BitmapDrawable makeBackground(AdviewWebView webView, int height) {
		return null;
	}

	static class HostActivity {
		AdviewWebView outer;
	}

	static class ProgressView extends View {
		int progress;

		ProgressView(Context context) {
			super(context);
		}
	}
}
