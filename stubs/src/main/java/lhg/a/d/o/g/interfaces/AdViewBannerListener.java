// Stand-in for the AdView SDK's banner listener.
package lhg.a.d.o.g.interfaces;

public interface AdViewBannerListener {
	void onAdReady(String adKey);

	void onAdFailed(String adKey);

	void onAdDisplay(String adKey);

	void onAdClose(String adKey);

	void onAdClick(String adKey);
}
