package com.elvazo.algorithms.gsr;

import org.junit.Test;

public class ADV_API_00035_GSRPeakDetection_Test {
	
	static double tempTs = 1;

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
						
				if((timestamp == 10)||((tempTs==pd.mTimeStamp)&&(tempTs<maxDuration))){
					assert pd.mPeakValue==2; 
					tempTs=pd.mTimeStamp + 4;
				}
		}
	}	
}
