// Stand-in for an AdView SDK adapter; its ad network is not here.
package lhg.a.d.o.g.video.adapters;

public class InMobiVideoAdapter extends lhg.a.d.o.g.adapters.AdViewAdapter {}
