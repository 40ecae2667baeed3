/*
 * Unit tests for two aggregators that combine results from several devices. Each test builds
 * one-channel samples for each device address with the sample helper and feeds them to an
 * aggregator after initialize. It then calls compileResults and reads the aggregated channels from
 * the returned ObjectCluster. The custom-time test checks the device total and the response
 * percentages at a time it sets; the z-score tests check the mean across devices, the per-device
 * value and the share of devices with recent data, with and without the process window.
 */
package com.elvazo.algorithms.resultAggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

public class AggregatorsTest {

	/**
	 * The string form of CAL, for the calls that take a format name; the overloads that take
	 * CHANNEL_TYPE are given the enum itself.
	 */
	private static final String CAL = CHANNEL_TYPE.CAL.toString();

	/**
	 * Builds one device's sample: its address, the value in CAL format with empty units, and a
	 * SYSTEM_TIMESTAMP in ms, the channel every test names as the timestamp channel in initialize.
	 */
	private static ObjectCluster sample(String macAddress, String channel, double value, double timeStampMs) {
		ObjectCluster ojc = new ObjectCluster();
		ojc.setMacAddress(macAddress);
		ojc.addDataToMap(channel, CAL, "", value);
		ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, CAL, "ms", timeStampMs);
		return ojc;
	}

	@Test
	public void customTimeAggregatorCompilesAtTheTimeItIsGiven() {
		MultiValueResultAggregatorCustomTime aggregator = new MultiValueResultAggregatorCustomTime(1000, true);
		aggregator.initialize(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, CAL, "Fusion_Response", CAL);
		// Turns on timestamp filtering, so the age of a sample matters to the outcome checked
		// below.
		aggregator.setIsEnabledFilterByTimestamp(true);
		aggregator.updateMapOfOJCs(sample("a", "Fusion_Response", 2, 9800));
		aggregator.updateMapOfOJCs(sample("b", "Fusion_Response", 1, 9900));
		aggregator.updateMapOfOJCs(sample("c", "Fusion_Response", 0, 7000));
		// The time is set after all updates and before compileResults; the result's timestamp is
		// expected to equal it rather than the newest sample's 9900.
		aggregator.setCustomAggregatorTime(10000);
		ObjectCluster result = (ObjectCluster) aggregator.compileResults();
		// Device c's sample is 3 s old at 10 s: counted among the devices, not in the responses.
		assertEquals(10000, result.getFormatClusterValue(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, CAL), 0);
		// All three devices count, c included, even though c's value is left out of the response
		// shares.
		assertEquals(3, result.getFormatClusterValue(MultiValueResultAggregator.channelNumTotalDevices, CHANNEL_TYPE.CAL), 0);
		// With c left out, both remaining devices responded: 2 of 2 = 100%.
		assertEquals(100, result.getFormatClusterValue(MultiValueResultAggregator.channelPercentAnyResponse, CHANNEL_TYPE.CAL), 0);
		// Of the two recent values (2 and 1), one counts as high and the other as medium: 1 of 2 =
		// 50% each.
		assertEquals(50, result.getFormatClusterValue(MultiValueResultAggregator.channelPercentHighResponse, CHANNEL_TYPE.CAL), 0);
		assertEquals(50, result.getFormatClusterValue(MultiValueResultAggregator.channelPercentMediumResponse, CHANNEL_TYPE.CAL), 0);
	}

	@Test
	public void zScoreAggregatorAveragesAChannelAcrossDevices() {
		// The output channel; the averaged result is read back under its name in CAL format.
		ChannelDetails zScore = new ChannelDetails("GSR_ZScore", "GSR ZScore", "no_units", Arrays.asList(CHANNEL_TYPE.CAL));
		MultiValueResultAggregatorZScore aggregator = new MultiValueResultAggregatorZScore(zScore, 500);
		aggregator.initialize(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, CHANNEL_TYPE.CAL, "GSR_ZScore", CHANNEL_TYPE.CAL);
		// Before any sample has arrived, compileResults gives null.
		assertNull(aggregator.compileResults());
		// Each device's value is the mean of its window: a (1 and 2), b (0.5) and c (-1).
		aggregator.updateMapOfOJCs(sample("a", "GSR_ZScore", 1, 1000));
		aggregator.updateMapOfOJCs(sample("a", "GSR_ZScore", 2, 1200));
		aggregator.updateMapOfOJCs(sample("b", "GSR_ZScore", 0.5, 1100));
		aggregator.updateMapOfOJCs(sample("c", "GSR_ZScore", -1, 1200));
		ObjectCluster result = (ObjectCluster) aggregator.compileResults();
		// The mean of the per-device means: (1.5 + 0.5 - 1) / 3 = 1/3.
		assertEquals((1.5 + 0.5 - 1) / 3, result.getFormatClusterValue(zScore, CHANNEL_TYPE.CAL), 1e-12);
		// Each device's own value is also stored, under a channel named by its address.
		assertEquals(1.5, result.getFormatClusterValue("a", CAL), 1e-12);
		// All three devices sent data recently, so 3 of 3 = 100%.
		assertEquals(100, result.getFormatClusterValue(MultiValueResultAggregatorZScore.channelPercentOfDevicesWithRecentData, CHANNEL_TYPE.CAL), 0);
		// Nothing newer: no result
		assertNull(aggregator.compileResults());
	}

	@Test
	public void zScoreAggregatorLeavesOutADeviceWithOnlyOldSamplesWithOrWithoutTheWindow() {
		ChannelDetails zScore = new ChannelDetails("GSR_ZScore", "GSR ZScore", "no_units", Arrays.asList(CHANNEL_TYPE.CAL));
		// Runs the same scenario twice, with the process window on and then off; a new aggregator
		// is made on each pass so nothing carries over.
		for (boolean window : new boolean[] { true, false }) {
			MultiValueResultAggregatorZScore aggregator = new MultiValueResultAggregatorZScore(zScore, 500);
			aggregator.initialize(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, CHANNEL_TYPE.CAL, "GSR_ZScore", CHANNEL_TYPE.CAL);
			aggregator.setIsEnabledFilterByTimestamp(true);
			aggregator.mUseProcessWindow = window;
			// a: 2 and 3 within the window, b: a sample 5 s older than the newest
			aggregator.updateMapOfOJCs(sample("a", "GSR_ZScore", 2, 5900));
			aggregator.updateMapOfOJCs(sample("a", "GSR_ZScore", 3, 6000));
			// At 1000 ms, b is 5000 ms older than a's newest sample at 6000, so b is filtered out
			// in both passes.
			aggregator.updateMapOfOJCs(sample("b", "GSR_ZScore", 5, 1000));
			ObjectCluster result = (ObjectCluster) aggregator.compileResults();
			// the window's mean, or the newest value without it
			assertEquals(window ? 2.5 : 3, result.getFormatClusterValue(zScore, CHANNEL_TYPE.CAL), 1e-12);
			// One of two devices has recent data: 1 of 2 = 50%.
			assertEquals(50, result.getFormatClusterValue(MultiValueResultAggregatorZScore.channelPercentOfDevicesWithRecentData, CHANNEL_TYPE.CAL), 0);
		}
	}
}
