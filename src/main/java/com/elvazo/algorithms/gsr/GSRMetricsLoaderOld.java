/*
 * Deprecated loader that adds GSRMetricsModuleOld instances to a device.
 * getMapOfSupportedAlgorithms decides support from expansion board id 14 or 48, or from a hardware
 * version equal to HW_ID_SHIMMER_GEN4, with no separate Gq check. initialiseSupportedAlgorithms
 * calls it and adds one module per returned entry to the device.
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

@Deprecated 
public class GSRMetricsLoaderOld implements AlgorithmLoaderInterface {

	@Override
	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice) {

		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();
		ExpansionBoardDetails eBD = shimmerDevice.getExpansionBoardDetails();

		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = new LinkedHashMap<String, AlgorithmDetails>();
		// GSR expansion board IDs or hardware version 58
		if (eBD.mExpansionBoardId == 14 || eBD.mExpansionBoardId == 48 || svo.getHardwareVersion() == ShimmerVerObject.HW_ID_SHIMMER_GEN4) {
			// Every entry of the shared reference map is copied, so the result holds as many
			// entries as mAlgorithmMapRef does.
			mapOfSupportedAlgorithms.putAll(GSRMetricsModuleOld.mAlgorithmMapRef);
		}
		return mapOfSupportedAlgorithms;

	}

	@Override
	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE comType) {
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedGsrMetricsCh = getMapOfSupportedAlgorithms(shimmerDevice);
		for (AlgorithmDetails algorithmDetails : mapOfSupportedGsrMetricsCh.values()) {
			// Every module here gets the same settings whatever comType is passed: TIMESTAMP
			// channel, calibrated format and no filtering.
			GSRMetricsModuleOld gMM = new GSRMetricsModuleOld(); 
			gMM.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH)); // explicitly use BT:SR
			gMM.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP); 
			gMM.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString()); 
			gMM.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);
			shimmerDevice.addAlgorithmModule(gMM);
		}
	}

}
