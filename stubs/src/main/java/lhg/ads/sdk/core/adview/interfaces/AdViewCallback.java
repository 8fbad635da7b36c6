// Stand-in for the AdView SDK's layout callback (no ad network here).
package lhg.ads.sdk.core.adview.interfaces;

import lhg.a.d.o.g.util.obj.RationEntry;
import lhg.ads.sdk.core.adview.manager.AdViewManager;

public interface AdViewCallback {
	void onAdClosed(AdViewManager manager, RationEntry ration, String adKey);
}
