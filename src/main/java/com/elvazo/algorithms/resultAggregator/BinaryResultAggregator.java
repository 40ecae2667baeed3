package com.elvazo.algorithms.resultAggregator;

/** The names that the aggregators' channel names extend; it adds none of its own. */
public class BinaryResultAggregator {

	public static class ObjectClusterSensorName {
	}

	public static class DatabaseChannelHandles {
	}
}
