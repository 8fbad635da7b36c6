/*
 * IOException subtype with no message and no added members.
 */
package lhg.ads.util.codec;

import java.io.IOException;

public final class StreamException extends IOException { }
