/*
 * Stores a mean and standard deviation worked out from one array, then scales any later array by
 * them, so calculateAndSetMeanStandardDeviation must run before calculateZScoreMultipleValues.
 */
package com.elvazo.algorithms.gsr;

/** Z-scores against a stored mean and sample standard deviation (n-1), as MATLAB's zscore. */
public class ZScore {

	private double mMean;
	private double mStandardDeviation;

	public void calculateAndSetMeanStandardDeviation(double[] data) {
		double sum = 0;
		for (double value : data) {
			sum += value;
		}
		mMean = sum / data.length;
		double sumOfSquares = 0;
		for (double value : data) {
			sumOfSquares += (value - mMean) * (value - mMean);
		}
		// With a single value the divisor is zero and the deviation becomes NaN; for example, 2, 4
		// and 6 give mean 4 and deviation 2.
		mStandardDeviation = Math.sqrt(sumOfSquares / (data.length - 1));
	}

	public double[] calculateZScoreMultipleValues(double[] data) {
		double[] zScores = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			zScores[i] = (data[i] - mMean) / mStandardDeviation;
		}
		return zScores;
	}
}
