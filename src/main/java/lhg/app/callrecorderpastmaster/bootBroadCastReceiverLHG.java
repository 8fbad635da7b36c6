package lhg.app.callrecorderpastmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bootBroadCastReceiverLHG extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	Intent intentService = new Intent();

		CallRecorderService.start(intentService, context);
    }
}
