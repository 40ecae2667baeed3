package com.elvazo.algorithms.ecgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elvazo.algorithms.ecgToHrAdaptive.ECGtoHRAdaptive.DataECGToHROutput;

public class ECGtoHRAdaptiveDetectorTest {

	/** Feeds the ECG with timestamps i*1000/fs and returns the outputs of the samples that report a beat. */
	private static List<DataECGToHROutput> beats(ECGtoHRAdaptive detector, double samplingRate, double[] ecg) {
		List<DataECGToHROutput> beats = new ArrayList<DataECGToHROutput>();
		for (int i = 0; i < ecg.length; i++) {
			DataECGToHROutput output = detector.ecgToHrConversion(ecg[i], i * 1000 / samplingRate);
			if (output.getInterBeatInterval() > 0) {
				beats.add(output);
			}
		}
		return beats;
	}

	private static double[] evenBeats(double bpm, double seconds) {
		double[] times = new double[(int) ((seconds - 0.9) * bpm / 60) + 1];
		for (int i = 0; i < times.length; i++) {
			times[i] = 0.9 + i * 60 / bpm;
		}
		return times;
	}

	@Test
	public void findsEveryBeatFrom30To220BpmWithItsRateIntervalAndPeakTime() {
		for (double[] rateAndBpm : new double[][] { { 128, 30 }, { 256, 72 }, { 512, 220 } }) {
			double samplingRate = rateAndBpm[0];
			double bpm = rateAndBpm[1];
			double[] beatTimes = evenBeats(bpm, 20);
			double[] ecg = EcgRecordingSynthesizer.ecg(samplingRate, beatTimes, (int) (20 * samplingRate), 1);
			List<DataECGToHROutput> beats = beats(new ECGtoHRAdaptive(samplingRate), samplingRate, ecg);
			// Every beat after the 2.5 s learning period and the first reference peak, but one too
			// near the end to be confirmed.
			int expected = 0;
			for (double t : beatTimes) {
				expected += t > 2.5 && t < 19.85 ? 1 : 0;
			}
			assertEquals("beats at " + bpm + " BPM", expected - 1, beats.size());
			for (DataECGToHROutput beat : beats) {
				assertEquals(bpm, beat.getHeartRate(), bpm * 0.02);
				assertEquals(60000 / bpm, beat.getInterBeatInterval(), 2 * 1000 / samplingRate);
				double nearest = Double.MAX_VALUE;
				for (double t : beatTimes) {
					nearest = Math.min(nearest, Math.abs(t * 1000 - beat.getPeakTimeStamp()));
				}
				assertTrue("peak at an R wave", nearest <= 2 * 1000 / samplingRate);
			}
		}
	}

	@Test
	public void givesTheInvalidValueWithoutBeatsAndAfterTheyStop() {
		double samplingRate = 256;
		ECGtoHRAdaptive detector = new ECGtoHRAdaptive(samplingRate);
		for (int i = 0; i < 10 * samplingRate; i++) {
			assertEquals(ECGtoHRAdaptive.INVALID_RESULT, detector.ecgToHrConversion(0.5, i * 1000 / samplingRate).getHeartRate(), 0);
		}
		// Beats for 10 s, then a flat line: the rate is held for 2.4 s after the last beat, no longer.
		double[] ecg = EcgRecordingSynthesizer.ecg(samplingRate, evenBeats(60, 10), (int) (20 * samplingRate), 2);
		detector.reset();
		double lastBeat = 0;
		for (int i = 0; i < ecg.length; i++) {
			double t = i * 1000 / samplingRate;
			DataECGToHROutput output = detector.ecgToHrConversion(i < 10.2 * samplingRate ? ecg[i] : 100, t);
			if (output.getInterBeatInterval() > 0) {
				lastBeat = output.getPeakTimeStamp();
			}
			if (t > 10000) {
				assertEquals("at " + t + " ms", t - lastBeat > 2400, output.getHeartRate() == ECGtoHRAdaptive.INVALID_RESULT);
			}
		}
		assertEquals(9900, lastBeat, 4);
	}

	@Test
	public void timeDomainHrvOfAKnownIntervalSeries() {
		// At 200 Hz the peaks fall on whole samples. The beat at 2.9 s is the first after learning,
		// so the intervals are 800, 850, 780, 900 and 820 ms.
		double samplingRate = 200;
		double[] beatTimes = { 0.5, 1.3, 2.1, 2.9, 3.7, 4.55, 5.33, 6.23, 7.05 };
		double[] ecg = EcgRecordingSynthesizer.ecg(samplingRate, beatTimes, (int) (8 * samplingRate), 3);
		ECGtoHRAdaptive detector = new ECGtoHRAdaptive(samplingRate, 60000);
		List<DataECGToHROutput> beats = beats(detector, samplingRate, ecg);
		assertEquals(5, beats.size());
		assertEquals(820, detector.getRRInterval(), 0);
		assertEquals(60000.0 / 820, beats.get(4).getHeartRate(), 1e-9);
		detector.calculateTimeDomainHRVContinuous();
		// mean 830; deviations -30 20 -50 70 -10; successive differences 50 -70 120 -80 (mean 5)
		assertEquals(830, detector.getAVNN(), 1e-9);
		assertEquals(Math.sqrt(8800 / 4.0), detector.getSDNN(), 1e-9);
		assertEquals(Math.sqrt(28200 / 4.0), detector.getRMSSD(), 1e-9);
		assertEquals(Math.sqrt(28100 / 3.0), detector.getSDSD(), 1e-9);
		assertEquals(75, detector.getpNN50(), 1e-9);
		assertEquals(100, detector.calculatePNNx(20), 1e-9);
		// One 5 min segment: SDANN is 0 and SDNNIDX its SDNN.
		detector.calculateTimeDomainHRVFullDataSet();
		assertEquals(0, detector.getSDANN(), 1e-9);
		assertEquals(Math.sqrt(8800 / 4.0), detector.getSDNNIDX(), 1e-9);
		// A window of 3 s keeps the intervals ending at 4.55 s and later.
		detector.setHRVWindowSize(3000);
		detector.calculateTimeDomainHRVContinuous();
		assertEquals((850 + 780 + 900 + 820) / 4.0, detector.getAVNN(), 1e-9);
	}

	@Test
	public void frequencyDomainPowerOfAnIntervalSwingingAt0_1Hz() {
		// Intervals of 800 ms swinging by 40 ms at 0.1 Hz hold a power of 40^2/2 = 800 ms^2, all in
		// the LF band.
		double samplingRate = 1000;
		List<Double> times = new ArrayList<Double>();
		for (double t = 0.5; t < 122; t += Math.round(800 + 40 * Math.sin(2 * Math.PI * 0.1 * t)) / 1000.0) {
			times.add(Math.round(t * 1000) / 1000.0);
		}
		double[] beatTimes = new double[times.size()];
		for (int i = 0; i < beatTimes.length; i++) {
			beatTimes[i] = times.get(i);
		}
		ECGtoHRAdaptive detector = new ECGtoHRAdaptive(samplingRate, 100000);
		beats(detector, samplingRate, EcgRecordingSynthesizer.ecg(samplingRate, beatTimes, 122 * 1000, 4));
		detector.calculateFreqDomainHRVContinuous();
		assertEquals(800, detector.getLFPower(), 120);
		assertTrue("HF " + detector.getHFPower(), detector.getHFPower() < 40);
		assertEquals(detector.getLFPower() + detector.getHFPower(), detector.getTotalPower(), 40);
	}
}
