/*
 * A LinearLayout that rebuilds its background each time its size changes. It passes the owning web
 * view and the new height to AdviewWebView.makeBackground.
 */
package ads.banner.layout;

final class BackgroundLayout extends android.widget.LinearLayout
{

    private AdviewWebView webView;

    BackgroundLayout(AdviewWebView adviewwebview, android.content.Context context)
    {
        super(context);
        webView = adviewwebview;
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        try
        {
            android.graphics.drawable.BitmapDrawable bitmapdrawable;
            // A null drawable leaves the current background unchanged.
            if((bitmapdrawable = AdviewWebView.makeBackground(webView, height)) != null)
            {
                setBackgroundDrawable(bitmapdrawable);
                return;
            }
        } catch(Exception exception)
        {
            // Any exception from building or setting the drawable is printed and swallowed, so a
            // layout pass never fails here and the previous background stays.
            exception.printStackTrace();
        }
    }
}
