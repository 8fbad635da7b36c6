// Stand-in for the AdView SDK's ad manager base (no ad network here).
package lhg.ads.sdk.core.adview.manager;

public class AdViewManager {
}
