/*
 * A Handler bound to the given Looper. Whatever message it receives, it keeps calling zoomOut on
 * the owning web view's content view until zoomOut returns false, and it never reads the message
 * itself.
 */
package ads.banner.layout;

final class ZoomHandler extends android.os.Handler
{
    private AdviewWebView webView;

    ZoomHandler(AdviewWebView adviewwebview, android.os.Looper looper)
    {
        super(looper);
        webView = adviewwebview;
    }

    @Override
    public final void handleMessage(android.os.Message message)
    {
        // zoom out as far as the web view allows
        for(boolean flag = webView.contentWebView.zoomOut(); flag; flag = webView.contentWebView.zoomOut());
        super.handleMessage(message);
    }
}
