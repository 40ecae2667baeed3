package com.elvazo.algorithms.ecgToHrAdaptive;

import com.elvazo.algorithms.ppgToHr.DataPPGToHROutput;
import com.elvazo.algorithms.util.HeartRateVariability;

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
 * Each accepted interval, stamped with the time of the R peak that ends it, goes to the HRV
 * calculations, which the continuous and full-data-set methods then work out.
 */
public class ECGtoHRAdaptive extends HeartRateVariability {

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

	static final int STATE_LEARNING = 0;
	static final int STATE_SEARCHING = 1;
	static final int STATE_PEAK_CANDIDATE = 2;

	/** Heart rate in BPM, inter-beat interval in ms and R-peak timestamp of one sample. */
	public static class DataECGToHROutput extends DataPPGToHROutput {
		private static final long serialVersionUID = 1L;

		public DataECGToHROutput(double heartRate, double interBeatInterval, double peakTimeStamp) {
			super(heartRate, interBeatInterval, peakTimeStamp);
		}
	}

	private final int mSlopeLag;
	private final int mIntegrationWindow;
	private final int mLearningSamples;
	private final int mMaxCandidateSamples;
	private final double mSamplingRate;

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
	private boolean mNewPeak;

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
		mNewPeak = false;
		clearIntervals();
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
		return new DataECGToHROutput(mHeartRate, newBeat ? getRRInterval() : INVALID_RESULT, mNewPeak ? mRPeakPos : INVALID_RESULT);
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
		return (getRRInterval() > 0 ? getRRInterval() : MAX_RR_MS) * mSamplingRate / 1000;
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
			mHeartRate = 60000 / rr;
			addInterval(mRPeakPos, rr);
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
}
