package com.elvazo.algorithms.resultAggregator;

/**
 * Lets the caller fix the aggregation timestamp used when the scheduled timer is enabled.
 */
public class MultiValueResultAggregatorCustomTime extends MultiValueResultAggregator {

	long mCustomAggTime;
	
	public MultiValueResultAggregatorCustomTime(long MultiValueResultAggregatorPeriodMs) {
		super(MultiValueResultAggregatorPeriodMs);
	}
	
	public MultiValueResultAggregatorCustomTime(long MultiValueResultAggregatorPeriodMs, boolean enableScheduledTimer) {
		super(MultiValueResultAggregatorPeriodMs, enableScheduledTimer);
	}
	
	public void setCustomAggregatorTime(long timeStamp){
		mCustomAggTime=timeStamp;
	}
	
	@Override
	public long getTimeStampMillis(){
		// This ignores received data and system-time mode, so every scheduled call produces a
		// result. The value is 0 until it is set.
		return mCustomAggTime;
	}

}
