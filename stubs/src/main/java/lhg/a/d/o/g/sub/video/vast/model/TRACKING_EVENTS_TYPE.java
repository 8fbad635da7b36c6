// Stand-in for the VAST model's tracking events (the ones the player fires).
package lhg.a.d.o.g.sub.video.vast.model;

public enum TRACKING_EVENTS_TYPE {
	start, firstQuartile, midpoint, thirdQuartile, skip
}
