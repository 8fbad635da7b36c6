/*
 * Runs StartMainActivity through its start sequence: the user agreement dialog, then the
 * permission request, then either the app settings screen or MainActivity. Each test answers the
 * agreement with a button, then checks the agreed flag, the next started activity and whether the
 * start activity finishes.
 */
package lhg.app.callrecorderpastmaster;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: agreement first, then the permissions, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void answerAgreement(int button) {
        // Checks that the latest alert dialog really is the agreement before pressing, then idles
        // the main looper so the answer's effects run.
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lhg_user_agreement),
                shadowOf(agreement).getMessage());
        agreement.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disagreeingClosesAndADeniedPermissionOpensTheAppSettings() {
        StartMainActivity start = Robolectric.setupActivity(StartMainActivity.class);
        answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(start.isFinishing());
        assertFalse(AboutActivityLhg.isAgreed(app));

        // A fresh start activity shows the agreement again, since disagreeing did not store it.
        start = Robolectric.setupActivity(StartMainActivity.class);
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AboutActivityLhg.isAgreed(app));
        // The permission request appears as a started activity with ACTION_REQUEST_PERMISSIONS.
        // Clearing it lets the next check see the settings intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        shadowOf(start).clearNextStartedActivities();
        assertFalse(start.isFinishing());
        // A denied RECORD_AUDIO result sends the user to this app's details page in system
        // settings and closes the start screen.
        start.onRequestPermissionsResult(104, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void withEveryPermissionGrantedTheAgreementLeadsToTheMainScreen() throws Exception {
        // Granting every permission the manifest requests skips the request, so accepting leads
        // straight to MainActivity.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        StartMainActivity start = Robolectric.setupActivity(StartMainActivity.class);
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
