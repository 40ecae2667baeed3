/*
 * Turns a stream of PPG samples into heart rate in real time. For each incoming ObjectCluster,
 * processDataRealTime picks the first associated PPG channel that has both a signal and a
 * timestamp in the requested formats. It can low-pass filter the sample, then passes it with its
 * timestamp to a PPGtoHRwithHRV converter and writes heart rate, and optionally inter-beat
 * interval and peak timestamp, back into that same cluster. initialize() must run before
 * processing, because it builds the converter and the filter from the sampling rate. Three static
 * AlgorithmDetails variants (PPG, PPG1, PPG2) differ in input channels, bitmap bit, compatible
 * boards and required sensor, and the instance's mAlgorithmDetails selects one of them.
 */
package com.elvazo.algorithms.ppgToHrAdaptive;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.ppgToHr.DataPPGToHROutput;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.driverUtilities.ConfigOptionDetails;
import com.elvazo.driverUtilities.ConfigOptionDetails.GUI_COMPONENT_TYPE;
import com.elvazo.driverUtilities.SensorGroupingDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;
import com.elvazo.sensors.SensorPPG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * \ingroup Algorithms
 * 
 * This AbstractAlgorithm class takes PPG data from the shimmer GSR unit and calculates Heart Rate using PPGtoHRwithHRV.
 * This version reads out data and preforms signal conditioning and peak detection in real time and no post processing is done
 * 
 * With the default filtering option an LPF of 5Hz is applied
 * @see PPGtoHRwithHRV
 */

@Deprecated
public class PPGAdaptiveAlgorithmModule extends AbstractAlgorithm{

	/**
	 * The converter field below is transient, so a deserialized module has no converter until
	 * initialize() runs again.
	 */
	private static final long serialVersionUID = -2870208541840262740L;
	
	//Algorithm specific variables
	private transient PPGtoHRwithHRV mPPGtoHR;
	/**
	 * Passed to the superclass by setGeneralAlgorithmName; being non-final, it can be reassigned
	 * globally.
	 */
	public static String GENERAL_ALGORITHM_NAME = "PPG-to-HR Algorithm Rev2";

	/**
	 * Stored and returned through the USE_LAST_ESTIMATE settings key; false until set.
	 */
	boolean mUseLastEstimate;
	/**
	 * Stored and returned through the NUMBER_OF_BEATS_TO_AVERAGE settings key; 0 until set, while
	 * the default setting offers "1".
	 */
	int mNumberofBeatstoAvg;

	/**
	 * Shared by all instances and appended to by addPPGtoHRChannelTypetoList, which each
	 * constructor reaches through setupAlgorithm.
	 */
	public static final ArrayList<String> listOfPPGtoHRChannelTypes = new ArrayList<String>();
	/**
	 * With these defaults the output channels are heart rate plus inter-beat interval; the peak
	 * timestamp also needs mEnableInterBeatInterval to be true before processDataRealTime adds it.
	 */
	private boolean mEnableHRVTimeDomain = false;
	private boolean mEnableHRVFreqDomain = false;
	private boolean mEnableInterBeatInterval = true;
	private boolean mEnableHrPeakTimeStamp = false;
	// --------- Supported versions -------------------------------------------
	private static final ShimmerVerObject svoSh3GsrPpgModule    = new ShimmerVerObject(3, -1, -1, -1, -1, 14);
	/**
	 * setSupportedVerInfo adds all four of these to mListOfCompatibleSVO, and that list is handed
	 * to every config option.
	 */
	private static final ShimmerVerObject svoSh3GsrUnifiedPpgModule    = new ShimmerVerObject(3, -1, -1, -1, -1, 48);
	private static final ShimmerVerObject svoSh4PpgModule = new ShimmerVerObject(58, -1, -1, -1, -1, -1);
	private static final ShimmerVerObject svoLogFile  = new ShimmerVerObject(-1, -1, -1, -1, -1, -2);
	// -------------------------------------------------------------------------
	
	//Algorithm specific methods
	public PPGAdaptiveAlgorithmModule(){
		super();
		// Runs once super() has returned, so the values it sets override any the superclass
		// constructor set.
		setupAlgorithm();
	}
	
	public PPGAdaptiveAlgorithmModule(AlgorithmDetails algorithmDetails){
		super(algorithmDetails);
		setupAlgorithm();
	}
	
	/**
	 * Channel signal names and types
	 */
	public static class ObjectClusterSensorName {
		public static String PPG_TO_HR_NEW = 	"PPGtoHRNew";
		public static String PPG1_TO_HR_NEW = 	"PPG1toHRNew";
		public static String PPG2_TO_HR_NEW = 	"PPG2toHRNew";
		/**
		 * Used as a prefix: assembleIbiSignalName puts it in place of "PPG", so each variant gets
		 * its own IBI channel name.
		 */
		public static String PPG_IBI_NEW = 	"PPG_IBINew";  //Inter beat interval
		public static String HR_PEAK_TS = 	"HR_PEAK_TSNew";
	}
	
	/**
	 * Shimmer Database Selection options
	 */
	public static class DatabaseChannelHandles {
		public static final String PPG_TO_HR =  "PPGToHR";
		public static final String PPG_TO_HR_ALGO_MODULE_IBI = "PPG_IBI";
	}
	
	/**
	 * The labels are static final String constants, which lets them serve as case labels in the
	 * settings switches below.
	 */
	public class GuiLabelConfig{
		public static final String NUMBER_OF_BEATS_TO_AVERAGE = "Number of Beats to Average";
		public static final String USE_LAST_ESTIMATE = "Use Last Estimate";
		public static final String PPG_SIGNAL_NAME = "PPG Signal Name";
		public static final String PPG_SIGNAL_FORMAT = "PPG Signal Format";
	}
	
	/**
	 * A template; getChannelDetails and addInterBeatIntervalData rename it per variant through
	 * assembleIbiSignalName.
	 */
	protected final static ChannelDetails channelIbi = new ChannelDetails(
    		ObjectClusterSensorName.PPG_IBI_NEW, 
			ObjectClusterSensorName.PPG_IBI_NEW, 
			"ms",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	protected final static ChannelDetails channelHrPeakTs = new ChannelDetails(
			ObjectClusterSensorName.HR_PEAK_TS, 
			ObjectClusterSensorName.HR_PEAK_TS, 
			"ms",
			Arrays.asList(CHANNEL_TYPE.CAL));


	/*************** Algorithm definitions *******************************************************/
	public static final AlgorithmDetails algoPPGtoHR  = new AlgorithmDetails(
			ObjectClusterSensorName.PPG_TO_HR_NEW,			// algorithname
			ObjectClusterSensorName.PPG_TO_HR_NEW,			// algoChanKey
			Arrays.asList(
					SensorPPG.ObjectClusterSensorName.PPG_A12,  // enabledChan[0]
					SensorPPG.ObjectClusterSensorName.PPG_A13),  // enabledChan[1]
			32L,			// sensorBitmapIDToEnable
			Arrays.asList(
					14,
					48,
					-2),			// List of compatible expansion boards
			Arrays.asList(
					105), 	// List of required sensors			
			"BPM");							// Units
	
	/**
	 * Uses bitmap bit 64, next to 32 for algoPPGtoHR and 128 for algoPPGtoHR2, so each variant
	 * enables its own bit.
	 */
	public static final AlgorithmDetails algoPPGtoHR1 = new AlgorithmDetails(
			ObjectClusterSensorName.PPG1_TO_HR_NEW,			// algorithname
			ObjectClusterSensorName.PPG1_TO_HR_NEW,			// algoChanKey
			Arrays.asList(
					SensorPPG.ObjectClusterSensorName.PPG1_A12,  // enabledChan[0]
					SensorPPG.ObjectClusterSensorName.PPG1_A13),  // enabledChan[1]
			64L,			// sensorBitmapIDToEnable
			Arrays.asList(
					38,
					-2),			// List of compatible expansion boards
			Arrays.asList(
					110), 	// List of required sensors						
			"BPM");							// Units
	
	public static final AlgorithmDetails algoPPGtoHR2 = new AlgorithmDetails(
			ObjectClusterSensorName.PPG2_TO_HR_NEW,			// algorithname
			ObjectClusterSensorName.PPG2_TO_HR_NEW,			// algoChanKey
			Arrays.asList(
					SensorPPG.ObjectClusterSensorName.PPG2_A1,  // enabledChan[0]
					SensorPPG.ObjectClusterSensorName.PPG2_A14),  // enabledChan[1]
			128L, 	// sensorBitmapIDToEnable
			Arrays.asList(
					38,
					-2),			// List of compatible expansion boards
			Arrays.asList(
					113), 	// List of required sensors  				
			"BPM");							// Units
	
	/**
	 * Keyed by algorithm name; the LinkedHashMap keeps the order PPG, PPG1, PPG2, and the
	 * unmodifiable wrapper makes any put throw UnsupportedOperationException.
	 */
	public static final Map<String, AlgorithmDetails> mAlgorithmMapRef;
	 static {
		 Map<String, AlgorithmDetails> aMap = new LinkedHashMap<String, AlgorithmDetails>();
		 aMap.put(algoPPGtoHR.mAlgorithmName, algoPPGtoHR);
		 aMap.put(algoPPGtoHR1.mAlgorithmName, algoPPGtoHR1);
		 aMap.put(algoPPGtoHR2.mAlgorithmName, algoPPGtoHR2);
		 mAlgorithmMapRef = Collections.unmodifiableMap(aMap);
	 }
	/***********************************************************************************************************/
		
	private static final SensorGroupingDetails sGDPpgToHr = new SensorGroupingDetails(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.PPG_TO_HR_ADAPTIVE.getTileText(), Arrays.asList(
			algoPPGtoHR, algoPPGtoHR1, algoPPGtoHR2), null, 0);
	
	
	//Default
	Filter mFilter = null; 
	/**
	 * Cutoff in Hz handed to the low-pass Filter in initialize(); it is an array because Filter
	 * takes a list of cutoffs.
	 */
	double[] mLPFc = {5};
	
	
	@Override
	public void setupAlgorithm() {
		super.setupAlgorithm();
		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_CONTINUOUS;
		mAlgorithmResultType = ALGORITHM_RESULT_TYPE.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
		addPPGtoHRChannelTypetoList();
		// Sets the floor of 128 Hz; the default "Sampling Rate" setting of "51.2" is not checked
		// against it here.
		setMinSamplingRateForAlgorithm();
	}
	
	@Override
	public void setGeneralAlgorithmName(){
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}
	
	@Override
	public void setFilteringOption(){
		// DEFAULT makes processDataRealTime pass every sample through mFilter before heart-rate
		// conversion.
		mFilteringOptions = FILTERING_OPTION.DEFAULT;
	}

	@Override
	public void setMinSamplingRateForAlgorithm() {
		mMinSamplingRateForAlgorithm = 128;
		
	}
	
	@Override
	public void setSupportedVerInfo() {
		mListOfCompatibleSVO.add(svoSh3GsrPpgModule);
		mListOfCompatibleSVO.add(svoSh3GsrUnifiedPpgModule);
		mListOfCompatibleSVO.add(svoSh4PpgModule);
		mListOfCompatibleSVO.add(svoLogFile);
	}
	
	@Override
	public void generateConfigOptionsMap(){
		addConfigOption(new ConfigOptionDetails("Sampling Rate", null, GUI_COMPONENT_TYPE.TEXTFIELD, mListOfCompatibleSVO));
		addConfigOption(new ConfigOptionDetails(GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE, null, GUI_COMPONENT_TYPE.TEXTFIELD, mListOfCompatibleSVO));
		addConfigOption(new ConfigOptionDetails(GuiLabelConfig.USE_LAST_ESTIMATE, null, GUI_COMPONENT_TYPE.CHECKBOX, mListOfCompatibleSVO));
		// Only the first two slots are filled, so the combobox array carries four null entries
		// after the two PPG channel names.
		String[] value = new String[6];
		value[0] = SensorPPG.ObjectClusterSensorName.PPG_A12;
		value[1] = SensorPPG.ObjectClusterSensorName.PPG_A13;
		addConfigOption(new ConfigOptionDetails(GuiLabelConfig.PPG_SIGNAL_NAME, null, value, GUI_COMPONENT_TYPE.COMBOBOX, mListOfCompatibleSVO));
		addConfigOption(new ConfigOptionDetails("Time Stamp Signal Name", null, GUI_COMPONENT_TYPE.TEXTFIELD, mListOfCompatibleSVO));
		addConfigOption(new ConfigOptionDetails(GuiLabelConfig.PPG_SIGNAL_FORMAT, null, GUI_COMPONENT_TYPE.TEXTFIELD, mListOfCompatibleSVO));
		addConfigOption(new ConfigOptionDetails("Time Stamp Signal Format", null, GUI_COMPONENT_TYPE.TEXTFIELD, mListOfCompatibleSVO));
	}
	

	
	@Override
	public void generateAlgorithmGroupingMap() {
		// The grouping is keyed by the enum's ordinal, so the key is tied to the constant's
		// position in that enum.
		mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.PPG_TO_HR_ADAPTIVE.ordinal(), sGDPpgToHr);
	}
	
	@Override
	public void initialize() throws Exception {
		// The converter and filter are built from the sampling rate at this moment; a later
		// "Sampling Rate" setting does not rebuild them until initialize() is called again.
		mPPGtoHR = new PPGtoHRwithHRV(mShimmerSamplingRate);
		try {
			// If the Filter constructor throws, mFilter stays null. Each filterData call then
			// throws inside processDataRealTime, is caught there, and the raw sample is used.
			mFilter = new Filter(Filter.LOW_PASS,getShimmerSamplingRate(),mLPFc);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// Set even when the filter could not be built.
		mInitialized = true;
	}
	
	public void resetAlgorithm() {
		resetAlgorithmBuffers();
	}
	
	/**
	 * Clears only the converter's state; the low-pass filter keeps its history. The null check
	 * allows a reset before initialize().
	 */
	public void resetAlgorithmBuffers() {
		
		if (mPPGtoHR != null){
			mPPGtoHR.reset();
		}
	}
	@Override
	public Object getSettings(String componentName) {
		// Any key not handled below returns null.
		Object returnValue = null;
		switch(componentName){
			case "Sampling Rate":
				returnValue = getShimmerSamplingRate();
				break;
			case GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE:
				returnValue = getNumberofBeatsToAverage();
				break;
			case GuiLabelConfig.USE_LAST_ESTIMATE:
				returnValue = getUseLastEstimate();
				break;
			case GuiLabelConfig.PPG_SIGNAL_NAME:
				returnValue = getSignalName();
				break;
			case GuiLabelConfig.PPG_SIGNAL_FORMAT:
				returnValue = getSignalFormat();
				break;
			case "Time Stamp Signal Name":
				returnValue =  getTimeStampName();
				break;
			case "Time Stamp Signal Format":
				returnValue =  getTimeStampFormat();
				break;
		}
		return returnValue;
	}

	@Override
	public void setSettings(String componentName, Object valueToSet) {
		// Unknown keys are ignored; so are sampling-rate values that are neither String nor
		// Double.
		switch(componentName){
			case "Sampling Rate":
				if (valueToSet instanceof String){
					if(!((String)valueToSet).isEmpty()){
						// An empty string leaves the rate unchanged, while non-numeric text throws
						// NumberFormatException to the caller.
						setShimmerSamplingRate(Double.parseDouble((String)valueToSet));
					}
				} else if(valueToSet instanceof Double)  {
					setShimmerSamplingRate((Double)valueToSet);
				}
				break;
			case GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE:
				// A String, from the text field or the default, is parsed; otherwise the value must
				// be an Integer, because the cast unboxes.
				if (valueToSet instanceof String){
					setNumberofBeatsToAverage(Integer.parseInt((String)valueToSet));
				} else {
					setNumberofBeatsToAverage((int)valueToSet);
				}
				break;
			case GuiLabelConfig.USE_LAST_ESTIMATE:
				// The cast unboxes, so a null or non-Boolean value throws.
				setUseLastEstimate((boolean) valueToSet);
				break;
			case GuiLabelConfig.PPG_SIGNAL_NAME:
				setSignalName((String)valueToSet);
				break;
			case GuiLabelConfig.PPG_SIGNAL_FORMAT:
				setSignalFormat((String)valueToSet);
				break;
			case "Time Stamp Signal Name":
				setTimeStampName((String)valueToSet);
				break;
			case "Time Stamp Signal Format":
				setTimeStampFormat((String)valueToSet);
				break;
		}
	}
	
	@Override
	public Object getDefaultSettings(String componentName){
		Object returnValue = null;
		switch(componentName){
			case "Sampling Rate":
				// Text-field defaults are Strings and the checkbox default is a Boolean, matching
				// what setSettings parses. Example: passing "51.2" back to setSettings("Sampling
				// Rate", ...) stores 51.2.
				returnValue = "51.2";
				break;
			case GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE:
				returnValue = "1";
				break;
			case GuiLabelConfig.USE_LAST_ESTIMATE:
				returnValue = true;
				break;
			case GuiLabelConfig.PPG_SIGNAL_NAME:
				returnValue = Configuration.Shimmer3.ObjectClusterSensorName.INT_EXP_ADC_A13;
				break;
			case GuiLabelConfig.PPG_SIGNAL_FORMAT:
				returnValue = CHANNEL_TYPE.CAL.toString();
				break;
			case "Time Stamp Signal Name":
				returnValue = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
				break;
			case "Time Stamp Signal Format":
				returnValue = CHANNEL_TYPE.CAL.toString();
				break;
		}
		return returnValue;
	}

	@Override
	public LinkedHashMap<String, Object> generateConfigMap(){
		return null;
	}
	
	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
	}
	

	
	@Override
	public AlgorithmResultObject processDataPostCapture(Object object) throws Exception{
		// Throws Error rather than Exception, so a caller's catch (Exception) block will not
		// intercept it.
		throw new Error("Method: Object processDataPostCapture(List<?> objectList) is not valid for PPGAlgorithm Module. Use: Object processDataRealTime(Object object).");
	}
	
	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) {
		//required fields:
		FormatCluster formatClusterSignal = null;
		FormatCluster formatClusterTimestamp = null;
		Collection<FormatCluster> dataFormatsSignal;
		Collection<FormatCluster> dataFormatsTs;
		
		// Tries the channels in list order and stops at the first one where both the signal (in
		// the algorithm's channel type) and the timestamp (in mTimeStampFormat) exist. Example:
		// for algoPPGtoHR with only PPG_A13 present, the PPG_A12 lookup gives null and PPG_A13 is
		// used.
		for (String associatedChannel : mAlgorithmDetails.mListOfAssociatedSensorChannels){
			dataFormatsSignal = ojc.getCollectionOfFormatClusters(associatedChannel);
			dataFormatsTs = ojc.getCollectionOfFormatClusters(mTimeStampName);
			if ((dataFormatsSignal!=null) && (dataFormatsTs!=null)){
				formatClusterSignal=ObjectCluster.returnFormatCluster(dataFormatsSignal,mAlgorithmDetails.mChannelType.toString()); // retrieve in specified format
				formatClusterTimestamp=ObjectCluster.returnFormatCluster(dataFormatsTs,mTimeStampFormat); // retrieve in specified format
				if ((formatClusterSignal!=null)&&(formatClusterTimestamp!=null)){
					break;
				}
			}
		}
		
		// Returns null when no channel pair was found, leaving the cluster untouched.
		if ((formatClusterSignal!=null)&&(formatClusterTimestamp!=null)){
			double ppgdata = formatClusterSignal.mData; 
			if(mFilteringOptions == FILTERING_OPTION.DEFAULT){
				try {
					ppgdata = mFilter.filterData(ppgdata);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			double calts = formatClusterTimestamp.mData;
			DataPPGToHROutput hr=null;
			try{
				hr = mPPGtoHR.ppgToHrConversion(ppgdata, calts);
			} catch (Exception e) {
				consolePrintLn("PPGtoHR fail.");
				return null;
			}
			
			// Heart rate is stored under the variant's algorithm name, e.g. PPG1toHRNew, in "BPM";
			// each addData in this method is followed by incrementIndexKeeper.
			ojc.addData(mAlgorithmDetails.mAlgorithmName, mAlgorithmDetails.mChannelType, mAlgorithmDetails.mUnits, hr.getHeartRate());
			ojc.incrementIndexKeeper();
			
			if(mEnableInterBeatInterval){
				ojc = addInterBeatIntervalData(ojc, hr.getInterBeatInterval());
				// Nested inside the IBI check, so a peak timestamp is never written without an
				// inter-beat interval.
				if(mEnableHrPeakTimeStamp){
					ojc = addHrPeakTimeStamp(ojc,hr.getPeakTimeStamp());
				}
			}
		
			// Wraps the same cluster object that was passed in, now carrying the added channels.
			AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
			return aro;
			
		} else {
			return null;
		}

	}
	private ObjectCluster addInterBeatIntervalData(ObjectCluster ojc, double IBI){
		// Rechecks the flag, so a direct call adds nothing while IBI output is off.
		if(mEnableInterBeatInterval){
			ojc.addData(assembleIbiSignalName(channelIbi.mObjectClusterName), CHANNEL_TYPE.CAL, channelIbi.mDefaultCalUnits, IBI);
			ojc.incrementIndexKeeper();
		}
		return ojc;
	}
	
	private ObjectCluster addHrPeakTimeStamp(ObjectCluster ojc, double TS){
		if(mEnableHrPeakTimeStamp){
			// The channel name comes from assembleHrPeakTsSignalName, e.g. HR_PEAK_TSNew2 for
			// PPG2toHRNew.
			ojc.addData(assembleHrPeakTsSignalName(channelHrPeakTs.mObjectClusterName), CHANNEL_TYPE.CAL, channelIbi.mDefaultCalUnits, TS);
			ojc.incrementIndexKeeper();
		}
		return ojc;
	}
	
	
	/**
	 * @param signalName
	 * @return signalName followed by the variant's number, for example PPG_IBINew for PPGtoHRNew
	 * and PPG_IBINew1 for PPG1toHRNew, or signalName itself if there are no algorithm details
	 */
	public  String assembleIbiSignalName(String signalName) { 
		if (mAlgorithmDetails!=null){
		return (mAlgorithmDetails.mAlgorithmName.replace("toHRNew", "").replace("PPG", signalName)); 
		}
		else{
			return signalName;
		}
	}
	
	/**
	 * Same transformation as assembleIbiSignalName with the peak-timestamp prefix: PPGtoHRNew
	 * gives HR_PEAK_TSNew and PPG1toHRNew gives HR_PEAK_TSNew1.
	 */
	public  String assembleHrPeakTsSignalName(String signalName) { 
		if (mAlgorithmDetails!=null){
		return (mAlgorithmDetails.mAlgorithmName.replace("toHRNew", "").replace("PPG", signalName)); 
		}
		else{
			return signalName;
		}
	}



	@Override
	public String printBatchMetrics() {
		String outputString = "";
		return outputString;
	}

	@Override
	public void eventDataReceived(ShimmerMsg shimmerMSG) {
	}
	
	
	

	@Override
	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels) {
		List<ChannelDetails> listofChannelDetails = new ArrayList<ChannelDetails>();

		// Without algorithm details the method returns null rather than an empty list.
		if(mAlgorithmDetails!=null){
				listofChannelDetails.addAll(mAlgorithmDetails.getChannelDetails());
				// Order: the variant's own channels, then IBI, then the peak timestamp. The peak
				// timestamp is listed only when its flag is on, even if showDisabledChannels is
				// true.
				if(showDisabledChannels || mEnableInterBeatInterval){
					listofChannelDetails.add(new ChannelDetails(assembleIbiSignalName(channelIbi.mObjectClusterName), assembleIbiSignalName(channelIbi.mGuiName), channelIbi.mDefaultCalUnits, channelIbi.mListOfChannelTypes));
					if(mEnableHrPeakTimeStamp){
						listofChannelDetails.add(new ChannelDetails(assembleHrPeakTsSignalName(channelHrPeakTs.mObjectClusterName), assembleHrPeakTsSignalName(channelHrPeakTs.mGuiName), channelHrPeakTs.mDefaultCalUnits, channelHrPeakTs.mListOfChannelTypes));
					}
				}
			return listofChannelDetails;
		}
		else {
			return null;
		}
	}

	/**
	 * Appends without checking for existing entries, so the names repeat once per constructed
	 * module.
	 */
	public void addPPGtoHRChannelTypetoList(){
		listOfPPGtoHRChannelTypes.add(ObjectClusterSensorName.PPG_TO_HR_NEW);
		listOfPPGtoHRChannelTypes.add(ObjectClusterSensorName.PPG1_TO_HR_NEW);
		listOfPPGtoHRChannelTypes.add(ObjectClusterSensorName.PPG2_TO_HR_NEW);
		if(mEnableInterBeatInterval){
			listOfPPGtoHRChannelTypes.add(ObjectClusterSensorName.PPG_IBI_NEW);
		}
		if(mEnableHrPeakTimeStamp){
			listOfPPGtoHRChannelTypes.add(ObjectClusterSensorName.HR_PEAK_TS);
		}
	}
	


	/**
	 * Returns the shared static list itself, so changes made by a caller are seen by every
	 * instance.
	 */
	public static ArrayList<String> getListOfPPGtoHRChannelTypes(){
		return listOfPPGtoHRChannelTypes;
	}

	
	public boolean getUseLastEstimate(){
		return mUseLastEstimate;
	}
	
	public void setUseLastEstimate(boolean useLastEstimate){
		mUseLastEstimate = useLastEstimate;
	}
	
	public int getNumberofBeatsToAverage(){
		return mNumberofBeatstoAvg;
	}
	public void setNumberofBeatsToAverage(int numberOfBeatstoAvg){
		 mNumberofBeatstoAvg = numberOfBeatstoAvg;
	}
}
