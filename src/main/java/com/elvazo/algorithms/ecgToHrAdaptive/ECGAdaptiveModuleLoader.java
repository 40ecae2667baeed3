/*
 * Decides which ECG-to-heart-rate algorithm definitions a device supports and creates one
 * configured ECGAdaptiveModule per definition. initialiseSupportedAlgorithms builds its modules
 * from getMapOfSupportedAlgorithms, so a device matching none of its cases gets an empty map and
 * no module is added. The insertion-ordered map also fixes the order in which modules are added to
 * the device.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.LinkedHashMap;

public class ECGAdaptiveModuleLoader implements AlgorithmLoaderInterface{

	@Override
	public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice) {
		ShimmerVerObject svo = shimmerDevice.getShimmerVerObject();
		ExpansionBoardDetails eBD=shimmerDevice.getExpansionBoardDetails();
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = new LinkedHashMap<String, AlgorithmDetails>(); 
		
		// The cases are checked in this order: Gen4 takes the whole reference map, GQ takes only
		// the single LA-RA definition, and otherwise the expansion board id must be one of the
		// three listed values.
		if(svo.isShimmerGen4()){
			mapOfSupportedAlgorithms.putAll(ECGAdaptiveModule.mAlgorithmMapRef);
		}
		else if (svo.isShimmerGenGq()){
			AlgorithmDetails ad = ECGAdaptiveModule.algoECGtoHR_LA_RA_GQ;
			mapOfSupportedAlgorithms.put(ad.mAlgorithmName, ad);
		}
		else if (eBD.mExpansionBoardId==37 || eBD.mExpansionBoardId==47 || eBD.mExpansionBoardId==-2){
			mapOfSupportedAlgorithms.putAll(ECGAdaptiveModule.mAlgorithmMapRef);
		}
		
		return mapOfSupportedAlgorithms;
	}

	public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE commType) {
		LinkedHashMap<String, AlgorithmDetails> mapOfSupportedEcgToHrCh = getMapOfSupportedAlgorithms(shimmerDevice);
		for (AlgorithmDetails algorithmDetails:mapOfSupportedEcgToHrCh.values()){
			ECGAdaptiveModule eam = new ECGAdaptiveModule(shimmerDevice,  algorithmDetails);
			// GQ devices get inter-beat-interval output and use the SD sampling rate; all other
			// devices use the Bluetooth rate.
			if(shimmerDevice.isShimmerGenGq()){
				eam.enableInterBeatInterval(true);
				eam.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD));
			}
			else {
				eam.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH));
			}
			// Sets the channel name and the calibrated format under which each module expects to
			// find timestamps in incoming data.
			eam.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
			eam.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
			eam.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);
			shimmerDevice.addAlgorithmModule(eam);
		}
	}	


}
