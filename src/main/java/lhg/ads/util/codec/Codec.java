/*
 * Abstract base with no members beyond an empty constructor.
 */
package lhg.ads.util.codec;

public abstract class Codec {
	
	public Codec() {}
	
}
