package lhg.ads.util.codec;

/**
 * Compile-only form: the hidden key schedule is not carried in this build.
 */
public final class KeySchedule {
}
