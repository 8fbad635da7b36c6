package lhg.app.callrecorderpastmaster;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Storage card, recordings and the main screen for the tests of the app's screens. */
public abstract class MainTestBase {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    MainActivity main;

    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Pauses what was started, which stops the folder scans. */
    @After
    public void stopAll() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Makes a recording in the general (0), favourite (1) or recycle bin (2) folder. */
    File rec(int where, String name) throws Exception {
        String dir = where == 0 ? RecordDirs.getAppDir(app) : where == 1 ? RecordDirs.getFavoriteDir(app) : RecordDirs.getRecycleBinDir(app);
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Starts MainActivity and waits until both tabs have scanned their folders. */
    MainActivity startMain() throws Exception {
        main = start(MainActivity.class, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !main.generalFragment.isSelectMode() && !main.favoriteFragment.isSelectMode()
                        && main.generalFragment.positionIndex.size() > 0;
            }
        });
        return main;
    }

    /** Runs the main looper until the condition holds (the scans run on threads of their own). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The rows that a tab shows: "+name" for a group, the file name for a recording. */
    static List<String> rows(ShowListBaseFragment tab) {
        List<String> rows = new ArrayList<String>();
        GroupedRecordList list = tab.positionIndex;
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.isGroup(i) ? "+" + list.getGroupName(i) : list.getFileName(i));
        }
        return rows;
    }

    /** The view of a row of a tab's list, laid out first. */
    static View row(ShowListBaseFragment tab, int position) {
        RecyclerView rv = tab.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
