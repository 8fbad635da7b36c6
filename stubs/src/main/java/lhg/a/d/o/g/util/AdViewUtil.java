// Stand-in for the AdView SDK's helpers under their other package name.
package lhg.a.d.o.g.util;

public class AdViewUtil extends lhg.ads.sdk.core.adview.util.AdViewUtil {
}
