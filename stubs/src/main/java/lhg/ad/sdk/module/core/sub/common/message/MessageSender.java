// Stand-in for the ad SDK's message helper: hands a bundle to a handler under a code.
package lhg.ad.sdk.module.core.sub.common.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageSender {
	public static void send(Handler handler, int what, Bundle data) {
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}
}
