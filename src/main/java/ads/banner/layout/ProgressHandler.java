package ads.banner.layout;

final class ProgressHandler extends android.os.Handler
{
    private AdviewWebView.ProgressView progressView;

    ProgressHandler(AdviewWebView.ProgressView progressview, android.os.Looper looper)
    {
        super(looper);
        progressView = progressview;
    }

    @Override
    public final void handleMessage(android.os.Message message)
    {
        if(progressView.progress == 100)
        {
            // The bar hides only at 100, and progress resets to 0 for the next load.
            progressView.setVisibility(android.view.View.GONE);
            progressView.progress = 0;
        }
        super.handleMessage(message);
    }
}
