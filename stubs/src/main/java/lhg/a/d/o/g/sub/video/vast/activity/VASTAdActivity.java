// Stand-in for the AdView SDK's VAST video player activity: no ad network here, so nothing starts
// it. It holds the state its timer, click and skip helpers use.
package lhg.a.d.o.g.sub.video.vast.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import lhg.a.d.o.g.sub.video.vast.model.TRACKING_EVENTS_TYPE;

public class VASTAdActivity extends Activity {
	MediaPlayer mediaPlayer;
	View rootView;
	TouchWebView companionView;
	TouchWebView touchView;
	int noProgressTime;
	int quartileIndex;
	boolean progressUiEnabled = true;
	boolean skipEnabled;

	static class TouchWebView extends WebView {
		TouchWebView(Context context) {
			super(context);
		}

		boolean isTouched() {
			return isPressed();
		}
	}

	void onThirdQuartile() {
	}

	void finishActivity() {
		finish();
	}

	static void handleClick(VASTAdActivity activity, String clickThrough, List clickTracking, int y, int x) {
	}

	static void fireTrackingEvent(VASTAdActivity activity, TRACKING_EVENTS_TYPE event) {
	}

	static void closeVideo(VASTAdActivity activity, boolean skipped) {
		activity.finishActivity();
	}

	static void setProgressUiEnabled(VASTAdActivity activity, boolean enabled) {
		activity.progressUiEnabled = enabled;
	}

	static void setSkipEnabled(VASTAdActivity activity, boolean enabled) {
		activity.skipEnabled = enabled;
	}
}
