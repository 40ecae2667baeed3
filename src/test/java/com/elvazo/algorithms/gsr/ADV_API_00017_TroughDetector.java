/*
 * Feeds fixed number sequences into a TroughDetector and a PeakDetector, both built with delta
 * 0.99 and Double.MAX_VALUE, passing each value with its array index as the time. A test fails if
 * a new trough or peak is flagged at any index other than the ones it lists.
 */
package com.elvazo.algorithms.gsr;

import org.junit.Test;

public class ADV_API_00017_TroughDetector {

	@Test
	public void TroughDetected() {
		double delta= 0.99;
		double minimumValue = 0.0;
		TroughDetector troughD = new TroughDetector(delta, Double.MAX_VALUE);
		double[] arrayOfValues = {0, 1, 2, 3, 4, 3,2,1,0,1,2,3,4,5,6,5,6};
		for(int cnt=0;cnt<arrayOfValues.length;cnt++){
			TroughDetector.TroughData td = troughD.detectTrough(arrayOfValues[cnt], cnt);
			if(td.mNewTrough){
				// Troughs are expected one sample after each rise of 1: from 0 at index 0, from 0
				// at index 8, and from 5 at index 15.
				if((cnt!=1) && (cnt!=9) && (cnt!=16)){
					assert(false);
				}
				else{
					System.out.println("Trough Detected" + td.mMinPointValue);
				}
			}
		}
	}
	@Test
	public void PostivePeakDetectedFirstPoint() {
		double delta= 0.99;
		double minimumValue = 0.0;
		PeakDetector peakD = new PeakDetector(delta, Double.MAX_VALUE);
		double[] arrayOfValues = {0,1,2,3, 4, 3,2,1,0,1,2,3,4,5,6, 5};
		for(int cnt=0;cnt<arrayOfValues.length;cnt++){
			PeakDetector.PeakData pd = peakD.detectPeak(arrayOfValues[cnt], cnt);
			if(pd.mNewPeak){
				// A new peak is accepted only at index 1 or 9, so a peak flagged at any later
				// index, such as 15 after the 6 at index 14, fails.
				if((cnt!=1) && (cnt!=9)){
					assert(false);
				}
			}
		}
	}

}
