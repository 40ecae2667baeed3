/*
 * Value holder that describes one derived output: its names, associated channels, derived-sensor
 * bit, required sensors, compatible boards, units and channel type. The constructors chain down to
 * the two-argument one and each adds its own fields. A static helper keeps the entries whose
 * required sensors a device reports as available. getChannelDetails() returns either an explicit
 * channel list or a single channel built from the holder's own fields.
 */
package com.elvazo.algorithms;

import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Describes one algorithm output: its name, input channels, sensors, units and channels. */
public class AlgorithmDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mAlgorithmName;
	public String mGuiFriendlyName;
	/**
	 * The constructors store the caller's list objects themselves, so later changes to those lists
	 * show up here.
	 */
	public List<String> mListOfAssociatedSensorChannels = new ArrayList<String>();
	public long mDerivedSensorBitmapID;
	public List<Integer> mListOfRequiredSensors = new ArrayList<Integer>();
	public List<Integer> mListOfCompatibleExpBoards = new ArrayList<Integer>();
	public String mUnits;
	/**
	 * Used only by the single channel that getChannelDetails() builds when no channel list was
	 * given.
	 */
	public CHANNEL_TYPE mChannelType = CHANNEL_TYPE.CAL;
	/**
	 * Null unless the constructor that takes a channel list is used.
	 */
	private List<ChannelDetails> mListOfChannelDetails;

	public AlgorithmDetails(List<Integer> listOfRequiredSensors, String units) {
		mListOfRequiredSensors = listOfRequiredSensors;
		mUnits = units;
	}

	public AlgorithmDetails(String algorithmName, String guiFriendlyName, List<String> listOfAssociatedSensorChannels,
			long derivedSensorBitmapID, List<Integer> listOfRequiredSensors, String units) {
		this(listOfRequiredSensors, units);
		mAlgorithmName = algorithmName;
		mGuiFriendlyName = guiFriendlyName;
		mListOfAssociatedSensorChannels = listOfAssociatedSensorChannels;
		mDerivedSensorBitmapID = derivedSensorBitmapID;
	}

	public AlgorithmDetails(String algorithmName, String guiFriendlyName, String databaseChannelHandle, List<String> listOfAssociatedSensorChannels,
			long derivedSensorBitmapID, List<Integer> listOfRequiredSensors, String units) {
		this(algorithmName, guiFriendlyName, listOfAssociatedSensorChannels, derivedSensorBitmapID, listOfRequiredSensors, units);
	}

	public AlgorithmDetails(String algorithmName, String guiFriendlyName, List<String> listOfAssociatedSensorChannels,
			long derivedSensorBitmapID, List<Integer> listOfRequiredSensors, String units, List<ChannelDetails> listOfChannelDetails) {
		this(algorithmName, guiFriendlyName, listOfAssociatedSensorChannels, derivedSensorBitmapID, listOfRequiredSensors, units);
		mListOfChannelDetails = listOfChannelDetails;
	}

	public AlgorithmDetails(String algorithmName, String guiFriendlyName, List<String> listOfAssociatedSensorChannels,
			long derivedSensorBitmapID, List<Integer> listOfCompatibleExpBoards, List<Integer> listOfRequiredSensors, String units) {
		// Chains to the six-argument constructor and then sets the boards list, which that
		// constructor leaves as an empty list.
		this(algorithmName, guiFriendlyName, listOfAssociatedSensorChannels, derivedSensorBitmapID, listOfRequiredSensors, units);
		mListOfCompatibleExpBoards = listOfCompatibleExpBoards;
	}

	/** The entries, in order, whose required sensors the device has. */
	public static LinkedHashMap<String, AlgorithmDetails> loadAlgorithmsWhereSensorsAreAvailable(ShimmerDevice shimmerDevice,
			Map<String, AlgorithmDetails> mapOfAlgorithms) {
		// A LinkedHashMap keeps the input map's iteration order.
		LinkedHashMap<String, AlgorithmDetails> mapOfAvailableAlgorithms = new LinkedHashMap<String, AlgorithmDetails>();
		for (Map.Entry<String, AlgorithmDetails> entry : mapOfAlgorithms.entrySet()) {
			boolean sensorsAvailable = true;
			// The &= visits every required sensor instead of stopping at the first missing one.
			// For example, with required sensors [3, 7] and only sensor 3 available, true & false
			// gives false and the entry is dropped. An empty list leaves the flag true, so that
			// entry is always kept.
			for (int sensorId : entry.getValue().mListOfRequiredSensors) {
				sensorsAvailable &= shimmerDevice.isSensorAvailable(sensorId);
			}
			if (sensorsAvailable) {
				mapOfAvailableAlgorithms.put(entry.getKey(), entry.getValue());
			}
		}
		return mapOfAvailableAlgorithms;
	}

	/** The channels given, or else the one channel of the algorithm's own output. */
	public List<ChannelDetails> getChannelDetails() {
		if (mListOfChannelDetails != null) {
			return mListOfChannelDetails;
		}
		// Builds a new fixed-size list from the current name, GUI name, units and channel type on
		// each call.
		return Arrays.asList(new ChannelDetails(mAlgorithmName, mGuiFriendlyName, mUnits, Arrays.asList(mChannelType)));
	}
}
