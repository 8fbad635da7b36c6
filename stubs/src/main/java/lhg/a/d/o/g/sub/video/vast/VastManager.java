// Stand-in for the AdView SDK's VAST video manager: no ad network here, so errors go nowhere.
package lhg.a.d.o.g.sub.video.vast;

public class VastManager {
	public static VastManager instance = new VastManager();

	public void reportError(int code) {
	}
}
