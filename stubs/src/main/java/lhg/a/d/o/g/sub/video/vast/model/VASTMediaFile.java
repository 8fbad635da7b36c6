// Stand-in for the VAST model's media file (no VAST ad is ever loaded here).
package lhg.a.d.o.g.sub.video.vast.model;

public class VASTMediaFile {
}
