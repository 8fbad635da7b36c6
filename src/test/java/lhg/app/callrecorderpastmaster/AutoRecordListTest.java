/*
 * Drives the auto-record list screen end to end under Robolectric, with a content provider
 * registered for the contacts authority. The test opens the list from the main menu and adds one
 * entry picked from contacts. It adds another by typing into AddContactDialog, checking each
 * validation message on the way. It then long-presses to enter selection mode, deletes the first
 * row after confirming, and checks both the database and that going back shows the pager again.
 * names and warning turn the fragment's records and the latest alert into strings for the
 * assertions.
 */
package lhg.app.callrecorderpastmaster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of numbers that are always recorded, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordListTest extends MainTestBase {
    /** The phone's contacts: Alice, 138 1234 5678. */
    public static class Contacts extends ContentProvider {
        /**
         * Reports the provider as loaded; the write methods do nothing because the screen only
         * reads contacts here.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row whatever its URI or selection; addRow needs
            // exactly one value per column, so this works only for a four-column projection.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Alice", "138 1234 5678", 0, 7});
            return c;
        }
    }

    static List<String> names(AutoRecorderListFragment list) {
        List<String> names = new ArrayList<String>();
        // Each record becomes "name number", the form the assertions compare.
        for (Map<String, Object> r : list.records) names.add(r.get("name") + " " + r.get("number"));
        return names;
    }

    static String warning() {
        // AddContactDialog reports its validation errors through this latest alert's message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addsFromContactsAndByHandAndDeletesTheSelection() {
        // Registered before the activity starts, so the contact picker queries this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_auto_record_list);
        idle();
        // Opening the list hides the pager while the fragment fills main_content.
        assertEquals(View.GONE, main.viewPager.getVisibility());
        AutoRecorderListFragment list = (AutoRecorderListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View root = list.getView();

        root.findViewById(R.id.btn1).performClick();
        // With nothing selected, inverse selection selects every contact, here the single row.
        lastDialog().findViewById(R.id.inverse_sel_btn).performClick();
        lastDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals(asList("Alice 138 1234 5678"), names(list));

        root.findViewById(R.id.btn1).performClick();
        lastDialog().findViewById(R.id.can_not_found_btn).performClick();
        AddContactDialog add = (AddContactDialog) lastDialog();
        add.findViewById(R.id.sure_btn).performClick();
        // With both fields empty, the warning lists both problems, one per line.
        assertEquals(app.getString(R.string.lhg_auto_list_add_phone_content_dialog_msg_no_name) + "\n"
                + app.getString(R.string.lhg_auto_list_add_phone_content_dialog_msg_no_phone), warning());
        ((EditText) add.findViewById(R.id.name_edittext)).setText("Bob");
        add.findViewById(R.id.sure_btn).performClick();
        assertEquals(app.getString(R.string.lhg_auto_list_add_phone_content_dialog_msg_no_phone), warning());
        // The dialog stays open while a field is still missing.
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.phone_edittext)).setText("456");
        add.findViewById(R.id.sure_btn).performClick();
        assertEquals(asList("Alice 138 1234 5678", "Bob 456"), names(list));

        ListView rows = (ListView) root.findViewById(R.id.lhg_listview);
        // Calls the long-click listener directly; it switches the list into selection mode and
        // shows the bottom bar.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_lay).getVisibility());
        // After the long press and this click, row 0 (the contact entry) is the selection, as the
        // result below shows.
        rows.performItemClick(null, 0, 0);
        root.findViewById(R.id.del_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList("Bob 456"), names(list));
        // A fresh AutoRecordListDb still finds the typed number, so entries are persisted and not
        // only held in the adapter.
        assertTrue(new AutoRecordListDb(app).hasNumber("456"));

        main.onBackPressed();
        idle();
        // Back closes the list and shows the pager again.
        assertEquals(View.VISIBLE, main.viewPager.getVisibility());
    }
}
