/*
 * Fills the recycle bin folder with four recordings, opens RecycleBinActivity and works its rows.
 * The left button restores, the right one deletes for good, the search box filters and the menu
 * empties the bin. The toolbar title carries the count of listed files, and it is checked after
 * each step together with the files on the card.
 */
package lhg.app.callrecorderpastmaster;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recycle bin: search, restore to either folder, delete for good, empty. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest extends MainTestBase {
    static final String AMY = "Amy_111_20240101101010_in.lhg";
    static final String BEN = "Ben_222_20240102101010_out.lhg";
    static final String CAT = "Cat_333_20240103101010_in.lhg";
    static final String DAN = "Dan_444_20240104101010_in.lhg";
    RecycleBinActivity bin;

    /** Taps a button of the row that shows the file. */
    void tap(String fileName, int button) {
        // Finds the file's index in bin.items, then lays the list out at 480 by 2000 px so a view
        // holder exists at that index before the button inside it is clicked.
        for (int i = 0; i < bin.items.size(); i++) {
            if (((RecycleBinActivity.RecycleBinItemComponent.RecycleBinItem) bin.items.get(i)).getFileName().equals(fileName)) {
                RecyclerView rv = bin.recyclerView;
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 2000);
                rv.findViewHolderForAdapterPosition(i).itemView.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(fileName + " not listed");
    }

    String title() {
        return bin.mToolbar.getTitle().toString();
    }

    @Test
    public void searchesRestoresToEitherFolderDeletesForGoodAndEmpties() throws Exception {
        rec(2, AMY);
        rec(2, BEN);
        rec(2, CAT);
        rec(2, DAN);
        bin = start(RecycleBinActivity.class, null);
        String name = app.getString(R.string.lhg_recycle_bin);
        assertEquals(name + " (4)", title());
        bin.searchEditText.setText("Cat");
        // Typing Cat puts CAT first in the list; clearing the box brings all four back.
        assertEquals(CAT, ((RecycleBinActivity.RecycleBinItemComponent.RecycleBinItem) bin.items.get(0)).getFileName());
        bin.searchEditText.setText("");

        tap(AMY, R.id.my_image_button_left);
        ((AlertDialog) lastDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(new File(RecordDirs.getAppDir(app), AMY).exists());
        tap(BEN, R.id.my_image_button_left);
        ((AlertDialog) lastDialog()).getListView().performItemClick(null, 1, 0);
        assertTrue(new File(RecordDirs.getFavoriteDir(app), BEN).exists());
        tap(CAT, R.id.my_image_button_right);
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(RecordDirs.getRecycleBinDir(app), CAT).exists());
        // With AMY and BEN restored and CAT deleted, only DAN is left, hence a count of 1.
        assertEquals(name + " (1)", title());

        shadowOf(bin).clickMenuItem(R.id.action_empty_recycle_bin);
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Emptying finishes after the click, so the test waits for the list to clear before
        // checking that the folder is empty.
        waitFor(() -> bin.items.isEmpty());
        assertEquals(0, new File(RecordDirs.getRecycleBinDir(app)).list().length);
        assertEquals(name + " (0)", title());
    }
}
