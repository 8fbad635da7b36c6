// Stand-in for the AdView SDK's ad manager under its other package name (no ad network here).
package lhg.a.d.o.g.manager;

public class AdViewManager extends lhg.ads.sdk.core.adview.manager.AdViewManager {
}
