/*
 * Stand-in for the device host that loads the algorithm modules: the host itself is not rebuilt.
 * This example does its part and no more. It builds the device given on the command line, has each
 * module loader add its modules, enables them with the derived-sensor bitmap, initialises them,
 * feeds each row of a CSV recording to every enabled module and prints the channels they add.
 *
 * Arguments: hardwareVersion firmwareIdentifier expansionBoardId samplingRate derivedSensorBitmap recording.csv [loaders]
 * where loaders, a comma-separated list of loader class names, replaces the loaders it has by default.
 * The recording has a header row of channel names, then one sample per row in CAL values.
 */
package com.elvazo.driver;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmLoaderInterface;
import com.elvazo.algorithms.ecgToHrAdaptive.ECGAdaptiveModuleLoader;
import com.elvazo.algorithms.emgProcessing.EMGProcessingLoader;
import com.elvazo.algorithms.gait.GaitModuleLoader;
import com.elvazo.algorithms.gsr.GSRMetricsLoader;
import com.elvazo.algorithms.hrv.HRVMetricsLoader;
import com.elvazo.algorithms.ppgToHrAdaptive.PPGAdaptiveAlgorithmModuleLoader;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostExample {

	static final List<AlgorithmLoaderInterface> LOADERS = Arrays.<AlgorithmLoaderInterface>asList(
			new ECGAdaptiveModuleLoader(),
			new PPGAdaptiveAlgorithmModuleLoader(),
			new GSRMetricsLoader(),
			new HRVMetricsLoader(),
			new GaitModuleLoader(),
			new EMGProcessingLoader());

	public static void main(String[] args) throws Exception {
		int expansionBoardId = Integer.parseInt(args[2]);
		ShimmerDevice device = new ShimmerDevice(
				new ShimmerVerObject(Integer.parseInt(args[0]), Integer.parseInt(args[1]), -1, -1, -1, expansionBoardId),
				new ExpansionBoardDetails(expansionBoardId));
		for (Configuration.COMMUNICATION_TYPE commType : Configuration.COMMUNICATION_TYPE.values()) {
			device.setSamplingRateShimmer(commType, Double.parseDouble(args[3]));
		}
		List<AlgorithmLoaderInterface> loaders = LOADERS;
		if (args.length > 6) {
			loaders = new ArrayList<AlgorithmLoaderInterface>();
			for (String loaderName : args[6].split(",")) {
				loaders.add((AlgorithmLoaderInterface) Class.forName(loaderName).getDeclaredConstructor().newInstance());
			}
		}
		for (AlgorithmLoaderInterface loader : loaders) {
			loader.initialiseSupportedAlgorithms(device, null);
		}
		List<AbstractAlgorithm> enabledModules = new ArrayList<AbstractAlgorithm>();
		for (AbstractAlgorithm module : device.getListOfAlgorithmModules()) {
			module.algorithmMapUpdateFromEnabledSensorsVars(Long.parseLong(args[4]));
			if (module.isEnabled()) {
				module.initialize();
				enabledModules.add(module);
			}
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(args[5]))) {
			String[] channelNames = reader.readLine().split(",");
			List<String> recordedChannels = Arrays.asList(channelNames);
			String line;
			while ((line = reader.readLine()) != null) {
				String[] values = line.split(",");
				ObjectCluster ojc = new ObjectCluster();
				for (int i = 0; i < channelNames.length; i++) {
					ojc.addDataToMap(channelNames[i], CHANNEL_TYPE.CAL.toString(), "", Double.parseDouble(values[i]));
				}
				for (AbstractAlgorithm module : enabledModules) {
					module.processDataRealTime(ojc);
				}
				StringBuilder output = new StringBuilder();
				for (String channel : ojc.getChannelNames()) {
					if (!recordedChannels.contains(channel)) {
						output.append(channel).append('=').append(ojc.getFormatClusterValue(channel, CHANNEL_TYPE.CAL.toString())).append('\t');
					}
				}
				System.out.println(output.toString().trim());
			}
		}
	}
}
