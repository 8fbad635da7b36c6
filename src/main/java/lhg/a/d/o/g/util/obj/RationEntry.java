/*
 * Serializable public-field record for one network entry, ordered by priority alone.
 */
package lhg.a.d.o.g.util.obj;

import java.io.Serializable;

public final class RationEntry implements Serializable, Comparable {
	public String nickname = "";
	public int type = 0;
	public String name = "";
	public double weight = 0.0D;
	public String key = "";
	public String key2 = "";
	public String secret = "";
	public int priority = 0;
	public String logo = "";
	public String appId = "";
	public String adKey = "";
	public String extras = "";
	public String networkId;
	public int impressionCap;

	/**
	 * Sorts ascending by priority: 1 against 3 gives -1, and equal priorities give 0 whatever the
	 * other fields hold.
	 */
	@Override
	public final int compareTo(Object o) {
		int compared = ((RationEntry) o).priority;
		if (this.priority < compared) {
			return -1;
		} else {
			return this.priority > compared ? 1 : 0;
		}
	}

}
