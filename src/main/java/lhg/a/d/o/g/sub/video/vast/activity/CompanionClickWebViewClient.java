/*
 * Treats a URL load in the companion ad's WebView as a click only when the activity's companion
 * view reports a touch. In that case it reads the companion's click-through URL and click-tracking
 * list, computes the centre of the companion view from its layout edges, and passes these to
 * VASTAdActivity.handleClick. The load itself is then left to the default WebViewClient behaviour.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import lhg.a.d.o.g.sub.video.util.AdUtils;
import lhg.a.d.o.g.sub.video.vast.model.VASTCompanionAd;

final class CompanionClickWebViewClient extends WebViewClient {
    CompanionClickWebViewClient(final VASTAdActivity activity, final VASTCompanionAd companionAd) {
        this.activity = activity;
        this.companionAd = companionAd;
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
    	Log.i("touch", "istouched="+this.activity.companionView.isTouched());
    	// Loads made while no touch is reported skip click handling entirely, so no tracking is
    	// sent for them.
    	if(this.activity.companionView.isTouched()) {
	        final String clickThrough = this.companionAd.getCompanionClicks().getClickThrough();
	        AdUtils.logInfo("clickThrough url: " + clickThrough);
	        final List clickTracking = this.companionAd.getCompanionClicks().getClickTracking();
	        final int bottom = this.activity.companionView.getBottom();
	        final int top = this.activity.companionView.getTop();
	        final int right = this.activity.companionView.getRight();
	        final int left = this.activity.companionView.getLeft();
	        // Centre of the view: edges 100 and 300 give 200.
	        final int midY = (bottom+top)/2;
	        final int midX = (right+left)/2;
	        VASTAdActivity.handleClick(this.activity , clickThrough,  clickTracking, midY, midX);
    	}
        // Returned whether or not a click was handled, so the WebView's own loading decision is
        // unchanged.
        return super.shouldOverrideUrlLoading(webView, url);
    }
    
    private VASTAdActivity activity;
    private VASTCompanionAd companionAd;
}
