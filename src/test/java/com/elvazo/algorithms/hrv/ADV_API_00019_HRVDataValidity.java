package com.elvazo.algorithms.hrv;

import java.util.Random;

import org.junit.Test;

public class ADV_API_00019_HRVDataValidity {
	
	
	/**
	 * API: Check valid range when constant value (40 BPM)
	 **/
	@Test
	public void testConstant40BPM(){
		
		double hrData = 40.0;
		double samplingRate = 128;
		// Double division gives 1/128 = 0.0078125 s per sample, so 1280 samples span 10 s.
		double samplingDuration = 1/samplingRate;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double previousNonDupStampS = 0.0;
		// Starting at 1 sends 1279 samples, with the last stamp just under 10 s; every output,
		// including the first, must be zero.
		for (int i=1; i < 1280; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(hrData, previousNonDupStampS);
			
			assert result == 0;
		}
	}
	
	/**
	 * API: Check valid range when alternating low value (39 BPM) and high value (41 BPM)
	 **/
	@Test
	public void test39to41BPM(){
		
		double lowHRdata = 39.0;
		double highHRdata = 41.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();

		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			double result = -1;
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			/* Generate data series: alternate low and high data */
			if (i%2 == 0)
				result = hrvModule.hrvReactionDetection(lowHRdata, previousNonDupStampS);
			else
				result = hrvModule.hrvReactionDetection(highHRdata, previousNonDupStampS);
			
			// Multiples of 1/128 add up exactly in a double, so sample index 639 lands on exactly
			// 5.0 and is skipped; checks start at index 640 (5.0078 s).
			if (previousNonDupStampS>5.0){
				// The expected result splits at 40 BPM: the 39 BPM readings at even indices expect
				// zero, the 41 BPM readings at odd indices expect a positive result.
				if (i%2 == 0){ /* Lower than 40 bpm should show zero */
					assert result == 0;
				}
				else { /* Greater than 40 bpm should show a reaction window */
					assert result > 0;
				}
			}
		}
	}
	
	/**
	 *  API: Check valid range when low transition value (60 BPM), high transition value (65 BPM), random value (40 BPM)
	 */
	@Test
	public void test60to65WithRandom40BPM(){
		
		double lowHRdata = 60.0;
		double highHRdata = 65.0;
		double insertHRData = 40.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double inputSeries[] = new double[numSamples];

		/* Generate data series: 30% probability of introducing insertHR value */
		Random rand = new Random();
		int randomPercentage;
		for (int i=0; i < numSamples; i++){
			// Random is unseeded, so each run builds a different series. nextInt(99) yields 0 to
			// 98; the 30 values 0 to 29 pick insertHRData, and any other value picks low or high
			// by index parity.
			randomPercentage = rand.nextInt(99);
			if (randomPercentage>29){
				if (i%2 == 0)
					inputSeries[i] = lowHRdata;
				else
					inputSeries[i] = highHRdata;
			}
			else
				inputSeries[i] = insertHRData;
		}
		
		/* Send the generated data series to HRV algorithm */
		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(inputSeries[i], previousNonDupStampS);
			
			/* Validate at least one cycle is over */
			if (previousNonDupStampS>5){ 
				// With 40 BPM readings mixed into 60/65 BPM, every output after 5 s is expected to
				// be zero, whichever value was sent.
				assert result == 0;
			}
		}
	}

	/**
	 *  API: Check valid range when low transition value (60 BPM), high transition value (70 BPM), random value (40 BPM)
	 */
	@Test
	public void test60to70WithRandom40BPM(){
		double lowHRdata = 60.0;
		double highHRdata = 70.0;
		double insertHRData = 40.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double inputSeries[] = new double[numSamples];

		/* Generate data series: 30% probability of introducing insertHR value */
		Random rand = new Random();
		int randomPercentage;
		for (int i=0; i < numSamples; i++){
			randomPercentage = rand.nextInt(99);
			if (randomPercentage > 29){
				if (i%2 == 0)
					inputSeries[i] = lowHRdata;
				else
					inputSeries[i] = highHRdata;
			}
			else
				inputSeries[i] = insertHRData;
		}
		
		/* Send the generated data series to HRV algorithm */
		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(inputSeries[i], previousNonDupStampS);
			
			/* Validate at least one cycle is over */
			if (previousNonDupStampS>5){
				// The expectation depends on the value sent at this index: inserted 40 BPM must
				// give zero, while 60 or 70 BPM must give a positive result. Exact double
				// comparison holds because inputSeries only holds the three constants.
				if (inputSeries[i] == insertHRData && result != 0) /* Inserted value, no reaction window */
					assert false;
				else if (inputSeries[i] == lowHRdata && !(result > 0)) /* Low condition, reaction window */
					assert false;
				else if (inputSeries[i] == highHRdata && !(result > 0)) /* High condition, reaction window */
					assert false;
			}
		}
	}

	/**
	 *  API: Check valid range when constant value (180 BPM)
	 **/
	@Test
	public void testConstant180BPM(){
		
		// A constant reading at the upper bound of 180 BPM is expected to give zero on every
		// sample.
		double hrData = 180.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double previousNonDupStampS = 0;
		for (int i=1; i < 1280; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(hrData, previousNonDupStampS);
			
			assert result == 0;
		}
	}

	/**
	 *  API: Check valid range when low transition value (60 BPM), high transition value (65 BPM), random value (180 BPM)
	 */
	@Test
	public void test60to65WithRandom180BPM(){
		
		double lowHRdata = 60.0;
		double highHRdata = 65.0;
		double insertHRData = 180.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double inputSeries[] = new double[numSamples];

		/* Generate data series: 30% probability of introducing insertHR value */
		Random rand = new Random();
		int randomPercentage;
		for (int i=0; i < numSamples; i++){
			randomPercentage = rand.nextInt(99);
			if (randomPercentage>29){
				if (i%2 == 0)
					inputSeries[i] = lowHRdata;
				else
					inputSeries[i] = highHRdata;
			}
			else
				inputSeries[i] = insertHRData;
		}
		
		/* Send the generated data series to HRV algorithm */
		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(inputSeries[i], previousNonDupStampS);
			
			/* Validate at least one cycle is over */
			if (previousNonDupStampS>5){ 
				// With 180 BPM readings mixed into 60/65 BPM, every output after 5 s is expected
				// to be zero.
				assert result == 0;
			}
		}
	}
	
	/**
	 * API: Check valid range when alternating low value (179 BPM) and high value (181 BPM)
	 **/
	@Test
	public void test179to181BPM(){
		double lowHRdata = 179.0;
		double highHRdata = 181.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();

		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			double result = -1;
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			/* Generate data series: alternate low and high data */
			if (i%2 == 0)
				result = hrvModule.hrvReactionDetection(lowHRdata, previousNonDupStampS);
			else
				result = hrvModule.hrvReactionDetection(highHRdata, previousNonDupStampS);
			
			if (previousNonDupStampS>5.0){
				// This mirrors the 40 BPM case at the upper bound: 179 BPM expects a positive
				// result and 181 BPM expects zero.
				if (i%2 == 0){ /* Lower than 180 bpm should show a reaction window */
					assert result > 0;
				}
				else { /* Greater than 180 bpm should show zero */
					assert result == 0;
				}
			}
		}
	}
	
	/**
	 *  API: Check valid range when low transition value (60 BPM), high transition value (70 BPM), random value (180 BPM)
	 */
	@Test
	public void test60to70WithRandom180BPM(){
		double lowHRdata = 60.0;
		double highHRdata = 70.0;
		double insertHRData = 180.0;
		double samplingRate = 128;
		double samplingDuration = 1/samplingRate;
		int numSamples = 1280;
		
		HRVMetricsModule hrvModule = new HRVMetricsModule();
		hrvModule.setupAlgorithm();
		
		double inputSeries[] = new double[numSamples];

		/* Generate data series: 30% probability of introducing insertHR value */
		Random rand = new Random();
		int randomPercentage;
		for (int i=0; i < numSamples; i++){
			randomPercentage = rand.nextInt(99);
			if (randomPercentage > 29){
				if (i%2 == 0)
					inputSeries[i] = lowHRdata;
				else
					inputSeries[i] = highHRdata;
			}
			else
				inputSeries[i] = insertHRData;
		}
		
		/* Send the generated data series to HRV algorithm */
		double previousNonDupStampS = 0;
		for (int i=0; i < numSamples; i++){
			previousNonDupStampS = previousNonDupStampS + samplingDuration;
			
			double result = hrvModule.hrvReactionDetection(inputSeries[i], previousNonDupStampS);
			
			/* Validate at least one cycle is over */
			if (previousNonDupStampS>5){
				// The same per-value rule applies with 180 BPM as the inserted value: it must give
				// zero, while 60 or 70 BPM must give a positive result.
				if (inputSeries[i] == insertHRData && result != 0) /* Inserted value, no reaction window */
					assert false;
				else if (inputSeries[i] == lowHRdata && !(result > 0)) /* Low condition, reaction window */
					assert false;
				else if (inputSeries[i] == highHRdata && !(result > 0)) /* High condition, reaction window */
					assert false;
			}
		}
	}

}
