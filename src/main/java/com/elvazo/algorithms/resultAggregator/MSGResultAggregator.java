package com.elvazo.algorithms.resultAggregator;

/** The identifier of an aggregator message. */
public class MSGResultAggregator {
	public int mMsgID;
}
