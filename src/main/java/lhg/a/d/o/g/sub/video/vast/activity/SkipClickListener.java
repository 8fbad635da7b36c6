/*
 * Handles skip button clicks, which do nothing until the activity enables skipping; after that a
 * click closes the video and then fires the skip tracking event.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import android.view.View;

import lhg.a.d.o.g.sub.video.vast.model.TRACKING_EVENTS_TYPE;

final class SkipClickListener implements View.OnClickListener {
    SkipClickListener(final VASTAdActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.activity.skipEnabled) {
        	VASTAdActivity.closeVideo(this.activity, true);
        	VASTAdActivity.fireTrackingEvent(activity, TRACKING_EVENTS_TYPE.skip);
        }
    }
    
    private VASTAdActivity activity;
}
