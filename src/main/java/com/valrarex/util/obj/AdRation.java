/*
 * Mutable holder for one ad-selection pass: a list of entries, an iterator over rollovers, a total
 * weight, the active entry, a fill flag, a count, a key, a suffix, extra data and a Context. It
 * only stores and returns these values; callers fill them in and read them. Nothing here keeps
 * them consistent with each other, for example totalWeight with the list.
 */
package com.valrarex.util.obj;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AdRation {
	
	private String suffix;
	
	private AdRation2 activeRation;
	
	private AdExtra extra;
	
	private boolean hasAdFill;
	
	/**
	 * Holds a strong reference to the Context for as long as this object lives.
	 */
	private Context contextReference;

	private int adCount;
	
	private String key;
	
	private List rationList;
	
	/**
	 * The getter returns the stored iterator itself, so each caller that advances it moves the
	 * same position.
	 */
	private Iterator rollovers;
	
	/**
	 * Starts at 0 and changes only through setTotalWeight.
	 */
	private double totalWeight = 0;
	
	
	public AdRation2 getActiveRation(){
		return activeRation;
	}
	
	public int getAdCount(){
		return adCount;
	}
	
	public Context getContextReference(){
		return contextReference;
	}
	
	public AdExtra getExtra(){
		return extra;
	}

	public String getKey(){
		return key;
	}

	public List getRation(){
		return rationList;
	}

	public Iterator getRollovers(){
		return rollovers;
	}
	
	public String getSuffix() {
		return suffix;
	}

	public double getTotalWeight(){
		return totalWeight;
	}
	
	public boolean isHasAdFill() {
		return hasAdFill;
	}

	public void setActiveRation(AdRation2 ration){
		activeRation = ration;
	}
	
	public void setAdCount(int count){
		adCount = count;
	}

	public void setContextReference(Context context) {
		contextReference = context;
	}

	public void setExtra(AdExtra extra){
		this.extra = extra;
	}

	public void setHasAdFill(boolean hasAdFill) {
		this.hasAdFill = hasAdFill;
	}

	public void setKey(String key){
		this.key = key;
	}
	

	/**
	 * Stores the given list reference without copying it, so later changes to that list show
	 * through getRation.
	 */
	public void setRation(List rationList){
		this.rationList = rationList;
	}

	public void setRollovers(Iterator rollovers){
		this.rollovers = rollovers;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setTotalWeight(double totalWeight){
		this.totalWeight = totalWeight;
	}
}
