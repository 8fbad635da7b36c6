/*
 * Lets the user reach MainActivity only after accepting the agreement and holding the required
 * runtime permissions. Each onResume either shows the agreement dialog, which finishes the
 * activity on decline, or calls launchMainIfPermitted. That method starts MainActivity and
 * finishes only when checkAndRequestPermissions reports that no listed permission is missing.
 * Missing permissions are requested with one request per permission. onRequestPermissionsResult
 * reacts to any denial with a toast, opens the app's system settings page and finishes. Because
 * the check runs again on every resume, the activity moves on to MainActivity when it resumes
 * after the permission prompts with everything granted.
 */
package lhg.app.callrecorderpastmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Entry activity: checks the agreement, then requests the needed permissions
 * and starts MainActivity once all of them are granted.
 */
public class StartMainActivity extends AppCompatActivity
{
    /**
     * Below API 23 it returns true without checking, since permissions are then granted at install
     * time. From API 23 it checks eight permissions in a fixed order and makes a separate
     * requestPermissions call for each missing one. True therefore means none was missing; false
     * means requests were just issued, not that anything was denied.
     */
    public static boolean checkAndRequestPermissions(AppCompatActivity activity)
    {
        // These request codes must match the literal case labels 100 to 107 in
        // onRequestPermissionsResult. For example, READ_CONTACTS uses 101 in both places.
        final int PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = 100;
        final int PERMISSIONS_CODE_READ_CONTACT_GRANTED = 101;
        final int PERMISSIONS_CODE_READ_PHONE_STATE = 102;
        final int PERMISSIONS_CODE_PROCESS_OUTGOING_CALLS = 103;
        final int PERMISSIONS_CODE_RECORD_AUDIO = 104;
        final int PERMISSIONS_CODE_INTERNET = 105;
        final int PERMISSIONS_CODE_RECEIVE_BOOT_COMPLETED = 106;
        final int PERMISSIONS_CODE_ACCESS_COARSE = 107;
        boolean isAllGranted = false;
        // Normal-protection permissions such as INTERNET and RECEIVE_BOOT_COMPLETED are granted at
        // install on these versions, so their checks normally pass and trigger no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            isAllGranted = true;
            if (ContextCompat.checkSelfPermission(activity, "android.permission.RECEIVE_BOOT_COMPLETED") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECEIVE_BOOT_COMPLETED"}, PERMISSIONS_CODE_RECEIVE_BOOT_COMPLETED);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, PERMISSIONS_CODE_ACCESS_COARSE);
            }

            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, PERMISSIONS_CODE_READ_CONTACT_GRANTED);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, PERMISSIONS_CODE_READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.PROCESS_OUTGOING_CALLS") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.PROCESS_OUTGOING_CALLS"}, PERMISSIONS_CODE_PROCESS_OUTGOING_CALLS);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, PERMISSIONS_CODE_RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(activity, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)
            {
                isAllGranted = false;
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.INTERNET"}, PERMISSIONS_CODE_INTERNET);
            }
        }
        else
        {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        // An empty result means the request was interrupted. It is treated as a cancellation and
        // ignored, not as a denial.
        if (grantResults == null || grantResults.length == 0)
        {
            return;
        }
        boolean isPermissionsGranted = true;
        // Each request carries exactly one permission, so only grantResults[0] is read for every
        // code.
        switch (requestCode)
        {
            case 100:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_write_external_storage_granted_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 101:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_read_contact_granted_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 102:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_read_phone_state_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 103:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_process_outgoing_calls_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 104:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_record_audio_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 105:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_internet_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 106:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_error_receive_boot_completed_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            case 107:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    String message = StartMainActivity.this.getResources().getString(R.string.lhg_permissions_access_coarse_error);
                    Toast.makeText(StartMainActivity.this, message, Toast.LENGTH_LONG).show();
                    isPermissionsGranted = false;
                }
                break;
            // An unknown request code leaves isPermissionsGranted true, so nothing further happens
            // for it.
            default:
                break;
        }
        // One denial is enough to open the settings page and close this activity. The toast shown
        // above names the permission that was refused.
        if (!isPermissionsGranted)
        {
            // let the user grant the missing permission in the app's settings page
            try
            {
                // Any failure to start the settings screen, such as no activity handling the
                // intent, is swallowed so that finish() below still runs.
                Intent settingIntent = buildAppSettingsIntent();
                startActivity(settingIntent);
            }
            catch (Exception e)
            {

            }
            finish();
        }
    }

    /**
     * From API 9 the intent targets the app's details page through a package: URI for this
     * package. Older levels open the settings app's installed-app screen with the package name as
     * an extra. The two conditions, >= 9 and <= 8, cover every level, so the intent always gets an
     * action.
     */
    private Intent buildAppSettingsIntent()
    {
        Intent intent = new Intent();
        // NEW_TASK is added so the settings screen opens even though this activity finishes
        // straight after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_mail_activity_layer_lhg);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Checked on every resume, so the agreement dialog appears each time the activity returns
        // to the foreground until the user accepts.
        if (!AboutActivityLhg.isAgreed(this))
        {
            AboutActivityLhg.showAgreementDialog(this,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Storing the acceptance before launching means the next resume, for
                            // example after the permission prompts, skips the dialog.
                            AboutActivityLhg.setAgreed(StartMainActivity.this, true);
                            launchMainIfPermitted();
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Declining is stored as well, and the activity closes without
                            // requesting any permission.
                            AboutActivityLhg.setAgreed(StartMainActivity.this, false);
                            finish();
                            dialog.dismiss();
                        }
                    }
            );
        }
        else
        {
            launchMainIfPermitted();
        }
    }

    /**
     * When permissions are missing, the activity stays open behind the system prompts, and the
     * check runs again on the next onResume.
     */
    void launchMainIfPermitted()
    {
        if (checkAndRequestPermissions(this))
        {
            startActivity(new Intent(StartMainActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
