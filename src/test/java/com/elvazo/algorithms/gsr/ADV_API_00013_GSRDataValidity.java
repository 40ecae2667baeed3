/*
 * Runs GSRMetricsModule.trendDetection on a steady ramp at two sampling rates. At 128 Hz, every
 * one of 1000 samples must return an mTrend of -1. At 4 Hz, the test only requires a non-null
 * result for each of 1001 samples.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector;

import org.junit.Test;

public class ADV_API_00013_GSRDataValidity {
	@Test
	public void testBelowLimit() {
		GSRMetricsModule gsr =new GSRMetricsModule();
		double    samplePeriod=0.0078125; //128Hz
		double    samplingRate=1/samplePeriod;
		double    t2=0;
		double grad=0.0025;
		gsr.setShimmerSamplingRate(samplingRate);
		gsr.setupAlgorithm();
		
		double  outputsignal=grad*samplePeriod*1.001;   //constant rate of change of 0.0025
		
		// Samples cover t=0.0078125 to 7.8125 seconds, rising by about 0.0000196 per step.
		for(int i=1; i<=1000; i++){
			t2=i*samplePeriod;
			double scaler=i*outputsignal;
			LinearFitBinaryTrendDetector.TrendData algoResult;
			algoResult= gsr.trendDetection(scaler, t2);
			if(algoResult!=null){
				assert(algoResult.mTrend==-1);
			}
			else{
				assert(false);
			}
			
		}
	}

	@Test
	public void testAboveLimit() {
		GSRMetricsModule gsr =new GSRMetricsModule();
		double    samplePeriod=0.25; //4Hz
		double    samplingRate=1/samplePeriod;  
		double    t2=0;
		double grad=0.0025;
		gsr.setShimmerSamplingRate(samplingRate);
		gsr.setupAlgorithm();
		
		double  outputsignal=grad*samplePeriod*1.001;   //constant rate of change of 0.0025
		
		// t2 runs from 12.5 to 262.5 seconds in 0.25-second steps, and each value is 0.000625625
		// above the previous one.
		for(int i=50; i<=1050; i++){
			t2=i*samplePeriod;
			double scaler=i*outputsignal;
			LinearFitBinaryTrendDetector.TrendData algoResult;
			
			algoResult= gsr.trendDetection(scaler, t2);
			if(algoResult!=null){
				if(t2>=17.5 && algoResult.mTrend>0){
				}
			}
			else{
				assert(false);
			}
			
		}
	}

}
