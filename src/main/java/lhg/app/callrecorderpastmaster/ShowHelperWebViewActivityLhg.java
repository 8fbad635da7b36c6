package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows a help page that ships with the app (assets); type 1 is "what is SMTP / authorization code".
 */
public class ShowHelperWebViewActivityLhg extends AppCompatActivity {
    WebView webView = null;

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, ShowHelperWebViewActivityLhg.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_helper_webview_activity_lhg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lhg_what_is_smtp_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        webView = (WebView) findViewById(R.id.helper_web_view);
        if (getIntent().getIntExtra("type", 1) == 1) {
            webView.loadUrl("file:///android_asset/help_smtp.html");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
