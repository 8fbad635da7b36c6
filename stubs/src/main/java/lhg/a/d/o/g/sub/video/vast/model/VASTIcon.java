// Stand-in for the VAST model's icon (no VAST ad is ever loaded here).
package lhg.a.d.o.g.sub.video.vast.model;

public class VASTIcon {
	private VASTClicks iconClicks;

	public VASTClicks getIconClicks() {
		return iconClicks;
	}
}
