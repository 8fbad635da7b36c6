/*
 * Posted by the timer after playback stalls too long; it reports error code -999 to the
 * VastManager singleton, then finishes the activity.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import lhg.a.d.o.g.sub.video.vast.VastManager;

final class SkipTimerRunnable implements Runnable {
    SkipTimerRunnable(ProgressTimerTask timerTask) {
        this.timerTask = timerTask;
    }
    
    @Override
    public final void run() {
        //关闭广告
    	VastManager.instance.reportError(-999);
    	this.timerTask.activity.finishActivity();
    }
    
    private ProgressTimerTask timerTask;
}
