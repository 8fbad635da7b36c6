// Stand-in for the ad SDK's video ad response bean.
package lhg.ad.sdk.module.core.sub.video.bean;

public class AdResponse {
	private int result;
	private int adCount;
	private String adData;
	private String msg;

	public void setResult(int result) {
		this.result = result;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setAdData(String adData) {
		this.adData = adData;
	}

	public String getAdData() {
		return adData;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
