/*
 * Drives the main screen with Robolectric on top of MainTestBase. Each test writes empty recording
 * files into the general or favourite folder and starts MainActivity. It then clicks rows, menu
 * items and dialog buttons, and checks the list rows, the files on the card, the preferences and
 * the intents that were started. Rows read as "+name" for a group header and as the file name for
 * a recording. Most checks come after idle() or waitFor(), because scans, moves and renames finish
 * off the main thread. A before-and-after hook clears FileProvider's cached roots, since each test
 * mounts a new temporary card.
 */
package lhg.app.callrecorderpastmaster;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its lists, rows, batch bar, search, file suffix, menu, banner, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainTestBase {
    /**
     * Names take the form name_number_yyyyMMddHHmmss_direction.lhg. The two Tom files share one
     * contact, so they fall in one name group, and all four timestamps lie on different days.
     */
    static final String TOM1 = "Tom_123_20240101101010_in.lhg";
    static final String TOM2 = "Tom_123_20240303121212_out.lhg";
    static final String BOB = "Bob_456_20240202111111_out.lhg";
    static final String ANN = "Ann_789_20240404131313_in.lhg";

    /** Every recording in a tab's list, group by group. */
    static List<String> files(ShowListBaseFragment tab) {
        List<String> files = new ArrayList<String>();
        // Holds the tab's sortLock while walking childGroups, so the walk does not interleave with
        // other code that takes the same lock. Files come out in group order and, within a group,
        // in stored order, which the assertions compare exactly.
        synchronized (tab.sortLock) {
            for (List<Map<String, String>> group : tab.byNameList.childGroups) {
                for (Map<String, String> child : group) files.add(child.get("childFileName"));
            }
        }
        return files;
    }

    static String duration(View row) {
        return ((TextView) row.findViewById(R.id.duration)).getText().toString();
    }

    @Test
    public void listsGroupByNameWithTheIndexBarThenByTime() throws Exception {
        // TOM1 gets no duration metadata while TOM2 reports 95400 ms, so one expanded row shows a
        // formatted time and the other an empty one.
        rec(0, TOM1);
        ShadowMediaMetadataRetriever.addMetadata(rec(0, TOM2).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "95400");
        rec(0, BOB);
        rec(1, ANN);
        startMain();
        final ShowListBaseFragment general = main.generalFragment;
        // Only ANN sits in folder 1. waitFor is needed because startMain only waits for rows in
        // the general tab, so the favourite tab's scan may still be running.
        waitFor(() -> rows(main.favoriteFragment).equals(asList("+Ann")));
        assertEquals(asList("+Bob", "+Tom"), rows(general));
        assertEquals(View.VISIBLE, general.scrollIndexBar.getVisibility());

        // Row 1 is Tom's header. Tapping it expands the group with the newest call first, so TOM2
        // (3 March) comes before TOM1 (1 January).
        row(general, 1).findViewById(R.id.group_layout).performClick();
        idle();
        assertEquals(asList("+Bob", "+Tom", TOM2, TOM1), rows(general));
        // 95400 ms is 95 whole seconds, shown as 00:01:35.
        assertEquals("Duration: 00:01:35", duration(row(general, 2)));
        assertEquals("Duration: ", duration(row(general, 3)));
        row(general, 1).findViewById(R.id.group_layout).performClick();
        idle();
        assertEquals(asList("+Bob", "+Tom"), rows(general));

        // Sorting by time regroups the three general files by day, and the index bar is hidden.
        // The sort order preference of tab 0 becomes 1 while tab 1 keeps 0.
        shadowOf(main).clickMenuItem(R.id.action_sort_by_time);
        assertEquals(1, new AppPrefs(app).getSortOrder(0));
        assertEquals(0, new AppPrefs(app).getSortOrder(1));
        assertEquals(View.GONE, general.scrollIndexBar.getVisibility());
        assertEquals(3, rows(general).size()); // one group a day
        shadowOf(main).clickMenuItem(R.id.action_sort_by_name);
        assertEquals(asList("+Bob", "+Tom"), rows(general));
    }

    @Test
    public void theIndexBarFollowsTheGroupOfTheFirstVisibleRow() throws Exception {
        rec(0, BOB);
        rec(0, TOM1);
        rec(0, TOM2);
        startMain();
        ShowListBaseFragment general = main.generalFragment;
        // Expanding every group and rebuilding makes position 3 a recording inside Tom's group
        // rather than a header.
        general.byNameList.setAllExpanded(true);
        general.rebuildList(); // +Bob, BOB, +Tom, TOM2, TOM1
        // Scrolling row 3 to the top and laying the list out 1 px tall leaves TOM2 as the first
        // visible row.
        general.layoutManager.scrollToPositionWithOffset(3, 0);
        general.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        general.recyclerView.layout(0, 0, 480, 1);
        // The scroll listener is called by hand. It finds the first visible row and reports the
        // header of its group: +Tom, at position 2, with key T.
        general.scrollListener.onScrolled(general.recyclerView, 0, 0);
        assertEquals("T", general.currentGroupKey);
        assertEquals(2, general.currentGroupPosition);
    }

    @Test
    public void aRowPlaysFavouritesDialsAndShares() throws Exception {
        File tom = rec(0, TOM1);
        startMain();
        final ShowListBaseFragment general = main.generalFragment;
        row(general, 0).findViewById(R.id.group_layout).performClick();
        idle();
        View child = row(general, 1);

        // Registers a 95400 ms length for the file with the player shadow before play is pressed,
        // so the dialog has media to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tom.getPath()), new ShadowMediaPlayer.MediaInfo(95400, 0));
        child.findViewById(R.id.play_btn).performClick();
        PlaybackDialog play = (PlaybackDialog) lastDialog();
        assertTrue(play.isShowing());
        assertEquals(RecordDirs.getAppDir(app), play.getFileName());
        TextView title = (TextView) play.findViewById(android.R.id.title);
        assertTrue(title.isShown());
        // The title joins the contact name and the number, both parsed from TOM1.
        assertEquals("Tom(123)", title.getText().toString());
        play.dismiss();

        // The direction icon dials the number taken from the file name, as a tel: URI.
        child.findViewById(R.id.in_out).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        child.findViewById(R.id.share_out).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser, and the ACTION_SEND intent travels inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Favouriting moves the file rather than copying it: it is gone from the general folder
        // and present in the favourite one. Both tabs then show the change.
        child.findViewById(R.id.favorite).performClick();
        assertFalse(tom.exists());
        assertTrue(new File(RecordDirs.getFavoriteDir(app), TOM1).exists());
        waitFor(() -> files(main.favoriteFragment).equals(asList(TOM1)) && rows(general).isEmpty());
    }

    /** The thread of a timer started since the snapshot of threads. */
    static Thread newTimerThread(Set<Thread> before) {
        // java.util.Timer names its threads Timer-N by default. Checking against the snapshot
        // tells a newly started timer apart from those already running; the first new match is
        // returned.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !before.contains(t)) return t;
        }
        throw new AssertionError("no timer thread");
    }

    @Test
    public void closingThePlaybackDialogEndsItsTimerAndShowingItAgainStartsOne() throws Exception {
        File tom = rec(0, TOM1);
        startMain();
        ShowListBaseFragment general = main.generalFragment;
        row(general, 0).findViewById(R.id.group_layout).performClick();
        idle();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tom.getPath()), new ShadowMediaPlayer.MediaInfo(95400, 0));

        // The playback dialog runs a Timer while shown. Each show must start one, and each close,
        // by the exit button or by dismiss, must end it.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        row(general, 1).findViewById(R.id.play_btn).performClick();
        PlaybackDialog play = (PlaybackDialog) lastDialog();
        Thread timer = newTimerThread(before);
        play.findViewById(R.id.exit_btn).performClick();
        idle();
        // join waits up to 5 s for the ended timer thread to finish before it is checked.
        timer.join(5000);
        assertFalse(timer.isAlive());

        before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        row(general, 1).findViewById(R.id.play_btn).performClick();
        play = (PlaybackDialog) lastDialog();
        timer = newTimerThread(before);
        play.dismiss();
        timer.join(5000);
        assertFalse(timer.isAlive());
        before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        // Showing the same dialog object again must create a fresh timer thread.
        play.show();
        timer = newTimerThread(before);
        assertTrue(timer.isAlive());
        play.dismiss();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void aRowSharesItsFileThroughTheFileProvider() throws Exception {
        rec(0, TOM1);
        startMain();
        row(main.generalFragment, 0).findViewById(R.id.group_layout).performClick();
        idle();
        row(main.generalFragment, 1).findViewById(R.id.share_out).performClick();
        // The file arrives as the EXTRA_STREAM of the ACTION_SEND intent wrapped by the chooser.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a file URI may not leave the app from Android 7.0
        assertEquals("lhg.my.fileProvider", stream.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** FileProvider keeps, for good, the roots that it first resolved; each test has a storage card of its own. */
    @org.junit.Before
    @org.junit.After
    public void forgetTheFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection and read with a null
        // instance.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void batchSelectsAllOrUpToADateAndDeletesIntoTheRecycleBin() throws Exception {
        rec(0, TOM1);
        rec(0, TOM2);
        rec(0, BOB);
        startMain();
        final ShowListBaseFragment general = main.generalFragment;
        View bar = general.getView();
        row(general, 0).findViewById(R.id.group_layout).performClick();
        idle();
        // A long press on a recording opens the batch bar and expands every group, so all five
        // rows show.
        row(general, 1).findViewById(R.id.item_layout_all).performLongClick();
        idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.batch_top_layout).getVisibility());
        assertEquals(asList("+Bob", BOB, "+Tom", TOM2, TOM1), rows(general));
        bar.findViewById(R.id.select_all).performClick();
        // Only recordings count as checked: three files, not the two headers.
        assertEquals(3, general.positionIndex.countChecked());

        // back closes the batch bar first
        main.onBackPressed();
        assertFalse(general.batchBar.isBarVisible());
        assertFalse(main.isFinishing());

        // The long press is repeated because back closed batch mode.
        row(general, 0).findViewById(R.id.group_layout).performClick();
        idle();
        row(general, 1).findViewById(R.id.item_layout_all).performLongClick();
        idle();
        bar.findViewById(R.id.batch_select).performClick();
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        // DatePicker months start at 0, so this is 15 January 2024, and only files up to that day
        // get checked.
        date.updateDate(2024, 0, 15);
        // A plain dismiss still applies the chosen date; the next test shows cancel and back do
        // not.
        date.dismiss();
        idle();
        assertEquals(1, general.positionIndex.countChecked()); // only the call of 1 January

        // Delete asks for confirmation. The positive button moves the checked file into the
        // recycle bin and closes the batch bar.
        bar.findViewById(R.id.delete_selection).performClick();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(RecordDirs.getRecycleBinDir(app), TOM1).exists());
        assertFalse(new File(RecordDirs.getAppDir(app), TOM1).exists());
        // After the rescan, Bob's group lists BOB and Tom's group keeps only TOM2.
        waitFor(() -> files(general).equals(asList(BOB, TOM2)));
        assertFalse(general.batchBar.isBarVisible());
    }

    @Test
    public void cancellingTheBatchDatePickerSelectsNothing() throws Exception {
        rec(0, TOM1);
        rec(0, TOM2);
        rec(0, BOB);
        startMain();
        ShowListBaseFragment general = main.generalFragment;
        View bar = general.getView();
        row(general, 0).findViewById(R.id.group_layout).performClick();
        idle();
        row(general, 1).findViewById(R.id.item_layout_all).performLongClick();
        idle();
        // Entering batch mode checks nothing by itself.
        assertEquals(0, general.positionIndex.countChecked());

        bar.findViewById(R.id.batch_select).performClick();
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        // Month 11 is December, a date that would check all three files if it were applied.
        date.updateDate(2024, 11, 31);
        // Neither the negative button nor back applies the date.
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(date.isShowing());
        assertEquals(0, general.positionIndex.countChecked());

        bar.findViewById(R.id.batch_select).performClick();
        date = (DatePickerDialog) lastDialog();
        date.updateDate(2024, 11, 31);
        date.onBackPressed();
        idle();
        assertEquals(0, general.positionIndex.countChecked());

        bar.findViewById(R.id.batch_select).performClick();
        date = (DatePickerDialog) lastDialog();
        // Month 1 is February, so the cut-off of 15 February leaves out TOM2 of 3 March.
        date.updateDate(2024, 1, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, general.positionIndex.countChecked()); // the calls of 1 January and 2 February
    }

    @Test
    public void searchFiltersAndATapReturnsToTheTabAtTheFile() throws Exception {
        rec(0, TOM1);
        rec(0, TOM2);
        rec(1, ANN);
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Search is opened for a result. The test starts SearchActivityLhg itself from the
        // recorded intent and later hands the result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchActivityLhg search = start(SearchActivityLhg.class, request.intent);
        EditText text = (EditText) search.findViewById(R.id.etSearch);
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        text.setText("Tom");
        // The filter reruns as soon as the text is set, and both Tom recordings match.
        assertEquals(2, list.getAdapter().getCount());
        text.setText("Ann");
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the only hit, a file in the favourite folder, ends the search with
        // RESULT_SEARCH.
        list.performItemClick(null, 0, 0);
        assertEquals(MainActivity.RESULT_SEARCH, shadowOf(search).getResultCode());

        shadowOf(main).receiveResult(request.intent, MainActivity.RESULT_SEARCH, shadowOf(search).getResultIntent());
        // The result moves the pager to tab 1 and expands Ann's group so her file is listed.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(asList("+Ann", ANN), rows(main.favoriteFragment));
    }

    @Test
    public void switchingTheSuffixRenamesEveryRecordingAndTheListsFollow() throws Exception {
        rec(0, TOM1);
        rec(1, ANN);
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_suffix);
        assertEquals(main.getString(R.string.main_file_suffix), ((TextView) lastDialog().findViewById(android.R.id.title)).getText().toString());
        // Choosing the AMR option renames the files in both folders to .amr and stores suffix 1.
        lastDialog().findViewById(R.id.amr_gs_radiobtn).performClick();
        final String tom = TOM1.replace(".lhg", ".amr"), ann = ANN.replace(".lhg", ".amr");
        waitFor(() -> files(main.generalFragment).equals(asList(tom)) && files(main.favoriteFragment).equals(asList(ann)));
        assertEquals(1, new AppPrefs(app).getSuffix());
        assertTrue(new File(RecordDirs.getAppDir(app), tom).exists());
        assertFalse(new File(RecordDirs.getFavoriteDir(app), ANN).exists());
    }

    @Test
    public void switchingTheSuffixKeepsARecordingWhoseNameIsTaken() throws Exception {
        // An .amr twin of TOM1 already exists, so renaming TOM1 would collide with it.
        File lhg = rec(0, TOM1), amr = rec(0, TOM1.replace(".lhg", ".amr"));
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_suffix);
        lastDialog().findViewById(R.id.amr_gs_radiobtn).performClick();
        // The rename shows a progress dialog, so the test waits until none is showing before it
        // looks at the files.
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.ProgressDialog && d.isShowing()) return false; // still renaming
            }
            return true;
        });
        assertTrue(lhg.exists());
        assertTrue(amr.exists());
    }

    @Test
    public void theMenuReachesEveryScreenAndDialog() throws Exception {
        // Started without startMain because this test needs no recordings.
        main = start(MainActivity.class, null);
        MenuItem mode = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_recorder_mode);
        // The recorder mode item takes its title from RecorderModeDialog and is selected through
        // onOptionsItemSelected directly.
        assertEquals(RecorderModeDialog.getMenuTitle(main), mode.getTitle().toString());
        main.onOptionsItemSelected(mode);
        assertTrue(lastDialog() instanceof AlertDialog && lastDialog().isShowing());
        shadowOf(main).clickMenuItem(R.id.action_notify_icon);
        assertTrue(lastDialog() instanceof NotifyIconDialog);
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        assertTrue(lastDialog() instanceof lhg.lib.my.global.GlobalDialog.PayModeSelDialog);
        shadowOf(main).clickMenuItem(R.id.action_recycle_bin);
        assertEquals(RecycleBinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_backup_email);
        assertEquals(BackupToEmailSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_check_update); // no update server here
        waitFor(() -> main.getString(R.string.lhg_update_is_the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // Starting the main screen is expected to have started CallRecorderService.
        assertEquals(CallRecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theBannerShowsAtTheChosenEdgeUntilTheAdsArePaidFor() {
        main = start(MainActivity.class, null);
        // By default only the bottom container holds the banner.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_banner_top)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_banner_bottom)).getChildCount());
        AppPrefs prefs = new AppPrefs(app);
        prefs.setBannerInTop(true);
        // A fresh activity is started so that the changed preference is seen.
        MainActivity top = start(MainActivity.class, null);
        assertEquals(1, ((ViewGroup) top.findViewById(R.id.main_banner_top)).getChildCount());
        prefs.syncAdSwitch(); // what a payment does
        MainActivity paid = start(MainActivity.class, null);
        // Once the ad switch is synced, neither container gets a banner.
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.main_banner_top)).getChildCount());
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.main_banner_bottom)).getChildCount());
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreementAndExitClosesTheApp() throws Exception {
        main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivityLhg about = start(AboutActivityLhg.class, shadowOf(main).getNextStartedActivity());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_text_lhg)).getText().toString());
        about.findViewById(R.id.user_agreement).performClick();
        assertEquals(app.getString(R.string.lhg_user_agreement), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(main).clickMenuItem(R.id.action_exit);
        Intent exit = shadowOf(main).getNextStartedActivity();
        // Exit starts MyFinishActivity with CLEAR_TASK, so the rest of the task goes away with it.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MyFinishActivity finish = start(MyFinishActivity.class, exit);
        // Each idle() runs the main looper for 50 ms, 150 ms in all, before MyFinishActivity is
        // expected to be finishing.
        idle();
        idle();
        idle();
        assertTrue(finish.isFinishing());
    }
}
