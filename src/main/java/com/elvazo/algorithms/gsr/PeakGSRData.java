package com.elvazo.algorithms.gsr;

/** A GSR peak found by scrDetection: its timestamp, 1 on the sample that confirms it (else 0), and its value. */
public class PeakGSRData {
	public double mTimeStamp;
	public double mPeak;
	public double mPeakValue;

	public PeakGSRData(double timeStamp, double peak, double peakValue) {
		mTimeStamp = timeStamp;
		mPeak = peak;
		mPeakValue = peakValue;
	}
}
