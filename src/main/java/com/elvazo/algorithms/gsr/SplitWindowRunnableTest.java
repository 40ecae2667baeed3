package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector;

/**
 * One task of GSRLinFitProcessingSpeedTest: runs the linear-fit trend detector over 10 minutes of
 * a 15.38 Hz GSR stream that rises, flattens and falls, then prints its time since the shared
 * start.
 */
public class SplitWindowRunnableTest extends Thread {

	private static final double SAMPLING_RATE = 15.38;
	private static final int NUMBER_OF_SAMPLES = (int) (600 * SAMPLING_RATE);

	private final long mStartTime;

	public SplitWindowRunnableTest(long startTime) {
		mStartTime = startTime;
	}

	@Override
	public void run() {
		LinearFitBinaryTrendDetector trendDetector = new LinearFitBinaryTrendDetector(5, SAMPLING_RATE, true, 0.0025);
		int trends = 0;
		for (int i = 0; i < NUMBER_OF_SAMPLES; i++) {
			double t = i / SAMPLING_RATE;
			double gsr = 5 + 2 * Math.sin(2 * Math.PI * t / 200);
			Object trend = trendDetector.addData(t, gsr);
			if (trend != null && ((LinearFitBinaryTrendDetector.TrendData) trend).mTrend > 0) {
				trends++;
			}
		}
		System.out.println(getName() + ": " + NUMBER_OF_SAMPLES + " samples, " + trends + " with a rising trend, in "
				+ (System.nanoTime() - mStartTime) / 1e6 + " ms since the start");
	}
}
