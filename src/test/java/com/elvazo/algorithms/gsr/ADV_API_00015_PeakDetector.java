/*
 * Feeds PeakDetector a short sequence of values with their indices and checks on which calls
 * PeakData.mNewPeak is set. A flag at any index outside the allowed list fails the test, but a
 * missing flag at an allowed index does not.
 */
package com.elvazo.algorithms.gsr;

import org.junit.Test;

public class ADV_API_00015_PeakDetector {

	@Test
	public void PostivePeakDetected() {
		double delta= 0.99;
		double minimumValue = 0;
		PeakDetector peakD = new PeakDetector(delta, minimumValue);
		double[] arrayOfValues = {0, 1, 2, 3, 4, 3,2,1,0,1,2,3,4,5,6, 5};
		for(int cnt=0;cnt<arrayOfValues.length;cnt++){
			PeakDetector.PeakData pd = peakD.detectPeak(arrayOfValues[cnt], cnt);
			if(pd.mNewPeak){
				// Values climb to 4 at index 4 and to 6 at index 14. The allowed flags are at the
				// next indices, 5 and 15, where each climb first falls by 1.
				if((cnt!=5) && (cnt!=15)){
					assert(false);
				}
				else{
					System.out.println("Peak Detected" + pd.mMaxPointValue);
				}
			}
		}
	}
	@Test
	public void PostivePeakDetectedFromDownwardsTrend() {
		double delta= 0.99;
		double minimumValue = 0;
		PeakDetector peakD = new PeakDetector(delta, minimumValue);
		double[] arrayOfValues = {3,2,1,3, 4, 3,2,1};
		for(int cnt=0;cnt<arrayOfValues.length;cnt++){
			PeakDetector.PeakData pd = peakD.detectPeak(arrayOfValues[cnt], cnt);
			if(pd.mNewPeak){
				// Index 1 is the first drop from the starting 3, and index 5 is the drop after the
				// climb to 4.
				if((cnt!=1) && (cnt!=5)){
					assert(false);
				}
				else{
					System.out.println("Peak Detected" + pd.mMaxPointValue);
				}
			}
		}
	}
	@Test
	public void PostivePeakDetectedFirstPoint() {
		double delta= 0.99;
		double minimumValue = 0;
		PeakDetector peakD = new PeakDetector(delta, minimumValue);
		double[] arrayOfValues = {3,1,2,3, 4, 3,2,1,0,1,2,3,4,5,6, 5};
		for(int cnt=0;cnt<arrayOfValues.length;cnt++){
			PeakDetector.PeakData pd = peakD.detectPeak(arrayOfValues[cnt], cnt);
			if(pd.mNewPeak){
				if((cnt!=1) && (cnt!=5) && (cnt!=15)){
					assert(false);
				}
			}
		}
	}


}
