package com.elvazo.algorithms.gsr;

/**
 * Streaming peak detection with hysteresis. It starts looking for a maximum; a maximum is a peak
 * once a value falls more than delta below it, provided it is above the minimum value. It then
 * looks for a minimum, which ends once a value rises more than delta above it.
 */
public class PeakDetector {

	public static class PeakData {
		public boolean mNewPeak;
		public double mMaxPointValue;
		public double mMaxPointTime;
	}

	private final double mDelta;
	private final double mMinimumValue;
	private boolean mLookForMax = true;
	private double mMax = Double.NEGATIVE_INFINITY;
	private double mMaxTime;
	private double mMin = Double.POSITIVE_INFINITY;

	public PeakDetector(double delta, double minimumValue) {
		mDelta = delta;
		mMinimumValue = minimumValue;
	}

	public PeakData detectPeak(double value, double time) {
		PeakData peakData = new PeakData();
		if (value > mMax) {
			mMax = value;
			mMaxTime = time;
		}
		mMin = Math.min(mMin, value);
		if (mLookForMax) {
			if (value < mMax - mDelta) {
				peakData.mNewPeak = mMax > mMinimumValue;
				peakData.mMaxPointValue = mMax;
				peakData.mMaxPointTime = mMaxTime;
				mMin = value;
				mLookForMax = false;
			}
		} else if (value > mMin + mDelta) {
			mMax = value;
			mMaxTime = time;
			mLookForMax = true;
		}
		return peakData;
	}
}
