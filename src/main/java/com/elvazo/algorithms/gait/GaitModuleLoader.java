/*
 * Sets up gait analysis on a Shimmer device by turning each gait algorithm whose sensors the
 * device has into a GaitAlgorithmModule and registering it. The second method depends on the first
 * for the list of algorithms, so the same sensor check applies to both.
 */
package com.elvazo.algorithms.gait;

import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.LinkedHashMap;

public class GaitModuleLoader implements AlgorithmLoaderInterface {
	
		@Override
		public LinkedHashMap<String, AlgorithmDetails> getMapOfSupportedAlgorithms(ShimmerDevice shimmerDevice){
			// Filters the static reference map of gait algorithms down to those whose required
			// sensors are available on this device. Insertion order from the reference map is
			// kept.
			LinkedHashMap<String, AlgorithmDetails> mapOfSupportedAlgorithms = AlgorithmDetails.loadAlgorithmsWhereSensorsAreAvailable(shimmerDevice,GaitAlgorithmModule.mAlgorithmMapRef);
			
			return mapOfSupportedAlgorithms;
		}

		@Override
		public void initialiseSupportedAlgorithms(ShimmerDevice shimmerDevice, Configuration.COMMUNICATION_TYPE comType) {
			LinkedHashMap<String, AlgorithmDetails> mapOfSupportedGaitCh = getMapOfSupportedAlgorithms(shimmerDevice);
			for (AlgorithmDetails algorithmDetails:mapOfSupportedGaitCh.values()){
				// Each supported algorithm gets its own module instance, so no processing state is
				// shared between them.
				GaitAlgorithmModule gaitAlgorithmModule = new GaitAlgorithmModule(algorithmDetails);
				// A device streams live data, so the module adds its output channels.
				gaitAlgorithmModule.isUsingDataFromCSVFile = false;
				gaitAlgorithmModule.setShimmerSamplingRate(shimmerDevice.getSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH));
				// The module finds the timestamp in each ObjectCluster by this channel name, in
				// calibrated form.
				gaitAlgorithmModule.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
				gaitAlgorithmModule.setTimeStampFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
				shimmerDevice.addAlgorithmModule(gaitAlgorithmModule);
			}
		}
		


}
