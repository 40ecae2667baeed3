package com.elvazo.algorithms.util;

/** Binary trend over a moving window split in two halves: 1 when the later half's mean is higher, else 0. */
public class SplitWindowBinaryTrendDetector extends AbstractDataSplitter {

	private double[] mSums;
	private int[] mCounts;

	public SplitWindowBinaryTrendDetector(double durationInSec, double samplingRate, boolean movingWindow) {
		super(durationInSec, 2, samplingRate, movingWindow);
	}

	public Object addData(double timeStamp, double value) {
		return super.addData(timeStamp, value);
	}

	@Override
	public void createBins() {
		mSums = new double[2];
		mCounts = new int[2];
	}

	@Override
	public void fillBins(double timeStamp, Object data, int binNumber) {
		mSums[binNumber] += (double) data;
		mCounts[binNumber]++;
	}

	@Override
	public Object getBins() {
		return mSums[1] / mCounts[1] > mSums[0] / mCounts[0] ? 1 : 0;
	}
}
