/*
 * Decides which EMG algorithms a device supports and attaches one configured processing module per
 * algorithm to that device. getMapOfSupportedAlgorithms adds the shared
 * EMGProcessingModule.mAlgorithmMapRef entries when the expansion board ID or the hardware version
 * matches, and initialiseSupportedAlgorithms builds a module for each entry.
 */
package com.elvazo.algorithms.emgProcessing;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.LinkedHashMap;

public class EMGProcessingLoader  implements AlgorithmLoaderInterface {

	public EMGProcessingLoader() {
	}

	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice){
		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();
		ExpansionBoardDetails eBD = shimmerDevice.getExpansionBoardDetails();
		
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedEmgCh = new LinkedHashMap<String, AlgorithmDetails>(); // keeps insertion order
		// The same reference map is added on each match. Repeated putAll only overwrites equal
		// keys, so a device that matches several conditions gets no duplicates and keeps the first
		// insertion order. A device with no match gets an empty map.
		if (eBD.mExpansionBoardId == 37) {
			mapOfSupportedEmgCh.putAll(EMGProcessingModule.mAlgorithmMapRef);
		}
		if (eBD.mExpansionBoardId == 47) {
			mapOfSupportedEmgCh.putAll(EMGProcessingModule.mAlgorithmMapRef);
		}
		if(eBD.mExpansionBoardId == -2){
			mapOfSupportedEmgCh.putAll(EMGProcessingModule.mAlgorithmMapRef);
		}

		if (svo.getHardwareVersion() == ShimmerVerObject.HW_ID_SHIMMER_GEN4){
				mapOfSupportedEmgCh.putAll(EMGProcessingModule.mAlgorithmMapRef);
		}
		return mapOfSupportedEmgCh;
		
	}

	@Override
	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE comType) {

		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedEmgCh = getMapOfSupportedAlgorithms(shimmerDevice);

		// Add algorithm modules for the different EMG algorithms that have been found
		for(AlgorithmDetails algorithmDetails: mapOfSupportedEmgCh.values()) {
			// Each module gets the sampling rate, the calibrated timestamp channel and no
			// filtering before it is attached. No module is added when the map is empty.
			EMGProcessingModule epm = new EMGProcessingModule(algorithmDetails);
			// The sampling rate comes from comType's setting, or the Bluetooth one when none is given.
			epm.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(comType==null ? Configuration.COMMUNICATION_TYPE.BLUETOOTH : comType));
			epm.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
			epm.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
			epm.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);
			// Add the algorithm module to the Shimmer Device object
			shimmerDevice.addAlgorithmModule(epm);
		}

	}
}
