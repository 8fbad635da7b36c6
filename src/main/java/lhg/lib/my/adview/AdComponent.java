/*
 * Lifecycle contract for an ad host: onCreate receives the container, and the other methods match
 * pause, stop and destroy.
 */
package lhg.lib.my.adview;

import android.view.ViewGroup;

public abstract class AdComponent {
    public abstract void onCreate(ViewGroup viewGroup);
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
}
