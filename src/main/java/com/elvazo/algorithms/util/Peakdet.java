package com.elvazo.algorithms.util;

import com.elvazo.algorithms.gsr.PeakDetector;
import com.elvazo.algorithms.gsr.PeakDetector.PeakData;

import java.util.ArrayList;
import java.util.List;

/**
 * Peak detection with hysteresis over a whole series: each maximum that the series later falls
 * more than delta below, with its position (sample index).
 */
public class Peakdet {

	private final List<Double> mData;
	private final double mDelta;
	private final List<Double> mMaxTabData = new ArrayList<Double>();
	private final List<Double> mMaxTabPos = new ArrayList<Double>();

	public Peakdet(List<Double> data, double delta) {
		mData = data;
		mDelta = delta;
	}

	public void detectPeaks() {
		mMaxTabData.clear();
		mMaxTabPos.clear();
		PeakDetector peakDetector = new PeakDetector(mDelta, Double.NEGATIVE_INFINITY);
		for (int i = 0; i < mData.size(); i++) {
			PeakData peak = peakDetector.detectPeak(mData.get(i), i);
			if (peak.mNewPeak) {
				mMaxTabData.add(peak.mMaxPointValue);
				mMaxTabPos.add(peak.mMaxPointTime);
			}
		}
	}

	public int getNumberOfMax() {
		return mMaxTabData.size();
	}

	public List<Double> getMaxTabData() {
		return mMaxTabData;
	}

	public List<Double> getMaxTabPos() {
		return mMaxTabPos;
	}
}
