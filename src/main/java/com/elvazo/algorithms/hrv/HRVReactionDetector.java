package com.elvazo.algorithms.hrv;

import com.elvazo.algorithms.util.AbstractDataSplitter;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * HRVReactionDetector detects if the HRV shows alterations whose IBI range
 * falls outside the limits given by the upper and lower threshold factors
 * applied to the mean IBI. HRVReactionDetector implements
 * AbstractDataSplitter, it is initialised by setting the window duration,
 * the sampling rate and whether the window is moving.
 *
 */
public class HRVReactionDetector extends AbstractDataSplitter{


	DescriptiveStatistics desStats = new DescriptiveStatistics();

	ArrayList<TimeStampedData> hrvResponseWindow = new ArrayList<TimeStampedData>();

	double mUpperThreshold;
	double mLowerThreshold;
	double mUpperThresholdFactor = 0.15;
	double mLowerThresholdFactor = 0.03;
	/**
	 * Only ever rises in fillBins, so a late, older sample never moves the results window back.
	 */
	double mMostRecentlyReceivedTimeStamp = -1.0;
	double mHRVResponseInclusionDurationInSeconds = 3;
	//only keep a new HRV reaction result every X seconds
	double mCalculateAndKeepHRVReactionResultsEveryXSeconds =1.0;

	double mLastKnownReaction=-1.0;




	/**
	 * Passes a heart rate sample on to AbstractDataSplitter.
	 */
	public Object addData(double timeStamp, Object data){
		return super.addData(timeStamp, data);
	}

	public HRVReactionDetector(double durationInSec, double samplingRate, boolean movingWindow){
		super(durationInSec, 1, samplingRate, movingWindow);
		mLastKnownReaction=-1.0;

		if(movingWindow){
			skipAfterFirstTimeWindowIsFull = true;
		}
	}


	@Override
	public void createBins(){
		// Fresh statistics for each window, so the min, max and mean cover only that window.
		desStats = new DescriptiveStatistics();
	}

	@Override
	public void fillBins(double timeStamp, Object data, int binNumber){
		double ibi = (double)data;

		//converts the heart rate to ibi
		if(binNumber==0){
			// Heart rate in bpm to inter-beat interval in ms, e.g. 75 bpm gives 800 ms.
			ibi = 1/ibi * 60 *1000;

			desStats.addValue(ibi);

			if(timeStamp > mMostRecentlyReceivedTimeStamp){
				mMostRecentlyReceivedTimeStamp = timeStamp;
			}

		}

	}

	/**
	 * Calculates the HRV reaction value from the IBIs in the current window
	 * and the results kept over the inclusion duration.
	 */
	@Override
	public Object getBins(){
		// With no values in the window these are NaN, both comparisons fail and the window is
		// flagged 0.
		double maxIBI = desStats.getMax();
		double minIBI = desStats.getMin();

		double ibiRange = maxIBI - minIBI;

		// Example: a mean IBI of 800 ms gives an upper limit of 120 ms and a lower limit of 24 ms.
		// An IBI range above 120 or below 24 flags the window as 1.
		calculateLimits();

		double outsideLimits = 0;
		if(ibiRange>mUpperThreshold || ibiRange<mLowerThreshold){
			outsideLimits = 1;
		}

		if(hrvResponseWindow.isEmpty()){
			hrvResponseWindow.add(new TimeStampedData(mMostRecentlyReceivedTimeStamp, outsideLimits));
		}else if(mMostRecentlyReceivedTimeStamp - hrvResponseWindow.get(hrvResponseWindow.size()-1).timeStamp >= mCalculateAndKeepHRVReactionResultsEveryXSeconds){
			hrvResponseWindow.add(new TimeStampedData(mMostRecentlyReceivedTimeStamp, outsideLimits));
		}

		//remove old results from the response window
		Iterator<TimeStampedData> i = hrvResponseWindow.iterator();
		while(i.hasNext()){
			TimeStampedData tsd = i.next();
			// Results more than 3 s older than the latest sample are dropped.
			if(mMostRecentlyReceivedTimeStamp - tsd.timeStamp > mHRVResponseInclusionDurationInSeconds){
				i.remove();
			}
		}

		double sumHrvResponse = 0;
		for(TimeStampedData tsd:hrvResponseWindow){
			sumHrvResponse += (double)tsd.data;
		}

		// Any flagged result within the inclusion period makes the reaction 1; otherwise it is 0.
		if(sumHrvResponse>0){
			sumHrvResponse = 1;
		}

		mLastKnownReaction = sumHrvResponse;

		return sumHrvResponse;
	}


	public void setLowThresholdFactor(double factor){
		mLowerThresholdFactor = factor;
	}
	public void setHighThresholdFactor(double factor){
		mUpperThresholdFactor = factor;
	}

	protected void calculateLimits(){
		double avgIBI = desStats.getMean();
		mUpperThreshold = mUpperThresholdFactor*avgIBI;
		mLowerThreshold = mLowerThresholdFactor*avgIBI;
	}
	
	/**
	 * @return the mLastKnownReaction
	 */
	public double getLastKnownReaction() {
		return mLastKnownReaction;
	}
}
