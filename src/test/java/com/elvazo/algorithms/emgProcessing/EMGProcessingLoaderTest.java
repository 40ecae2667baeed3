package com.elvazo.algorithms.emgProcessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.driver.Configuration;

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
}
