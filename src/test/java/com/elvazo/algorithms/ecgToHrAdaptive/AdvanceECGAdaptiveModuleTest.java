/*
 * Feeds 20 s of 72 BPM synthetic ECG sample by sample into AdvanceECGAdaptiveModule with peak
 * timestamps enabled, capturing what it prints. Each "New Beat" block must be a MATLAB snippet
 * numbered 1, 2, 3… in order. Its TimeStampPeak must be one of that block's timestamps.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.elvazo.ProgramRuns;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

public class AdvanceECGAdaptiveModuleTest {

	@Test
	public void printsOneMatlabBlockPerBeatWithItsPeakAmongItsSamples() throws Exception {
		AdvanceECGAdaptiveModule module = new AdvanceECGAdaptiveModule(ECGAdaptiveModule.algoECGtoHR_LA_RA);
		module.setShimmerSamplingRate(ECGAdaptiveModuleLoaderTest.SAMPLING_RATE);
		module.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
		module.setTimeStampFormat(CHANNEL_TYPE.CAL.toString());
		module.enableHrPeakTimeStamp(true);
		module.initialize();
		double[] ecg = ECGAdaptiveModuleLoaderTest.ecg72Bpm(20);
		String output = ProgramRuns.run(() -> {
			for (int i = 0; i < ecg.length; i++) {
				ObjectCluster ojc = new ObjectCluster();
				// Timestamps are in ms: sample i is at i × 1000 / 256.
				ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, CHANNEL_TYPE.CAL.toString(), "ms", i * 1000 / ECGAdaptiveModuleLoaderTest.SAMPLING_RATE);
				ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.ECG_LA_RA_24BIT, CHANNEL_TYPE.CAL.toString(), "mV", ecg[i]);
				module.processDataRealTime(ojc);
			}
		});
		System.out.print(output);
		// The backreference \1 makes every name in a block carry the same beat number.
		Matcher block = Pattern.compile("New Beat\nData(\\d+)=\\[.*\\];\nTimeStamp\\1=\\[(.*)\\];\nTimeStampPeak\\1=(.*)\nplot\\(TimeStamp\\1,Data\\1\\);\n"
				+ "plot\\(TimeStampPeak\\1,Data\\1\\(find\\(TimeStamp\\1==TimeStampPeak\\1\\)\\),'Xr'\\)\n").matcher(output);
		int blocks = 0;
		while (block.find()) {
			blocks++;
			assertEquals(Integer.toString(blocks), block.group(1));
			// Wrapping the values in ";" makes the peak match a whole timestamp entry rather than
			// part of one.
			assertTrue(block.group(3), (";" + block.group(2)).contains(";" + block.group(3) + ";"));
		}
		// Every "New Beat" in the output must have started a block that fully matched.
		assertEquals(output.split("New Beat").length - 1, blocks);
		// 20 s at 72 BPM; the module's filters start with a transient that the detector learns
		// past before its first beats.
		assertTrue("blocks: " + blocks, blocks >= 10);
	}
}
