/*
 * Uses the same click detection as the companion client, but for the ad icon. A URL load in the
 * icon's WebView counts as a click only while the activity's touch view reports a touch. Then the
 * icon's click-through URL, its click-tracking list and the touch view's centre go to
 * VASTAdActivity.handleClick.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import lhg.a.d.o.g.sub.video.util.AdUtils;
import lhg.a.d.o.g.sub.video.vast.model.VASTIcon;

final class IconClickWebViewClient extends WebViewClient {
    IconClickWebViewClient(final VASTAdActivity activity, final VASTIcon vastIcon) {
        this.activity = activity;
        this.icon = vastIcon;
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    	Log.i("touch", "istouched="+this.activity.touchView.isTouched());
    	if(this.activity.touchView.isTouched()) {
	        final String clickThroughUrl = this.icon.getIconClicks().getClickThrough();
	        AdUtils.logInfo("clickThrough url: " + clickThroughUrl);
	        final List clickTrackingGroup = this.icon.getIconClicks().getClickTracking();
	        final int bottom = this.activity.touchView.getBottom();
	        final int top = this.activity.touchView.getTop();
	        final int right = this.activity.touchView.getRight();
	        final int left = this.activity.touchView.getLeft();
	        // Centre of the view: edges 100 and 300 give 200.
	        final int midY = (bottom+top)/2;
	        final int midX = (right+left)/2;
	        VASTAdActivity.handleClick(this.activity, clickThroughUrl, clickTrackingGroup, midY, midX);
    	}
        // Returned whether or not a click was handled, so the WebView's own loading decision is
        // unaffected.
        return super.shouldOverrideUrlLoading(view, url);
    }
    
    private VASTAdActivity activity;
    private VASTIcon icon;
}
