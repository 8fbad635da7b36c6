package ad.sub.video;

import lhg.ad.sdk.module.core.sub.video.util.AdUtils;

/**
 * ad report task.
 * <p/>
 * Sends a request to the given url.
 */
public final class ReportTask implements Runnable {

    /**
     * The url.
     */
    private String url;
    /**
     * The request content.
     */
    private String content = "";

    /**
     * Initialize report task.
     *
     * @param url
     *         the url
     */
    public ReportTask(String url) {
        this.url = url;
        this.content = "";
    }

    /**
     * Runs on whichever thread executes it; the request body is always empty and any response is
     * discarded.
     */
    @Override
    public final void run() {
        AdUtils.request(url, content);
    }
}
