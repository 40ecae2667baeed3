/* Stand-in for the device-driver library: a plain configurable device, with no hardware behind it. */
package com.elvazo.driver;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete here and built straight from version and board, whereas the library's device is
 * abstract and extends the callback process.
 */
public class ShimmerDevice {
	private final ShimmerVerObject mShimmerVerObject;
	private final ExpansionBoardDetails mExpansionBoardDetails;
	private final Map<Configuration.COMMUNICATION_TYPE, Double> mMapOfSamplingRates = new EnumMap<Configuration.COMMUNICATION_TYPE, Double>(Configuration.COMMUNICATION_TYPE.class);
	private final Map<String, Object> mMapOfConfigValues = new HashMap<String, Object>();
	private final List<AbstractAlgorithm> mListOfAlgorithmModules = new ArrayList<AbstractAlgorithm>();
	private List<Integer> mListOfSensorIds;

	public ShimmerDevice(ShimmerVerObject shimmerVerObject, ExpansionBoardDetails expansionBoardDetails) {
		mShimmerVerObject = shimmerVerObject;
		mExpansionBoardDetails = expansionBoardDetails;
	}

	public ShimmerVerObject getShimmerVerObject() {
		return mShimmerVerObject;
	}

	public ExpansionBoardDetails getExpansionBoardDetails() {
		return mExpansionBoardDetails;
	}

	public boolean isShimmerGenGq() {
		return mShimmerVerObject.isShimmerGenGq();
	}

	public void setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE commType, double samplingRate) {
		mMapOfSamplingRates.put(commType, samplingRate);
	}

	/** NaN for a link whose rate was never set. */
	public double getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE commType) {
		return mMapOfSamplingRates.getOrDefault(commType, Double.NaN);
	}

	/**
	 * Only stores the value under group/label and checks nothing, whereas the library's device
	 * passes it to the sensor that owns the label.
	 */
	public void setConfigValueUsingConfigLabel(String groupName, String configLabel, Object valueToSet) {
		mMapOfConfigValues.put(groupName + "/" + configLabel, valueToSet);
	}

	public Object getConfigValueUsingConfigLabel(String groupName, String configLabel) {
		return mMapOfConfigValues.get(groupName + "/" + configLabel);
	}

	/** Limits the sensors the device has to these; until then it has every sensor. */
	public void setListOfSensorIds(List<Integer> listOfSensorIds) {
		mListOfSensorIds = listOfSensorIds;
	}

	public boolean isSensorAvailable(int sensorId) {
		return mListOfSensorIds == null || mListOfSensorIds.contains(sensorId);
	}

	public void addAlgorithmModule(AbstractAlgorithm algorithmModule) {
		mListOfAlgorithmModules.add(algorithmModule);
	}

	public List<AbstractAlgorithm> getListOfAlgorithmModules() {
		return mListOfAlgorithmModules;
	}
}
