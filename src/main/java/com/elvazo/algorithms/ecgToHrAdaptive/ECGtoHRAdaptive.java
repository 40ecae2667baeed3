package com.elvazo.algorithms.ecgToHrAdaptive;

import java.util.ArrayList;
import java.util.List;

/**
 * Streaming ECG R-peak detector with heart rate and HRV. Timestamps are in ms.
 *
 * Each sample's slope over 10 ms is squared and averaged over 100 ms. A QRS complex shows as a
 * hump of this slope energy well above the slow P and T waves. A beat is found where the energy
 * rises above an adaptive threshold, a fraction of the running estimate of the QRS energy. That
 * estimate is learnt over 2.5 s, updated at every beat, and learnt again when no beat comes for 1.5
 * times the last interval (3.6 s before the first), as after a start-up transient or a change of
 * amplitude. The R peak is the largest ECG sample of that hump. After each R peak no other is
 * looked for during a 200 ms wait period.
 *
 * A beat interval is accepted between 25 and 240 BPM: a closer detection is dropped, a longer
 * interval starts the count again. The heart rate of the last interval is held until no beat comes
 * for 2.4 s, and is INVALID_RESULT before the first interval and after such a gap.
 *
 * HRV is worked out from the accepted intervals, each stamped with the time of the R peak that ends
 * it: over a rolling window (default 5 min) by the continuous calculations, and over the whole
 * recording, in 5 min segments, by calculateTimeDomainHRVFullDataSet.
 */
public class ECGtoHRAdaptive {

	public static final double INVALID_RESULT = -1;

	private static final double MIN_HR = 25;
	private static final double MAX_HR = 240;
	private static final double MAX_RR_MS = 60000 / MIN_HR;
	private static final double MIN_RR_MS = 60000 / MAX_HR;
	private static final double LEARNING_PERIOD_S = 2.5;
	private static final double WAIT_PERIOD_S = 0.2;
	private static final double SLOPE_LAG_S = 0.01;
	private static final double INTEGRATION_WINDOW_S = 0.1;
	private static final double MAX_QRS_CANDIDATE_S = 0.3;
	private static final double THRESHOLD_FRACTION = 0.3;
	private static final double SEGMENT_MS = 300000;
	private static final int DEFAULT_HRV_WINDOW_MS = 300000;
	private static final double RESAMPLING_PERIOD_MS = 250;

	static final int STATE_LEARNING = 0;
	static final int STATE_SEARCHING = 1;
	static final int STATE_PEAK_CANDIDATE = 2;

	/** Heart rate in BPM, inter-beat interval in ms and R-peak timestamp of one sample. */
	public static class DataECGToHROutput {
		private final double mHeartRate;
		private final double mInterBeatInterval;
		private final double mPeakTimeStamp;

		public DataECGToHROutput(double heartRate, double interBeatInterval, double peakTimeStamp) {
			mHeartRate = heartRate;
			mInterBeatInterval = interBeatInterval;
			mPeakTimeStamp = peakTimeStamp;
		}

		public double getHeartRate() {
			return mHeartRate;
		}

		/** Positive only on the sample that reports a new beat. */
		public double getInterBeatInterval() {
			return mInterBeatInterval;
		}

		/** The input timestamp of the R peak, on the sample that reports it. */
		public double getPeakTimeStamp() {
			return mPeakTimeStamp;
		}
	}

	private final int mSlopeLag;
	private final int mIntegrationWindow;
	private final int mLearningSamples;
	private final int mMaxCandidateSamples;
	private final double mSamplingRate;
	private int mHRVWindowMs = DEFAULT_HRV_WINDOW_MS;

	// Adaptive-threshold state, also shown on the module's debug channels
	double mThreshold;
	double mRPeakPos;
	double mRPeakPosPrev;
	double mYPeakAmp;
	double mDataPeakAmp;
	int mNumPeaksFound;
	int mSamplesSincePeak;
	int mSamplesSincePeakCandidate;
	int mWaitPeriod;
	int mState;

	private double[] mEcgHistory;
	private double[] mTsHistory;
	private double[] mEnergyHistory;
	private long mSampleCount;
	private double mQrsEnergyEstimate;
	private double mCandidateTs;
	private long mCandidateIndex;
	private int mSamplesSinceThresholdChange;

	private double mHeartRate;
	private double mRRInterval;
	private boolean mNewPeak;
	private final List<double[]> mListOfBeats = new ArrayList<double[]>();
	private boolean mHrvTimeUpToDate;
	private boolean mHrvFreqUpToDate;

	private double mRMSSD, mSDNN, mSDSD, mAVNN, mPNN50;
	private double mLFPower, mHFPower, mLFHFRatio, mTotalPower;
	private double mSDANN, mSDNNIDX;

	public ECGtoHRAdaptive(double samplingRate) {
		mSamplingRate = samplingRate;
		mSlopeLag = Math.max(1, (int) Math.round(SLOPE_LAG_S * samplingRate));
		mIntegrationWindow = Math.max(1, (int) Math.round(INTEGRATION_WINDOW_S * samplingRate));
		mLearningSamples = (int) Math.round(LEARNING_PERIOD_S * samplingRate);
		mMaxCandidateSamples = (int) Math.round(MAX_QRS_CANDIDATE_S * samplingRate);
		mWaitPeriod = (int) Math.round(WAIT_PERIOD_S * samplingRate);
		reset();
	}

	public ECGtoHRAdaptive(double samplingRate, int hrvWindowMs) {
		this(samplingRate);
		setHRVWindowSize(hrvWindowMs);
	}

	/** Clears all detector and HRV state: the next sample starts a new recording. */
	public void reset() {
		mEcgHistory = new double[mSlopeLag + mIntegrationWindow + 1];
		mTsHistory = new double[mEcgHistory.length];
		mEnergyHistory = new double[mIntegrationWindow];
		mSampleCount = 0;
		mQrsEnergyEstimate = 0;
		mThreshold = 0;
		mRPeakPos = INVALID_RESULT;
		mRPeakPosPrev = INVALID_RESULT;
		mYPeakAmp = 0;
		mDataPeakAmp = 0;
		mNumPeaksFound = 0;
		mSamplesSincePeak = 0;
		mSamplesSincePeakCandidate = 0;
		mSamplesSinceThresholdChange = 0;
		mState = STATE_LEARNING;
		mHeartRate = INVALID_RESULT;
		mRRInterval = INVALID_RESULT;
		mNewPeak = false;
		mListOfBeats.clear();
		mHrvTimeUpToDate = false;
		mHrvFreqUpToDate = false;
		mSDANN = 0;
		mSDNNIDX = 0;
	}

	public void setHRVWindowSize(int hrvWindowMs) {
		mHRVWindowMs = hrvWindowMs;
		mHrvTimeUpToDate = false;
		mHrvFreqUpToDate = false;
	}

	public DataECGToHROutput ecgToHrConversion(double ecg, double timestampMs) {
		mNewPeak = false;
		int index = (int) (mSampleCount % mEcgHistory.length);
		mEcgHistory[index] = ecg;
		mTsHistory[index] = timestampMs;
		double slope = mSampleCount >= mSlopeLag ? ecg - mEcgHistory[(index - mSlopeLag + mEcgHistory.length) % mEcgHistory.length] : 0;
		mEnergyHistory[(int) (mSampleCount % mIntegrationWindow)] = slope * slope;
		// Summed afresh, so that a flat line gives exactly 0
		double y = 0;
		for (double energy : mEnergyHistory) {
			y += energy / mIntegrationWindow;
		}
		mSampleCount++;
		mSamplesSincePeak++;

		switch (mState) {
		case STATE_LEARNING:
			mQrsEnergyEstimate = Math.max(mQrsEnergyEstimate, y);
			if (++mSamplesSinceThresholdChange >= mLearningSamples && mQrsEnergyEstimate > 0) {
				setThreshold(THRESHOLD_FRACTION * mQrsEnergyEstimate);
				mState = STATE_SEARCHING;
			}
			break;
		case STATE_SEARCHING:
			if (y > mThreshold && (mNumPeaksFound == 0 || mSamplesSincePeak > mWaitPeriod)) {
				mState = STATE_PEAK_CANDIDATE;
				mYPeakAmp = y;
				mSamplesSincePeakCandidate = 0;
				// The R peak may lie before the crossing, up to the span of the slope energy.
				int lookBack = (int) Math.min(mSampleCount, mEcgHistory.length);
				mDataPeakAmp = Double.NEGATIVE_INFINITY;
				for (int i = lookBack - 1; i >= 0; i--) {
					int historyIndex = (index - i + mEcgHistory.length) % mEcgHistory.length;
					updateCandidate(mEcgHistory[historyIndex], mTsHistory[historyIndex], mSampleCount - 1 - i);
				}
			} else if (++mSamplesSinceThresholdChange > 1.5 * lastIntervalSamples()) {
				mState = STATE_LEARNING;
				mQrsEnergyEstimate = 0;
				mSamplesSinceThresholdChange = 0;
			}
			break;
		case STATE_PEAK_CANDIDATE:
			mSamplesSincePeakCandidate++;
			mYPeakAmp = Math.max(mYPeakAmp, y);
			updateCandidate(ecg, timestampMs, mSampleCount - 1);
			if (y < mThreshold || mSamplesSincePeakCandidate > mMaxCandidateSamples) {
				mState = STATE_SEARCHING;
				confirmPeak();
			}
			break;
		}

		if (mNumPeaksFound > 0 && timestampMs - mRPeakPos > MAX_RR_MS) {
			mHeartRate = INVALID_RESULT;
		}
		boolean newBeat = mNewPeak && mHeartRate != INVALID_RESULT;
		return new DataECGToHROutput(mHeartRate, newBeat ? mRRInterval : INVALID_RESULT, mNewPeak ? mRPeakPos : INVALID_RESULT);
	}

	private void updateCandidate(double ecg, double timestampMs, long sampleIndex) {
		if (ecg > mDataPeakAmp) {
			mDataPeakAmp = ecg;
			mCandidateTs = timestampMs;
			mCandidateIndex = sampleIndex;
		}
	}

	private void setThreshold(double threshold) {
		mThreshold = threshold;
		mSamplesSinceThresholdChange = 0;
	}

	private double lastIntervalSamples() {
		return (mNumPeaksFound > 1 && mRRInterval > 0 ? mRRInterval : MAX_RR_MS) * mSamplingRate / 1000;
	}

	private void confirmPeak() {
		double rr = mCandidateTs - mRPeakPos;
		if (mNumPeaksFound > 0 && rr < MIN_RR_MS) {
			return;
		}
		mNumPeaksFound++;
		mNewPeak = true;
		mQrsEnergyEstimate = 0.125 * mYPeakAmp + 0.875 * mQrsEnergyEstimate;
		setThreshold(THRESHOLD_FRACTION * mQrsEnergyEstimate);
		mRPeakPosPrev = mRPeakPos;
		mRPeakPos = mCandidateTs;
		mSamplesSincePeak = (int) (mSampleCount - 1 - mCandidateIndex);
		if (mNumPeaksFound > 1 && rr <= MAX_RR_MS) {
			mRRInterval = rr;
			mHeartRate = 60000 / rr;
			mListOfBeats.add(new double[] { mRPeakPos, rr });
			mHrvTimeUpToDate = false;
			mHrvFreqUpToDate = false;
		} else {
			mHeartRate = INVALID_RESULT;
		}
	}

	public boolean isNewPeak() {
		return mNewPeak;
	}

	/** Timestamp of the latest R peak. */
	public double getRPeakPos() {
		return mRPeakPos;
	}

	/** The latest accepted interval between R peaks, in ms. */
	public double getRRInterval() {
		return mRRInterval;
	}

	// ****************************************************************
	// HRV
	// ****************************************************************
	private List<double[]> beatsInWindow() {
		List<double[]> window = new ArrayList<double[]>();
		for (double[] beat : mListOfBeats) {
			if (beat[0] > mRPeakPos - mHRVWindowMs) {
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
