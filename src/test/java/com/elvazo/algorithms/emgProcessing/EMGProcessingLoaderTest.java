package com.elvazo.algorithms.emgProcessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

public class EMGProcessingLoaderTest {

	@Test
	public void hostBandPassesTheEmgOfAnExgDevice() throws Exception {
		// 2 s at 512 Hz of a 100 Hz EMG-like sine on a 2 mV offset and a 2 Hz movement artefact
		double[] emg = new double[1024];
		for (int i = 0; i < emg.length; i++) {
			double t = i / 512.0;
			emg[i] = Math.sin(2 * Math.PI * 100 * t) + 2 + 0.5 * Math.sin(2 * Math.PI * 2 * t);
		}
		// Hardware version 3 with expansion board 37, EMG on channel 1 (bit 25)
		String[] rows = ProgramRuns.hostOutput("3 -1 37 512 33554432", Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH1_24BIT, 512, emg).split("\n");
		assertEquals(emg.length, rows.length);
		double sumOfSquares = 0;
		for (int i = 512; i < rows.length; i++) {
			String[] channel = rows[i].split("=");
			assertEquals("EMG_CH1_BandPass_Filter", channel[0]);
			sumOfSquares += Math.pow(Double.parseDouble(channel[1]), 2);
		}
		// Only the 100 Hz sine is left, of RMS 1/sqrt(2).
		assertEquals(1 / Math.sqrt(2), Math.sqrt(sumOfSquares / 512), 0.03);
	}

	@Test
	public void loaderTakesTheRateOfTheLinkItIsGiven() {
		ShimmerDevice device = new ShimmerDevice(new ShimmerVerObject(3, -1, -1, -1, -1, 37), new ExpansionBoardDetails(37));
		device.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH, 512);
		device.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD, 1024);
		new EMGProcessingLoader().initialiseSupportedAlgorithms(device, Configuration.COMMUNICATION_TYPE.SD);
		assertEquals(1024, device.getListOfAlgorithmModules().get(0).getShimmerSamplingRate(), 0);
	}

	@Test
	public void windowedMeasuresCoverTheLastHalfSecondAndTheNotchTakesOut50Hz() {
		EMGAdvancedProcessing processing = new EMGAdvancedProcessing(512);
		for (int i = 0; i < 512; i++) {
			double value = i < 256 ? 1 : 3;
			processing.getRmsEmg(value);
			processing.getVariance(value);
			processing.getAverageRectifiedValue(value);
			processing.getIntegratedEmg_LPF(value);
			// a rising contraction whose reference is the largest of its first 257 samples
			processing.getNormalizedEmg_RMS(i + 1);
		}
		assertEquals(3, processing.getRMS(), 1e-9);
		assertEquals(9, processing.getVariance(), 1e-9);
		assertEquals(3, processing.getARV(), 1e-9);
		assertEquals(768, processing.getLPFIntegrated(), 1e-9);
		assertEquals(512 / 257.0, processing.getRMSNormalized(), 1e-9);

		double sumOfSquares = 0;
		for (int i = 0; i < 8 * 512; i++) {
			double t = i / 512.0;
			double filtered = processing.mBSFilterEMG.filterData(Math.sin(2 * Math.PI * 50 * t) + Math.sin(2 * Math.PI * 10 * t));
			if (i >= 4 * 512) {
				sumOfSquares += filtered * filtered;
			}
		}
		// Only the 10 Hz sine, of RMS 1/sqrt(2), is left once the kernel has filled.
		assertEquals(1 / Math.sqrt(2), Math.sqrt(sumOfSquares / (4 * 512)), 0.03);
	}
}
