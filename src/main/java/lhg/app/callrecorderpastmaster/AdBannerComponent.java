/*
 * Builds a banner ad through the AdView banner manager singleton, places it in a container
 * supplied by the host, and clears it again on destroy. onCreate configures the manager, detaches
 * the ad layout from any earlier parent, requests an ad for the first key and attaches the layout.
 * Any exception in onCreate is swallowed, so the screen simply shows no ad. The container that
 * onCreate keeps is what onDestroy later empties.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.banner.layout.InitConfiguration;
import lhg.a.d.o.g.interfaces.AdViewBannerListener;
import lhg.a.d.o.g.manager.AdViewBannerManager;
import lhg.lib.my.adview.AdComponent;

public class AdBannerComponent extends AdComponent {
	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a new configuration.
	 */
	public static InitConfiguration config;
	/**
	 * init receives the whole array, but only index 0 is used to fetch the layout and to request
	 * an ad.
	 */
	public static final String[] adKeys = {
			"YOUR_ADVIEW_SDK_KEY",
	};
	
	/**
	 * Set only as the last step of onCreate, so if onCreate throws first, onDestroy finds null and
	 * removes nothing.
	 */
	ViewGroup container = null;
	Context context;
	public AdBannerComponent(Context context) {
		this.context = context;
	}
	
	@Override
	public void onCreate(ViewGroup container) {
		try {
			config = new InitConfiguration.Builder(context)
			// 配置每次请求使用缓存还是更新
			.setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
			// 配置是否显示关闭按钮
			.setBannerCloseble(InitConfiguration.BannerSwitcher.DEFAULT).build();
	
			AdViewBannerManager.getInstance(context).init(config, adKeys);
	
			View adLayout = AdViewBannerManager.getInstance(context)
					.getAdViewLayout(context, adKeys[0]);
			// A view may have only one parent; if the manager returns a layout that is still
			// attached elsewhere, it is detached here so addView below does not throw. This clears
			// every child of that old parent, not just the ad.
			if (adLayout != null) {
				ViewGroup parent = (ViewGroup) adLayout.getParent();
				if (parent != null) {
					parent.removeAllViews();
				}
			}
			
			AdViewBannerManager.getInstance(context).requestAd(context,
					adKeys[0], new AdViewBannerListener() {
	
						@Override
						public void onAdReady(String adKey) {
						}
	
						@Override
						public void onAdFailed(String adKey) {
						}
	
						@Override
						public void onAdDisplay(String adKey) {
						}
	
						@Override
						public void onAdClose(String adKey) {
						}
	
						@Override
						public void onAdClick(String adKey) {
						}
					});
			adLayout.setTag(adKeys[0]);
			container.addView(adLayout);
			container.invalidate();
			this.container = container;
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// The manager is destroyed before the views are removed from the container.
		AdViewBannerManager.getInstance(context).destroy();
		try {
			if (container != null) {
				container.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
