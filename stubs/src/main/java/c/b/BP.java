// Stand-in for the Bmob pay SDK: a billing service that is not here. It always answers unpaid:
// no pay plugin is installed and every payment fails.
package c.b;

import android.content.Context;

public class BP {
	public static void init(String appKey) {
	}

	public static int getPluginVersion(Context context) {
		return 0;
	}

	public static void pay(String name, String desc, double price, boolean alipay, PListener listener) {
		listener.fail(-1, "no billing service here: unpaid");
	}
}
