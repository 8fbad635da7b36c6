// Stand-in for the VAST model's companion ad (no VAST ad is ever loaded here).
package lhg.a.d.o.g.sub.video.vast.model;

public class VASTCompanionAd {
	private VASTClicks companionClicks;

	public VASTClicks getCompanionClicks() {
		return companionClicks;
	}
}
