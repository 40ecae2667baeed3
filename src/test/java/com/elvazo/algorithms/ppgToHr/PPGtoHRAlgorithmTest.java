/*
 * Builds a synthetic PPG pulse train and checks that PPGtoHRAlgorithm tracks its rate and reports
 * beat intervals that land on sample timestamps.
 */
package com.elvazo.algorithms.ppgToHr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PPGtoHRAlgorithmTest {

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
	public void followsALowAndAHighRateAndStaysInvalidUntilItsWindowIsFull() {
		for (double bpm : new double[] { 40, 150 }) {
			double samplingRate = 128;
			double[] ppg = pulseTrain(samplingRate, bpm, 20);
			PPGtoHRAlgorithm ppgToHr = new PPGtoHRAlgorithm(samplingRate);
			double hr = 0;
			for (int i = 0; i < ppg.length; i++) {
				// Timestamps are in ms, 7.8125 ms apart at 128 Hz.
				hr = ppgToHr.ppgToHrConversion(ppg[i], i * 1000 / samplingRate);
				// At 128 Hz the first 255 samples, indices 0 to 254, must all give -1.
				if (i < 2 * samplingRate - 1) {
					assertEquals(-1, hr, 0);
				}
			}
			// The tolerance is 1%: 0.4 BPM at 40 and 1.5 BPM at 150.
			assertEquals(bpm, hr, bpm * 0.01);
		}
	}

	@Test
	public void eachIntervalEndsAtItsPeaksTimestamp() {
		double samplingRate = 128;
		double[] ppg = pulseTrain(samplingRate, 75, 30);
		PPGtoHRAlgorithm ppgToHr = new PPGtoHRAlgorithm(samplingRate);
		double lastPeak = -1;
		int beats = 0;
		for (int i = 0; i < ppg.length; i++) {
			DataPPGToHROutput output = ppgToHr.ppgToHrandIbiConversion(ppg[i], i * 1000 / samplingRate);
			if (output.getInterBeatInterval() > 0) {
				// a sample's timestamp, at 0.3 of a beat, one interval after the previous peak
				double peak = output.getPeakTimeStamp();
				assertEquals(0, peak * samplingRate / 1000 % 1, 1e-9);
				// At 75 BPM a beat lasts 800 ms, so the systolic peak sits 240 ms into each beat.
				assertEquals(0.3, (peak / 800) % 1, 0.02);
				if (lastPeak >= 0) {
					assertEquals(output.getInterBeatInterval(), peak - lastPeak, 1e-9);
				}
				lastPeak = peak;
				beats++;
			}
		}
		// 30 s at 75 BPM holds 37.5 beats.
		assertTrue("beats " + beats, beats > 30);
	}
}
