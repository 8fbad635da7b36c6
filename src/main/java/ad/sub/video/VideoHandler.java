/*
 * Relays the outcome of an ad request to a VideoListener. Message code 1 carries an AdBean under
 * "adsBean", whose video URL goes to onReceivedVideo. Code 2 carries a "msg" string, which goes to
 * onFailedReceived with code 2. The no-argument Handler constructor binds the handler to the
 * Looper of the thread that creates it.
 */
package ad.sub.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import lhg.ad.sdk.module.core.sub.video.bean.AdBean;

/**
 * Ad Handler.
 */
public final class VideoHandler extends Handler {

    /**
     * The listener of ad.
     */
    private VideoListener listener = null;

    /**
     * Initialize ad handler.
     *
     * @param listener
     *         the listener of ad
     */
    public VideoHandler(VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                //success
                if (listener != null) {
                    // The bean is read only when a listener exists, so a null listener silently
                    // drops successes.
                    AdBean bean = (AdBean) message.getData().getSerializable("adsBean");
                    listener.onReceivedVideo(bean.getVideoUrl());
                }
                break;
            case 2:
                //failed
                String msg = message.getData().getString("msg");
                if (TextUtils.isEmpty(msg)) {
                    // An absent or empty message is replaced here, so the listener never gets null
                    // or empty text.
                    msg = "Unknow Error";
                }
                if (listener != null) {
                    listener.onFailedReceived(2, msg);
                }

                break;
            default:
                break;
        }
    }

}
