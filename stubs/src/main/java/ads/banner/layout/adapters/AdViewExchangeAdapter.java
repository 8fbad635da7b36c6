// Stand-in for an AdView SDK adapter; its ad network is not here, so neither load registers it.
package ads.banner.layout.adapters;

import ads.banner.layout.AdapterRegistry;

public class AdViewExchangeAdapter extends lhg.ads.sdk.core.adview.adapters.AdViewAdapter {
	public static void loadOld(AdapterRegistry registry) {
	}
}
