// Stand-in for the ad SDK's video ad bean: keeps each value under its name.
package lhg.ad.sdk.module.core.sub.video.bean;

import java.io.Serializable;
import java.util.HashMap;

public class AdBean implements Serializable {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void setActionType(Object v) { values.put("actionType", v); }
	public void setAdHeight(Object v) { values.put("adHeight", v); }
	public void setAdId(Object v) { values.put("adId", v); }
	public void setAdLink(Object v) { values.put("adLink", v); }
	public void setAdType(Object v) { values.put("adType", v); }
	public void setAdWidth(Object v) { values.put("adWidth", v); }
	public void setAppId(Object v) { values.put("appId", v); }
	public void setClickEvents(Object v) { values.put("clickEvents", v); }
	public void setDownloadStartUrl(Object v) { values.put("downloadStartUrl", v); }
	public void setExtraEvents(Object v) { values.put("extraEvents", v); }
	public void setInstallDoneUrl(Object v) { values.put("installDoneUrl", v); }
	public void setInstallStartUrl(Object v) { values.put("installStartUrl", v); }
	public void setRotation(Object v) { values.put("rotation", v); }
	public void setSignature(Object v) { values.put("signature", v); }
	public void setVideoUrls(Object v) { values.put("videoUrls", v); }

	public int getActionType() {
		Object type = values.get("actionType");
		return type == null ? 0 : (Integer) type;
	}

	public String getVideoUrl() {
		String[] urls = (String[]) values.get("videoUrls");
		return urls == null || urls.length == 0 ? null : urls[0];
	}
}
