/*
 * Uses a timestamp set by the caller for scheduled aggregation runs in place of the newest sample
 * or wall-clock time.
 */
package com.elvazo.algorithms.resultAggregator;

public class MultiValueResultAggregatorCustomTime extends MultiValueResultAggregator {

	long mCustomAggTime;
	
	public MultiValueResultAggregatorCustomTime(long multiValueResultAggregatorPeriodMs) {
		super(multiValueResultAggregatorPeriodMs);
	}
	
	public MultiValueResultAggregatorCustomTime(long multiValueResultAggregatorPeriodMs, boolean enableScheduledTimer) {
		super(multiValueResultAggregatorPeriodMs, enableScheduledTimer);
	}
	
	public void setCustomAggregatorTime(long timeStamp){
		mCustomAggTime=timeStamp;
	}
	
	/**
	 * Returns the set value, 0 until set, without the parent's last-sent check.
	 */
	@Override
	public long getTimeStampMillis(){
		return mCustomAggTime;
	}

}
