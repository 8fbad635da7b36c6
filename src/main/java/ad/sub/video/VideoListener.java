package ad.sub.video;

/**
 * The listener of ads.
 */
public interface VideoListener {
    /**
     * Received an ad.
     *
     * @param url
     *         the video resource path
     */
    public void onReceivedVideo(String url);

    /**
     * Received failed.
     *
     * @param code
     *         the error code
     * @param msg
     *         the error msg
     */
    public void onFailedReceived(int code, String msg);
}
