/*
 * Wraps an EMG signal processor as a continuous, real-time algorithm for one of two EMG channels,
 * chosen by the AlgorithmDetails given to the constructor. Static tables define the output channel
 * names, the two per-channel algorithm descriptions with their derived-sensor bitmasks, and a GUI
 * grouping that holds both. Each instance is set up in its constructor and must have initialize()
 * called to create its EMGAdvancedProcessing before any sample arrives. After that,
 * processDataRealTime feeds one calibrated sample at a time through the processor and appends each
 * mapped output to the same ObjectCluster, under a name prefixed with the algorithm name.
 * Enablement follows the derived-sensor bitmap, and sampling-rate changes reach the processor only
 * once it exists.
 */
package com.elvazo.algorithms.emgProcessing;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.SensorGroupingDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGProcessingModule extends AbstractAlgorithm{

	private static final long serialVersionUID = 6324661667921725320L;
	
	public static String GENERAL_ALGORITHM_NAME="EMG Processing";
	
	/**
	 * Holds the filter and envelope state for this instance. Being transient, it is not
	 * serialized, so it stays null after deserialization until initialize() runs again, and every
	 * getter used in processEmgChannel reads the state left by the latest emgTimeProcessing call.
	 */
	private transient EMGAdvancedProcessing mEMGAdvancedProcessing;
	/**
	 * Shared by every instance because it is static; addEMGChannelTypetoList fills it the first
	 * time any module is set up.
	 */
	public static final ArrayList<String> listOfEMGChannelTypes = new ArrayList<String>();

//	Additional Configuration Options
	protected boolean mEnableEMGTimeProcessing = false;

	/**
	 * These four version descriptors are the complete set that setSupportedVerInfo registers as
	 * compatible hardware or file sources for this algorithm.
	 */
	private static final ShimmerVerObject svoSh3Module = new ShimmerVerObject(3, -1, -1, -1, -1, 37);
	private static final ShimmerVerObject svoSh3UnifiedModule = new ShimmerVerObject(3, -1, -1, -1, -1, 47);
	private static final ShimmerVerObject svoSh4EMGModule = new ShimmerVerObject(58, -1, -1, -1, -1, -1);
	private static final ShimmerVerObject svoLogFile = new ShimmerVerObject(-1, -1, -1, -1, -1, -2);

//	*** Section: GUI Label ***//
	public class GuiLabelConfig {
		public static final String EMG_SIGNAL_NAME = "EMG Signal Name";
		public static final String EMG_SIGNAL_FORMAT = "EMG Signal Format";
		public static final String ENABLE_EMG_TIME_DOMAIN = "EMG_Time_Domain";
	}

//	*** Section: Maps and AlgoDetails ***//
	public static class ObjectClusterSensorName {
		//For time domain analysis
		public static final String EMG_PROCESSING_CHAN1 = "EMG_CH1"; //Global objectclustername
		public static final String EMG_PROCESSING_CHAN2 = "EMG_CH2";
		
		public static final String EMG_REMOVE_DC = "Remove_DC_Offset";
		public static final String EMG_HIGHPASS_FILTER = "HighPass_Filter"; 
		public static final String EMG_BANDPASS_FILTER = "BandPass_Filter";
		public static final String EMG_NOTCH_FILTER = "Notch_Filter";
		public static final String EMG_FWR = "FWR";
		public static final String EMG_AVERAGE_RECTIFIED_VALUE = "Average_Rectified_Value";
		public static final String EMG_AVERAGE_RECTIFIED_VALUE_NORMALIZED = "ARV_Normalized"; 
		public static final String EMG_LOWPASS_FILTER = "LowPass_Filter";
		public static final String EMG_LPF_INTEGRATED = "LPF_Integrated";
		public static final String EMG_LPF_NORMALIZED = "LPF_Normalized";
		public static final String EMG_RMS = "RMS";
		public static final String EMG_RMS_INTEGRATED = "RMS_Integrated";
		public static final String EMG_RMS_NORMALIZED = "RMS_Normalized";
		public static final String EMG_VARIANCE = "Variance";
		public static final String EMG_MEAN_FREQ = "Mean_Freq";
		public static final String EMG_MEDIAN_FREQ = "Median_Freq";
		public static final String EMG_THRESHOLD_INTEGRATION = "EMG_Threshold_Integration";

	}

	/**
	 * Each descriptor uses the same string for its object-cluster name and its GUI name, and all
	 * are calibrated channels. Only the entries placed in mChannelMapEmgProcessing below are
	 * written to data or reported as channels.
	 */
	protected static final ChannelDetails channelEMGTimeRemoveDCOffset = new ChannelDetails(ObjectClusterSensorName.EMG_REMOVE_DC, ObjectClusterSensorName.EMG_REMOVE_DC, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeBandPassFilter = new ChannelDetails(ObjectClusterSensorName.EMG_BANDPASS_FILTER, ObjectClusterSensorName.EMG_BANDPASS_FILTER, "mV", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeHighPassFilter = new ChannelDetails(ObjectClusterSensorName.EMG_HIGHPASS_FILTER, ObjectClusterSensorName.EMG_HIGHPASS_FILTER, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeNotchFilter = new ChannelDetails(ObjectClusterSensorName.EMG_NOTCH_FILTER, ObjectClusterSensorName.EMG_NOTCH_FILTER, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeFWR = new ChannelDetails(ObjectClusterSensorName.EMG_FWR, ObjectClusterSensorName.EMG_FWR, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeAverageRectifiedValue = new ChannelDetails(ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE, ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeAverageRectifiedValueNormalized = new ChannelDetails(ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE_NORMALIZED, ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE_NORMALIZED, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeLowPassFilter = new ChannelDetails(ObjectClusterSensorName.EMG_LOWPASS_FILTER, ObjectClusterSensorName.EMG_LOWPASS_FILTER, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeLowPassFilterIntegrated = new ChannelDetails(ObjectClusterSensorName.EMG_LPF_INTEGRATED, ObjectClusterSensorName.EMG_LPF_INTEGRATED, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeLowPassFilterNormalized = new ChannelDetails(ObjectClusterSensorName.EMG_LPF_NORMALIZED, ObjectClusterSensorName.EMG_LPF_NORMALIZED, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeRMS = new ChannelDetails(ObjectClusterSensorName.EMG_RMS, ObjectClusterSensorName.EMG_RMS, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeRMSIntegrated = new ChannelDetails(ObjectClusterSensorName.EMG_RMS_INTEGRATED, ObjectClusterSensorName.EMG_RMS_INTEGRATED, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeRMSNormalized = new ChannelDetails(ObjectClusterSensorName.EMG_RMS_NORMALIZED, ObjectClusterSensorName.EMG_RMS_NORMALIZED, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGTimeVariance = new ChannelDetails(ObjectClusterSensorName.EMG_VARIANCE, ObjectClusterSensorName.EMG_VARIANCE, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGFreqMean = new ChannelDetails(ObjectClusterSensorName.EMG_MEAN_FREQ, ObjectClusterSensorName.EMG_MEAN_FREQ, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGFreqMedian = new ChannelDetails(ObjectClusterSensorName.EMG_MEDIAN_FREQ, ObjectClusterSensorName.EMG_MEDIAN_FREQ, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	protected static final ChannelDetails channelEMGThresholdIntegration = new ChannelDetails(ObjectClusterSensorName.EMG_THRESHOLD_INTEGRATION, ObjectClusterSensorName.EMG_THRESHOLD_INTEGRATION, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
	
	//List of Channels available for this algorithm
	//key = ObjectClusterName , value = ChannelDetails
	public static final Map<String, ChannelDetails> mChannelMapEmgProcessing;
	static {
		// LinkedHashMap keeps insertion order, which fixes the order in which outputs are added to
		// each ObjectCluster and listed by getChannelDetails; the unmodifiable wrapper keeps
		// callers from changing the set of produced channels.
		Map<String, ChannelDetails> channelMap =  new LinkedHashMap<>();
		channelMap.put(ObjectClusterSensorName.EMG_BANDPASS_FILTER, channelEMGTimeBandPassFilter); 
		mChannelMapEmgProcessing = Collections.unmodifiableMap(channelMap);
	}
	
	//Define algorithm details for two EMG channels
	public static final AlgorithmDetails algoEMG_Cha1 = new AlgorithmDetails(	//Config option used in GUI, e.g. for other algos to require
																				ObjectClusterSensorName.EMG_PROCESSING_CHAN1,
																				//Normal Name used in GUI display
																				"EMG CH1",
																				//Peripheral Sensor dependencies by object cluster sensor name (used to derive the sensors for this algo
																				Arrays.asList(Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH1_16BIT,
																						Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH1_24BIT),
																				//Bit mask ID of derived sensor
																				33554432L,
																				//Requirement of shimmer channel/range - ID from FW sensor map
																				Arrays.asList(101), 
																				"no_units",
																				//List of Derived Channels 
																				Arrays.asList(channelEMGTimeBandPassFilter));

	/**
	 * Differs from the CH1 details only in its name, its source sensor names and its bitmask:
	 * 16777216 is 2^24, while CH1 uses 2^25 (33554432). Because they are separate single bits,
	 * both can be enabled at once in one derived-sensor bitmap.
	 */
	public static final AlgorithmDetails algoEMG_Cha2 = new AlgorithmDetails(	//Config option used in GUI, e.g. for other algos to require
																				ObjectClusterSensorName.EMG_PROCESSING_CHAN2,
																				//Normal Name used in GUI display
																				"EMG CH2",
																				//Peripheral Sensor dependencies by object cluster sensor name (used to derive the sensors for this algo
																				Arrays.asList(Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH2_16BIT,
																						Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH2_24BIT),
																				//Bit mask ID of derived sensor
																				16777216L,
																				//Requirement of shimmer channel/range - ID from FW sensor map
																				Arrays.asList(101), 
																				"no_units",
																				//List of Derived Channels 
																				Arrays.asList(channelEMGTimeBandPassFilter));
	
	//key = AlgorithmDetails.mAlgorithmName, value = AlgorithmDetails
	public static final Map<String, AlgorithmDetails> mAlgorithmMapRef;
	static {
		// Keyed by mAlgorithmName, so two details with the same name would leave only the later
		// one in the map.
		Map<String, AlgorithmDetails> algorithmMap = new LinkedHashMap<>();
		algorithmMap.put(algoEMG_Cha1.mAlgorithmName, algoEMG_Cha1);
		algorithmMap.put(algoEMG_Cha2.mAlgorithmName, algoEMG_Cha2);
		mAlgorithmMapRef = Collections.unmodifiableMap(algorithmMap);
	}
	
	/**
	 * Places both channel algorithms under the EMG tile with no plain sensors attached;
	 * generateAlgorithmGroupingMap registers it under that tile's enum ordinal.
	 */
	protected static final SensorGroupingDetails sGDEmg = new SensorGroupingDetails(
			//Sensor/Algorithm Grouping tile name
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.EMG.getTileText(), 
			//Assign the algorithms associated with this grouping?
			Arrays.asList(algoEMG_Cha1, algoEMG_Cha2),
			//Assign the sensors associated with this grouping?
			null, 
			//Tick Box in GUI?
			0);

	// --------- Constructors start --------- //

	public EMGProcessingModule() {
		// Both constructors run the superclass setup first and then setupAlgorithm, so the static
		// channel-type list is filled whichever constructor is used.
		super();
		setupAlgorithm();
	}

	public EMGProcessingModule(AlgorithmDetails algorithmDetails) {
		super(algorithmDetails);
		setupAlgorithm();
	}

	@Override
	public void setupAlgorithm() {
		// Fixes the signal format to calibrated, marks the algorithm as continuous, and makes each
		// processed sample return its own ObjectCluster as the result.
		super.setupAlgorithm();
		setSignalFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
		
		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_CONTINUOUS;
		mAlgorithmResultType = ALGORITHM_RESULT_TYPE.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
		addEMGChannelTypetoList();
		
	}
	
	private void addEMGChannelTypetoList(){
		// Only CHAN1 is checked, because the two names are always added together; this stops
		// repeated construction from duplicating entries in the shared list.
		if (!listOfEMGChannelTypes.contains(ObjectClusterSensorName.EMG_PROCESSING_CHAN1)){
			listOfEMGChannelTypes.add(ObjectClusterSensorName.EMG_PROCESSING_CHAN1);
			listOfEMGChannelTypes.add(ObjectClusterSensorName.EMG_PROCESSING_CHAN2);
		}
		
	}

	@Override
	public void setGeneralAlgorithmName() {
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}

	@Override
	public void setFilteringOption() {
		mFilteringOptions = FILTERING_OPTION.DEFAULT;
	}

	@Override
	public void setMinSamplingRateForAlgorithm() {
		// The same 512 is also returned, as the string "512", by getDefaultSettings for "Sampling
		// Rate".
		mMinSamplingRateForAlgorithm = 512;
	}

	@Override
	public void setSupportedVerInfo() {
		// Adds to the inherited list without clearing it, so each call appends these four
		// descriptors again.
		mListOfCompatibleSVO.add(svoSh3Module);
		mListOfCompatibleSVO.add(svoSh3UnifiedModule);
		mListOfCompatibleSVO.add(svoSh4EMGModule);
		mListOfCompatibleSVO.add(svoLogFile);

	}

	/**
	 * This algorithm registers no GUI configuration options.
	 */
	@Override
	public void generateConfigOptionsMap() {
	}

	@Override
	public void generateAlgorithmGroupingMap() {
		mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.EMG.ordinal(), sGDEmg);
		
	}

	@Override
	public void initialize() throws Exception {
		// Uses print, not println, so the message gets no line break.
		System.out.print("EMG Initializing");
		// Builds the processor with the sampling rate known at this moment. Later changes reach it
		// through setShimmerSamplingRate, which only forwards once this field is non-null.
		mEMGAdvancedProcessing = new EMGAdvancedProcessing(mShimmerSamplingRate);
		mInitialized = true;

	}

	
	@Override
	public String printBatchMetrics() {
		// No batch metrics are produced, so an empty string is always returned.
		String outputString = "";

		return (outputString);
	}

	@Override
	public Object getSettings(String componentName) {
		Object returnValue = null;

		// A switch on a String throws NullPointerException for a null componentName. Names that
		// match no case fall through and return null.
		switch (componentName) {
		case GuiLabelConfig.EMG_SIGNAL_NAME:
			returnValue = getSignalName();
			break;
		case GuiLabelConfig.EMG_SIGNAL_FORMAT:
			returnValue = getSignalFormat();
			break;
		case GuiLabelConfig.ENABLE_EMG_TIME_DOMAIN:
			returnValue = isEMGTimeProcessingEnabled();
			break;
		case "Sampling Rate":
			returnValue = getShimmerSamplingRate();
			break;
		case "Time Stamp Signal Name":
			returnValue = getTimeStampName();
			break;
		case "Time Stamp Signal Format":
			returnValue = getTimeStampFormat();
			break;
		}
		return returnValue;
	}

	@Override
	public Object getDefaultSettings(String componentName) {
		Object returnValue = null;
		switch (componentName) {
		case GuiLabelConfig.EMG_SIGNAL_NAME:
			// The default signal is the 24-bit CH1 channel, even for an instance built with CH2
			// details.
			returnValue = Configuration.Shimmer3.ObjectClusterSensorName.EMG_CH1_24BIT;
			break;
		case GuiLabelConfig.EMG_SIGNAL_FORMAT:
			returnValue = ChannelDetails.CHANNEL_TYPE.CAL.toString();
			break;
		case GuiLabelConfig.ENABLE_EMG_TIME_DOMAIN:
			returnValue = false;
			break;
		case "Sampling Rate":
			returnValue = String.valueOf(mMinSamplingRateForAlgorithm);
			break;
		case "Time Stamp Signal Name":
			returnValue = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
			break;
		case "Time Stamp Signal Format":
			returnValue = ChannelDetails.CHANNEL_TYPE.CAL.toString();
			break;
		}
		return returnValue;
	}

	@Override
	public void setSettings(String componentName, Object valueToSet) {
		switch (componentName) {
		// Only the sampling rate can be set here; any other component name is silently ignored.
		case "Sampling Rate":
			if (valueToSet instanceof String) {
				// An empty string leaves the rate unchanged. A non-numeric string makes
				// Double.parseDouble throw NumberFormatException, which reaches the caller.
				if (!((String) valueToSet).isEmpty()) {
					setShimmerSamplingRate(Double.parseDouble((String) valueToSet));
				}
			} else if (valueToSet instanceof Double) {
				// Values that are neither String nor Double, such as an Integer, are ignored.
				setShimmerSamplingRate((double) valueToSet);
			}

			break;
		}
	}
	
	@Override
	public void setShimmerSamplingRate(double samplingRate){
		super.setShimmerSamplingRate(samplingRate);
		// Before initialize() the processor does not exist yet, so only the stored rate changes.
		if(mEMGAdvancedProcessing !=null){
			mEMGAdvancedProcessing.setParameters(samplingRate);
		}
		
	}

	@Override
	public AlgorithmResultObject processDataPostCapture(Object object) throws Exception {
		// Throws Error rather than Exception, so callers that catch only Exception will not
		// intercept it.
		throw new Error("Method: Object processDataPostCapture(List<?> objectList) is not valid for EMGModule. Use: Object processDataRealTime(Object object).");
	}

	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception {
		// Returns on the first associated sensor channel that has both a usable signal value and a
		// timestamp. For example, if a cluster holds only the 24-bit CH1 value, the 16-bit lookup
		// yields null, the loop moves on, and the 24-bit value is processed.
		for (String associatedChannel: mAlgorithmDetails.mListOfAssociatedSensorChannels){
			//loop through the algorithm required channels
			Collection<FormatCluster> dataFormatsSignal = ojc.getCollectionOfFormatClusters(associatedChannel);
			// The timestamp lookup does not depend on the loop variable, but it is repeated for
			// each candidate channel.
			Collection<FormatCluster> dataFormatsTs = ojc.getCollectionOfFormatClusters(mTimeStampName);

			if (dataFormatsSignal != null && dataFormatsTs != null) {
				// The signal format is chosen by the algorithm details' channel type, and the
				// timestamp format by mTimeStampFormat. A missing format gives null and skips this
				// channel.
				FormatCluster formatClusterSignal = ObjectCluster.returnFormatCluster(dataFormatsSignal, mAlgorithmDetails.mChannelType.toString());
				FormatCluster formatClusterTimestamp = ObjectCluster.returnFormatCluster(dataFormatsTs, mTimeStampFormat);
				if (formatClusterSignal != null && formatClusterTimestamp != null) {
					double emgdata = formatClusterSignal.mData;
					
					// Must run before the output loop, because each getter reports the state
					// produced by this sample; it also needs initialize() to have created the
					// processor.
					mEMGAdvancedProcessing.emgTimeProcessing(emgdata);

					// Outputs are written into the incoming cluster, so the returned result object
					// carries the original data plus the processed channels.
					for(ChannelDetails channelDetails : mChannelMapEmgProcessing.values()){
						processEmgChannel(ojc, channelDetails);
					}
					AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
					return aro;
				}
			}
		}
		// Null means no associated channel carried both a signal and a timestamp in the required
		// formats; the processor state is left untouched in that case.
		return null;
}

	public void resetAlgorithm() {
		resetAlgorithmBuffers();
	}

	public void resetAlgorithmBuffers() {
		// Safe to call before initialize(); with no processor there is nothing to clear.
		if (mEMGAdvancedProcessing != null) {
			mEMGAdvancedProcessing.reset();
		}
	}

	@Override
	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels) {
		List<ChannelDetails> listofChannelDetails = new ArrayList<ChannelDetails>();
		
		for(ChannelDetails channelDetails : mChannelMapEmgProcessing.values()){
			// Returns new descriptors whose names carry the algorithm-name prefix, so they match
			// the names processEmgChannel writes into each cluster.
			listofChannelDetails.add(new ChannelDetails(assembleEmgSignalName(channelDetails.mObjectClusterName),
														assembleEmgSignalName(channelDetails.mGuiName),
														channelDetails.mDefaultCalUnits, 
														channelDetails.mListOfChannelTypes));
		}

		return listofChannelDetails;
	}

	@Override
	public void setDefaultSetting() {
		super.setDefaultSetting();
		// Runs after the superclass defaults, so a disabled module also has time-domain processing
		// switched off, while an enabled one keeps its current flag.
		if(!isEnabled()) {
			enableEMGTimeProcessing(false);
		}
	}
	
	private void processEmgChannel(ObjectCluster ojc, ChannelDetails channelDetails) {

		// NaN marks "not set". It stays NaN for names with no branch here, such as the frequency
		// and threshold channels, and also when a getter itself returns NaN.
		double result = Double.NaN;

		// This check stands apart from the chain below, so a Remove_DC channel gets its value here
		// and then matches none of the else-if branches.
		if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_REMOVE_DC)){
			result = mEMGAdvancedProcessing.getDCRemoved();
		}
		

		if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_BANDPASS_FILTER)){
			result = mEMGAdvancedProcessing.getBPF();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_HIGHPASS_FILTER)){
			result = mEMGAdvancedProcessing.getHPF();
		}

		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_NOTCH_FILTER)){
			result = mEMGAdvancedProcessing.getNF();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_FWR)){
			result = mEMGAdvancedProcessing.getFWR();
		}

		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE)){
			result = mEMGAdvancedProcessing.getARV();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_AVERAGE_RECTIFIED_VALUE_NORMALIZED)){
			result = mEMGAdvancedProcessing.getArvNormalized();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_LOWPASS_FILTER)){
			result = mEMGAdvancedProcessing.getLPF();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_LPF_INTEGRATED)){
			result = mEMGAdvancedProcessing.getLPFIntegrated();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_LPF_NORMALIZED)){
			result = mEMGAdvancedProcessing.getLPFNormalized();
		}

		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_RMS)){
			result = mEMGAdvancedProcessing.getRMS();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_RMS_INTEGRATED)){
			result = mEMGAdvancedProcessing.getRMSIntegrated();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_RMS_NORMALIZED)){
			result = mEMGAdvancedProcessing.getRMSNormalized();
		}
		else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.EMG_VARIANCE)){
			result = mEMGAdvancedProcessing.getVariance();
		}
		
		// a result that no getter set is reported as -1
		if (Double.isNaN(result)){
			result = -1.0;
		}
		
		// store the processed value
		ojc.addData(assembleEmgSignalName(channelDetails.mObjectClusterName), ChannelDetails.CHANNEL_TYPE.CAL, channelDetails.mDefaultCalUnits, result);
		// Increments the cluster's index keeper once for each value added.
		ojc.incrementIndexKeeper();
	}
	
	public void enableEMGTimeProcessing(boolean enable) {
		this.mEnableEMGTimeProcessing = enable;
	}

	public boolean isEMGTimeProcessingEnabled() {
		return mEnableEMGTimeProcessing;
	}
	
	/**
	 * Without algorithm details the name is returned without a prefix. With them, the algorithm
	 * name and an underscore come first, which keeps CH1 and CH2 outputs apart inside one cluster.
	 */
	public String assembleEmgSignalName(String signalName){
		if(mAlgorithmDetails!=null){
			return mAlgorithmDetails.mAlgorithmName + "_" + signalName;
		}
		return signalName;
	}

	@Override
	public void eventDataReceived(ShimmerMsg shimmerMSG) {
		
	}

	@Override
	public void algorithmMapUpdateFromEnabledSensorsVars(long derivedSensorBitmapID) {
		// Enabled when its own bit appears in the given bitmap. For example, 33554432 ANDed with
		// 50331648 (2^25 + 2^24) is non-zero, so CH1 is enabled, while ANDed with 16777216 it is
		// 0, so CH1 is disabled. This dereferences mAlgorithmDetails without a null check, unlike
		// the methods around it.
		setIsEnabled((mAlgorithmDetails.mDerivedSensorBitmapID & derivedSensorBitmapID)>0);

	}

	@Override
	public long getDerivedSensorBitmapID(){
		// Reports this algorithm's bit only when details exist and the module is enabled;
		// otherwise it reports 0, so OR-ing the results of several modules gives the combined
		// enabled set.
		long bitmask = 0;
		if(mAlgorithmDetails!=null){
			if(isEnabled()){
				bitmask |= mAlgorithmDetails.mDerivedSensorBitmapID;
			}
		}
		return bitmask;
	}

	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		// No per-device configuration is produced; callers receive null rather than an empty map.
		return null;
	}

	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
		
	}

}
