package com.elvazo.algorithms.ppgToHr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>The PPGtoHRAlgorithm class is a pulse rate extraction algorithm
 * which takes photoplethysmography (PPG) signals provided by a pulse oximeter and
 * converts them to pulse rate/inter-beat interval (IBI) data.</p>
 *   Internally it makes use of a finite state machine and adaptive threshold to identify peaks, 
 *   and then estimates the pulse rate using the IBI between the peaks.
 *  <p> It can be used with data in realtime or offline.
 * 
 *  Usage: 
 *		@code 
 *		{@link PPGtoHRAlgorithm} ppgTest = new {@link PPGtoHRAlgorithm} (samplingRate, numberOfBeatsToAve, true);
 *		temp= ppgTest.ppgToHrConversion(ppg, clockTime);

 *      java.io.Serializable is also implemented to allow the contents of this class to be 
 *  written to an output stream.
 *  @see java.io.Serializable
 *
 */
//Note, it is assumed the samples are in chronological order.

public class PPGtoHRAlgorithm implements Serializable{

	/** The serialVersionUID for the Serializable class */
	private static final long serialVersionUID = -208787136966865665L;

	/** Holder for the sampling rate of the input data */
	private double mSamplingRate;
	
	/** Number of PPG samples kept in the sliding window */
	private int mPPGDataBufferSize;
	
	/** List used for storing the PPG data which contain a peak of a beat */
	private List<Double> mPeakPPGData= new ArrayList<Double>();
	
	/** List used for storing the timestamp of the incoming  PPG data which contain a peak of a beat  */
	private List<Double> mPeakTimestamps= new ArrayList<Double>();

	/** Invalid result indication */
	private static double INVALID_RESULT=-1.0;
	
	/** List used for storing the incoming PPG data */
	private List<Double> mPPGDataPoints =new ArrayList<Double>();
	
	/** List used for storing the timestamp of the incoming PPG data */
	private List<Double> mTimeStampPoints =new ArrayList<Double>();
	
	/** Last known result of the heart rate calculation */
	private double mLastknownheartrate= -60.0  ;
	
	/** Current estimate of the heart rate calculation */
	private double mHeartRate = INVALID_RESULT    ;
	
	/**  Object: for holding the most recent IBI calculation*/
	private DataPPGToHROutput mHeartRateData= new DataPPGToHROutput(INVALID_RESULT,-1.0,-1.0);
	
	/**  Holding the pulse period in number of samples */
	private double mPulsePeriod=0.0D;
	
	/**  holding the updated (PPG data) peak intensity value, used to calculate the threshold*/
	private double mVpeak;
	
	/**holding the updated (PPG Data) Valley Intensity value, used to calculate the threshold */
	private double mVmean;

	/**holding the number of samples since last peak */
	private int mNumberOfSamplesSincePeak;

	/** holding the slope */
	private double mSlope ;
	
	/**  holding threshold for beat detection */
	private double mThreshold;
	
	/**  flag to associate when slope is climbing */
	private boolean mClimbing;
	
	/**  Flag to detect the first Pass */
	private boolean mFirstPass =true;
	
	/** Default value for number of beats to average across */
	private int defaultNumberOfBeatsToAve=1;
	
	/** The default buffer size */
	private int defaultBufferSize=2;
	
	/** Flag: set to true if you would like to return the last known estimate*/
	private boolean mUseLastEstimate=false;

	/** Number of beats to average across */
	private int mNumberOfBeatsToAve=1;

	/** Buffer size for testing the consistency of inter-beat intervals */
	private int mIBITestBufferSize =3;

	/** High range test value for heart rate */
	private int mHeartRateUpperLimitTest=215;

	/** Low range test value for heart rate */
	private int mHeartRateLowerLimitTest=30;

	/** Constant used to detect too close peaks in the data*/
	private double mMaxHalfBeatInterval = 300;

	
	/**
	 * Initialises the parameters for the algorithm.
	 * The instance of the algorithm is reset, if the instance has been previously used.
	 * 
	 * @param samplingRate - PPG sampling rate.
	 */	
	public PPGtoHRAlgorithm(double samplingRate){
		
		
		setParameters(samplingRate,defaultNumberOfBeatsToAve,defaultBufferSize);
	}
	
	/**
	 * Initialises the parameters for the algorithm.
	 * The instance of the algorithm is reset, if the instance has been previously used.
	 * 
	 * @param samplingRate - PPG sampling rate.
	 * @param numberOfBeatsToAve The number of beats to average over to calculate the 
	 * heart rate.
	 */	
	public PPGtoHRAlgorithm(double samplingRate, int numberOfBeatsToAve){

		setParameters(samplingRate,numberOfBeatsToAve,defaultBufferSize);
	}
	
	/**
	 * Initialises the parameters for the algorithm.
	 * The instance of the algorithm is reset, if the instance has been previously used.
	 * 
	 * @param samplingRate - PPG sampling rate.
	 * @param numberOfBeatsToAve The number of beats to average over to calculate the 
	 * heart rate.
	 * @param bufferSize buffer size passed on to setParameters
	 */	
	public PPGtoHRAlgorithm(double samplingRate, int numberOfBeatsToAve, int bufferSize){

		this.setParameters(samplingRate, numberOfBeatsToAve,bufferSize);
	}

	/**
	 * Initialises the parameters for the algorithm.
	 * The instance of the algorithm is reset, if the instance has been previously used.
	 * 
	 * @param samplingRate - PPG sampling rate.
	 * @param numberOfBeatsToAve The number of beats to average over to calculate the 
	 * heart rate.
	 * @param useLastEstimateHR set true if you would like to return the last known estimate
	 */	
	public PPGtoHRAlgorithm(double samplingRate, int numberOfBeatsToAve, boolean useLastEstimateHR){

		this.setParameters(samplingRate, numberOfBeatsToAve, defaultBufferSize);
		this.mUseLastEstimate=useLastEstimateHR;
	}
	
	//Calling this will reset the parameters with the data
	public void resetParameters(){
		this.setParameters(mSamplingRate,mNumberOfBeatsToAve,mPPGDataBufferSize);
	}
	
	/**
	 * 
	 * @param retrain true to reset the algorithm
	 */
	public void retrain(boolean retrain){
		if(retrain){
			resetParameters();
		}
	}
	
	/**
	 * Initialise the algorithm parameters.
	 * 
	 * @param samplingRate Sampling rate of the input data.
	 * @param numBeatsToAverage Number of beats to use for setting pulse rate.
	 * @param bufferSize Not used for the window size; the window always holds two seconds of samples.
	 */
	public void setParameters(double samplingRate, int numBeatsToAverage, int bufferSize) {
		
		//reset all the variables
		resetMemberVariables();
			this.mSamplingRate = samplingRate;
		if(bufferSize <= 0){ 
			bufferSize=1;
		}
		// The window always holds two seconds of samples. Example: 128 Hz gives 256.
		mPPGDataBufferSize =(int) (mSamplingRate*2.0);
		mNumberOfBeatsToAve = numBeatsToAverage;
		
		// At least one beat is needed, otherwise the averaging buffer would be empty.
		if(this.mNumberOfBeatsToAve<1){
			this.mNumberOfBeatsToAve=1;
		}
	}
	
	/**
	 * Initialise the algorithm parameters.
	 * 
	 * @param samplingRate Sampling rate of the input data.
	 * @param numBeatsToAverage Number of beats to use for setting pulse rate.
	 * @param useLastEstimateHR set true if you would like to return the last known estimate
	 */
	public void setParameters(double samplingRate, int numBeatsToAverage, boolean useLastEstimateHR) {
		//reset all the variables
		resetMemberVariables();
			this.mSamplingRate = samplingRate;
		// Same two-second window as the other overload.
		mPPGDataBufferSize =(int) (mSamplingRate*2.0);
		
		mNumberOfBeatsToAve = numBeatsToAverage;
		if(mNumberOfBeatsToAve<1){
			mNumberOfBeatsToAve=1;
		}
		
		mUseLastEstimate = useLastEstimateHR;
	}
	
	/**
	 * setInvalidDataUseLastEstimate <p>
	 * set true if you would like to return the last known estimate
	 * @param useLastEstimate
	 */
	public void setInvalidDataUseLastEstimate(boolean useLastEstimate) {
		mUseLastEstimate = useLastEstimate;
	}
	
	/**
	 *<p>adds a PPG sample and returns the current heart rate estimate </p>
	 * @param data PPG sample
	 * @param timestamp timestamp of the sample
	 * @return heart rate in bpm, or -1.0 if no valid estimate is available
	 */
	
	public double ppgToHrConversion(double data, double timestamp) {

		mPPGDataPoints.add(data);
		mTimeStampPoints.add(timestamp);
		// sliding window
		
		if (mPPGDataPoints.size() < mPPGDataBufferSize) {
			// Stays invalid until the window is full, for example the first 255 samples at 128 Hz.
			return INVALID_RESULT;
		}

		// On the first full window, the threshold starts from the window extremes and a pulse
		// period assumed at 60 bpm.
		if (mFirstPass) {
			mVmean = Collections.min(mPPGDataPoints);
			mVpeak = Collections.max(mPPGDataPoints);
			mSlope = 0;
			mThreshold = 0;
			mClimbing = true;
			calculatePulsePeriod();
			mFirstPass = false;
		}

		return computeHeartRate();
	}
	
	/**
	 *<p>adds a PPG sample and returns the current heart rate and IBI estimate </p>
	 * @param data PPG sample
	 * @param timestamp timestamp of the sample
	 * @return the heart rate output object; invalid values are -1.0
	 */
	
	public DataPPGToHROutput ppgToHrandIbiConversion(double data, double timestamp) {

		mPPGDataPoints.add(data);
		mTimeStampPoints.add(timestamp);
		// sliding window
		
		if (mPPGDataPoints.size() < mPPGDataBufferSize) {
			return new DataPPGToHROutput(INVALID_RESULT, -1.0, -1.0);
		}

		if (mFirstPass) {
			mVmean = Collections.min(mPPGDataPoints);
			mVpeak = Collections.max(mPPGDataPoints);
			mSlope = 0;
			mThreshold = 0;
			mClimbing = true;
			calculatePulsePeriod();
			mFirstPass = false;
		}
		// Snapshot of the previous rate with no IBI. computeHeartRate replaces it only when a new
		// peak is processed.
		mHeartRateData=new DataPPGToHROutput(mHeartRate,-1.0,-1.0);
		computeHeartRate();

		return mHeartRateData;
	}
	
	/**
	 *<p>getting the newly generated HR for an array of samples </p>
	 * @param ppgData : an array of PPG data points
	 * @param ppgTimeStamp :an array of timestamp of the ppg data points
	 * @return : an array of HR
	 */
	public double[] ppgToHrConversion (double[]ppgData, double[] ppgTimeStamp){
		
		double[] hr=new double[ppgData.length];
		for (int i = 0; i < ppgData.length; i++) {
			// ppgTimeStamp must be at least as long as ppgData.
			hr[i]=ppgToHrConversion(ppgData[i], ppgTimeStamp[i]);
		}
		
		return hr;
	}
	
	/**
	 * Sets upper limit test value for heart rate
	 * @param: int value for heart rate limit
	 */
	public void SetUpperHeartRateLimit(int limit) {
		mHeartRateUpperLimitTest = limit;
	}
	
	/**
	 * Gets upper limit test value for heart rate
	 * @returns: int value for heart rate limit
	 */
	public int GetUpperHeartRateLimit() {
		return mHeartRateUpperLimitTest;
	}
	
	/**
	 * Sets lower limit test value for heart rate
	 * @param: int value for heart rate limit
	 */
	public void SetLowerHeartRateLimit(int limit) {
		mHeartRateLowerLimitTest = limit;
	}
	
	/**
	 * Gets lower limit test value for heart rate
	 * @returns: int value for heart rate limit
	 */
	public int GetLowerHeartRateLimit() {
		return mHeartRateLowerLimitTest;
	}

	/**
	 * Initialise the member variables for processing. 
	 */
	private void resetMemberVariables()
	{
		//reset all the variables
		mClimbing =true;
		mThreshold =0;
		// Limits changed through the setters are restored to 215 and 30 on every setParameters,
		// resetParameters or retrain.
		mHeartRateUpperLimitTest=215;
		mHeartRateLowerLimitTest=30;
		// Negative start value. Pulse period and half-beat interval use its absolute value. With
		// mUseLastEstimate set, -60.0 can be returned if a beat is rejected before any valid
		// estimate.
		mLastknownheartrate  = -60.0 ;
		mHeartRate = INVALID_RESULT;
		
		mVpeak=0.0;
		mVmean=0.0;
		mNumberOfSamplesSincePeak = 0;
		
		mSlope = 0;
		mThreshold =0;
		mClimbing =true;
		mFirstPass =true;
		
		//clear the old data
		mPPGDataPoints.clear();
		mTimeStampPoints.clear();
		mPeakPPGData.clear();
		mPeakTimestamps.clear();
	}

		/**
		 * calculate the pulse period
		 * 
		 */
		private void calculatePulsePeriod() {
		// Pulse period in samples. Example: 128 Hz at 75 bpm gives 128/1.25 = 102.4. Math.abs
		// turns the initial -60 into 60 bpm until a valid estimate exists.
		mPulsePeriod =(mSamplingRate)/(Math.abs(mLastknownheartrate/60));
		}


		 /**
		 * calculate the threshold. 
		 */
		private void calculateThreshold() {
			// fsm function: 
			mThreshold =mVpeak+ mNumberOfSamplesSincePeak* mSlope;
		}

		/**
		 * calculate the slope. 
		 */
		private void calculateSlope() {
			// fsm function: 
			mSlope =  -Math.abs(2* (mVpeak-mVmean)/( 4.5*mPulsePeriod));	
		}

		 /**
		 * compute the heart rate.
		 * @return heartbeat in bpm. 
		 */
		//HR Calculator (Moving Average)
		private double computeHeartRate()
		{
			
			if (mPPGDataPoints.size() < mPPGDataBufferSize) { 
				return mHeartRate;
				}
				
				for (int i=0; i<(mPPGDataPoints.size()-mPPGDataBufferSize);i++){	
					// The oldest samples are dropped in step with their timestamps, so the window
					// holds mPPGDataBufferSize points.
					mPPGDataPoints.remove(0);
					mTimeStampPoints.remove(0);
				}

				// The newest sample is compared with the one before it. While it keeps rising
				// above the threshold, the threshold follows it. The first sample that does not do
				// so after a climb marks the previous sample as a peak.
				boolean newPeakFound = false;
				
				//FSM, if is a climb and
				if ((mPPGDataPoints.get(mPPGDataBufferSize-1)>mPPGDataPoints.get(mPPGDataBufferSize-2))&&(mPPGDataPoints.get(mPPGDataBufferSize-1)>mThreshold)) {
					// Is incrementing
					mThreshold = mPPGDataPoints.get(mPPGDataBufferSize-1);
					mNumberOfSamplesSincePeak = 0;
					mClimbing = true;
				}
				
				else {
					if (mClimbing){
						//if point is a peak then add that to the peak array
						mPeakTimestamps.add(mTimeStampPoints.get(mPPGDataBufferSize-2));
						mPeakPPGData.add(mPPGDataPoints.get(mPPGDataBufferSize-2));
						//then update peak intensity
						mVpeak=mPPGDataPoints.get(mPPGDataBufferSize-2);			
						// mVmean is the minimum of the current window. Together with mVpeak it
						// sets the threshold slope, which brings the threshold from the peak down
						// to mVmean in 2.25 pulse periods. Example: peak 1000, minimum 400 and a
						// period of 100 samples give a slope of -2.67 per sample.
						mVmean=Collections.min(mPPGDataPoints);

						//then calculate the pulse period
						calculatePulsePeriod();	
						//then slope
						calculateSlope();

						//now the distance between peaks is determined
						newPeakFound = true;
						// Set to 1 because the newest sample is already one sample past the peak.
						mNumberOfSamplesSincePeak = 1;
					}
					else { // Same threshold
						mNumberOfSamplesSincePeak = mNumberOfSamplesSincePeak+1;
					}
					// calculate threshold
					calculateThreshold();

					mClimbing = false;
				}
			

				//Has new peak been found - process beats
				if(newPeakFound){

					// False-peak removal depends on mLastknownheartrate, so it runs only after a
					// valid estimate.
					if (mHeartRate != INVALID_RESULT) {//if valid calculation at previous computation
						removeFalsePeaks();
					}
					
					//Find threshold size
					int numberPeaks = mPeakPPGData.size();
					//how many buffer elements needed								
					int bufferSize = mNumberOfBeatsToAve + 2;

					//is there more bufferelements needed ?
					if((mIBITestBufferSize + 1) > (mNumberOfBeatsToAve + 2)){

						// The peak buffer is max(beats+2, mIBITestBufferSize+1), so both subList
						// ranges in calculateHeartRate start at index 0 or later. With the
						// defaults of 1 and 3 it is 4.
						bufferSize = mIBITestBufferSize + 1;
					}
				
					// Fewer peaks than the buffer needs yields an invalid result.
					if ((numberPeaks >= (bufferSize))){

						//calculate the instantaneous heart rate 
						calculateHeartRate(numberPeaks);

						//moving up the buffer
						for (int i=0; i<(mPeakPPGData.size()-(bufferSize));i++){	
							// The oldest peaks are dropped together with their timestamps, so the
							// two lists stay index-aligned.
							mPeakPPGData.remove(0);
							mPeakTimestamps.remove(0);
						}
					} else {
						mHeartRate = INVALID_RESULT;
						mHeartRateData = new DataPPGToHROutput(mHeartRate, -1.0, -1.0);
					}
				}
				
				return mHeartRate;
		}

		 /**
		 * delete false peaks. 
		 */
		private void removeFalsePeaks() {
		
			//calculate half beat interval 
			long halfBeatInterval = (long)((1000/(Math.abs(mLastknownheartrate/60))*0.5)); //convert from Hz to ms + shift 
			
			//cap the halfBeatInterval to maxHalfBeat Interval
			if(halfBeatInterval > mMaxHalfBeatInterval){
				// Half of the last known beat interval, treating timestamps as milliseconds,
				// capped at 300. Example: 75 bpm gives 800/2 = 400, which is capped to 300.
				halfBeatInterval = (long) mMaxHalfBeatInterval;
			}
			
			boolean bRun = true;
			
			for(int i =0; bRun;){	//check if to close again
				// Stops when fewer than two peaks remain or i reaches size-2, so the last pair is
				// not compared here.
				if(mPeakPPGData.size() < 2 || i >= (mPeakPPGData.size() - 2)){//survived all check
					bRun = false;
				}else{
					// The index is not advanced after a removal, so the surviving peak is compared
					// again with its new neighbour.
					double timestampDiff = mPeakTimestamps.get(i + 1) - mPeakTimestamps.get(i);			
					
					if(timestampDiff < halfBeatInterval){
						
						// Keeps the taller of two close peaks. On a tie, the earlier one is
						// removed.
						if(mPeakPPGData.get(i) > mPeakPPGData.get(i + 1)){
							mPeakPPGData.remove(i + 1);
							mPeakTimestamps.remove(i + 1);
						}else{
							mPeakPPGData.remove(i);
							mPeakTimestamps.remove(i);
						}
					}
					else{
						i++;
					}
				}
			}
		}

		 /**
		 * calculate heart rate. 
		 * @param numberPeaks number of detected peaks
		 */
		private void calculateHeartRate(int numberPeaks) {

			double hrRange =0.0D;
			// Each interval is peak i+1 minus peak i, and the newest peak is left out of the
			// average. Example: with 1 beat and 4 peaks, x is [t2], y is [t1] and the one interval
			// is t2-t1.
			List<Double> x = mPeakTimestamps.subList(numberPeaks-(mNumberOfBeatsToAve)-1,numberPeaks-1);
			List<Double> y = mPeakTimestamps.subList(numberPeaks-(mNumberOfBeatsToAve)-2,numberPeaks-2);
			List<Double> HRBuffer2 =  subtractTwoLists(x,y);			

			List<Double> HRBuffer =new ArrayList<Double>();

			//only work with as much buffer elements as wanted
			for(int i=0; i< mNumberOfBeatsToAve; i++){

				HRBuffer.add(HRBuffer2.get(i));
			}

			//IF Buffer check		
			List<Double> a = mPeakTimestamps.subList(numberPeaks-mIBITestBufferSize,numberPeaks);
			// The consistency test takes the last mIBITestBufferSize intervals and does include
			// the newest peak. Example: with size 3 and 4 peaks, a is [t1,t2,t3] and b is
			// [t0,t1,t2].
			List<Double> b = mPeakTimestamps.subList(numberPeaks-mIBITestBufferSize-1,numberPeaks-1);

			List<Double> IBITestBuffer2=  subtractTwoLists(a,b);
			List<Double> HRTestBuffer = new ArrayList<Double>();

			//get instantaneous HR from the IBI
			for(int j=0; j<mIBITestBufferSize; j++){
				// Reciprocal intervals. Only their ratio to the median is tested, so the units
				// cancel.
				HRTestBuffer.add(1.0/IBITestBuffer2.get(j));
			}

			//decide what to do with the buffer
			
			double HRMedian = getMedian(HRTestBuffer);
			double HRMax = Collections.max(HRTestBuffer);
			double HRMin = Collections.min(HRTestBuffer);
			//calculate range
			hrRange=HRMax-HRMin;
			// Rejects the beat when the spread of instantaneous rates is more than 30% of their
			// median. Example: intervals 800, 800 and 1000 ms give a range of 0.00025 against a
			// limit of 0.000375, which passes. Intervals 800, 800 and 500 give 0.00075, which
			// fails.
			if((HRMedian*0.3) < hrRange){		
				
				if(this.mUseLastEstimate){
					// This may be -60.0 if no in-range rate has been accepted yet.
					mHeartRate = mLastknownheartrate;
				}else{
					mHeartRate = INVALID_RESULT;	
				}
				
				
				mHeartRateData=new DataPPGToHROutput(mHeartRate,-1.0,-1.0);

			}
			else{
				double avgInterval = calculateMean(HRBuffer);

				// A zero mean comes from equal timestamps and would otherwise divide by zero.
				if(avgInterval == 0.0){
					mHeartRate = INVALID_RESULT; 
					mHeartRateData=new DataPPGToHROutput(mHeartRate,-1.0,-1.0);
				}
				else{
					// Timestamps are treated as milliseconds. Example: 60000/800 = 75 bpm.
					mHeartRate = 60000 / avgInterval; // BPM 

					//the IBI, with the peak that ends it, is only reported if number of beats to average is 1
					if(mNumberOfBeatsToAve == 1){
						mHeartRateData=new DataPPGToHROutput(mHeartRate,avgInterval,x.get(0));
					}
					else{
						mHeartRateData=new DataPPGToHROutput(mHeartRate,-1.0,-1.0);
					}
				}
				
				// The output object built above is replaced when the rate falls outside the
				// limits.
				if (((mHeartRate > mHeartRateUpperLimitTest) || (mHeartRate < mHeartRateLowerLimitTest))) 
				{
					//heart rate out of range
					if(this.mUseLastEstimate){
						mHeartRate = mLastknownheartrate;
					}else{
						mHeartRate = INVALID_RESULT;
					}
					mHeartRateData=new DataPPGToHROutput(mHeartRate,-1.0,-1.0);
				}
				else
				{		
					// Only in-range rates become the last known rate, which drives the pulse
					// period and false-peak removal.
					mLastknownheartrate = mHeartRate;
				}
			}
		}

		 /**
		 * returns the  median
		 * @param buffer list of values, sorted in place
		 * @return double 
		 */
		private double getMedian(List<Double> buffer){
			
			// Sorts the given list in place.
			Collections.sort(buffer);
			int numElements = buffer.size();
			double median = 0.0;
			int middle = (numElements/2);
			// If size is even, average the two middle numbers
			if ((numElements % 2) == 0)
			{
				double medianA = buffer.get(middle);
				double medianB = buffer.get(middle-1);
				// An even count averages the two middle values.
				median = (medianA + medianB) /2; 
			}
			else
			{
				median = buffer.get(middle);
			}
			return median;
			
			
		}

		 /**
		 * returns the  mean of the buffer
		 * @param buffer list of values
		 * @return double 
		 */
		private double calculateMean(List<Double> buffer) {
			double sum = 0.0D;
			int numElements = buffer.size();
			for(int i=0; i< numElements; i++)
			{
				sum += buffer.get(i);

			}
			if(numElements > 0)
			{
				return sum / numElements;
			}
			else
			{
				return 0.0D;
			} 


		}

		 /**
		 * subtracts the elements of two lists
		 * @param A first list.
		 * @param B list subtracted from the first.
		 * @return list of differences 
		 */
		private List<Double> subtractTwoLists(List<Double> A, List<Double> B)
		{
			
			List<Double> tmp = new ArrayList<Double>(A.size());
			for(int i = 0; i < A.size(); i++)
		    {
		        tmp.add(A.get(i) - B.get(i));
		    }
			
			return tmp;
		}

}
