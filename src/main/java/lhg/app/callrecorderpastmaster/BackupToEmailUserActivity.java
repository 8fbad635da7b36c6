/*
 * Lets the user enter an e-mail address and password, checks them on a worker thread, and stores
 * the account in CallRecordDb when the check passes. A valid tap on the login button goes to
 * startLogin, which locks the form, shows a progress dialog and starts LoginThread. That thread
 * calls EmailOperator.testLogin and hands the two result flags to sendLoginResult, which posts
 * them to LoginHandler. The handler runs onLoginResult on the main thread to save the account or
 * show a warning. updateAccountState then shows either the login form or the signed-in panel with
 * its sign-out button.
 */
package lhg.app.callrecorderpastmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import lhg.lib.my.email.EmailOperator;
import lhg.lib.my.global.GlobalFun;

public class BackupToEmailUserActivity extends AppCompatActivity {
    static boolean loginEnabled = true;
    Button loginButton = null;
    EditText nameField = null, passwordField = null;
    ProgressDialog progressDialog = null;
    View smtpHelpView = null, loginLayer = null;

    TextView showNameView = null;
    Button signOutButton = null;
    View accountLayer = null;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BackupToEmailUserActivity.class));
    }

    void setupListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login starts only when both fields are non-empty and the name passes
                // EmailOperator.isAnEmailAddress; any failed check shows the same warning as a
                // rejected login, without contacting a server.
                if (TextUtils.isEmpty(nameField.getText().toString()) == false
                        && TextUtils.isEmpty(passwordField.getText().toString()) == false
                        && EmailOperator.isAnEmailAddress(nameField.getText().toString())) {
                    startLogin(nameField.getText().toString(),
                            passwordField.getText().toString(),
                            getResources().getString(R.string.app_name));

                } else {
                    AlertDialog.Builder dl = new AlertDialog.Builder(BackupToEmailUserActivity.this);
                    dl.setTitle(v.getResources().getText(R.string.lhg_warning));
                    dl.setMessage(v.getResources().getText(R.string.lhg_the_email_address_or_authorization_code_error_));
                    dl.setPositiveButton(v.getResources().getText(R.string.cancel_lhg),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dl.show();
                }
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailUserActivity.this);
                builder.setTitle(R.string.lhg_sign_out);
                builder.setMessage(R.string.lhg_sign_out_que);
                builder.setNegativeButton(R.string.lhg_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.lhg_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deleting the stored account and then calling updateAccountState switches
                        // the screen back to the enabled login form; updateAccountState also
                        // closes the database opened here.
                        CallRecordDb.deleteEmailUser(CallRecordDb.openDatabase());
                        updateAccountState();
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

        smtpHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelperWebViewActivityLhg.launch(v.getContext(), 1);
            }
        });
    }

    /**
     * Inputs are disabled first so a second tap cannot start another thread; the form and the
     * non-cancelable progress dialog stay locked until onLoginResult runs.
     */
    void startLogin(String srcAdrees, String srcPassword, String displayName) {
        disableInputs();
        showProgress();
        loginThread = new LoginThread(this);
        loginThread.setCredentials(srcAdrees, srcPassword, displayName);
        loginThread.start();
    }

    /**
     * Called from LoginThread on its worker thread, so it only builds a message and posts it; the
     * UI work happens later in LoginHandler.handleMessage. The bundle keys and what = 0 must match
     * what that handler reads.
     */
    public void sendLoginResult(boolean allSuccess, boolean loginSuccess, String srcAddress, String srcPassword) {
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putBoolean("allSuccess", allSuccess);
        bundle.putBoolean("loginSuccess", loginSuccess);
        bundle.putString("srcadress", srcAddress);
        bundle.putString("password", srcPassword);

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Picks the visible panel from the stored account alone: a non-null account with a non-empty
     * name shows the account panel with login inputs disabled, anything else shows the enabled
     * login form. Because onLoginResult ends here, this is also what re-enables the form after a
     * failed attempt.
     */
    void updateAccountState() {
        CallRecordDb.EmailAccount account = CallRecordDb.getEmailAccount(CallRecordDb.openDatabase());
        // The database is closed right after the read, so every caller gets a closed database
        // back.
        CallRecordDb.closeDatabase();
        if (account != null && !TextUtils.isEmpty(account.getName())) {
            disableInputs();
            showNameView.setText(account.getName());
            loginLayer.setVisibility(View.GONE);
            accountLayer.setVisibility(View.VISIBLE);
        } else {
            enableInputs();
            loginLayer.setVisibility(View.VISIBLE);
            accountLayer.setVisibility(View.GONE);
        }
    }

    /**
     * The two flags give three outcomes: both true saves the account; both false shows the
     * credential warning; one true and one false, for example allSuccess false with loginSuccess
     * true, shows the connection error. Every path ends in updateAccountState, which re-enables
     * the form when nothing was saved.
     */
    public void onLoginResult(boolean allSuccess, boolean loginSuccess, String srcAddress, String srcPassword) {
        hideProgress();
        if (allSuccess && loginSuccess) {
            // The address is passed both as the first value and again after the password.
            CallRecordDb.saveEmailUser(CallRecordDb.openDatabase(), srcAddress, srcPassword, srcAddress);
            CallRecordDb.closeDatabase();
        } else {
            if (!allSuccess && !loginSuccess) {
                AlertDialog.Builder dl = new AlertDialog.Builder(this);
                dl.setTitle(getResources().getText(R.string.lhg_warning));
                dl.setMessage(getResources().getText(R.string.lhg_the_email_address_or_authorization_code_error_));
                dl.setPositiveButton(getResources().getText(R.string.cancel_lhg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dl.show();
            } else {
                AlertDialog.Builder dl = new AlertDialog.Builder(this);
                dl.setTitle(getResources().getText(R.string.lhg_warning));
                dl.setMessage(getResources().getText(R.string.lhg_connection_error_msg));
                dl.setPositiveButton(getResources().getText(R.string.cancel_lhg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dl.show();
            }
        }
        updateAccountState();
    }

    void disableInputs() {
        loginButton.setEnabled(false);
        nameField.setEnabled(false);
        passwordField.setEnabled(false);
    }

    void enableInputs() {
        loginButton.setEnabled(true);
        nameField.setEnabled(true);
        passwordField.setEnabled(true);
    }

    void showProgress() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.lhg_logging_in));
        // Not cancelable, so the user cannot dismiss it while the thread runs; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void hideProgress() {
        progressDialog.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_to_email_user_activity);
        loginLayer = findViewById(R.id.add_email_user_layer);
        loginButton = (Button) findViewById(R.id.log_in);
        smtpHelpView = findViewById(R.id.what_is_smtp);
        nameField = (EditText) findViewById(R.id.name);
        passwordField = (EditText) findViewById(R.id.password);
        progressDialog = new ProgressDialog(this);

        accountLayer = findViewById(R.id.show_email_user_layer);
        signOutButton = (Button) findViewById(R.id.sign_out);
        showNameView = (TextView) findViewById(R.id.show_name);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle(R.string.lhg_bakcup_to_email);
        tb.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(tb);
        setupListeners();
        // Chooses the starting panel from the stored account, so a user who already signed in sees
        // the account panel at once.
        updateAccountState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any login result still queued, so it is not delivered to the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Delivers the login result from the worker thread to the activity on the UI thread.
    private static class LoginHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a closed activity in memory; if the activity
         * has already been collected, the result is dropped.
         */
        private final WeakReference<BackupToEmailUserActivity> activityRef;

        public LoginHandler(BackupToEmailUserActivity backupToEmailUserActivity) {
            activityRef = new WeakReference<>(backupToEmailUserActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, the code that sendLoginResult uses.
            if (msg.what == 0) {
                String srcadress = msg.getData().getString("srcadress");
                String pass = msg.getData().getString("password");
                boolean allSuccess = msg.getData().getBoolean("allSuccess");
                boolean loginSuccess = msg.getData().getBoolean("loginSuccess");
                
                if (activityRef.get() != null) {
                    activityRef.get().onLoginResult(allSuccess, loginSuccess, srcadress, pass);
                }
            }
        }
    }

    /**
     * Created by the no-argument Handler constructor while the activity is being built. It is
     * therefore bound to the main thread's Looper, so handleMessage and onLoginResult run on the
     * UI thread.
     */
    private final LoginHandler handler = new LoginHandler(this);
    LoginThread loginThread = null;

    // Tests the e-mail login off the UI thread and reports the result back to the activity.
    private static class LoginThread extends Thread {
        /**
         * These stay empty until setCredentials runs; startLogin calls it before start, otherwise
         * the check would run with empty strings.
         */
        private String srcAdrees = "";
        private String srcPassword = "";
        private String displayName = "";
        /**
         * Weak, so the running check does not hold the activity; if the activity is collected
         * before the check ends, no result is posted.
         */
        private final WeakReference<BackupToEmailUserActivity> activityRef;

        LoginThread(BackupToEmailUserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void setCredentials(String srcAdrees, String srcPassword, String displayName) {
            this.srcAdrees = srcAdrees;
            this.srcPassword = srcPassword;
            this.displayName = displayName;
        }

        @Override
        public void run() {
            super.run();

            // Runs here rather than on the UI thread. The address fills three argument slots, and
            // two values from GlobalFun.getRandomAtoZ(8) are passed last.
            EmailOperator.MyResult results = EmailOperator.testLogin(null, srcAdrees, srcPassword, srcAdrees, srcAdrees,
                    "", "", GlobalFun.getRandomAtoZ(8), GlobalFun.getRandomAtoZ(8));

            if (activityRef.get() != null) {
                activityRef.get().sendLoginResult(results.isAllSuccess(), results.isLoginSuccess(),
                        srcAdrees, srcPassword);
            }
        }
    }
}
