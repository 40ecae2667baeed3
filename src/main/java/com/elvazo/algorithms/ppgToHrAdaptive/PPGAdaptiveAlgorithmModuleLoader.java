/*
 * Decides which adaptive PPG-to-HR algorithm entries a device supports and registers one
 * configured module per entry. getMapOfSupportedAlgorithms filters the shared static
 * PPGAdaptiveAlgorithmModule.mAlgorithmMapRef by device generation or expansion board id.
 * initialiseSupportedAlgorithms calls it, then builds, configures and adds each module to the
 * device.
 */
package com.elvazo.algorithms.ppgToHrAdaptive;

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
public class PPGAdaptiveAlgorithmModuleLoader implements AlgorithmLoaderInterface{

	@Override
	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice) {
		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();

		ExpansionBoardDetails eBD = shimmerDevice.getExpansionBoardDetails();
		
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = new LinkedHashMap<>();
		
		// Gen4 devices take every reference entry unfiltered, keeping the map's insertion order.
		if (svo.isShimmerGen4()) {
			mapOfSupportedAlgorithms.putAll(PPGAdaptiveAlgorithmModule.mAlgorithmMapRef);
		} else {
			for (AlgorithmDetails algorithmDetails : PPGAdaptiveAlgorithmModule.mAlgorithmMapRef.values()) {
				for (Integer expansionBoardId : algorithmDetails.mListOfCompatibleExpBoards) {
					// Other devices keep an entry only when one of its compatible board ids
					// matches the attached board's id.
					if (eBD.mExpansionBoardId == expansionBoardId) {
						// Keeps the first match per name, so a board id listed twice cannot
						// re-insert the same entry.
						if(!mapOfSupportedAlgorithms.containsKey(algorithmDetails.mAlgorithmName)) {
							mapOfSupportedAlgorithms.put(algorithmDetails.mAlgorithmName, algorithmDetails);
						}
					}
				}
			}
		}

		return mapOfSupportedAlgorithms;
	}

	@Override
	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice) {

		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedPpgToHrCh = getMapOfSupportedAlgorithms(shimmerDevice);
		
		//now makes a PPG-to-HR algorithm module for each associated channel
		for (AlgorithmDetails algorithmDetails: mapOfSupportedPpgToHrCh.values()) {
			PPGAdaptiveAlgorithmModule pam = new PPGAdaptiveAlgorithmModule(algorithmDetails);
			
			// Sampling rate comes from the Bluetooth configuration; the timestamp settings point
			// the module at the timestamp channel in CAL format.
			pam.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH));
			pam.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
			pam.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
			pam.setFiltering(AbstractAlgorithm.FILTERING_OPTION.DEFAULT);
			
			shimmerDevice.addAlgorithmModule(pam);
		}
	}

}
