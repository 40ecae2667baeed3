package com.elvazo.algorithms.ppgToHrAdaptive;

import com.elvazo.algorithms.ppgToHr.DataPPGToHROutput;
import com.elvazo.algorithms.ppgToHr.PPGtoHRAlgorithm;
import com.elvazo.algorithms.util.HeartRateVariability;

/**
 * Streaming PPG pulse detection with heart rate and HRV: the pulses of PPGtoHRAlgorithm, whose every
 * reported interval goes to the HRV calculations. Timestamps are in ms. The HRV values are worked
 * out at each beat, so the getters are current without calling the continuous calculations.
 */
public class PPGtoHRwithHRV extends HeartRateVariability {

	private final PPGtoHRAlgorithm mPPGtoHR;
	private double mRPeakPos = -1;

	public PPGtoHRwithHRV(double samplingRate) {
		mPPGtoHR = new PPGtoHRAlgorithm(samplingRate);
	}

	public PPGtoHRwithHRV(double samplingRate, int hrvWindowMs) {
		this(samplingRate);
		setHRVWindowSize(hrvWindowMs);
	}

	public DataPPGToHROutput ppgToHrConversion(double ppg, double timestampMs) {
		DataPPGToHROutput output = mPPGtoHR.ppgToHrandIbiConversion(ppg, timestampMs);
		if (output.getInterBeatInterval() > 0) {
			mRPeakPos = output.getPeakTimeStamp();
			addInterval(mRPeakPos, output.getInterBeatInterval());
			calculateTimeDomainHRVContinuous();
			calculateFreqDomainHRVContinuous();
		}
		return output;
	}

	/** Timestamp of the peak that ends the latest interval. */
	public double getRPeakPos() {
		return mRPeakPos;
	}

	public void reset() {
		mPPGtoHR.resetParameters();
		clearIntervals();
		mRPeakPos = -1;
	}
}
