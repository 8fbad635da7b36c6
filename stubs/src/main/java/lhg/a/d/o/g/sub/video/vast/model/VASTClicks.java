// Stand-in for the VAST model's click-through and click-tracking URLs of a companion or icon.
package lhg.a.d.o.g.sub.video.vast.model;

import java.util.List;

public class VASTClicks {
	private String clickThrough;
	private List clickTracking;

	public String getClickThrough() {
		return clickThrough;
	}

	public List getClickTracking() {
		return clickTracking;
	}
}
