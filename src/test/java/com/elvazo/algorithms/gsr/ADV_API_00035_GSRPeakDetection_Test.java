package com.elvazo.algorithms.gsr;

import org.junit.Test;

public class ADV_API_00035_GSRPeakDetection_Test {
	
	/** The first peak that the detector reports: the one at 1 s has no minimum before it. */
	static double tempTs = 5;

	@Test
	public void test001_sineWavePeakDetection() {
		// With w = π/2 the sine has a 4 s period, so peaks of 2 fall at t = 1, 5, 9 and so on. The
		// 0.2 step matches the 5 Hz rate.
		double wPeak = (Math.PI/2);
		double samplingRate = 5;
		
		GSRMetricsModule gmm = new GSRMetricsModule(samplingRate);
		
		int maxDuration = 10000;
		PeakGSRData pd;
		for(double timestamp = 1; timestamp< maxDuration;timestamp+=0.2){
			double data = Math.sin(wPeak * timestamp)+1; 
				gmm.calculateAndUpdateDelta(data,timestamp);
				pd = gmm.scrDetection(data,timestamp,null);
						
				// The timestamps add up rounding errors, so they are matched to within 1 µs.
				if((timestamp == 10)||((Math.abs(tempTs-pd.mTimeStamp) < 1e-6)&&(tempTs<maxDuration))){
					assert Math.abs(pd.mPeakValue-2) < 1e-9; 
					tempTs=pd.mTimeStamp + 4;
				}
		}
	}	
}
