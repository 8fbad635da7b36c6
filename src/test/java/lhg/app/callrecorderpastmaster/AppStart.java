package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric as its host (not a test; see README):
 * {@code mvn -o test -Dtest=AppStart -Dsdcard=<folder>}. The storage card is the given folder, so the
 * recordings are those in {@code <folder>/thlygs_crpm} and {@code <folder>/thlygs_crpm/01favorite}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard", "sdcard")).toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The user grants every permission that the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        StartMainActivity start = Robolectric.setupActivity(StartMainActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Let both tabs scan their folders.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (ShowListBaseFragment tab : new ShowListBaseFragment[]{main.generalFragment, main.favoriteFragment}) {
            System.out.println(tab.getFolderPath() + ":");
            synchronized (tab.sortLock) {
                for (int g = 0; g < tab.byNameList.groups.size(); g++) {
                    System.out.println("  " + tab.byNameList.groups.get(g).get("groupGName"));
                    for (Map<String, String> child : tab.byNameList.childGroups.get(g)) {
                        System.out.println("    " + child.get("childFileName"));
                    }
                }
            }
        }
    }
}
