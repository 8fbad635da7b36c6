// Stand-in for an AdView SDK adapter; its ad network is not here.
package ads.banner.layout.screen.spreadscreen.adapters;

public class AdViewBIDSpreadAdapter extends lhg.ads.sdk.core.adview.adapters.AdViewAdapter {}
