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
    protected final void onSizeChanged(int i, int j, int k, int l)
    {
        try
        {
            android.graphics.drawable.BitmapDrawable bitmapdrawable;
            // j is the new height. A null drawable leaves the current background unchanged.
            if((bitmapdrawable = AdviewWebView.access$2000(webView, j)) != null)
            {
                setBackgroundDrawable(bitmapdrawable);
                return;
            }
        } catch(Exception exception)
        {
            // Printed rather than rethrown, so a failure building the drawable does not break
            // layout.
            exception.printStackTrace();
        }
    }
}
