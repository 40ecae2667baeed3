package com.elvazo.algorithms.util;

import java.util.LinkedList;

/**
 * Splits a stream of timestamped samples (timestamps in s) into windows of durationInSec and works
 * out a result over each. A window is full once its span plus one sample period exceeds the
 * duration. A moving window keeps only the samples at most durationInSec older than the newest; a
 * timestamp that goes back, or a gap longer than the window, starts the window again.
 *
 * addData returns null until a window is full and holds the minimum number of samples; then the
 * subclass's bins are created, filled with every sample of the window (the window is cut into
 * numberOfBins equal time slices) and their result returned. With skipAfterFirstTimeWindowIsFull,
 * a result is worked out on every sample once a first window has been full. A window that does not
 * move is emptied after each result.
 */
public abstract class AbstractDataSplitter {

	public static class TimeStampedData {
		public double timeStamp;
		public Object data;

		public TimeStampedData(double timeStamp, Object data) {
			this.timeStamp = timeStamp;
			this.data = data;
		}
	}

	protected final double mDurationInSec;
	protected final int mNumberOfBins;
	protected final double mSamplingRate;
	protected final boolean mMovingWindow;
	protected boolean skipAfterFirstTimeWindowIsFull = false;
	protected final LinkedList<TimeStampedData> mListOfData = new LinkedList<TimeStampedData>();
	private boolean mFirstTimeWindowIsFull = false;
	private int mMinimumNumberOfSamplesRequired;

	public AbstractDataSplitter(double durationInSec, int numberOfBins, double samplingRate, boolean movingWindow) {
		this(durationInSec, numberOfBins, samplingRate, movingWindow, 1);
	}

	protected AbstractDataSplitter(double durationInSec, int numberOfBins, double samplingRate, boolean movingWindow,
			int minimumNumberOfSamplesRequired) {
		mDurationInSec = durationInSec;
		mNumberOfBins = numberOfBins;
		mSamplingRate = samplingRate;
		mMovingWindow = movingWindow;
		mMinimumNumberOfSamplesRequired = minimumNumberOfSamplesRequired;
	}

	public abstract void createBins();

	public abstract void fillBins(double timeStamp, Object data, int binNumber);

	public abstract Object getBins();

	public void setMinimumNumberOfSamplesRequired(int minimumNumberOfSamplesRequired) {
		mMinimumNumberOfSamplesRequired = minimumNumberOfSamplesRequired;
	}

	/** The time from the oldest sample in the window to timeStamp; 0 for an empty window. */
	public double timeDifferenceInWindow(double timeStamp) {
		return mListOfData.isEmpty() ? 0 : timeStamp - mListOfData.getFirst().timeStamp;
	}

	/** Empties the window, as at the start of a stream. */
	protected void restartWindow() {
		mListOfData.clear();
		mFirstTimeWindowIsFull = false;
	}

	public Object addData(double timeStamp, Object data) {
		if (!mListOfData.isEmpty()) {
			double previousTimeStamp = mListOfData.getLast().timeStamp;
			if (timeStamp < previousTimeStamp || timeStamp - previousTimeStamp > mDurationInSec) {
				restartWindow();
			}
		}
		mListOfData.add(new TimeStampedData(timeStamp, data));
		boolean isFull = timeDifferenceInWindow(timeStamp + 1 / mSamplingRate) > mDurationInSec;
		if (mMovingWindow) {
			while (timeStamp - mListOfData.getFirst().timeStamp > mDurationInSec) {
				mListOfData.removeFirst();
			}
		}
		mFirstTimeWindowIsFull |= isFull;
		if (!(isFull || (skipAfterFirstTimeWindowIsFull && mFirstTimeWindowIsFull))
				|| mListOfData.size() < mMinimumNumberOfSamplesRequired) {
			return null;
		}
		createBins();
		double start = mListOfData.getFirst().timeStamp;
		for (TimeStampedData sample : mListOfData) {
			int bin = (int) ((sample.timeStamp - start) * mNumberOfBins / mDurationInSec);
			fillBins(sample.timeStamp, sample.data, Math.min(bin, mNumberOfBins - 1));
		}
		Object result = getBins();
		if (!mMovingWindow) {
			restartWindow();
		}
		return result;
	}
}
