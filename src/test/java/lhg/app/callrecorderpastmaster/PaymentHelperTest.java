/*
 * Picks the first pay mode from the remove-ads dialog on a device that reports the payment
 * client's package. Checks that the failed payment closes the dialog, shows the interruption toast
 * and leaves the ad preferences as they were.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Removing the ads through the pay SDK stand-in, which answers every payment with "unpaid". */
@RunWith(RobolectricTestRunner.class)
public class PaymentHelperTest {

    @Test
    public void choosingAlipayRunsThePaymentWhichFailsAndTheAdsStayOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the phone has the Alipay client, so the payment reaches the pay SDK
        PackageInfo alipay = new PackageInfo();
        // Installing this package makes the app treat the payment client as present.
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(main.getPackageManager()).installPackage(alipay);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_remove_ads));
        Dialog payModes = ShadowDialog.getLatestDialog();
        payModes.findViewById(R.id.notify_zero).performClick();

        assertFalse(payModes.isShowing());
        assertEquals("支付中断!", ShadowToast.getTextOfLatestToast());
        AppPrefs prefs = new AppPrefs(main);
        assertTrue(prefs.isAdViewOn());
        // The ad switch stays unmatched, so the ads remain on.
        assertFalse(prefs.isAdSwitchMatched());
    }
}
