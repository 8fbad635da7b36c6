// Stand-in for the AdView SDK's video/interstitial adapter base: no ad network here, so the
// ad events go nowhere.
package lhg.a.d.o.g.adapters;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import lhg.a.d.o.g.manager.AdViewManager;
import lhg.a.d.o.g.util.obj.RationEntry;

/**
 * initAdapter keeps the manager only through a weak reference, plus the ration; every other method
 * here does nothing.
 */
public class AdViewAdapter extends lhg.ads.sdk.core.adview.adapters.AdViewAdapter {
	protected Reference adViewManagerReference = new WeakReference(null);
	protected RationEntry ration;

	public void initAdapter(Context context, AdViewManager manager, RationEntry ration) {
		adViewManagerReference = new WeakReference(manager);
		this.ration = ration;
	}

	public void handle() {
	}

	public void clean() {
	}

	public void showInstl(Context context) {
	}

	public void onAdRecieved(Context context, String key, RationEntry ration) {
	}

	public void onAdFailed(Context context, String key, RationEntry ration) {
	}

	public void onAdClosed(Context context, String key, RationEntry ration) {
	}

	public void onAdStartPlay(Context context, String key, RationEntry ration) {
	}

	public void onAdEndPlay(Context context, String key, RationEntry ration, boolean finished) {
	}
}
