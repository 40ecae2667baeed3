package com.elvazo.algorithms;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;

import java.util.LinkedHashMap;

/**
 * Finds the algorithms that a device supports and adds a module for each to the device. A loader
 * implements one of the two initialise forms; each form hands on to the other.
 */
public interface AlgorithmLoaderInterface {

	LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice);

	default void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE commType) {
		initialiseSupportedAlgorithms(shimmerDevice);
	}

	default void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice) {
		initialiseSupportedAlgorithms(shimmerDevice, null);
	}
}
