/*
 * Finds walking periods in three-axis acceleration. Each axis is band-pass filtered and combined
 * into a per-sample magnitude. That magnitude is averaged over 5-second blocks of the timestamp
 * list, and blocks above a threshold are marked as moving. Runs of moving blocks become sample
 * ranges, and ranges that are too weak or too short are dropped. The remaining boundaries are then
 * shifted using a low-pass filtered magnitude. detectPeriod runs the three steps in that fixed
 * order, each reading fields the previous one set, and the getters return results of the latest
 * call (null before any call).
 */
package com.elvazo.algorithms.gaitwaist;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.util.UtilKinematics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DetectGaitPeriodsChung {
	
	double wrAccXArrayFiltered[];
	double wrAccYArrayFiltered[];
	double wrAccZArrayFiltered[];
	double rmsAccelFiltered[];
	/**
	 * Per-sample timestamps in seconds, parallel to the acceleration lists; used to cut blocks and
	 * to map times back to sample indices.
	 */
	List<Double> secondCounter;
	List<Double> rmsAccel;
	List<Double> avgSMA;
	List<Integer> movingArray;
	/**
	 * Block length in seconds for the moving test, and the unit for converting block indices back
	 * to times.
	 */
	int windowLength = 5;
	List<Integer> gaitStart, gaitEnd, walkingPeriod;
	List<Double> startTimes, endTimes;
	List<Integer> startSamples;
	List<Integer> endSamples;
	List<Integer> newStartSamples;
	List<Integer> newEndSamples;
	List<Double> newStartTimes;
	List<Double> newEndTimes;
	List<Double> gaitPeriodTime;
	
	Filter mFilter; 
	
	double samplingRate;
	
	/**
	 * @param samplingRate
	 * @param cornerFrequency
	 * @param nTaps
	 * @throws Exception
	 */
	public DetectGaitPeriodsChung(double samplingRate, double[] cornerFrequency, int nTaps) throws Exception {
		mFilter = new Filter(Filter.BAND_PASS, samplingRate, cornerFrequency, nTaps); 
		this.samplingRate = samplingRate;
	}
	
	/**
	 * @param wrAccX
	 * @param wrAccY
	 * @param wrAccZ
	 * @param secondCounter
	 * @throws Exception
	 */
	public void detectPeriod(List<Double> wrAccX, List<Double> wrAccY, List<Double> wrAccZ, List<Double> secondCounter) throws Exception {
		// The loop is sized by wrAccX, so the Y and Z lists and secondCounter must hold at least
		// as many samples.
		this.secondCounter = secondCounter;
		
		double[] wrAccXArray = new double[wrAccX.size()]; 
		double[] wrAccYArray = new double[wrAccY.size()]; 
		double[] wrAccZArray = new double[wrAccZ.size()];	
		for(int i = 0; i < wrAccX.size(); i++) { 
			wrAccXArray[i] = wrAccX.get(i); 
			wrAccYArray[i] = wrAccY.get(i); 
			wrAccZArray[i] = wrAccZ.get(i); 		
		}
		
		this.wrAccXArrayFiltered = mFilter.filterData(wrAccXArray);
		this.wrAccYArrayFiltered = mFilter.filterData(wrAccYArray);
		this.wrAccZArrayFiltered = mFilter.filterData(wrAccZArray);
		
		// Root Mean Square of all three accelerometer axis
		rmsAccel = new ArrayList<Double>();
		for (int i=0; i<wrAccXArrayFiltered.length; i++){
		    
		    // Euclidean magnitude of the filtered vector, so every value is non-negative.
		    double pow = Math.pow(wrAccXArrayFiltered[i], 2) + 
		    			 Math.pow(wrAccYArrayFiltered[i], 2) + 
		    			 Math.pow(wrAccZArrayFiltered[i], 2);
		    double rms = Math.sqrt(pow);
		    double diff = Math.abs(rms);
		    rmsAccel.add(diff);
		}    	

		// STEP 1: Detecting Activity
		movingArray = detectGaitPeriods(rmsAccel, windowLength);
		
		// STEP 2: Downsampling & Trimming
		saveGaitForACertainPeriod();
		
		// STEP 3: Boundary Adjustment
		adjustGaitPeriodsTimes();
	}
	
	/**
	 * @param rms
	 * @param blockLength
	 * @return 1 for each block considered moving, 0 otherwise
	 */
	private List<Integer> detectGaitPeriods(List<Double> rms, int blockLength){
		// Only whole blocks are used: a last timestamp of 23.7 s floors to 23, giving floor(23/5)
		// = 4 blocks, and the trailing 3.7 s is ignored.
		double lastSecond = Math.floor(secondCounter.get(secondCounter.size()-1));
		double numberOfWindows = Math.floor(lastSecond/blockLength);
			
		avgSMA = new ArrayList<Double>((int)numberOfWindows);
		int startSample = 0;
		int endSample = 0;
		
		for(int i=0; i<numberOfWindows; i++) {
			if(i==0){
				//Start from the first element
				startSample = 0;
			} else {
				//Otherwise, continue from the last end sample + 1
				startSample = endSample + 1;
			}

			// Each block starts one sample after the previous block's end, so blocks do not share
			// samples; the end is the findCross index for the time (i+1)*blockLength.
			endSample = UtilKinematics.findCross(secondCounter, startSample, (i+1)*blockLength, true, true);
				
			//calculate SMA
			double smaTemp = UtilKinematics.trapezoidal(rms, startSample, endSample);
			// Dividing the trapezoidal value by the block's elapsed seconds gives a
			// time-normalised average, so blocks with different sample counts compare fairly.
			double sma = smaTemp / (secondCounter.get(endSample) - secondCounter.get(startSample));
			avgSMA.add(sma);
		}

		final int Th1 = 30;
		
		List<Integer> moving = new ArrayList<Integer>((int)numberOfWindows);
		for(int i=0; i<numberOfWindows; i++){
			// Strictly greater: a block averaging exactly 30 counts as not moving.
			if (avgSMA.get(i) > Th1){
				moving.add(1);
	        }
	        else{
	        	moving.add(0);
	        }
		}
		
		return moving;
	}
	
	/**
	 * Downsampling & Trimming
	 */
	private void saveGaitForACertainPeriod(){

		int walkTime = windowLength;
		// walkTime equals windowLength, so this integer division is always 1. Each entry below
		// therefore looks at two consecutive blocks (subList(i, i+2)) and is 1 only when both are
		// moving, giving one entry fewer than movingArray.
		double moveSamples = walkTime / windowLength;

		double meanSample = 1;

		walkingPeriod = new ArrayList<Integer>((int)(movingArray.size()-Math.round(moveSamples)));

		for(int i = 0; i < movingArray.size() - moveSamples; i++){
			double meanTemp = UtilKinematics.meanInteger(movingArray.subList(i, (int)(i+1+moveSamples)));
			if(meanTemp == meanSample){
				walkingPeriod.add(1);
			} else {
				walkingPeriod.add(0);	
			}
		}

		gaitStart = new ArrayList<Integer>();
		gaitEnd = new ArrayList<Integer>();

		// Needs at least two blocks, i.e. at least 10 s of timestamps; otherwise walkingPeriod is
		// empty and this get(0) fails.
		int lastValue = walkingPeriod.get(0);
		if (lastValue == 1){
			//add the beginning of walkingPeriod to gaitStart
			gaitStart.add(0);
		}
		      
		// Records run boundaries: for walkingPeriod [0,1,1,0] a start is saved at 1 and an end at
		// 3. A run reaching the last entry is closed after the loop, so each start gets a matching
		// end.
		for (int i = 1; i < walkingPeriod.size(); i++) { 
			int currentValue = walkingPeriod.get(i);
			if(lastValue == 1 && currentValue == 0){
				//Save end of gait                
				gaitEnd.add(i);
			} else if (lastValue == 0 && currentValue == 1){
				// Save start of gait
				gaitStart.add(i);                
	        }
			
			lastValue = currentValue;
		}
		
		//add the size of walkingPeriod at the very end to include the last window
		if(walkingPeriod.get(walkingPeriod.size()-1) == 1){
			gaitEnd.add(walkingPeriod.size());
		}

		startTimes = new ArrayList<Double>(gaitStart.size());
		endTimes = new ArrayList<Double>(gaitEnd.size());

		if(gaitEnd.size() == gaitStart.size()){
			for(int i=0; i < gaitStart.size(); i++){
				// A block index becomes seconds as (index + 1) * 5; for the example start 1 and
				// end 3 this gives 10 s and 20 s.
				double start = (gaitStart.get(i) + 1) * windowLength;
				double end = (gaitEnd.get(i) + 1) * windowLength;
				startTimes.add(start);
				endTimes.add(end);
			}
		} else {
			for(int i=0; i < gaitStart.size(); i++){
				double start = (gaitStart.get(i) + 1) * windowLength; 
				startTimes.add(start);
			}

			for(int i = 0; i < gaitEnd.size(); i++){
				double end  = (gaitEnd.get(i) + 1) * windowLength; 	
				endTimes.add(end);
			}
		}

		//find the matching indices from secondCounter
		startSamples = new ArrayList<Integer>();
		endSamples = new ArrayList<Integer>();

		//If the first start time is 1, set the value of the start index to 1.  
		
		if(!startTimes.isEmpty()){
			
			if(startTimes.get(0) == 1){
				startSamples.add(1);
			} else {
				// Maps the time to the sample whose timestamp is nearest to it.
				int index = getIndexOfMinimumValue(startTimes.get(0));
				startSamples.add(index);				
			}

			int index = getIndexOfMinimumValue(endTimes.get(0));
			endSamples.add(index);
		}

		for(int i = 1; i < startTimes.size(); i++){
			int index = getIndexOfMinimumValue(startTimes.get(i));
			startSamples.add(index);
			index = getIndexOfMinimumValue(endTimes.get(i));
			endSamples.add(index);
		}

		// check if rms value satisfy the thresh values and if not remove items
		double rmsThres = 0.5;
		int len = startSamples.size();
		List<Double> meanRMS = new ArrayList<Double>(len);
		List<Double> gaitTime = new ArrayList<Double>(len);
		List<Integer> deleteGaitPeriod = new ArrayList<Integer>();
		
		for(int i = 0; i < len; i++ ){        	
			// The mean covers samples from start up to but excluding end. A period is dropped if
			// that mean is under 0.5 or if it lasts under 6 s at the given sampling rate.
			double mean = UtilKinematics.meanDouble(rmsAccel.subList(startSamples.get(i), endSamples.get(i)));
			meanRMS.add(mean);
			double time = (endSamples.get(i) - startSamples.get(i))/samplingRate;
			gaitTime.add(time);
			if(mean < rmsThres || time < 6.0){
				deleteGaitPeriod.add(i); 
			}
		}
		
		// Removing from the highest listed index down keeps the lower stored indices valid. index
		// is an int, so remove deletes by position, not by value.
		for(int i = deleteGaitPeriod.size()-1; i >= 0; i--){
			int index = deleteGaitPeriod.get(i);
			startSamples.remove(index);
			endSamples.remove(index);
		}
	}
	
	private void adjustGaitPeriodsTimes() throws Exception { 
		final double gaitThres = 0.15;
		
		// set low pass filter 
		double[] cornerFrequency = {0.5};
		// A 0.5 Hz low-pass of the magnitude gives a smooth curve for locating where activity
		// rises above or falls below 0.15.
		Filter filter = new Filter(Filter.LOW_PASS, samplingRate, cornerFrequency); 

		double[] rmsAccelArray = new double[rmsAccel.size()];
		for(int i = 0; i < rmsAccel.size(); i++) { 
			rmsAccelArray[i] = rmsAccel.get(i);
		}		
		rmsAccelFiltered = filter.filterData(rmsAccelArray);	
		
		List<Double> rmsAccelFilteredAsList = new ArrayList<Double>(rmsAccelFiltered.length);
		for(int i = 0; i < rmsAccelFiltered.length; i++) { 
			rmsAccelFilteredAsList.add(rmsAccelFiltered[i]); 
		}
	
		//STEP 3: Boundary Adjustments
		newStartSamples = new ArrayList<Integer>(startSamples);
		newEndSamples = new ArrayList<Integer>(endSamples);
			
		for(int i = 0; i < startSamples.size(); i++){
			if (rmsAccelFiltered[startSamples.get(i)] > gaitThres){   	
		        
				//Find the crossing right before the start of gait
		    	//That is less than 10 seconds away from it    	
		        int startCross = UtilKinematics.findCross(rmsAccelFilteredAsList, startSamples.get(i), gaitThres, false, false);
		        // The crossing is accepted if it lies less than 10 s before the boundary. A
		        // crossing after the boundary gives a negative interval, which also passes.
		        double interval = (startSamples.get(i) - startCross)/samplingRate;

		        if(interval < 10.0){
		        	//update new start
		        	newStartSamples.set(i, startCross);
		        }
		    }

			if (rmsAccelFiltered[endSamples.get(i)] > gaitThres){
				//Find the crossing around the end of gait
				//That is less than 10 seconds away from it
		    	int endCross = UtilKinematics.findCross(rmsAccelFilteredAsList, endSamples.get(i), gaitThres, false, false);
		    	double interval = (endSamples.get(i) - endCross)/samplingRate;

		        if(interval < 10.0){
		        	//Update new end
		        	newEndSamples.set(i, endCross);
		        }
		    }
		}
		
		//get the time of newStartSamples and newEndSamples from secondCounter
		newStartTimes = new ArrayList<Double>(newStartSamples.size());
		newEndTimes = new ArrayList<Double>(newStartSamples.size());
		gaitPeriodTime = new ArrayList<Double>(newStartSamples.size());
		// Converts the adjusted samples back to timestamps; gaitPeriodTime is each period's length
		// in seconds.
		for(int i = 0; i < newStartSamples.size(); i++){
		    double startTime = secondCounter.get(newStartSamples.get(i)); 
		    double endTime = secondCounter.get(newEndSamples.get(i));
		    newStartTimes.add(startTime);
		    newEndTimes.add(endTime);
		    gaitPeriodTime.add(endTime - startTime);
		}
	}
	
	/**
	 * @param valueToSubtract
	 * @return index in secondCounter of the value closest to valueToSubtract, or -1 if empty
	 */
	private int getIndexOfMinimumValue(double valueToSubtract){ 
		int index = -1;		
		double min = Double.POSITIVE_INFINITY;
		for(int i = 0; i < secondCounter.size(); i++){
			double value = Math.abs(secondCounter.get(i) - valueToSubtract);
			if(value < min) { 
				min = value; 
				index = i; 
			}
		}
		
		return index;
	}
	
	public double[] getAccXFiltered() { return wrAccXArrayFiltered; }
	public double[] getAccYFiltered() { return wrAccYArrayFiltered; }
	public double[] getAccZFiltered() { return wrAccZArrayFiltered; }
	public List<Double> getRMS() { return rmsAccel; }
	public List<Integer> getMoving() { return movingArray; }
	public List<Double> getAvgSMA() { return avgSMA; }
	public int getWindowsLength() { return windowLength; }
	
	/**
	 * Returns boundary-adjusted times, not the block-based startTimes.
	 */
	public List<Double> getStartTimes() { 
		return newStartTimes; 
	}
	public List<Double> getEndTimes() { 
		return newEndTimes; 
	}
	
	public List<Integer> getStartSamples() { 
		return newStartSamples; 
	}
	public List<Integer> getEndSamples() { 
		return newEndSamples; 
	}
	public List<Double> getGaitPeriodTime() { 
		return gaitPeriodTime; 
	}
	
}
