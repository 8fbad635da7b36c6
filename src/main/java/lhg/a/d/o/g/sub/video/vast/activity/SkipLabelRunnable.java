/*
 * Runs on the UI thread to update the skip label, comparing a playback position in milliseconds
 * with the skip offset in seconds. A non-positive offset leaves the label alone.
 */
package lhg.a.d.o.g.sub.video.vast.activity;

import android.widget.TextView;

final class SkipLabelRunnable implements Runnable {
    SkipLabelRunnable(ProgressTimerTask timerTask, final int position) {
        this.timerTask = timerTask;
        this.position = position;
    }
    
    @Override
    public final void run() {
        if (this.timerTask.skipOffset > 0) {
            final TextView progressLabel = (TextView)this.timerTask.activity.rootView.findViewById(10002);
            if (this.position >= this.timerTask.skipOffset * 1000) {
                progressLabel.setText("跳过视频");
                // Turning off progress UI stops the timer from posting further label updates.
                VASTAdActivity.setProgressUiEnabled(this.timerTask.activity, false);
                VASTAdActivity.setSkipEnabled(this.timerTask.activity, true);
            }
            else {
                // Remaining whole seconds, truncated: offset 5 at position 2300 shows 3.
                progressLabel.setText("播放{rep}秒后\n跳过视频".replace("{rep}", ""+(int)(this.timerTask.skipOffset - position/1000L)));
            }
        }
    }
    
    private ProgressTimerTask timerTask;
    private int position;
}
