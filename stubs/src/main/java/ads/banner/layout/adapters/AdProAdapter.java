// Stand-in for an AdView SDK adapter; its ad network is not here.
package ads.banner.layout.adapters;

public class AdProAdapter extends lhg.ads.sdk.core.adview.adapters.AdViewAdapter {}
