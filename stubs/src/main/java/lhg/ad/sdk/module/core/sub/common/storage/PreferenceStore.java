// Stand-in for the ad SDK's preference helper: stores a long in the named preference file.
package lhg.ad.sdk.module.core.sub.common.storage;

import android.content.Context;

public class PreferenceStore {
	public static void put(Context context, String file, String key, long value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
}
