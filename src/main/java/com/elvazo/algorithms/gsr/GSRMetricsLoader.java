/*
 * Registers a GSR metrics module on a device that can produce GSR data.
 * getMapOfSupportedAlgorithms decides support from the expansion board id or the device
 * generation. initialiseSupportedAlgorithms calls it and builds one GSRMetricsModule per returned
 * entry. Each module gets a sampling rate and timestamp channel chosen from the device generation
 * and communication type, calibrated timestamps and no filtering, and is then added to the device.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.LinkedHashMap;

public class GSRMetricsLoader implements AlgorithmLoaderInterface {

	@Override
	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE commType) {
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedGsrMetricsCh = getMapOfSupportedAlgorithms(shimmerDevice);
		// The map holds at most one entry, so this adds at most one module; for an unsupported
		// device the map is empty and nothing is added.
		for (AlgorithmDetails algorithmDetails : mapOfSupportedGsrMetricsCh.values()) {
			GSRMetricsModule gMM = new GSRMetricsModule();
			if(shimmerDevice.isShimmerGenGq()) {
				// Gq devices read their sampling rate for the given link, and a null commType
				// falls back to IEEE802154.
				Configuration.COMMUNICATION_TYPE commTypeToUse = commType==null? Configuration.COMMUNICATION_TYPE.IEEE802154: commType;
				gMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(commTypeToUse));
				String timeStampName = Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP;
				// Data logged to SD uses the SD sampling rate and the device TIMESTAMP channel
				// instead of the system timestamp used for streamed data.
				if (commType == Configuration.COMMUNICATION_TYPE.SD) {
					gMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD));
					timeStampName = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
				}
				gMM.setTimeStampName(timeStampName);
			} else {
				// Every other device uses the Bluetooth sampling rate and the TIMESTAMP channel,
				// whatever commType is passed.
				gMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH));
				gMM.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
			}
			
			gMM.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
			gMM.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);

			shimmerDevice.addAlgorithmModule(gMM);
		}
	}

	@Override
	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice) {
		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();
		ExpansionBoardDetails eBD = shimmerDevice.getExpansionBoardDetails();
		
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = new LinkedHashMap<String, AlgorithmDetails>();
		// GSR expansion board IDs
		if (eBD.mExpansionBoardId == 14 || eBD.mExpansionBoardId == 48 || (svo.isShimmerGen4()) || (svo.isShimmerGenGq())) {
			// The map is keyed by the algorithm's name, so even when several conditions match it
			// contains just this one entry.
			mapOfSupportedAlgorithms.put(GSRMetricsModule.algoGsrMetrics.mAlgorithmName, GSRMetricsModule.algoGsrMetrics);
		}
		return mapOfSupportedAlgorithms;
	}

}
