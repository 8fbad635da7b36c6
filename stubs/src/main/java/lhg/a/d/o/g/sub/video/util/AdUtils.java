// Stand-in for the ad SDK's video helpers under their other package name.
package lhg.a.d.o.g.sub.video.util;

public class AdUtils extends lhg.ad.sdk.module.core.sub.video.util.AdUtils {
}
