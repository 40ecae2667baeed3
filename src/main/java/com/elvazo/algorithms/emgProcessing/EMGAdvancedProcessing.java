/*
 * Turns a stream of EMG samples, one value per call, into running measures: a band-pass filtered
 * sample, a DC-removed sample, and sliding-window average rectified value, RMS, squared RMS,
 * summed values and values normalised against a reference maximum. Each per-sample method appends
 * to its own list, trims the oldest entry once the list is longer than windowTime seconds of
 * samples, and stores its result in a public field that the matching getter returns. setParameters
 * must run before emgTimeProcessing, as the constructor ensures, because it sizes the windows and
 * builds the filters from the sampling rate. The methods never call one another, so chaining
 * stages is up to the caller.
 */
package com.elvazo.algorithms.emgProcessing;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.util.ListStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to provide advanced EMG processing functions
 *  
 */
public class EMGAdvancedProcessing {

	private double mSamplingRate;

	/**
	 * Every output field starts at this value, so a reader can tell that no result has been stored
	 * yet.
	 */
	public static double INVALID_RESULT = -1;
	
	public double mEmgDCRemoved = INVALID_RESULT;
	public double mEmgHPF = INVALID_RESULT;
	public double mEmgBPF = INVALID_RESULT;
	public double mEmgNF = INVALID_RESULT;
	public double mEmgFWR = INVALID_RESULT;
	public double mEmgARV = INVALID_RESULT;
	public double mEmgARVNormalized = INVALID_RESULT;
	public double mEmgLPF = INVALID_RESULT;	
	public double mEmgLPFIntegrated = INVALID_RESULT;
	public double mEmgLPFNormalized = INVALID_RESULT;
	public double mEmgRMS = INVALID_RESULT;
	public double mEmgRMSIntegrated = INVALID_RESULT;
	public double mEmgRMSNormalized = INVALID_RESULT;
	public double mEmgVariance = INVALID_RESULT;
	public double mEmgIntegrated = INVALID_RESULT;
	public double mEmgNormalized = INVALID_RESULT;

	private final boolean isUsingAllProcessingMethods = false;
	/**
	 * Each flag turns true the first time its normalisation list grows past
	 * mMVIC_CalculationWindow, and from then on the matching mMVIC reference value stays fixed.
	 */
	private boolean isMVICLpfCalculated = false;
	private boolean isMVICRmsCalculated = false;
	private boolean isMVICArvCalculated = false;
	private double mMVICLpf = INVALID_RESULT;
	private double mMVICArv = INVALID_RESULT;
	private double mMVICRms = INVALID_RESULT;

	/**
	 * The sliding-window lists are trimmed from the front, while the three mNormMVIC lists are
	 * only appended to.
	 */
	private List<Double> mDCRemovedBuffer = new ArrayList<Double>();
	private List<Double> mARVBuffer = new ArrayList<Double>(); 
	private List<Double> mIntegratedLpfBuffer = new ArrayList<Double>(); 
	private List<Double> mNormMVICLpfBuffer = new ArrayList<Double>(); 
	private List<Double> mNormMVICArvBuffer = new ArrayList<Double>(); 
	private List<Double> mRMSBuffer = new ArrayList<Double>();
	private List<Double> mIntegratedRmsBuffer = new ArrayList<Double>();
	private List<Double> mNormMVICRmsBuffer = new ArrayList<Double>();
	private List<Double> mVarianceBuffer = new ArrayList<Double>();
	
	//Filters - Data needs to be filtered in time before performing fractile analysis
	public Filter mHPFilterEMG;	  
	public Filter mBPFilterEMG; 
	public Filter mBSFilterEMG; 
	public Filter mLPFilterEMG; 
    private double fbp1 = 10; 
    private double fbp2 = 250; // 450 Hz is ideal but it is over limit for 500Hz, so set to 250Hz
    private double fbp2_ideal = 450;
    /**
     * The array copies fbp1 and fbp2 when the object is built, so a later change to fbp2 reaches
     * the filter only because setBPFilter also writes fcBP_Emg[1].
     */
    private double[] fcBP_Emg = {fbp1, fbp2};
    private double[] fcBS_Emg = {49.5,50.5};
    /**
     * This 10 Hz cutoff is used by both the high-pass and the low-pass filter.
     */
    private double[] fcLP_Emg = {10};

    private double mSizeARVWindow; 
    private double mIntegrationWindow; 
    private double mMVIC_CalculationWindow; 
    private double mSizeRMSWindow; 
    private double windowTime = 0.5; // sliding window time duration window
    private double maxPlotSec = 0.01;
    private double mSizeNormWindow = (maxPlotSec*mSamplingRate);
    private double emgContractionThreshold = 0.02;
    
	private ListStatistics mListStats = new ListStatistics();

	public EMGAdvancedProcessing(double samplingRate) {
		setParameters(samplingRate);
	}


	/** Sets the sampling rate and initialises filters
	 * @param samplingRate
	 */
	public void setParameters(double samplingRate) {
		reset();
		
		// Set the sampling rate
		mSamplingRate = samplingRate;
		// Each window holds windowTime seconds of samples, for example 256 at 512 Hz.
		mSizeARVWindow = windowTime*mSamplingRate;
		mIntegrationWindow = windowTime*mSamplingRate;
		mMVIC_CalculationWindow = windowTime*mSamplingRate;
		mSizeRMSWindow = windowTime*mSamplingRate;
		// Must run before the filters are built, because it rewrites the band-pass upper cutoff
		// that they read from fcBP_Emg.
		setBPFilter(samplingRate);
		
		// Try setting up EMG filters
		try {
			mHPFilterEMG = new Filter(Filter.HIGH_PASS, getSamplingRate(), fcLP_Emg);
			mBPFilterEMG = new Filter(Filter.BAND_PASS, getSamplingRate(), fcBP_Emg);
			// The 1 Hz wide mains notch needs a kernel of about 4 s to be sharp.
			mBSFilterEMG = new Filter(Filter.BAND_STOP, getSamplingRate(), fcBS_Emg, (int) Math.ceil(4*getSamplingRate()/(fcBS_Emg[1]-fcBS_Emg[0])));
			mLPFilterEMG = new Filter(Filter.LOW_PASS,getSamplingRate(), fcLP_Emg);
		} catch (Exception e) {
			// A constructor failure is only printed, so that filter and any filters after it are
			// not reassigned in this call.
			System.err.println(this.getClass().getSimpleName() + ": " + getSamplingRate() + 
					"\n" + e.getMessage());
		}

	}
	
	/**
	 * Keeps the upper band edge below the Nyquist frequency. Above 900 Hz sampling it uses 450 Hz;
	 * otherwise it uses half the rate minus 1 Hz, so 512 Hz gives 255 Hz and 500 Hz gives 249 Hz.
	 */
	private void setBPFilter(double samplingRate) {
		if (samplingRate > (2*fbp2_ideal)) {
			fbp2 = fbp2_ideal;
		} else {
			fbp2 = (samplingRate / 2) - 1;
		}
		fcBP_Emg[1] = fbp2;
	}

	private double getSamplingRate() {
		return mSamplingRate;
	}
	
	public void reset() {
	}

	public void emgTimeProcessing(double data) {
		try {
			// Only the band-pass stage runs here. If it throws, the trace is printed and mEmgBPF
			// keeps its previous value.
			mEmgBPF = mBPFilterEMG.filterData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDCRemovedEmg(double rawData) {
		mDCRemovedBuffer.add(rawData);

		// The window is a double, so at 333 Hz (166.5) the list keeps at most 166 samples: a
		// length of 167 exceeds it and drops the oldest entry.
		if(mDCRemovedBuffer.size() > mSizeRMSWindow) {
			mDCRemovedBuffer.remove(0);
		}
		// The window mean includes the current sample, so the subtracted offset tracks the last
		// windowTime seconds.
		mEmgDCRemoved = rawData - mListStats.ListMean(mDCRemovedBuffer);

	}

	public void getAverageRectifiedValue(double fwrData) {
		mARVBuffer.add(fwrData);
		if (mARVBuffer.size() > mSizeARVWindow) {
			mARVBuffer.remove(0);
		}
		// Until the window fills, this averages whatever samples have arrived, then up to 256 of
		// them at 512 Hz.
		mEmgARV = mListStats.ListMean(mARVBuffer);
	}

	public void getNormalizedEmg_ARV(double arvData) {
		mNormMVICArvBuffer.add(arvData);

		// While the list is shorter than the window, the maximum is recomputed on every call; the
		// first time the list exceeds the window, the maximum is taken once more and then frozen.
		// At 512 Hz (window 256), samples 1-255 update it, sample 256 meets neither branch and
		// keeps the old value, and sample 257 fixes it.
		if(mNormMVICArvBuffer.size() > mMVIC_CalculationWindow && !isMVICArvCalculated) {
			mMVICArv = Collections.max(mNormMVICArvBuffer);
			isMVICArvCalculated = true;
		} else if (mNormMVICArvBuffer.size() < mMVIC_CalculationWindow) {
			mMVICArv = Collections.max(mNormMVICArvBuffer);
		}
		// The list is never empty here, so Collections.max does not throw. A zero reference gives
		// Infinity or NaN under double division.
		mEmgARVNormalized = arvData / mMVICArv;
	}	
 
	public void getIntegratedEmg_LPF(double lpfData) {
		mIntegratedLpfBuffer.add(lpfData);

		if(mIntegratedLpfBuffer.size() > mIntegrationWindow) {
			// Remove first item from buffer
			mIntegratedLpfBuffer.remove(0);
		}
		// This is a plain sum over the window with no sample-period factor, so a constant input c
		// sums to 0.5 times the sampling rate times c.
		mEmgLPFIntegrated = mListStats.ListSum(mIntegratedLpfBuffer);
	}
	
	public void getNormalizedEmg_LPF(double lpfData) {
		mNormMVICLpfBuffer.add(lpfData);

		// Same freeze rule as the ARV normalisation, applied to the low-pass input.
		if(mNormMVICLpfBuffer.size() > mMVIC_CalculationWindow && !isMVICLpfCalculated) {
			mMVICLpf = Collections.max(mNormMVICLpfBuffer);
			isMVICLpfCalculated = true;
		} else if (mNormMVICLpfBuffer.size() < mMVIC_CalculationWindow) {
			mMVICLpf = Collections.max(mNormMVICLpfBuffer);
		}
		mEmgLPFNormalized = lpfData / mMVICLpf;
	}

	public void getRmsEmg(double fwrData) {
		mRMSBuffer.add(fwrData);

		if (mRMSBuffer.size() > mSizeRMSWindow) {
			// Remove first item from buffer
			mRMSBuffer.remove(0);
		}
		// Shares its window length with setDCRemovedEmg and getVariance.
		mEmgRMS = mListStats.ListRMS(mRMSBuffer);
	}

	public void getIntegratedEmg_RMS(double rmsData) {
		mIntegratedRmsBuffer.add(rmsData);

		if(mIntegratedRmsBuffer.size() > mIntegrationWindow) {
			// Remove first item from buffer
			mIntegratedRmsBuffer.remove(0);
		}
		mEmgRMSIntegrated = mListStats.ListSum(mIntegratedRmsBuffer);
	}
	
	public void getNormalizedEmg_RMS(double rmsData) {
		mNormMVICRmsBuffer.add(rmsData);

		// Same freeze rule as the ARV normalisation, applied to the RMS input.
		if(mNormMVICRmsBuffer.size() > mMVIC_CalculationWindow && !isMVICRmsCalculated) {
			mMVICRms = Collections.max(mNormMVICRmsBuffer);
			isMVICRmsCalculated = true;
		} else if (mNormMVICRmsBuffer.size() < mMVIC_CalculationWindow) {
			mMVICRms = Collections.max(mNormMVICRmsBuffer);
		}
		mEmgRMSNormalized = rmsData / mMVICRms;
	}

	public void getMeanFreq() {

	}

	public void getMedianFreq() {

	}

	public void getVariance(double fwrData) {
		mVarianceBuffer.add(fwrData);
 
		if (mVarianceBuffer.size() > mSizeRMSWindow) {
			// Remove first item from buffer
			mVarianceBuffer.remove(0);

		}
		// Squares ListRMS over the window, so the result scales with the square of the input.
		mEmgVariance = Math.pow(mListStats.ListRMS(mVarianceBuffer), 2);
	}
	
	/**
	 * @return the mEmgDCRemoved
	 */
	public double getDCRemoved() {
		return mEmgDCRemoved;
	}
	/**
	 * @return the mEmgHPF
	 */
	public double getHPF() {
		return mEmgHPF;
	}

	/**
	 * @return the mEmgBPF
	 */
	public double getBPF() {
		return mEmgBPF;
	}

	/**
	 * @return the mEmgNF
	 */
	public double getNF() {
		return mEmgNF;
	}
	/**
	 * @return the mEmgFWR
	 */
	public double getFWR() {
		return mEmgFWR;
	}
	/**
	 * @return the mEmgARV
	 */
	public double getARV() {
		return mEmgARV;
	}
	
	/**
	 * @return the mEmgARVNormalized
	 */
	public double getArvNormalized() {
		return mEmgARVNormalized;
	}
	/**
	 * @return the mEmgLPF
	 */
	public double getLPF() {
		return mEmgLPF;
	}
	
	/**
	 * @return the mEmgLPFIntegrated
	 */
	public double getLPFIntegrated() {
		return mEmgLPFIntegrated;
	}
	
	/**
	 * @return the mEmgLPFNormalized
	 */
	public double getLPFNormalized() {
		return mEmgLPFNormalized;
	}

	/**
	 * @return the mEmgRMS
	 */
	public double getRMS() {
		return mEmgRMS;
	}

	/**
	 * @return the mEmgRMSIntegrated
	 */
	public double getRMSIntegrated() {
		return mEmgRMSIntegrated;
	}

	/**
	 * @return the mEmgRMSNormalized
	 */
	public double getRMSNormalized() {
		return mEmgRMSNormalized;
	}

	/**
	 * @return the mEmgVariance
	 */
	public double getVariance() {
		// Returns what the getVariance(double) overload last stored, or INVALID_RESULT before that
		// overload's first call.
		return mEmgVariance;
	}

}
