/*
 * Receives broadcasts and only logs each incoming intent through IntentLogger under a fixed tag,
 * taking no other action.
 */
package lhg.app.callrecorderpastmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateBroadCastReceiverLHG extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IntentLogger.logIntent("PhoneStateBroadCastReceiver", intent);
    }
}
