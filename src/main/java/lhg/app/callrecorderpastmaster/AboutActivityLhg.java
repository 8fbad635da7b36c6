/*
 * Shows an about screen with the app version and a button that reopens the user agreement dialog.
 * Static helpers let other code show that dialog, read and store the agreement flag through
 * AppPrefs, and launch this activity. onCreate inflates the layout, makes the toolbar the action
 * bar and looks up the text view and button; refreshAbout then fills them in. In the dialog,
 * agreeing stores true and only dismisses it, while disagreeing stores false and also closes the
 * activity.
 */
package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivityLhg extends AppCompatActivity {
    TextView aboutText = null;
    Button agreementButton = null;

    static boolean enabled = true;

    /**
     * Builds and shows the dialog at once; the caller's listeners decide what each button does,
     * and nothing is returned.
     */
    static public void showAgreementDialog(final Context context, DialogInterface.OnClickListener agree, DialogInterface.OnClickListener disagree) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.lhg_user_agreement);
        alertDialogBuilder.setPositiveButton(R.string.lhg_i_agree, agree);
        alertDialogBuilder.setNegativeButton(R.string.lhg_i_disagree, disagree);

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    static public void setAgreed(Context context, boolean agreed) {
        // Writes only when the stored value differs, so repeating the same choice reads the
        // preference but does not write it.
        if (isAgreed(context) != agreed) {
            new AppPrefs(context).setUserAgreed(agreed);
        }
    }

    static public void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivityLhg.class));
    }

    static public boolean isAgreed(Context context) {
        return new AppPrefs(context).isUserAgreed();
    }

    /**
     * Returns an empty string if the package lookup throws; the exception is printed, not
     * rethrown.
     */
    String getVersionName(Context context) {
        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    void refreshAbout() {
        String str = "";
        str += getVersionName(this);

        final String localeText = getResources().getConfiguration().locale.getLanguage();
        if (localeText.equals(""))
            str = str + "";
        else
            str = str + "";

        // These null checks let refreshAbout run even when the layout lacks either view, since
        // findViewById then returns null.
        if (aboutText != null) {
            aboutText.setText(str);
        }

        if (agreementButton != null) {
            // Each call replaces the button's listener, so calling refreshAbout again still leaves
            // just one.
            agreementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAgreementDialog(AboutActivityLhg.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreeing records true and keeps the about screen open.
                            AboutActivityLhg.setAgreed(AboutActivityLhg.this, true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Disagreeing records false and closes the about screen as well as the
                            // dialog.
                            AboutActivityLhg.setAgreed(AboutActivityLhg.this, false);
                            AboutActivityLhg.this.finish();
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.about_lay_lhg);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        // There is no null check here, so onCreate throws NullPointerException if the layout has
        // no R.id.toolbar.
        mActionBarToolbar.setTitle(R.string.lhg_about_lhg);

        mActionBarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Once the toolbar is the action bar, its navigation icon arrives in onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(mActionBarToolbar);

        aboutText = (TextView) super.findViewById(R.id.about_text_lhg);
        agreementButton = (Button) super.findViewById(R.id.user_agreement);

        // Must come after both lookups, because it reads the aboutText and agreementButton fields.
        refreshAbout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back arrow finishes the activity, and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This lifecycle override and the ones around it only call through to super.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
