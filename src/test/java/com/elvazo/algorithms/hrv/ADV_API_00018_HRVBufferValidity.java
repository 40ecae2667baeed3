/*
 * Tests feed an HRVMetricsModule alternating 60 and 70 BPM samples at half-second steps, after
 * three earlier samples stamped 15, 14 and 13 seconds before the first. They then check what
 * hrvReactionDetection returns. With ten samples, every result must be zero; with eleven, the last
 * result must be 1.
 */
package com.elvazo.algorithms.hrv;

import org.junit.Test;

public class ADV_API_00018_HRVBufferValidity {
	
	/** 
	 * API: Check output stays zero over ten samples
     **/
	@Test
	public void testTenSamples() {

		double lowHR = 60.0;
		double highHR = 70.0;
		double samplingRate = 2;
		// samplingRate is a double, so this is 0.5; with an int divisor, integer division would
		// give 0.
		double samplingDuration = 1/samplingRate;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setShimmerSamplingRate(2);
		hrvModule.setupAlgorithm();
		
		double previousNonDupStampS = 20.0;
		for (int i=20; i <= 29; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			if(i==20){
				// On the first pass the stamp is 20.5, so these three calls are stamped 5.5, 6.5
				// and 7.5.
				hrvModule.hrvReactionDetection(50.0, previousNonDupStampS-15);
				hrvModule.hrvReactionDetection(60.0, previousNonDupStampS-14);
				hrvModule.hrvReactionDetection(50.0, previousNonDupStampS-13);
			}
			double result = -1;
			
			if (i%2 == 0)
				result = hrvModule.hrvReactionDetection(lowHR, previousNonDupStampS);
			else
				result = hrvModule.hrvReactionDetection(highHR, previousNonDupStampS);
			
			assert result == 0;
		}
	}
	
	/**
	 * API: Check output over eleven samples
	 */
	@Test
	public void testElevenSamples() {

		double lowHR = 60.0;
		double highHR = 70.0;
		double samplingRate = 2;
		double samplingDuration = 1/samplingRate;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setShimmerSamplingRate(2);
		
		double previousNonDupStampS = 20.0;
		for (int i=20; i <= 30; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			if(i==20){
				hrvModule.hrvReactionDetection(50.0, previousNonDupStampS-15);
				hrvModule.hrvReactionDetection(60.0, previousNonDupStampS-14);
				hrvModule.hrvReactionDetection(50.0, previousNonDupStampS-13);
			}
			double result = -1;
			
			if (i%2 == 0)
				result = hrvModule.hrvReactionDetection(lowHR, previousNonDupStampS);
			else
				result = hrvModule.hrvReactionDetection(highHR, previousNonDupStampS);
			
			// Only the eleventh call is checked, which is stamped 25.5 seconds.
			if (i==30)
				assert result == 1;
		}
	}
}
