// Stand-in for an AdView SDK adapter; its ad network is not here.
package ads.banner.layout.screen.interstitial.adapters;

public class AdViewBIDAdapter extends lhg.ads.sdk.core.adview.adapters.AdViewAdapter {}
