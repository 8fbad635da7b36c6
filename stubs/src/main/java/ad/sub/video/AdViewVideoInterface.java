// Stand-in for the AdView SDK's video ad listener.
package ad.sub.video;

public interface AdViewVideoInterface {
	void onReceivedVideo(String url);

	void onFailedReceivedVideo(String reason);

	void onVideoStartPlayed();

	void onVideoFinished();

	void onVideoClosed();

	void onPlayedError(String reason);
}
