package com.elvazo.algorithms.ppgToHr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elvazo.algorithms.ppgToHrAdaptive.PPGtoHRwithHRVPulseTrainTest;

public class PPGtoHRAlgorithmTest {

	@Test
	public void followsALowAndAHighRateAndStaysInvalidUntilItsWindowIsFull() {
		for (double bpm : new double[] { 40, 150 }) {
			double samplingRate = 128;
			double[] ppg = PPGtoHRwithHRVPulseTrainTest.pulseTrain(samplingRate, bpm, 20);
			PPGtoHRAlgorithm ppgToHr = new PPGtoHRAlgorithm(samplingRate);
			double hr = 0;
			for (int i = 0; i < ppg.length; i++) {
				hr = ppgToHr.ppgToHrConversion(ppg[i], i * 1000 / samplingRate);
				if (i < 2 * samplingRate - 1) {
					assertEquals(-1, hr, 0);
				}
			}
			assertEquals(bpm, hr, bpm * 0.01);
		}
	}
}
