// Stand-in for the AdView SDK's event reporter: no ad network here, so events go nowhere.
package ads.banner.layout;

import android.content.Context;

import lhg.a.d.o.g.util.obj.RationEntry;

public class AdEventTracker {
	private static final AdEventTracker instance = new AdEventTracker();

	public static AdEventTracker getInstance(Context context) {
		return instance;
	}

	public void reportEvent(String adType, String event, RationEntry ration) {
	}
}
