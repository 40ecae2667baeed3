/*
 * Registers HRV metrics modules on a Shimmer device. getMapOfSupportedAlgorithms returns the
 * single algoHrvMetrics entry when the device's version object reports the GQ generation, and an
 * empty map otherwise. initialiseSupportedAlgorithms creates one module per entry and sets its
 * sampling rate and timestamp channel from the device and the communication type. It also fixes
 * calibrated timestamps and no filtering, then adds the module to the device.
 */
package com.elvazo.algorithms.hrv;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.LinkedHashMap;

public class HRVMetricsLoader implements AlgorithmLoaderInterface {

	@Override
	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE commType) {
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedHRVMetricsCh = getMapOfSupportedAlgorithms(shimmerDevice);
		
		// An empty map, as returned for non-GQ version objects, adds no module at all.
		for(AlgorithmDetails algorithmDetails : mapOfSupportedHRVMetricsCh.values()) {
			HRVMetricsModule hMM = new HRVMetricsModule();
			if (shimmerDevice.isShimmerGenGq()) {
				Configuration.COMMUNICATION_TYPE commTypeToUse = commType==null ? Configuration.COMMUNICATION_TYPE.IEEE802154 : commType;
				// GQ devices take the rate of commTypeToUse (IEEE802154 when none is given) and the
				// system timestamp. The SD check below overrides both, so it must come after these
				// defaults.
				hMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(commTypeToUse));
				String timeStampName = Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP;
				if (commType==Configuration.COMMUNICATION_TYPE.SD) {
					hMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD));
					timeStampName = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
				}
				hMM.setTimeStampName(timeStampName);
			} else {
				// Non-GQ devices use the Bluetooth sampling rate whatever commType is passed, and
				// they read the TIMESTAMP channel.
				hMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH));
				hMM.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
			}
			
			// Timestamps are read in their calibrated form.
			hMM.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
			
			hMM.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);
			shimmerDevice.addAlgorithmModule(hMM);
		}
		
	}

	@Override
	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice) {
		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();
		
		// A LinkedHashMap keeps entries in insertion order, keyed by each algorithm's
		// mAlgorithmName.
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = new LinkedHashMap<>();
		
		if (svo.isShimmerGenGq()) {
			mapOfSupportedAlgorithms.put(HRVMetricsModule.algoHrvMetrics.mAlgorithmName,
					HRVMetricsModule.algoHrvMetrics);
		}
		
		return mapOfSupportedAlgorithms;
	}

}
