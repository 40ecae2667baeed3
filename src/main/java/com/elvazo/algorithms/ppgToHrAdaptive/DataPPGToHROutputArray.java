/*
 * Holds three double arrays for peak time stamps, inter-beat intervals and HR.
 */
package com.elvazo.algorithms.ppgToHrAdaptive;

public class DataPPGToHROutputArray {

	public double[] mPeakTimeStamp;
	
	public double[] mInterBeatInterval;
	
	public double[] mHR;

}
