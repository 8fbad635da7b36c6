/*
 * Watches playback for the VAST activity on each timer tick. While the player position advances,
 * it clears the activity's stall counter and posts skip-label updates to the UI thread while
 * progress UI is on. It also fires the start, first quartile, midpoint and third quartile tracking
 * events, each once, as playback passes 0, 25, 50 and 75 percent. While the position stays at
 * zero, it adds 250 to the stall counter and, once that passes 15000, posts a runnable that closes
 * the ad.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import android.util.Log;

import java.util.TimerTask;

import lhg.a.d.o.g.sub.video.util.AdUtils;
import lhg.a.d.o.g.sub.video.vast.model.TRACKING_EVENTS_TYPE;

final class ProgressTimerTask extends TimerTask {
    ProgressTimerTask(final VASTAdActivity activity, final int duration, final int skipOffset) {
         this.activity = activity;
          this.duration = duration;
           this.skipOffset = skipOffset;
    }
    
    @Override
    public final void run() {
        final int position = this.activity.mediaPlayer.getCurrentPosition();
        if (position != 0) {
            final int progressPos;
            try {
                if (this.activity.noProgressTime != 0) {
                    this.activity.noProgressTime = 0;
                }
                // Integer percent: position 5000 of duration 20000 gives 25. A zero duration
                // throws ArithmeticException, and the catch turns that into cancelling this task.
                progressPos = position * 100 / this.duration;
            }
            catch (Exception ex) {
                AdUtils.logInfo("mediaPlayer.getCurrentPosition exception: " + ex.getMessage());
                this.cancel();
                return;
            }
            if (this.activity.progressUiEnabled) {
                this.activity.runOnUiThread(new SkipLabelRunnable(this , position));
            }
            // quartileIndex picks the next threshold (index 2 needs 50%) and rises by one per
            // tick. A jump past several thresholds therefore fires the missed events on the
            // following ticks.
            if (progressPos >= this.activity.quartileIndex * 25) {
                if (this.activity.quartileIndex == 0) {
                    AdUtils.logInfo("Video at start: (" + progressPos + "%)");
                    VASTAdActivity.fireTrackingEvent(this.activity, TRACKING_EVENTS_TYPE.start);
                }
                else if (this.activity.quartileIndex == 1) {
                    AdUtils.logInfo("Video at first quartile: (" + progressPos + "%)");
                    VASTAdActivity.fireTrackingEvent(this.activity, TRACKING_EVENTS_TYPE.firstQuartile);
                }
                else if (this.activity.quartileIndex == 2) {
                    AdUtils.logInfo("Video at midpoint: (" + progressPos + "%)");
                    VASTAdActivity.fireTrackingEvent(this.activity, TRACKING_EVENTS_TYPE.midpoint);
                }
                else if (this.activity.quartileIndex == 3) {
                    AdUtils.logInfo("Video at third quartile: (" + progressPos + "%)");
                    VASTAdActivity.fireTrackingEvent(this.activity, TRACKING_EVENTS_TYPE.thirdQuartile);
                    this.activity.onThirdQuartile();
                }
                this.activity.quartileIndex++;
            }
        }else{
        	try{
        		Log.i("1231231", this.activity.noProgressTime+" ss");
        	this.activity.noProgressTime = this.activity.noProgressTime+250;
        	// Needs 61 stalled ticks (15250) to pass, and each later stalled tick posts another
        	// close runnable.
        	if(this.activity.noProgressTime > 15000){
        		this.activity.runOnUiThread(new SkipTimerRunnable(this));
        	}
        	}catch (Exception ex2) {
                AdUtils.logInfo("mediaPlayer.getCurrentPosition exception: " + ex2.getMessage());
                this.cancel();
            }
        }
    }
    
    final VASTAdActivity activity;
    private int duration;
    final int skipOffset;
}
