package com.elvazo.algorithms.gsr;

/**
 * Streaming trough detection with hysteresis, the mirror of PeakDetector. It starts looking for a
 * minimum; a minimum is a trough once a value rises more than delta above it, provided it is below
 * the maximum value. It then looks for a maximum, which ends once a value falls more than delta
 * below it.
 */
public class TroughDetector {

	public static class TroughData {
		public boolean mNewTrough;
		public double mMinPointValue;
		public double mMinPointTime;
	}

	private final double mDelta;
	private final double mMaximumValue;
	private boolean mLookForMin = true;
	private double mMin = Double.POSITIVE_INFINITY;
	private double mMinTime;
	private double mMax = Double.NEGATIVE_INFINITY;

	public TroughDetector(double delta, double maximumValue) {
		mDelta = delta;
		mMaximumValue = maximumValue;
	}

	public TroughData detectTrough(double value, double time) {
		TroughData troughData = new TroughData();
		if (value < mMin) {
			mMin = value;
			mMinTime = time;
		}
		mMax = Math.max(mMax, value);
		if (mLookForMin) {
			if (value > mMin + mDelta) {
				troughData.mNewTrough = mMin < mMaximumValue;
				troughData.mMinPointValue = mMin;
				troughData.mMinPointTime = mMinTime;
				mMax = value;
				mLookForMin = false;
			}
		} else if (value < mMax - mDelta) {
			mMin = value;
			mMinTime = time;
			mLookForMin = true;
		}
		return troughData;
	}
}
