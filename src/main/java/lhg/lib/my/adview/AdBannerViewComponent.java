/*
 * Adapts AdBannerView to the AdComponent lifecycle. onCreate builds the banner inside the given
 * container, while pause, stop and destroy do nothing here.
 */
package lhg.lib.my.adview;

import android.content.Context;
import android.view.ViewGroup;

public class AdBannerViewComponent extends AdComponent {

    Context context;
    AdBannerView mAdBannerView;
    public AdBannerViewComponent(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(ViewGroup viewGroup) {
        mAdBannerView = new AdBannerView(context);
        mAdBannerView.initAd(viewGroup);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
