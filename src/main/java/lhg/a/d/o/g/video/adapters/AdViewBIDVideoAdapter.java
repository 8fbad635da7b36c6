/*
 * Connects a video manager to the adapter framework. load registers this class under a
 * network-type key. initAdapter stores the context and ad key, and handle then creates the video
 * manager. The video callbacks pass the stored context, key and ration on to the base class's
 * received, failed, start, end and closed notifications. showInstl needs handle to have created
 * videoMgr first.
 */
package lhg.a.d.o.g.video.adapters;

import android.content.Context;

import ads.banner.layout.AdapterRegistry;
import lhg.a.d.o.g.adapters.AdViewAdapter;
import lhg.a.d.o.g.manager.AdViewManager;
import ad.sub.video.AdViewVideoInterface;
import ad.sub.video.AdViewVideoManager;
import lhg.a.d.o.g.util.AdViewUtil;
import lhg.a.d.o.g.util.obj.RationEntry;

public class AdViewBIDVideoAdapter extends AdViewAdapter implements  AdViewVideoInterface
 {
	
	AdViewVideoManager videoMgr;
	private String key;
	private Context activity;

	public  static void load(AdapterRegistry adapterRegistry){
		try {
            // Registration happens only when the named interface class can be loaded;
            // ClassNotFoundException is swallowed, so the adapter just stays unregistered.
            Class<?> videoInterface = Class.forName("lhg.a.d.o.g.sub.video.AdViewVideoInterface");
            if (videoInterface != null) {
                // The registry key is the network type plus a suffix, so 998 gives "998_video".
                adapterRegistry.registerAdapter(networkType() + "_video", AdViewBIDVideoAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
	};

	private static int networkType() {
		return 998;
	}

	@Override
	public void clean() {
		
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("");
		AdViewManager adMgrTmp = (AdViewManager) adViewManagerReference.get();
		// Returns without creating videoMgr when the manager reference yields null.
		if (null == adMgrTmp) {
			return;
		}
		// Uses appId and key2 from the ration; adKey, kept in key, is passed only to the
		// callbacks.
		videoMgr = new AdViewVideoManager(activity, ration.appId,ration.key2,this, false);
	}

	@Override
	public void initAdapter(Context context, AdViewManager adAdViewManager, RationEntry ration) {
		super.initAdapter(context, adAdViewManager, ration);
		key = ration.adKey;
		activity = context;
	}

	@Override
	public void onFailedReceivedVideo(String reason) {
		super.onAdFailed(activity, key,ration);
		AdViewUtil.logInfo("onFailedReceivedVideo");
	}

	@Override
	public void onPlayedError(String reason) {
		// Playback errors are only logged and are not reported to the base class.
		AdViewUtil.logInfo("onPlayedError");
	}

	@Override
	public void onReceivedVideo(String reason) {
		super.onAdRecieved(activity, key, ration);
		AdViewUtil.logInfo("onReceivedVideo");
	}

	@Override
	public void onVideoClosed() {
		super.onAdClosed(activity, key, ration);
		AdViewUtil.logInfo("onVideoClosed");
	}

	@Override
	public void onVideoFinished() {
		super.onAdEndPlay(activity, key, ration, true);
		AdViewUtil.logInfo("onVideoFinished");
	}

	@Override
	public void onVideoStartPlayed() {
		super.onAdStartPlay(activity, key, ration);
		AdViewUtil.logInfo("onVideoStartPlayed");
	}

	@Override
	public void showInstl(Context activity) {
		super.showInstl(activity);
		// Plays on the context saved in initAdapter; the activity argument only goes to the base
		// showInstl.
		videoMgr.play(this.activity);
	}
	
	
}
