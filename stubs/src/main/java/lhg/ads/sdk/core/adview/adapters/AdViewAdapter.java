// Stand-in for the AdView SDK's adapter base: no ad network here, so no adapter registers itself.
package lhg.ads.sdk.core.adview.adapters;

import ads.banner.layout.AdapterRegistry;

public class AdViewAdapter {
	public static void load(AdapterRegistry registry) {
	}

	public void setBannerStop(boolean stop) {
	}
}
