/*
 * Contract for choosing the media file to play and for filtering lists of candidate media files.
 */
package lhg.a.d.o.g.sub.video.vast.selector;

import java.util.ArrayList;
import java.util.List;

import lhg.a.d.o.g.sub.video.vast.model.VASTMediaFile;

public interface MediaFileSelector {
    VASTMediaFile selectBestFile(List mediaFiles);
    ArrayList filterFiles(ArrayList mediaFiles);
}
