package com.elvazo.algorithms.util;

import java.util.List;

/** Helpers for kinematic series. */
public class UtilKinematics {

	/**
	 * The first index, searching from startIndex forwards (or backwards), whose value is at or
	 * above (or at or below) the threshold; the last index searched when none is.
	 */
	public static int findCross(List<Double> signal, int startIndex, double threshold, boolean forwards, boolean atOrAbove) {
		int step = forwards ? 1 : -1;
		int end = forwards ? signal.size() - 1 : 0;
		int i = startIndex;
		while (i != end && (atOrAbove ? signal.get(i) < threshold : signal.get(i) > threshold)) {
			i += step;
		}
		return i;
	}

	/** Area under the values from start to end, both included, by the trapezoid rule with a spacing of one sample. */
	public static double trapezoidal(List<Double> values, int start, int end) {
		double area = 0;
		for (int i = start; i < end; i++) {
			area += (values.get(i) + values.get(i + 1)) / 2;
		}
		return area;
	}

	/** NaN for an empty list. */
	public static double meanInteger(List<Integer> values) {
		double sum = 0;
		for (int value : values) {
			sum += value;
		}
		return sum / values.size();
	}

	/** NaN for an empty list. */
	public static double meanDouble(List<Double> values) {
		return new ListStatistics().ListMean(values);
	}
}
