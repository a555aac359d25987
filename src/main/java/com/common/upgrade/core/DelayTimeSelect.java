/*
 * Four fixed delay choices in milliseconds, e.g. ONE_DAY = 1000*60*60*24 = 86,400,000.
 */
package com.common.upgrade.core;

public enum DelayTimeSelect {
	ONE_DAY(1000 * 60 * 60 * 24),
	HALF_DAY(1000 * 60 * 60 * 12),
	EIGHT_HOUR(1000 * 60 * 60 * 8),
	FOUR_HOUR(1000 * 60 * 60 * 4);
	
	private long mDelayTime;
	
	DelayTimeSelect (long delayTime) {
		mDelayTime = delayTime;
	}
	
	public long getDelayTime() {
		return mDelayTime;
	}
	
}
