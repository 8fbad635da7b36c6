/*
 * Mutable holder for one set of ration entries and the state around it: the entry list, a rollover
 * iterator, a summed weight, the active entry, text styling, a count, a fill flag, a suffix and an
 * Android context. Every member is a plain getter or setter with no checks. Nothing here keeps
 * rationList, rollovers and totalWeight in step, so whoever sets one has to update the others.
 */
package lhg.a.d.o.g.util.obj;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AdRation {
	private String key;
	
	/**
	 * Raw List, so element types are not checked at compile time; getRation returns this same
	 * reference, not a copy.
	 */
	private List rationList;
	/**
	 * getRollovers hands out this same Iterator object, so a next() call by any caller advances it
	 * for all callers.
	 */
	private Iterator rollovers;
	/**
	 * Starts at 0.0 and changes only through setTotalWeight; it is never recomputed from
	 * rationList.
	 */
	private double totalWeight = 0.0;
	private RationEntry activeRation;
	
	private TextStyle extra;
	private int adCount;
	private boolean hasAdFill;
	
	private String suffix;
	/**
	 * Keeps a strong reference to whatever Context is passed in.
	 */
	private Context contextReference;
	
	public RationEntry getActiveRation() {
		return activeRation;
	}
	public int getAdCount() {
		return adCount;
	}
	public Context getContextReference() {
		return contextReference;
	}
	public TextStyle getExtra() {
		return extra;
	}
	public String getKey() {
		return key;
	}
	public List getRation() {
		return rationList;
	}
	public Iterator getRollovers() {
		return rollovers;
	}
	public String getSuffix() {
		return suffix;
	}
	public double getTotalWeight() {
		return totalWeight;
	}
	public boolean isHasAdFill() {
		return hasAdFill;
	}
	
	public void setActiveRation(RationEntry activeRationEntry) {
		this.activeRation = activeRationEntry;
	}
	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}
	public void setContextReference(Context context) {
		this.contextReference = context;
	}
	public void setExtra(TextStyle textStyle) {
		this.extra = textStyle;
	}
	public void setHasAdFill(boolean hasAdFill) {
		this.hasAdFill = hasAdFill;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setRation(List rationList) {
		this.rationList = rationList;
	}
	public void setRollovers(Iterator rollovers) {
		this.rollovers = rollovers;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}
	
	
}
