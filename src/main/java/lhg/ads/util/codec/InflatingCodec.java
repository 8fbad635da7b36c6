package lhg.ads.util.codec;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compile-only form: the hidden strings are not decoded in this build, so every transform fails.
 */
public final class InflatingCodec extends Codec implements StreamTransform {
	@Override
	public void transform(InputStream in, OutputStream out) throws DecodeException {
		throw new DecodeException("hidden strings are not decoded in this build");
	}
}
