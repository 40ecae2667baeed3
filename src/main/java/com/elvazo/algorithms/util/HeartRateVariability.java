package com.elvazo.algorithms.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart-rate variability of a stream of beat intervals, each stamped with the time (ms) of the
 * peak that ends it. A beat detector extends this and hands on every interval it accepts.
 *
 * Time domain: AVNN (mean), SDNN (sample standard deviation, n-1), RMSSD (root mean square of the
 * successive differences), SDSD (their sample standard deviation) and pNNx (percentage of
 * successive differences larger than x ms). Frequency domain: the intervals are resampled at 4 Hz
 * by linear interpolation, their mean taken off, and the periodogram summed, in ms^2, over LF
 * (0.04-0.15 Hz), HF (0.15-0.4 Hz) and up to 0.4 Hz for the total. Both are worked out over a
 * rolling window (default 5 min) that ends at the latest interval, and again only after a new
 * interval or window. SDANN and SDNNIDX are worked out over every interval, in 5 min segments.
 */
public class HeartRateVariability {

	private static final double SEGMENT_MS = 300000;
	private static final int DEFAULT_HRV_WINDOW_MS = 300000;
	private static final double RESAMPLING_PERIOD_MS = 250;

	private int mHRVWindowMs = DEFAULT_HRV_WINDOW_MS;
	private double mRRInterval = -1;
	private final List<double[]> mListOfBeats = new ArrayList<double[]>();
	private boolean mHrvTimeUpToDate;
	private boolean mHrvFreqUpToDate;

	private double mRMSSD, mSDNN, mSDSD, mAVNN, mPNN50;
	private double mLFPower, mHFPower, mLFHFRatio, mTotalPower;
	private double mSDANN, mSDNNIDX;

	public void setHRVWindowSize(int hrvWindowMs) {
		mHRVWindowMs = hrvWindowMs;
		mHrvTimeUpToDate = false;
		mHrvFreqUpToDate = false;
	}

	/** An accepted interval (ms) between beats, ending at the peak at peakTimeStamp (ms). */
	protected void addInterval(double peakTimeStamp, double interval) {
		mRRInterval = interval;
		mListOfBeats.add(new double[] { peakTimeStamp, interval });
		mHrvTimeUpToDate = false;
		mHrvFreqUpToDate = false;
	}

	/** Forgets every interval. */
	protected void clearIntervals() {
		mRRInterval = -1;
		mListOfBeats.clear();
		mHrvTimeUpToDate = false;
		mHrvFreqUpToDate = false;
		mSDANN = 0;
		mSDNNIDX = 0;
	}

	/** The latest accepted interval between beats, in ms; -1 before the first. */
	public double getRRInterval() {
		return mRRInterval;
	}

	private List<double[]> beatsInWindow() {
		List<double[]> window = new ArrayList<double[]>();
		for (double[] beat : mListOfBeats) {
			if (beat[0] > mListOfBeats.get(mListOfBeats.size() - 1)[0] - mHRVWindowMs) {
				window.add(beat);
			}
		}
		return window;
	}

	private static double[] intervals(List<double[]> beats) {
		double[] rr = new double[beats.size()];
		for (int i = 0; i < rr.length; i++) {
			rr[i] = beats.get(i)[1];
		}
		return rr;
	}

	private static double[] successiveDifferences(double[] rr) {
		double[] diff = new double[Math.max(0, rr.length - 1)];
		for (int i = 0; i < diff.length; i++) {
			diff[i] = rr[i + 1] - rr[i];
		}
		return diff;
	}

	private static double mean(double[] values) {
		double sum = 0;
		for (double value : values) {
			sum += value;
		}
		return values.length > 0 ? sum / values.length : 0;
	}

	/** Sample standard deviation (n-1); 0 for fewer than two values. */
	private static double standardDeviation(double[] values) {
		if (values.length < 2) {
			return 0;
		}
		double mean = mean(values);
		double sum = 0;
		for (double value : values) {
			sum += (value - mean) * (value - mean);
		}
		return Math.sqrt(sum / (values.length - 1));
	}

	/** Percentage of successive differences larger than thresholdMs. */
	private static double pnn(double[] diff, double thresholdMs) {
		if (diff.length == 0) {
			return 0;
		}
		int count = 0;
		for (double d : diff) {
			if (Math.abs(d) > thresholdMs) {
				count++;
			}
		}
		return 100.0 * count / diff.length;
	}

	/** RMSSD, SDNN, SDSD, AVNN and pNN50 over the window; worked out again only after a new beat. */
	public void calculateTimeDomainHRVContinuous() {
		if (mHrvTimeUpToDate) {
			return;
		}
		double[] rr = intervals(beatsInWindow());
		double[] diff = successiveDifferences(rr);
		double sumSquares = 0;
		for (double d : diff) {
			sumSquares += d * d;
		}
		mRMSSD = diff.length > 0 ? Math.sqrt(sumSquares / diff.length) : 0;
		mSDNN = standardDeviation(rr);
		mSDSD = standardDeviation(diff);
		mAVNN = mean(rr);
		mPNN50 = pnn(diff, 50);
		mHrvTimeUpToDate = true;
	}

	/** pNNx, in percent, over the window. */
	public double calculatePNNx(double thresholdMs) {
		return pnn(successiveDifferences(intervals(beatsInWindow())), thresholdMs);
	}

	/**
	 * LF (0.04-0.15 Hz), HF (0.15-0.4 Hz) and total (up to 0.4 Hz) power in ms^2 over the window:
	 * the intervals, placed at their R peaks, are resampled at 4 Hz by linear interpolation, their
	 * mean taken off, and the periodogram summed over each band. Worked out again only after a new
	 * beat.
	 */
	public void calculateFreqDomainHRVContinuous() {
		if (mHrvFreqUpToDate) {
			return;
		}
		mLFPower = 0;
		mHFPower = 0;
		mTotalPower = 0;
		List<double[]> beats = beatsInWindow();
		if (beats.size() >= 2) {
			double start = beats.get(0)[0];
			int n = (int) ((beats.get(beats.size() - 1)[0] - start) / RESAMPLING_PERIOD_MS) + 1;
			double[] resampled = new double[n];
			int segment = 0;
			for (int k = 0; k < n; k++) {
				double t = start + k * RESAMPLING_PERIOD_MS;
				while (beats.get(segment + 1)[0] < t) {
					segment++;
				}
				double[] a = beats.get(segment);
				double[] b = beats.get(segment + 1);
				resampled[k] = a[1] + (b[1] - a[1]) * (t - a[0]) / (b[0] - a[0]);
			}
			double mean = mean(resampled);
			for (int f = 1; f < (n + 1) / 2; f++) {
				double frequency = f * 1000 / (RESAMPLING_PERIOD_MS * n);
				if (frequency > 0.4) {
					break;
				}
				double re = 0;
				double im = 0;
				for (int k = 0; k < n; k++) {
					re += (resampled[k] - mean) * Math.cos(2 * Math.PI * f * k / n);
					im -= (resampled[k] - mean) * Math.sin(2 * Math.PI * f * k / n);
				}
				double power = 2 * (re * re + im * im) / ((double) n * n);
				mTotalPower += power;
				if (frequency >= 0.04 && frequency < 0.15) {
					mLFPower += power;
				} else if (frequency >= 0.15) {
					mHFPower += power;
				}
			}
		}
		mLFHFRatio = mHFPower > 0 ? mLFPower / mHFPower : 0;
		mHrvFreqUpToDate = true;
	}

	/**
	 * SDANN (standard deviation of the 5 min segment means) and SDNNIDX (mean of the segments'
	 * SDNN) over every interval since the start or the last reset.
	 */
	public void calculateTimeDomainHRVFullDataSet() {
		List<double[]> segmentMeans = new ArrayList<double[]>();
		double sumOfSDNN = 0;
		int from = 0;
		while (from < mListOfBeats.size()) {
			double segmentEnd = mListOfBeats.get(from)[0] + SEGMENT_MS;
			int to = from;
			while (to < mListOfBeats.size() && mListOfBeats.get(to)[0] < segmentEnd) {
				to++;
			}
			double[] rr = intervals(mListOfBeats.subList(from, to));
			segmentMeans.add(new double[] { 0, mean(rr) });
			sumOfSDNN += standardDeviation(rr);
			from = to;
		}
		mSDANN = standardDeviation(intervals(segmentMeans));
		mSDNNIDX = segmentMeans.isEmpty() ? 0 : sumOfSDNN / segmentMeans.size();
	}

	public double getRMSSD() {
		return mRMSSD;
	}

	public double getSDNN() {
		return mSDNN;
	}

	public double getSDSD() {
		return mSDSD;
	}

	public double getAVNN() {
		return mAVNN;
	}

	public double getpNN50() {
		return mPNN50;
	}

	public double getLFPower() {
		return mLFPower;
	}

	public double getHFPower() {
		return mHFPower;
	}

	public double getLFHFRatio() {
		return mLFHFRatio;
	}

	public double getTotalPower() {
		return mTotalPower;
	}

	public double getSDANN() {
		return mSDANN;
	}

	public double getSDNNIDX() {
		return mSDNNIDX;
	}
}
