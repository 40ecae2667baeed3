package com.elvazo.algorithms.ppgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.elvazo.algorithms.ppgToHr.DataPPGToHROutput;

public class PPGtoHRwithHRVPulseTrainTest {

	/** A PPG pulse train at bpm: a systolic peak at 0.3 and a smaller one at 0.6 of each beat. */
	public static double[] pulseTrain(double samplingRate, double bpm, double seconds) {
		double[] ppg = new double[(int) (seconds * samplingRate)];
		for (int i = 0; i < ppg.length; i++) {
			double phase = (i / samplingRate * bpm / 60) % 1;
			ppg[i] = 1000 + 500 * Math.exp(-Math.pow((phase - 0.3) / 0.08, 2)) + 150 * Math.exp(-Math.pow((phase - 0.6) / 0.1, 2));
		}
		return ppg;
	}

	@Test
	public void reportsEachBeatWithItsPeakAndKeepsHrvCurrent() {
		double samplingRate = 128;
		double[] ppg = pulseTrain(samplingRate, 75, 30);
		PPGtoHRwithHRV ppgToHr = new PPGtoHRwithHRV(samplingRate, 10000);
		int beats = 0;
		for (int i = 0; i < ppg.length; i++) {
			double timestamp = i * 1000 / samplingRate;
			DataPPGToHROutput output = ppgToHr.ppgToHrConversion(ppg[i], timestamp);
			if (output.getInterBeatInterval() > 0) {
				beats++;
				assertEquals(75, output.getHeartRate(), 1);
				assertEquals(800, output.getInterBeatInterval(), 8);
				// the peak that ends the interval: a sample's timestamp, at 0.3 of a beat
				double peak = output.getPeakTimeStamp();
				assertEquals(0, peak * samplingRate / 1000 % 1, 1e-9);
				assertEquals(0.3, (peak / 800) % 1, 0.02);
				assertEquals(peak, ppgToHr.getRPeakPos(), 0);
				assertEquals(output.getInterBeatInterval(), ppgToHr.getRRInterval(), 0);
				assertTrue(ppgToHr.getAVNN() > 790 && ppgToHr.getAVNN() < 810);
			}
		}
		assertTrue("beats " + beats, beats > 30);
		// Sample quantisation alternates the intervals by one sample (7.8 ms) around 800 ms.
		assertEquals(7.8, ppgToHr.getRMSSD(), 1);
		assertEquals(0, ppgToHr.getpNN50(), 0);
		ppgToHr.reset();
		assertEquals(-1, ppgToHr.getRRInterval(), 0);
		assertEquals(-1, ppgToHr.getRPeakPos(), 0);
	}
}
