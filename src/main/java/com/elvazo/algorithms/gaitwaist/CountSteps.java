/*
 * Counts steps in one vertical acceleration signal by band-pass filtering it and taking the number
 * of maxima reported by a Peakdet run on the filtered values. The constructor builds the filter
 * once. Each countSteps call refilters and replaces the filtered data and the detector, which the
 * getters expose until the next call; before the first call they are null.
 */
package com.elvazo.algorithms.gaitwaist;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.util.Peakdet;

import java.util.ArrayList;
import java.util.List;

public class CountSteps {
	
	Filter mFilter;
	Peakdet mPeakDetect;
		
	// output 
	int mNumSteps;
	List<Double> mFilteredData;
	
	int nTaps = 200; 
	// 85 when sampling rate is 51.2 Hz 
	
	public CountSteps(double samplingRate, double[] cornerFrequency) throws Exception{
		// Exact double equality: only a rate of exactly 51.2 Hz selects 85 taps, and every other
		// rate uses 200.
		if(samplingRate == 51.2) { 
			nTaps = 85; 
		} else { 
			nTaps = 200;
		}
		mFilter = new Filter(Filter.BAND_PASS, samplingRate, cornerFrequency, nTaps);
		mNumSteps = -1;
	}
	
	/**
	 * @param vertAcc
	 * @return num of steps
	 * @throws Exception
	 */
	public int countSteps(List<Double> vertAcc) throws Exception {
		// Reset first so that if filtering or peak detection throws, mNumSteps still reads -1
		// rather than an earlier call's count.
		mNumSteps = -1;
		
		double[] dataAsArray = new double[vertAcc.size()];
		for(int i = 0; i < vertAcc.size(); i++) { 
			dataAsArray[i] = vertAcc.get(i).doubleValue(); 
		}		
		
		double[] filteredData = mFilter.filterData(dataAsArray);
		
		mFilteredData = new ArrayList<Double>(filteredData.length);
		for(int i = 0; i < filteredData.length; i++) { 
			mFilteredData.add(filteredData[i]); 
		}
		
		mPeakDetect = new Peakdet(mFilteredData, 0.2);
		mPeakDetect.detectPeaks();	
		
		mNumSteps = mPeakDetect.getNumberOfMax();
		return mNumSteps;
	}
	
	public List<Double> getFilteredData() {
		return mFilteredData;
	}
	
	public Peakdet getPeakDetect() { 
		return mPeakDetect; 
	}

}
