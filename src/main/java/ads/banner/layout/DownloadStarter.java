/*
 * Listens on a confirm dialog. On confirmation it starts DownloadService with the stored url under
 * "adview_url" and then finishes the host activity.
 */
package ads.banner.layout;

import ads.banner.layout.sub.ConfirmDialog;

final class DownloadStarter implements ConfirmDialog.ConfirmListener
{
	private AdviewWebView.HostActivity owner;
    private String url;

    DownloadStarter(AdviewWebView.HostActivity hostActivity, String url)
    {
        super();
        owner = hostActivity;
        this.url = url;
    }

    @Override
    public final void onConfirm()
    {
        // setClass retargets the activity's own intent, so any extras already on it reach the
        // service along with the url.
        android.content.Intent intent = owner.outer.getIntent().setClass(owner.outer, ads.banner.layout.DownloadService.class);
        intent.putExtra("adview_url", url);
        owner.outer.startService(intent);
        owner.outer.finish();
    }
}
