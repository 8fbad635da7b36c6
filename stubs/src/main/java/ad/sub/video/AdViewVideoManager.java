// Stand-in for the AdView SDK's video ad manager: no ad network here, so there is no video to play.
package ad.sub.video;

import android.content.Context;

public class AdViewVideoManager {
	private final AdViewVideoInterface listener;

	public AdViewVideoManager(Context context, String appId, String posId, AdViewVideoInterface listener, boolean test) {
		this.listener = listener;
	}

	public void play(Context context) {
		listener.onPlayedError("no video ad");
	}
}
