/*
 * Drives GSRMetricsModule.trendDetection at 2 Hz with a steady ramp, after first seeding one
 * sample ten seconds before the ramp starts. Ten ramp samples spanning 4.5 seconds must all give
 * an mTrend of -1. An eleventh sample, closing a 5-second span, must give a positive trend. A null
 * result fails either test.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector;

import org.junit.Test;

public class ADV_API_00012_GSRBufferValidity {
	@Test
	public void testTenSamplesInFiveSeconds() {
		GSRMetricsModule gsr =new GSRMetricsModule();
		double    samplePeriod=0.5;
		double    samplingRate=1/samplePeriod;  
		double    t2=0;
		double grad=0.0025;
		gsr.setShimmerSamplingRate(samplingRate);
		gsr.setupAlgorithm();
		
		// Each 0.5-second step adds 0.0025*0.5*1.001 = 0.00125125, a slope of 0.0025025 per
		// second, just above 0.0025.
		double  outputsignal=grad*samplePeriod*1.001;   //constant rate of change of 0.0025
		
		for(int i=50; i<=59; i++){
			t2=i*samplePeriod;
			double scaler=i*outputsignal;
			LinearFitBinaryTrendDetector.TrendData algoResult;
			// At i=50, t2 is 25, so the seed lands at t=15 with value 0.03, just before the first
			// ramp sample of 0.0626.
			if(i==50){
				// seed the buffer with a sample 10 seconds earlier
				algoResult= gsr.trendDetection(0.03, t2-10);
			}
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
	public void testElevenSamplesInFiveSeconds() {
		GSRMetricsModule gsr =new GSRMetricsModule();
		double    samplePeriod=0.5;
		double    samplingRate=1/samplePeriod;  
		double    t2=0;
		double grad=0.0025;
		gsr.setShimmerSamplingRate(samplingRate);
		gsr.setupAlgorithm();
		
		double  outputsignal=grad*samplePeriod*1.001;   //constant rate of change of 0.0025
		
		for(int i=50; i<=60; i++){
			t2=i*samplePeriod;
			double scaler=i*outputsignal;
			LinearFitBinaryTrendDetector.TrendData algoResult;
			if(i==50){
				// seed the buffer with a sample 10 seconds earlier
				algoResult= gsr.trendDetection(0.03, t2-10);
			}
			algoResult= gsr.trendDetection(scaler, t2);
			if(algoResult!=null){
				// Only i=60 (t2=30) switches the expectation to a positive trend.
				if (i<60)
				{
					assert(algoResult.mTrend==-1);
				}
				else{
					assert(algoResult.mTrend>0);
				}
			}
			else{
				assert(false);
			}
			
		}
	}  
}
