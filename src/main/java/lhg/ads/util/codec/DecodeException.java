/*
 * IOException subtype that only carries a message string.
 */
package lhg.ads.util.codec;

import java.io.IOException;

public final class DecodeException extends IOException {
	public DecodeException(String message) {
		super(message);
	}
}
