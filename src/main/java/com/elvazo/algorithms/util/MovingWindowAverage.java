package com.elvazo.algorithms.util;

/** The average of the values in a moving window of time; a Double once the window is full. */
public class MovingWindowAverage extends AbstractDataSplitter {

	private double mSum;
	private int mCount;
	private double mLastKnownAverage = Double.NaN;

	public MovingWindowAverage(double durationInSec, double samplingRate, boolean movingWindow) {
		super(durationInSec, 1, samplingRate, movingWindow);
	}

	public Object addData(double timeStamp, double value) {
		return super.addData(timeStamp, value);
	}

	@Override
	public void createBins() {
		mSum = 0;
		mCount = 0;
	}

	@Override
	public void fillBins(double timeStamp, Object data, int binNumber) {
		mSum += (double) data;
		mCount++;
	}

	@Override
	public Object getBins() {
		mLastKnownAverage = mSum / mCount;
		return mLastKnownAverage;
	}

	/** NaN before the first full window. */
	public double getLastKnownAverage() {
		return mLastKnownAverage;
	}
}
