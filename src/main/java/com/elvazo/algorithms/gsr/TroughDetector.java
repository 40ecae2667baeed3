package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.gsr.PeakDetector.PeakData;

/**
 * Streaming trough detection with hysteresis, the mirror of PeakDetector (a peak detector of the
 * negated values). It starts looking for a minimum; a minimum is a trough once a value rises more
 * than delta above it, provided it is below the maximum value. It then looks for a maximum, which
 * ends once a value falls more than delta below it.
 */
public class TroughDetector {

	public static class TroughData {
		public boolean mNewTrough;
		public double mMinPointValue;
		public double mMinPointTime;
	}

	private final PeakDetector mPeakDetector;

	public TroughDetector(double delta, double maximumValue) {
		mPeakDetector = new PeakDetector(delta, -maximumValue);
	}

	public TroughData detectTrough(double value, double time) {
		PeakData peak = mPeakDetector.detectPeak(-value, time);
		TroughData troughData = new TroughData();
		troughData.mNewTrough = peak.mNewPeak;
		troughData.mMinPointValue = -peak.mMaxPointValue;
		troughData.mMinPointTime = peak.mMaxPointTime;
		return troughData;
	}
}
