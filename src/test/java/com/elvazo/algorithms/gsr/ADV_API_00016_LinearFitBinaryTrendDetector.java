package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector;
import com.elvazo.algorithms.util.SplitWindowBinaryTrendDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.junit.Before;
import org.junit.Test;

/**
 * Checks use the assert statement, which the JVM evaluates only when assertions are enabled (-ea).
 * Without that flag these tests cannot fail on a wrong trend value.
 */
public class ADV_API_00016_LinearFitBinaryTrendDetector {
	BufferedReader br = null;
	
	File csvFile;
	String csvSplitBy;
	double samplingPeriod;
	double windowLengthinSeconds;
	int windowLength;
	int indexGSRColumn;
	int indexTimeColumn;
	
	@Before
	public void initialize(){
		csvFile = new File("src/test/resources/Data/SimulatorGSRData/Trial3.csv");
		csvSplitBy = ",";
		samplingPeriod = 0.065;
		// 5/0.065 ≈ 76.9, the number of samples in five seconds at this period. The next line
		// multiplies by the period again and rounds, giving windowLength = 5.
		windowLengthinSeconds = 5/samplingPeriod;
		windowLength = (int) Math.round(samplingPeriod*windowLengthinSeconds);
		indexTimeColumn = 0;
		indexGSRColumn = 1;
		
	}
	
	public void testCircularFifoBuffer(){
		CircularFifoBuffer cfbGSR = new CircularFifoBuffer();
		cfbGSR.add("one");
		cfbGSR.add("two");
		System.out.println(cfbGSR.remove());
		cfbGSR.add("three");
		System.out.println(cfbGSR.remove());
	}
	
	public void testConcurrentLinkedQueue(){
		ConcurrentLinkedQueue clq = new ConcurrentLinkedQueue();
		clq.add("one");
		clq.add("two");
		System.out.println(clq.remove());
		clq.add("three");
		System.out.println(clq.remove());
		System.out.println("peek" + clq.peek());
		
	}
	
	@Test
	public void test5SecondWindow(){
		double samplingRate = 15.38;
		LinearFitBinaryTrendDetector trenddet = new LinearFitBinaryTrendDetector(5,samplingRate,true,0.0025);		
		double timeStamp = 0;
		double samplingDuration = 1/samplingRate;
		// At 15.38 Hz the step is about 0.065 s, so timeStamp passes 5.0 after roughly 77 samples.
		for (int i=1;i<1000;i++){
			timeStamp+=samplingDuration;
			Object obj = trenddet.addData(timeStamp, 1);
				
			// The rule is that the result is null while the window spans no more than 5 s, and
			// non-null once timeStamp is past 5.0.
			if (!(obj==null && (timeStamp<=5.0) || obj!=null && timeStamp>5.0)){
				System.out.println(trenddet.timeDifferenceInWindow(timeStamp+ samplingDuration));	
				assert(false);
			}								
		}
	}
	
	public void testSplitWindow(){
		try {
			br = new BufferedReader(new FileReader(csvFile));
			String line = "";
			SplitWindowBinaryTrendDetector sdt = new SplitWindowBinaryTrendDetector(5,15.38,true);			        
			while ((line = br.readLine()) != null) {
				// use comma as separator
				String[] data = line.split(csvSplitBy);
				
				try {
					if (true) {
						Object obj = sdt.addData(Double.parseDouble(data[indexTimeColumn]), Double.parseDouble(data[indexGSRColumn]));
						if(obj!=null){
							// The result is unboxed as an int. A result of another type throws
							// ClassCastException, which the generic catch below prints.
							int trend = (int) obj;
							System.out.print(trend + ";");
						}else{
							System.out.print("0;");
						}
					}
								
				} catch (NumberFormatException de) {
					System.out.println("Not a number");
					continue;
				} catch (Exception e){
					e.printStackTrace();
					continue;
				}

			}
			br.close();
	 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 	
	}
	
	public void testSimpleRegression(){
		try {
			br = new BufferedReader(new FileReader(csvFile));
			String line = "";
			LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,15.38,true,0.0025);			        
			while ((line = br.readLine()) != null) {
				// use comma as separator
				String[] data = line.split(csvSplitBy);
				
				try {
					if (true) {
						Object obj = sdt.addData(Double.parseDouble(data[indexTimeColumn]), Double.parseDouble(data[indexGSRColumn]));
						if(obj!=null){
							LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
							System.out.print(td.mLegacyTrend + ";");
						}else{
							System.out.print("0;");
						}
					}
								
				} catch (NumberFormatException de) {
					System.out.println("Not a number");
					continue;
				} catch (Exception e){
					e.printStackTrace();
					continue;
				}

			}
			br.close();
	 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 	
	}
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveTrendWithPacketLoss(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		// Rise per sample is 0.0025 × 0.065 × 1.001 ≈ 0.000163, which is 0.0025025 per second, 0.1
		// % above the limit.
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = i*dataStep;
			
			// Random drop of about 10 % of samples, so each run feeds a different sequence.
			if(Math.random()>0.1){
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend>0);
					}
				}
		}	
		
	}
	
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveTrendWithLargeTSGAP(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = i*dataStep;
			

				Object obj = sdt.addData(ts, data);	
				if (obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					assert(td.mTrend>0);
				}
		}	
		
		// Timestamps jump from about 64.9 s to 325 s, a gap far longer than the 5 s window, while
		// the data stay on the same line.
		for (int i=5000;i<6000;i++){
			double ts = dataPeriod * i;
			double data = i*dataStep;

				Object obj = sdt.addData(ts, data);	
				if (obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					assert(td.mTrend>0);
				}
		}	
		
	}
	
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = i*dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend>0);
					}
		}	
	}
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent negative trend in the samples
	 * the negative slope is -1*the set slope limit.
	 */
	public void testSimpleRegressionNegativeTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double datastart = 5;
		// The slope is exactly minus the limit: −0.0025 per second.
		double dataStep = -1*slope * dataPeriod ;
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = datastart +i*dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						// A falling signal must give trend code 0, the same code a flat signal
						// gives.
						assert(td.mTrend==0);
					}
		}	
	}
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent negative trend in the samples
	 * the negative slope is -1*the set slope limit.
	 */
	public void testSimpleRegressionNegativeTrendWithPacketLoss(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = -1*slope * dataPeriod ;
		double startingPoint = 10.0;
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = startingPoint + i*dataStep;
			
			// About half the samples are dropped at random, and each kept sample is printed.
			if(Math.random()>0.5){
				System.out.println(ts+","+data);
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
				}
		}	
	}
	
	@Test
	/**
	 * tests that a constant signal does not produce a positive trend.
	 */
	public void testSimpleRegressionNonePositiveTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = 3;
				System.out.println(ts+","+data);
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
		}	
	}
	
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is three times the set slope limit, change to a consistent negative trend afterwards
	 * the negative slope is 1*the set slope limit.
	 */
	public void testSimpleRegressionPositivetoNegativeTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		// The rise is three times the limit: 0.0075 per second.
		double dataStep = slope*dataPeriod*(1+2);
		double data =0;
		double ts = 0;
		for (int i=0;i<1000;i++){
			ts += dataPeriod;
			data += dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend>0);
					}
		}
		
		dataStep = slope * dataPeriod ;
		for (int i=1000;i<2000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);	
					// 1000 + 5/0.065 ≈ 1076.9. Checks start only after about 77 falling samples,
					// once the 5 s window holds no rising data.
					if (i>1000.0+1/dataPeriod*5){
						if (obj!=null){
							LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
							if(td.mTrend!=0){
								assert(false);
							}
						}
					}
		}
		
	}
	
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveNewTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double data = i*dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						// Either positive code, 1 or 2, is accepted here.
						assert(td.mTrend==1 || td.mTrend == 2);	
					}
		}	
	}
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveNewTrendWithOffset(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double half = 10;
			// The offset of 1 makes the signal start at 1, so the line does not pass through the
			// origin.
			double data = i*dataStep + 1;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==1);	
						}
		}	
	}
	
	@Test
	public void testSimpleRegressionNotEnoughDataSamples(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		double sparsePeriod = 6;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
//		Start with reasonable amount of data points per second.
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double half = 10;
			double data = i*dataStep + 1;
					Object obj = sdt.addData(ts, data);	
					// 80 samples × 0.065 s = 5.2 s, just past the window. From then on a result is
					// required.
					if (i>80){
						assert(obj!=null);
					}
		}
//		Continue process with sparse data points per second.
		for (int i=1000;i<2000;i++){
			// Samples 6 s apart are wider than the 5 s window, so no window ever holds more than
			// one sample.
			double ts = sparsePeriod * i;
			double half = 10;
			double data = i*dataStep + 1;
			
			// at this stage we expect a null since there is not enough data samples in the window
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						assert(false);	
					}
		}				
//Continue once more with higher sample rate.
		for (int i=2001;i<2010;i++){
			// Timestamps drop back to about 130 s, below the last sparse one. The 9 samples span
			// only about 0.6 s, so no result is allowed.
			double ts = dataPeriod * i;
			double half = 10;
			double data = i*dataStep + 1;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						assert(false);	
					}
		}
	}
	
	
	@Test
	public void testSimpleRegressionGrossLossNotEnoughToCalculateSlope(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		double sparsePeriod = 3;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		// With a minimum of 3 samples, a window holding fewer must give null.
		sdt.setMinimumNumberOfSamplesRequired(3);
		double dataStep = slope*dataPeriod*(1+0.001);
//		Start with reasonable amount of data points per second.
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double half = 10;
			double data = i*dataStep + 1;
					Object obj = sdt.addData(ts, data);	
					if (i>80){
						assert(obj!=null);
					}
		}
//		Continue process with sparse data points per second.
		for (int i=1001;i<2000;i++){
			// One sample every 50 × 0.065 = 3.25 s, so a 5 s window holds at most 2 samples. The
			// check starts at i = 1100 because the window at 1050 still reaches back to the dense
			// samples.
			if(i%50==0){
				double ts = dataPeriod * i;
				double data = i*dataStep + 1;
				
				// at this stage we expect a null since there is not enough data samples in the window
						Object obj = sdt.addData(ts, data);	
						if (i>1080){
							if(obj!=null){
								assert(false);
							}
						}
			}
		}				
//Continue once more with higher sample rate.
		for (int i=2001;i<3000;i++){
			// One sample every 6.5 s, at most one per window.
			if(i%100==0){
				double ts = dataPeriod * i;
				double data = i*dataStep + 1;
						Object obj = sdt.addData(ts, data);	
						if (obj!=null){
							assert(false);	
						}
			}
		}
	}
	
	
	@Test
	/**
	 * tests whether the trenddetector can catch a consistent positive trend in the samples
	 * the positive slope is slightly higher than the set slope limit.
	 */
	public void testSimpleRegressionPositiveNewTrendWithOffsetAndSwitchThresholdLimit(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*(1+0.001);
		for (int i=0;i<1000;i++){
			double ts = dataPeriod * i;
			double half = 10;
			double data = i*dataStep + 1;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						if(i<500){
							assert(td.mTrend==1);
						}else if (i>525){
							assert(td.mTrend==2);
						}
					}
					// The high-trend limit is lowered at i = 500. Samples 501–525 (about 1.6 s)
					// are left unchecked while the window adjusts, and after that code 2 is
					// required.
					if(i==500){
						sdt.setHighTrendLimitPercentage(0.002);
					}
		}	
	}
	
	
	
	@Test
	/**
	 * tests a consistent negative trend in the samples
	 * the negative slope is three times the set slope limit, change to a consistent positive trend afterwards
	 * the positive slope is 1*the set slope limit.
	 */
	public void testSimpleRegressionNegativetoPostiveNewTrend(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*3;
		double data =6;
		double ts = 0;
		for (int i=0;i<1000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
		}
		
		dataStep = slope * dataPeriod ;
		for (int i=1000;i<2000;i++){
			ts += dataPeriod;
			data += dataStep;
			// add a step to the data where the trend changes direction
			Object obj = null;
			// A 0.1 step at the turning point must produce code 3 on this sample, if it produces a
			// result.
			if (i==1000){
				data += 0.1;
				obj = sdt.addData(ts, data);
				if(obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					assert(td.mTrend== 3);
				}
			}else{
				obj = sdt.addData(ts, data);
			}	
			// Past about 77 rising samples the window holds only the rising slope, so code 1 is
			// required.
			if (i>1000.0+1/dataPeriod*5){
				if (obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					if(td.mTrend!=1){
						assert(false);
					}
				}
			}
		}
		
	}
	
	@Test
	public void testSimpleRegressionWithRollBackTimeStamps(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*3;
		double data =6;
		double ts = 0;
		
		// in this test case we ignore the first 1000 data samples and test to see the system behavior if we suddenly start the new data from the beginning
		for (int i=1000;i<2000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
		}
		
		
		// Timestamps restart at 0 while the data keep falling. Samples before i = 70 must give
		// null, and samples after i = 80 must give code 0.
		ts = 0;
		for (int i=0;i<1000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);
					if(i>80){
						// The result is dereferenced without a null check, so a null result here
						// throws NullPointerException.
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}else{						
						if(i<70 && obj!=null){
							assert(false);
						}
					}
		}
		
	}
	
	@Test
	/**
	 * tests a consistent negative trend in the samples
	 * the negative slope is three times the set slope limit, change to a consistent positive trend afterwards
	 * the positive slope is 1*the set slope limit.
	 */
	public void testSimpleRegressionNegativetoPostiveNewTrendWithNoSignificantInflection(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*3;
		double data =6;
		double ts = 0;
		for (int i=0;i<1000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
		}
		
		dataStep = slope * dataPeriod ;
		for (int i=1000;i<2000;i++){
			ts += dataPeriod;
			data += dataStep;
			// no step is added to the data where the trend changes direction
			Object obj = null;
			if (i==1000){
				// Without a step, the turning point must not be reported as code 3.
				data += 0;
				obj = sdt.addData(ts, data);
				if(obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					assert(td.mTrend!= 3);
				}
			}else{
				obj = sdt.addData(ts, data);
			}	
			if (i>1000.0+1/dataPeriod*5){
				if (obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					if(td.mTrend!=1){
						assert(false);
					}
				}
			}
		}
		
	}
	
	
	@Test
	/**
	 * tests a consistent negative trend in the samples
	 * the negative slope is three times the set slope limit, change to a consistent positive trend afterwards
	 * the positive slope is 1*the set slope limit.
	 */
	public void testSimpleRegressionNegativetoPostiveNewTrendWithInflectionAdjustment(){
		double slope = 0.0025;
		double dataPeriod = 0.065;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		double dataStep = slope*dataPeriod*3;
		double data =6;
		double ts = 0;
		for (int i=0;i<1000;i++){
			ts += dataPeriod;
			data -= dataStep;
					Object obj = sdt.addData(ts, data);	
					if (obj!=null){
						LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
						assert(td.mTrend==0);
					}
		}
		
		dataStep = slope * dataPeriod ;
		for (int i=1000;i<2000;i++){
			ts += dataPeriod;
			data += dataStep;
			// no step is added to the data, the inflection limit is lowered instead
			Object obj = null;
			if (i==1000){
				data += 0;
				// The inflection limit is lowered just before the turning sample, so code 3 is
				// expected without any step in the data.
				sdt.setInflectionLimitPercentage(0.0001);
				obj = sdt.addData(ts, data);
				if(obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					assert(td.mTrend== 3);
				}
			}else{
				obj = sdt.addData(ts, data);
			}	
			if (i>1000.0+1/dataPeriod*5){
				if (obj!=null){
					LinearFitBinaryTrendDetector.TrendData td = (LinearFitBinaryTrendDetector.TrendData) obj;
					if(td.mTrend!=1){
						assert(false);
					}
				}
			}
		}
		
	}
	
	@Test
	public void testBufferWithPacketLossTransition(){
		double slope = 0.0025;
		double dataPeriod = 1;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		sdt.setMinimumNumberOfSamplesRequired(3);
		for(double i=0; i<20 ; i++){
			// The buffer is read before addData. At i == 6 it holds the samples 0–5: six values,
			// the last equal to i − 1.
			double[] gsrVs = sdt.getGSRBufferValues();
			
			// test to see if the data was dumped correctly
			if(i==6){
				assert (gsrVs.length==6);
				assert(gsrVs[5]==i-1);
			}
			
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
			sdt.addData(i, i);			
		}
		
		for(double i=20; i<40 ; i++){
			// Only odd timestamps are kept, one sample every 2 s, and the newest value must sit at
			// index 2.
			if(i%2!=0){
				sdt.addData(i, i);
				double[] gsrVs = sdt.getGSRBufferValues();
				if(i>23){
					if(gsrVs.length==3){}
					assert(gsrVs[2]==i);
				}
				for(double d: gsrVs){
					System.out.print(d+",");
				}
				System.out.println("");
			}					
		}
		
		for(double i=40; i<60 ; i++){
			sdt.addData(i, i);
			double[] gsrVs = sdt.getGSRBufferValues();
			if(i>45){
				if(gsrVs.length==5){}
				// Back at 1 s spacing, the newest value must sit at index 5.
				assert(gsrVs[5]==i);
			}
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
		}		
	}
	
	@Test
	public void testWithOneSamplePerWindow(){
		double slope = 0.0025;
		double dataPeriod = 1;
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(5,1/dataPeriod,true,slope);
		sdt.setMinimumNumberOfSamplesRequired(3);
		// At 6 s spacing, wider than the 5 s window, the buffer never reaches the minimum of 3
		// samples, so every result is null.
		for(double i=0; i<100 ; i+=6){
			Object obj = sdt.addData(i, i);	
			double[] gsrVs = sdt.getGSRBufferValues();
			assert(obj==null);
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
		}
		
		for(double i=100; i<200 ; i+=5){
			Object obj = sdt.addData(i, i);	
			double[] gsrVs = sdt.getGSRBufferValues();
			// At i = 100 the window still holds the sample at 96, so the null check starts with
			// the next sample.
			if(i>100){
				assert(obj==null);
			}		
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
		}
		
	}
	
	@Test
	public void testWithThreeSamplePerWindow(){
		double slope = 0.0025;
		double dataPeriod = 1;
		// A 6 s window with samples every 3 s holds three samples (for example 0, 3 and 6), which
		// meets the minimum, so a result is required after i = 10.
		LinearFitBinaryTrendDetector sdt = new LinearFitBinaryTrendDetector(6,1/dataPeriod,true,slope);
		sdt.setMinimumNumberOfSamplesRequired(3);
		for(double i=0; i<100 ; i+=3){
			Object obj = sdt.addData(i, i);	
			double[] gsrVs = sdt.getGSRBufferValues();
			if(i>10){
				assert(obj!=null);
			}		
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
		}
		
		for(double i=100; i<200 ; i+=5){
			Object obj = sdt.addData(i, i);	
			double[] gsrVs = sdt.getGSRBufferValues();
			// At 5 s spacing a 6 s window holds only two samples. Checks wait until i > 110 so
			// that the 3 s-spaced samples have left the window.
			if(i>110){
				assert(obj==null);
			}		
			for(double d: gsrVs){
				System.out.print(d+",");
			}
			System.out.println("");
		}
		
	}
	
}
