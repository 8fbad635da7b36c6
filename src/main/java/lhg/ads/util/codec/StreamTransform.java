package lhg.ads.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads encoded bytes from one stream and writes the result to another.
 */
public interface StreamTransform {
	void transform(InputStream in, OutputStream out) throws IOException;
}
