package com.elvazo.algorithms.gait;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.util.ListStatistics;
import com.elvazo.algorithms.util.Peakdet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

/**
 * Temporal gait analysis of a lower-trunk accelerometer and gyroscope (X anterior-posterior, Y
 * vertical, Z medio-lateral), fed one sample at a time and then analysed step by step:
 * <ol>
 * <li>preProcessAccel: band-passes each accelerometer axis (0.5-20 Hz) into "BPFAccelX/Y/Z".</li>
 * <li>gaitActiveperiods: 1 s windows whose band-passed RMS exceeds 0.2 m/s^2 are active; runs of
 * at least two active windows are the walking periods ("StartSamples", "EndSamples"), and
 * "GaitRegionAccelY" is the band-passed vertical acceleration inside them (0 outside).</li>
 * <li>setInitialContactPoints: the anterior-posterior acceleration low-passed at 3 Hz
 * ("ICDetectLPFAccelX") peaks at each initial contact and dips at the next final contact of the
 * other foot; both are found with a hysteresis of a quarter of its standard deviation within the
 * walking periods ("InitialContacts", "FinalContacts", in samples).</li>
 * <li>setLeftRightFootToIC: the trunk turns towards the foot that lands, so a positive yaw rate
 * (gyroscope Y) at an initial contact marks the left foot ("LeftFoot", 1 or 0).</li>
 * <li>The step, stride, double-support (initial contact to the other foot's final contact), stance
 * and swing times of successive contacts within a period, in s, and the step and stance time
 * symmetry between the feet (difference over mean, in %).</li>
 * </ol>
 * Every result is a list in the map that getFullAccelGyroBuffer returns.
 */
public class GaitProcessing {

	private static final double[] BAND_PASS_HZ = { 0.5, 20 };
	private static final double[] IC_LOW_PASS_HZ = { 3 };
	private static final double ACTIVE_RMS = 0.2;

	private final double mSamplingRate;
	private final ListStatistics mListStats = new ListStatistics();
	private final HashMap<String, List<Double>> mBuffers = new HashMap<String, List<Double>>();
	private final HashMap<String, List<Integer>> mGaitActivePeriods = new HashMap<String, List<Integer>>();
	private double mAccelMagnitude;
	private double mGyroMagnitude;

	public GaitProcessing(double samplingRate) {
		mSamplingRate = samplingRate;
		for (String name : new String[] { "AccelX", "AccelY", "AccelZ", "GyroX", "GyroY", "GyroZ", "TimeStamp" }) {
			mBuffers.put(name, new ArrayList<Double>());
		}
	}

	public void gaitProcessing(Vector3d acc, Vector3d gyro, double timeStamp) {
		mBuffers.get("AccelX").add(acc.x);
		mBuffers.get("AccelY").add(acc.y);
		mBuffers.get("AccelZ").add(acc.z);
		mBuffers.get("GyroX").add(gyro.x);
		mBuffers.get("GyroY").add(gyro.y);
		mBuffers.get("GyroZ").add(gyro.z);
		mBuffers.get("TimeStamp").add(timeStamp);
		mAccelMagnitude = acc.length();
		mGyroMagnitude = gyro.length();
	}

	public double getAccelMagnitude() {
		return mAccelMagnitude;
	}

	public double getGyroMagnitude() {
		return mGyroMagnitude;
	}

	public HashMap<String, List<Double>> getFullAccelGyroBuffer() {
		return mBuffers;
	}

	public HashMap<String, List<Integer>> getGaitActivePeriods() {
		return mGaitActivePeriods;
	}

	private List<Double> filter(int type, double[] cornerFrequencies, List<Double> data) {
		double[] values = new double[data.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = data.get(i);
		}
		// A Hamming-windowed kernel goes from stop to pass over about 3.3 sampling rates / taps, so
		// four sampling rates over the lowest corner keep that band below the next octave.
		int taps = (int) Math.ceil(4 * mSamplingRate / cornerFrequencies[0]);
		List<Double> filtered = new ArrayList<Double>();
		try {
			for (double value : new Filter(type, mSamplingRate, cornerFrequencies, taps).filterData(values)) {
				filtered.add(value);
			}
		} catch (Exception e) {
			throw new IllegalStateException("No filter at " + mSamplingRate + " Hz", e);
		}
		return filtered;
	}

	public void preProcessAccel() {
		for (String axis : new String[] { "X", "Y", "Z" }) {
			mBuffers.put("BPFAccel" + axis, filter(Filter.BAND_PASS, BAND_PASS_HZ, mBuffers.get("Accel" + axis)));
		}
	}

	public void gaitActiveperiods(List<Double> bpfAccelZ) {
		int window = (int) Math.round(mSamplingRate);
		List<Integer> starts = new ArrayList<Integer>();
		List<Integer> ends = new ArrayList<Integer>();
		int activeWindows = 0;
		for (int w = 0; w * window < bpfAccelZ.size(); w++) {
			int end = Math.min(bpfAccelZ.size(), (w + 1) * window);
			boolean active = mListStats.ListRMS(bpfAccelZ.subList(w * window, end)) > ACTIVE_RMS;
			activeWindows = active ? activeWindows + 1 : 0;
			if (activeWindows == 2) {
				starts.add((w - 1) * window);
				ends.add(end - 1);
			} else if (activeWindows > 2) {
				ends.set(ends.size() - 1, end - 1);
			}
		}
		mGaitActivePeriods.put("StartSamples", starts);
		mGaitActivePeriods.put("EndSamples", ends);
		List<Double> gaitRegion = new ArrayList<Double>(mBuffers.get("BPFAccelY"));
		for (int i = 0; i < gaitRegion.size(); i++) {
			if (periodOf(i) < 0) {
				gaitRegion.set(i, 0.0);
			}
		}
		mBuffers.put("GaitRegionAccelY", gaitRegion);
	}

	/** The walking period that holds the sample, or -1. */
	private int periodOf(double sample) {
		List<Integer> starts = mGaitActivePeriods.get("StartSamples");
		for (int p = 0; p < starts.size(); p++) {
			if (sample >= starts.get(p) && sample <= mGaitActivePeriods.get("EndSamples").get(p)) {
				return p;
			}
		}
		return -1;
	}

	public void setInitialContactPoints() {
		List<Double> lowPassed = filter(Filter.LOW_PASS, IC_LOW_PASS_HZ, mBuffers.get("BPFAccelX"));
		mBuffers.put("ICDetectLPFAccelX", lowPassed);
		double mean = mListStats.ListMean(lowPassed);
		double variance = 0;
		for (double value : lowPassed) {
			variance += (value - mean) * (value - mean) / lowPassed.size();
		}
		Peakdet peaks = new Peakdet(lowPassed, Math.sqrt(variance) / 4);
		peaks.detectPeaks();
		List<Double> dips = new ArrayList<Double>();
		for (double value : lowPassed) {
			dips.add(-value);
		}
		Peakdet troughs = new Peakdet(dips, Math.sqrt(variance) / 4);
		troughs.detectPeaks();
		List<Double> initialContacts = new ArrayList<Double>();
		for (double sample : peaks.getMaxTabPos()) {
			if (periodOf(sample) >= 0) {
				initialContacts.add(sample);
			}
		}
		// The other foot leaves the ground at the first dip after each initial contact.
		List<Double> finalContacts = new ArrayList<Double>();
		for (int i = 0; i < initialContacts.size(); i++) {
			double finalContact = Double.NaN;
			for (double sample : troughs.getMaxTabPos()) {
				if (sample > initialContacts.get(i) && (i + 1 == initialContacts.size() || sample < initialContacts.get(i + 1))) {
					finalContact = sample;
					break;
				}
			}
			finalContacts.add(finalContact);
		}
		mBuffers.put("InitialContacts", initialContacts);
		mBuffers.put("FinalContacts", finalContacts);
	}

	public void setLeftRightFootToIC() {
		List<Double> leftFoot = new ArrayList<Double>();
		for (double sample : mBuffers.get("InitialContacts")) {
			leftFoot.add(mBuffers.get("GyroY").get((int) sample) >= 0 ? 1.0 : 0.0);
		}
		mBuffers.put("LeftFoot", leftFoot);
	}

	/**
	 * The time (s) from contact i to the event that the offset gives (initial contact i+offset, or
	 * with final contacts the one after initial contact i+offset), for each i whose events lie in
	 * one walking period.
	 */
	private List<Double> timesBetween(String toEvents, int offset) {
		List<Double> initialContacts = mBuffers.get("InitialContacts");
		List<Double> to = mBuffers.get(toEvents);
		List<Double> times = new ArrayList<Double>();
		for (int i = 0; i + offset < to.size(); i++) {
			double end = to.get(i + offset);
			if (!Double.isNaN(end) && periodOf(initialContacts.get(i)) == periodOf(end) && periodOf(end) == periodOf(initialContacts.get(i + offset))) {
				times.add((end - initialContacts.get(i)) / mSamplingRate);
			} else {
				times.add(Double.NaN);
			}
		}
		return times;
	}

	public void calculateStepTimes() {
		mBuffers.put("StepTimes", timesBetween("InitialContacts", 1));
	}

	public void calculateStrideTimes() {
		mBuffers.put("StrideTimes", timesBetween("InitialContacts", 2));
	}

	public void calculateDoubleSupportTimes() {
		mBuffers.put("DoubleSupportTimes", timesBetween("FinalContacts", 0));
	}

	/** Stance of foot i: to the final contact after the next initial contact; swing: the rest of its stride. */
	public void calculateSwingStanceTimes() {
		List<Double> stance = timesBetween("FinalContacts", 1);
		List<Double> stride = mBuffers.get("StrideTimes");
		List<Double> swing = new ArrayList<Double>();
		for (int i = 0; i < stride.size(); i++) {
			swing.add(stride.get(i) - stance.get(i));
		}
		mBuffers.put("StanceTimes", stance);
		mBuffers.put("SwingTimes", swing);
	}

	/** |mean left - mean right| / mean of both, in %, of the step and stance times. */
	public void calculateSymmetryMetrics() {
		for (String measure : new String[] { "StepTimes", "StanceTimes" }) {
			double[] sums = new double[2];
			int[] counts = new int[2];
			List<Double> times = mBuffers.get(measure);
			for (int i = 0; i < times.size(); i++) {
				if (!Double.isNaN(times.get(i))) {
					int foot = mBuffers.get("LeftFoot").get(i).intValue();
					sums[foot] += times.get(i);
					counts[foot]++;
				}
			}
			double left = sums[1] / counts[1];
			double right = sums[0] / counts[0];
			mBuffers.put(measure.replace("Times", "TimeSymmetry"), Arrays.asList(100 * Math.abs(left - right) / ((left + right) / 2)));
		}
	}
}
