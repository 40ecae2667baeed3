package com.elvazo.algorithms.util;

import java.util.ArrayList;
import java.util.List;

/** Sum, mean, root mean square and successive differences of a list. */
public class ListStatistics {

	public double ListSum(List<Double> list) {
		double sum = 0;
		for (double value : list) {
			sum += value;
		}
		return sum;
	}

	/** NaN for an empty list. */
	public double ListMean(List<Double> list) {
		return ListSum(list) / list.size();
	}

	/** NaN for an empty list. */
	public double ListRMS(List<Double> list) {
		double sumOfSquares = 0;
		for (double value : list) {
			sumOfSquares += value * value;
		}
		return Math.sqrt(sumOfSquares / list.size());
	}

	/** Each element less the one before it: one element fewer than the list. */
	public List<Double> ListDiff(List<Double> list) {
		List<Double> differences = new ArrayList<Double>();
		for (int i = 1; i < list.size(); i++) {
			differences.add(list.get(i) - list.get(i - 1));
		}
		return differences;
	}
}
