// Stand-in for the AdView SDK's banner manager: no ad network here. It hands back one layout per
// key and reports to every request that no ad came.
package lhg.a.d.o.g.manager;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import ads.banner.layout.AdViewLayout;
import ads.banner.layout.InitConfiguration;
import lhg.a.d.o.g.interfaces.AdViewBannerListener;

public class AdViewBannerManager extends AdViewManager {
	private static AdViewBannerManager instance;
	private final HashMap<String, AdViewLayout> layouts = new HashMap<String, AdViewLayout>();

	public static synchronized AdViewBannerManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdViewBannerManager();
		}
		return instance;
	}

	public void init(InitConfiguration config, String[] adKeys) {
	}

	public View getAdViewLayout(Context context, String adKey) {
		AdViewLayout layout = layouts.get(adKey);
		if (layout == null) {
			layout = new AdViewLayout(context, this);
			layouts.put(adKey, layout);
		}
		return layout;
	}

	public void requestAd(Context context, String adKey, AdViewBannerListener listener) {
		listener.onAdFailed(adKey);
	}

	public void destroy() {
		layouts.clear();
	}
}
