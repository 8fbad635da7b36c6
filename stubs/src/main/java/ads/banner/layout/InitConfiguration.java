// Stand-in for the AdView SDK's init configuration: takes the app's two settings; with no ad
// network here nothing reads them.
package ads.banner.layout;

import android.content.Context;

public class InitConfiguration {
	public enum UpdateMode { EVERYTIME }

	public enum BannerSwitcher { DEFAULT }

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setUpdateMode(UpdateMode mode) {
			return this;
		}

		public Builder setBannerCloseble(BannerSwitcher switcher) {
			return this;
		}

		public InitConfiguration build() {
			return new InitConfiguration();
		}
	}
}
