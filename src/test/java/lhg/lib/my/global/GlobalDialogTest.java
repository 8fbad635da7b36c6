/*
 * Builds an AppCompat activity with the app theme and asks GlobalDialog.Alert for a two-button
 * dialog with a no-op listener on each button. It then reads the latest dialog from ShadowDialog
 * to check that each button shows the text passed for it.
 */
package lhg.lib.my.global;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The helper library's dialog builders. */
@RunWith(RobolectricTestRunner.class)
public class GlobalDialogTest {
    @Test
    public void anAlertLabelsItsButtonsWithTheirOwnTexts() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat dialog needs an AppCompat theme, which has to be set before setup creates
        // the activity.
        controller.get().setTheme(lhg.app.callrecorderpastmaster.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        DialogInterface.OnClickListener none = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // "Send" and "Cancel" are the labels the two buttons must show; the trailing arguments are
        // left null or 0.
        GlobalDialog.Alert(activity, "Send now", "Send", null, none, "Cancel", none, true,
                null, null, null, null, 0, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals("Send", positive.getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The activity is torn down here because this class has no @After method.
        controller.pause().stop().destroy();
    }
}
