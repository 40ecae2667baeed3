package com.elvazo.algorithms.util;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Trend of a signal from the least-squares line through a moving window of its samples
 * (timestamps in s), once the window is full and holds at least two samples (or the minimum set).
 *
 * Trend codes: 0 none, for a slope below the slope limit (per s); 1 rising; 2 rising fast, for a
 * slope above highTrendLimitPercentage of the window's mean level per s; 3 an upward jump, for a
 * newest sample above the previous window's line by more than inflectionLimitPercentage of the
 * mean level, which wins over the slope. The legacy trend is 1 for a slope at or above the limit,
 * else 0.
 */
public class LinearFitBinaryTrendDetector extends AbstractDataSplitter {

	private final double mSlopeLimit;
	private double mHighTrendLimitPercentage = 0.01;
	private double mInflectionLimitPercentage = 0.005;
	private SimpleRegression mRegression;
	private double mSum;
	private SimpleRegression mPreviousFit;

	public class TrendData {
		public double mTrend;
		public double mLegacyTrend;

		public TrendData(double trend, double legacyTrend) {
			mTrend = trend;
			mLegacyTrend = legacyTrend;
		}
	}

	public LinearFitBinaryTrendDetector(double durationInSec, double samplingRate, boolean movingWindow, double slopeLimit) {
		super(durationInSec, 1, samplingRate, movingWindow, 2);
		mSlopeLimit = slopeLimit;
	}

	public Object addData(double timeStamp, double value) {
		return super.addData(timeStamp, value);
	}

	public void setHighTrendLimitPercentage(double highTrendLimitPercentage) {
		mHighTrendLimitPercentage = highTrendLimitPercentage;
	}

	public void setInflectionLimitPercentage(double inflectionLimitPercentage) {
		mInflectionLimitPercentage = inflectionLimitPercentage;
	}

	/** The values in the window, oldest first. */
	public double[] getGSRBufferValues() {
		double[] values = new double[mListOfData.size()];
		int i = 0;
		for (TimeStampedData sample : mListOfData) {
			values[i++] = (double) sample.data;
		}
		return values;
	}

	@Override
	protected void restartWindow() {
		super.restartWindow();
		mPreviousFit = null;
	}

	@Override
	public void createBins() {
		mRegression = new SimpleRegression();
		mSum = 0;
	}

	@Override
	public void fillBins(double timeStamp, Object data, int binNumber) {
		mRegression.addData(timeStamp, (double) data);
		mSum += (double) data;
	}

	@Override
	public Object getBins() {
		double slope = mRegression.getSlope();
		double level = Math.abs(mSum / mRegression.getN());
		TimeStampedData newest = mListOfData.getLast();
		double trend = 0;
		if (mPreviousFit != null && ((double) newest.data - mPreviousFit.predict(newest.timeStamp)) / level > mInflectionLimitPercentage) {
			trend = 3;
		} else if (slope >= mSlopeLimit) {
			trend = slope / level > mHighTrendLimitPercentage ? 2 : 1;
		}
		mPreviousFit = mRegression;
		return new TrendData(trend, slope >= mSlopeLimit ? 1 : 0);
	}
}
