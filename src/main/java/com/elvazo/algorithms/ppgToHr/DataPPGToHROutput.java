package com.elvazo.algorithms.ppgToHr;

import java.io.Serializable;

/** Heart rate in BPM, inter-beat interval in ms and peak timestamp of one sample; -1 is invalid. */
public class DataPPGToHROutput implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double mHeartRate;
	private final double mInterBeatInterval;
	private final double mPeakTimeStamp;

	public DataPPGToHROutput(double heartRate, double interBeatInterval, double peakTimeStamp) {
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

	/** The input timestamp of the peak that ends the interval, on the sample that reports it. */
	public double getPeakTimeStamp() {
		return mPeakTimeStamp;
	}
}
