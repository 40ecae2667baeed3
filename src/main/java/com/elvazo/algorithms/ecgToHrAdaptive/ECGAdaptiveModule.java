/*
 * Turns one ECG lead of a sensor stream into heart rate, one sample at a time, and can also
 * produce inter-beat interval, R-peak time stamp and HRV metrics, appending them all to the same
 * ObjectCluster. Static ChannelDetails, AlgorithmDetails and SensorGroupingDetails tables describe
 * each lead variant, its derived-sensor bit and its output channels, while instance flags choose
 * which extra outputs are written. initialize() must run before processDataRealTime: it builds the
 * ECGtoHRAdaptive detector, the low-pass and high-pass filters and the lead-off setting. Each
 * real-time call filters the sample, skips detection while the lead is judged off, writes the
 * results and returns the cluster wrapped in an AlgorithmResultObject. Settings arrive as GUI
 * label strings through getSettings/setSettings and as derived-sensor bitmaps through
 * algorithmMapUpdateFromEnabledSensorsVars and getDerivedSensorBitmapID.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.algorithms.Filter;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.driverUtilities.ConfigOptionDetails;
import com.elvazo.driverUtilities.SensorGroupingDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;
import com.elvazo.sensors.SensorEXG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance works on the single AlgorithmDetails it was given: that object's associated
 * channels are the inputs tried per sample, and its algorithm name is the prefix or base of every
 * output channel name the instance writes.
 */
public class ECGAdaptiveModule extends AbstractAlgorithm { 
	
	private static final long serialVersionUID = 972715525611315753L;
	
	/**
	 * Handed to the parent by setGeneralAlgorithmName.
	 */
	public static String GENERAL_ALGORITHM_NAME = "ECG-to-HR Algorithm";
	
	/**
	 * 1000*60*5 = 300000 ms. The detector only receives this window if an HRV flag is on when
	 * initialize() runs; setHRVWindowSize also forwards later changes to a detector that already
	 * exists.
	 */
	private int mHRVWindowMilliSec = 1000*60*5; // set window size to default of 5 minutes, this can be changed in setHRVWindowSize
	
	/**
	 * Built in initialize(). Being transient, it is not serialized and is null after
	 * deserialization until initialize() runs again; resetAlgorithmBuffers checks for null for
	 * that reason.
	 */
	private transient ECGtoHRAdaptive mECGtoHR;
		
	private static final double DC_LEAD_OFF_THRESHOLD = 7.5497463E6; // uncal value above which the electrode is treated as disconnected
	/**
	 * Previous raw UNCAL sample, compared with the current one in checkForDcLeadOff to detect a
	 * crossing of the threshold; it starts at 0, below the threshold, and resetAlgorithmBuffers
	 * does not clear it.
	 */
	private double mEcgDataUncalLast = 0;
	/**
	 * Read from the device once per initialize(); while false, checkForDcLeadOff lets detection
	 * run on every sample.
	 */
	private boolean mIsDcLeadOffEnabled = false;

	private boolean mEnableHRVTimeDomain = false;
	private boolean mEnableHRVFreqDomain = false;
	/**
	 * IBI output is on by default and also gates the peak time stamp: both processDataRealTime and
	 * getChannelDetails only look at the peak time stamp flag inside the IBI branch.
	 */
	private boolean mEnableInterBeatInterval = true;
	private boolean mEnableHrPeakTimeStamp = false;

	private final static boolean ENABLE_ALGO_DEBUG_CHANNELS = false;
	
	/**
	 * Public and static, so changing it affects every instance at once; when true the heart rate
	 * is floored before it is written, e.g. 72.8 becomes 72.0.
	 */
	public static boolean ROUND_HR_RESULT = false;

	/**
	 * Shared by all instances and filled by addECGtoHRChannelTypetoList; final fixes only the
	 * reference, and the contents keep growing with each call.
	 */
	public final static ArrayList<String> listOfECGtoHRChannelTypes = new ArrayList<String>();
	
	/**
	 * Copied from the detector after each processed sample.
	 */
	private double rPeakPosPrev=0;
	
	
	/**
	 * Created in initialize() from the sampling rate and applied low-pass first, then high-pass,
	 * only when mFilteringOptions is DEFAULT.
	 */
	Filter mLPFilterECG;
	Filter mHPFilterECG;
	
	/**
	 * Cut-off frequencies in Hz handed to the Filter constructor: 51.2 for the low-pass and 0.5
	 * for the high-pass.
	 */
	private double[] mLPFcECG = {51.2};
	private double[] mHPFcECG = {0.5};

	/**
	 * Version descriptors that setSupportedVerInfo adds to the inherited compatible list; that
	 * same list object is handed to every ConfigOptionDetails built in this class.
	 */
	private static final ShimmerVerObject svoSh3Module = new ShimmerVerObject(3, -1, -1, -1, -1, 37);
	private static final ShimmerVerObject svoSh3UnifiedModule = new ShimmerVerObject(3, -1, -1, -1, -1, 47);
	private static final ShimmerVerObject svoSh4ECGModule = new ShimmerVerObject(58, -1, -1, -1, -1, -1);
	private static final ShimmerVerObject svoShGq = new ShimmerVerObject(-1, 9, -1, -1, -1, -1);
	private static final ShimmerVerObject svoLogFile = new ShimmerVerObject(-1, -1, -1, -1, -1, -2);

	/**
	 * Keys switched on by getSettings, getDefaultSettings and setSettings. ENABLE_HRV_TIME_DOMAIN
	 * and ENABLE_HRV_FREQ_DOMAIN hold the same strings as GuiLabelAlgorithmGrouping.HRV_TIME and
	 * HRV_FREQ, so the checkbox options built from the grouping constants answer to these keys.
	 */
	public class GuiLabelConfig{
		public final static String ECG_SIGNAL_NAME="ECG Signal Name";
		public final static String ECG_SIGNAL_FORMAT="ECG Signal Format";
		public static final String ENABLE_HRV_TIME_DOMAIN = "HRV_Time";
		public static final String ENABLE_HRV_FREQ_DOMAIN = "HRV_Freq";
		public static final String ENABLE_IBI = "Inter-Beat-Interval";
		public static final String HRV_WINDOW_SIZE = "HRV Window Size";
	}
	
	/**
	 * Names written into the ObjectCluster. ECG_IBI and HR_PEAK_TS are prefixes that replace the
	 * "ECGtoHR_" part of an algorithm name, e.g. ECGtoHR_LA_RA gives ECG_IBI_LA_RA and
	 * HR_PEAK_TS_LA_RA.
	 */
	public static class ObjectClusterSensorName{
		public final static String ECG_TO_HR = "ECGtoHR_";
		public final static String ECG_TO_HR_LA_RA = "ECGtoHR_LA_RA";
		public final static String ECG_TO_HR_LL_RA = "ECGtoHR_LL_RA";
		public final static String ECG_TO_HR_LL_LA = "ECGtoHR_LL_LA";
		public final static String ECG_TO_HR_VX_RL = "ECGtoHR_Vx_RL";
		public final static String ECG_TO_HR_SW_GQ = "ECGtoHR_SW";
		public final static String ECG_IBI = "ECG_IBI_";
		public final static String HR_PEAK_TS = "HR_PEAK_TS_";
		public static final String HRV_RMSSD = "HRV_RMSSD";
		public static final String HRV_SDNN = "HRV_SDNN";
		public static final String HRV_SDSD = "HRV_SDSD";
		public static final String HRV_AVNN = "HRV_AVNN";
		public static final String HRV_PNN50 = "HRV_pNN50";
		public static final String HRV_PNN20 = "HRV_pNN20";
		public static final String HRV_LOW_FREQ_POWER = "HRV_Low_Freq_Power";
		public static final String HRV_HIGH_FREQ_POWER = "HRV_High_Freq_Power";
		public static final String HRV_RATIO_LOW_HIGH_FREQ = "HRV_Ratio_Low_High_Freq";
		public static final String HRV_TOTAL_POWER = "HRV_Total_Power";
		public static final String ADPT_ALGO_THRESHOLD = "Debug_Threshold";
		public static final String ADPT_ALGO_R_PEAK_POS = "Debug_RPeakPos";
		public static final String ADPT_ALGO_R_PEAK_POS_PREV = "Debug_RPeakPosPrev";
		public static final String ADPT_ALGO_Y_PEAK_AMP = "Debug_YPeakAmp";
		public static final String ADPT_ALGO_DATA_PEAK_AMP = "Debug_DataPeakAmp";
		public static final String ADPT_ALGO_NUM_PEAKS_FOUND = "Debug_NumPeaksFound";
		public static final String ADPT_ALGO_SAMPLES_SINCE_PEAK = "Debug_SamplesSincePeak";
		public static final String ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE = "Debug_SamplesSincePeakCandidate";
		public static final String ADPT_ALGO_WAIT_PERIOD = "Debug_WaitPeriod";
		public static final String ADPT_ALGO_STATE = "Debug_State";
	}
	
	/**
	 * Of these handles, only ECG_TO_HR_SW_GQ is used in this class, as the database handle of the
	 * GQ lead variant.
	 */
	public static class DatabaseChannelHandles{
		public final static String ECG_TO_HR="ECGToHR";
		public final static String ECG_TO_HR_ALGO_MODULE="ECGtoHR";
		public final static String ECG_TO_HR_ALGO_MODULE_IBI="ECG_IBI";
		public static final String ECG_TO_HR_LA_RA = "_LA_RA";
		public static final String ECG_TO_HR_LL_RA = "_LL_RA";
		public static final String ECG_TO_HR_RESP = "_Resp";
		public static final String ECG_TO_HR_VX_RL = "_Vx_RL";
		public static final String ECG_TO_HR_LL_LA = "_LL_LA";
		public static final String ECG_TO_HR_SW_GQ = "ECGToHR_LA_RA";

	}
	
	/**
	 * Names of the two HRV AlgorithmDetails and of their checkbox config options.
	 */
	public static class GuiLabelAlgorithmGrouping{
		public final static String HRV_FREQ = "HRV_Freq";
		public final static String HRV_TIME = "HRV_Time";
	}
	
	// ****************************************************************
	// Channel and Sensor specific declarations
	// ****************************************************************
	private static final ChannelDetails channelHrvFreqLowFreqPower = new ChannelDetails(
			ObjectClusterSensorName.HRV_LOW_FREQ_POWER,
			ObjectClusterSensorName.HRV_LOW_FREQ_POWER,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvFreqHighFreqPower = new ChannelDetails(
			ObjectClusterSensorName.HRV_HIGH_FREQ_POWER,
			ObjectClusterSensorName.HRV_HIGH_FREQ_POWER,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvFreqRatioLowHigh = new ChannelDetails(
			ObjectClusterSensorName.HRV_RATIO_LOW_HIGH_FREQ,
			ObjectClusterSensorName.HRV_RATIO_LOW_HIGH_FREQ,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvFreqTotalPower = new ChannelDetails(
			ObjectClusterSensorName.HRV_TOTAL_POWER,
			ObjectClusterSensorName.HRV_TOTAL_POWER,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	/**
	 * Frequency-domain HRV channels keyed by ObjectCluster name. The LinkedHashMap keeps insertion
	 * order, so outputs are written and listed as low, high, ratio, total; the unmodifiable
	 * wrapper keeps this shared table fixed.
	 */
	public final static Map<String, ChannelDetails> mChannelMapRefHrvFreq;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
		aMap.put(channelHrvFreqLowFreqPower.mObjectClusterName, channelHrvFreqLowFreqPower);
		aMap.put(channelHrvFreqHighFreqPower.mObjectClusterName, channelHrvFreqHighFreqPower);
		aMap.put(channelHrvFreqRatioLowHigh.mObjectClusterName, channelHrvFreqRatioLowHigh);
		aMap.put(channelHrvFreqTotalPower.mObjectClusterName, channelHrvFreqTotalPower);
		mChannelMapRefHrvFreq = Collections.unmodifiableMap(aMap);
	}
	
	private static final ChannelDetails channelHrvTimeRmssd = new ChannelDetails(
			ObjectClusterSensorName.HRV_RMSSD,
			ObjectClusterSensorName.HRV_RMSSD,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvTimeSdnn = new ChannelDetails(
			ObjectClusterSensorName.HRV_SDNN,
			ObjectClusterSensorName.HRV_SDNN,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvTimeSdsd= new ChannelDetails(
			ObjectClusterSensorName.HRV_SDSD,
			ObjectClusterSensorName.HRV_SDSD,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvTimeAvnn = new ChannelDetails(
			ObjectClusterSensorName.HRV_AVNN,
			ObjectClusterSensorName.HRV_AVNN,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvTimePnn50 = new ChannelDetails(
			ObjectClusterSensorName.HRV_PNN50,
			ObjectClusterSensorName.HRV_PNN50,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelHrvTimePnn20 = new ChannelDetails(
			ObjectClusterSensorName.HRV_PNN20,
			ObjectClusterSensorName.HRV_PNN20,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	
	/**
	 * Time-domain HRV channels in output order RMSSD, SDNN, SDSD, AVNN, pNN50, pNN20;
	 * processHrvChannel maps each name to a detector value.
	 */
	public final static Map<String, ChannelDetails> mChannelMapRefHrvTime;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
		aMap.put(channelHrvTimeRmssd.mObjectClusterName, channelHrvTimeRmssd);
		aMap.put(channelHrvTimeSdnn.mObjectClusterName, channelHrvTimeSdnn);
		aMap.put(channelHrvTimeSdsd.mObjectClusterName, channelHrvTimeSdsd);
		aMap.put(channelHrvTimeAvnn.mObjectClusterName, channelHrvTimeAvnn);
		aMap.put(channelHrvTimePnn50.mObjectClusterName, channelHrvTimePnn50);
		aMap.put(channelHrvTimePnn20.mObjectClusterName, channelHrvTimePnn20);
		mChannelMapRefHrvTime = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Template only: getChannelDetails and addInterBeatIntervalData rebuild its name per lead with
	 * assembleIbiSignalName, e.g. ECG_IBI_LL_RA.
	 */
	protected final static ChannelDetails channelIbi = new ChannelDetails(
			ObjectClusterSensorName.ECG_IBI,
			ObjectClusterSensorName.ECG_IBI,
			"ms",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	protected final static ChannelDetails channelHrPeakTs = new ChannelDetails(
			ObjectClusterSensorName.HR_PEAK_TS,
			ObjectClusterSensorName.HR_PEAK_TS,
			"ms",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoThreshold = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_THRESHOLD,
			ObjectClusterSensorName.ADPT_ALGO_THRESHOLD,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoRPeakPos = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS,
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoRPeakPosPrev = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS_PREV,
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS_PREV,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoYPeakAmp = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_Y_PEAK_AMP,
			ObjectClusterSensorName.ADPT_ALGO_Y_PEAK_AMP,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoDataPeakAmp = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_DATA_PEAK_AMP,
			ObjectClusterSensorName.ADPT_ALGO_DATA_PEAK_AMP,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
	
	private static final ChannelDetails channelAdptAlgoNumPeaksFound = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_NUM_PEAKS_FOUND,
			ObjectClusterSensorName.ADPT_ALGO_NUM_PEAKS_FOUND,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoSamplesSincePeak = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK,
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoSamplesSincePeakCandidate = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE,
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));

	private static final ChannelDetails channelAdptAlgoWaitPeriod = new ChannelDetails(
			ObjectClusterSensorName.ADPT_ALGO_WAIT_PERIOD,
			ObjectClusterSensorName.ADPT_ALGO_WAIT_PERIOD,
			"no_units",
			Arrays.asList(CHANNEL_TYPE.CAL));
			
	private static final ChannelDetails channelAdptAlgoState = new ChannelDetails(
				ObjectClusterSensorName.ADPT_ALGO_STATE,
				ObjectClusterSensorName.ADPT_ALGO_STATE,
				"no_units",
				Arrays.asList(CHANNEL_TYPE.CAL));
 	
	/**
	 * Detector internals keyed by name; processHrvChannel can read each of these fields straight
	 * from mECGtoHR when given one of these channels.
	 */
	public final static Map<String, ChannelDetails> mChannelMapRefAdptAlgo;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
		aMap.put(channelAdptAlgoThreshold.mObjectClusterName, channelAdptAlgoThreshold);
		aMap.put(channelAdptAlgoRPeakPos.mObjectClusterName, channelAdptAlgoRPeakPos);
		aMap.put(channelAdptAlgoRPeakPosPrev.mObjectClusterName, channelAdptAlgoRPeakPosPrev);
		aMap.put(channelAdptAlgoYPeakAmp.mObjectClusterName, channelAdptAlgoYPeakAmp);
		aMap.put(channelAdptAlgoDataPeakAmp.mObjectClusterName, channelAdptAlgoDataPeakAmp);
		aMap.put(channelAdptAlgoNumPeaksFound.mObjectClusterName, channelAdptAlgoNumPeaksFound);
		aMap.put(channelAdptAlgoSamplesSincePeak.mObjectClusterName, channelAdptAlgoSamplesSincePeak);
		aMap.put(channelAdptAlgoSamplesSincePeakCandidate.mObjectClusterName, channelAdptAlgoSamplesSincePeakCandidate);
		aMap.put(channelAdptAlgoWaitPeriod.mObjectClusterName, channelAdptAlgoWaitPeriod);
		aMap.put(channelAdptAlgoState.mObjectClusterName, channelAdptAlgoState);
		mChannelMapRefAdptAlgo = Collections.unmodifiableMap(aMap);
	}
 	

	/********************* Algorithm Details *************************************/

	public final static AlgorithmDetails algoECGtoHR_LL_RA = new AlgorithmDetails(
			ObjectClusterSensorName.ECG_TO_HR_LL_RA,
			"LL-RA",
			Arrays.asList(
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LL_RA_16BIT,
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LL_RA_24BIT),
			2<<14, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"BPM");

	/**
	 * Each Shimmer3 lead variant takes its 16-bit or 24-bit ECG channel as input and owns one
	 * derived-sensor bit: 2<<14 = 32768 for LL-RA, 2<<13 = 16384 for LA-RA, 2<<12 = 8192 for LL-LA
	 * and 2<<11 = 4096 for Vx-RL.
	 */
	public final static AlgorithmDetails algoECGtoHR_LA_RA = new AlgorithmDetails(
			ObjectClusterSensorName.ECG_TO_HR_LA_RA,
			"LA-RA",
			Arrays.asList(
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LA_RA_16BIT,
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LA_RA_24BIT),
			2<<13, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"BPM");
	
	/**
	 * The GQ variant reads the SensorEXG ECG_GQ channel and also carries a database handle; it is
	 * left out of mAlgorithmMapRef and grouped alone in sGDEcgToHrGq.
	 */
	public final static AlgorithmDetails algoECGtoHR_LA_RA_GQ = new AlgorithmDetails(
			ObjectClusterSensorName.ECG_TO_HR_SW_GQ, 
			ObjectClusterSensorName.ECG_TO_HR_SW_GQ, 
			DatabaseChannelHandles.ECG_TO_HR_SW_GQ, 
			Arrays.asList(
					SensorEXG.ObjectClusterSensorName.ECG_GQ
					),
			2<<14, // derivedSensorBitmap
			Arrays.asList(100), 
			"BPM");
	
	public final static AlgorithmDetails algoECGtoHR_LL_LA = new AlgorithmDetails(
			ObjectClusterSensorName.ECG_TO_HR_LL_LA,
			"LL-LA",
			Arrays.asList(
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LL_LA_16BIT,
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_LL_LA_24BIT),
			2<<12, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"BPM");
	
	public final static AlgorithmDetails algoECGtoHR_VX_RL = new AlgorithmDetails(
			ObjectClusterSensorName.ECG_TO_HR_VX_RL,
			"Vx-RL",
			Arrays.asList(
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_VX_RL_16BIT,
					Configuration.Shimmer3.ObjectClusterSensorName.ECG_VX_RL_24BIT),
			2<<11, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"BPM");
	
	/**
	 * The four Shimmer3 lead variants keyed by algorithm name, in insertion order.
	 */
	public final static Map<String, AlgorithmDetails> mAlgorithmMapRef;
	static {
		Map<String, AlgorithmDetails> aMap = new LinkedHashMap<String, AlgorithmDetails>();
		aMap.put(algoECGtoHR_LL_RA.mAlgorithmName, algoECGtoHR_LL_RA);
		aMap.put(algoECGtoHR_LA_RA.mAlgorithmName, algoECGtoHR_LA_RA);
		aMap.put(algoECGtoHR_LL_LA.mAlgorithmName, algoECGtoHR_LL_LA);
		aMap.put(algoECGtoHR_VX_RL.mAlgorithmName, algoECGtoHR_VX_RL);
		mAlgorithmMapRef = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Both HRV groups list every lead variant, GQ included, as parent algorithms and carry their
	 * own output channels. Their bits, 2<<10 = 2048 for time and 2<<9 = 1024 for frequency, are
	 * the ones that algorithmMapUpdateFromEnabledSensorsVars and getDerivedSensorBitmapID read and
	 * set next to a lead bit.
	 */
	public final static AlgorithmDetails algoHrvTimeDomain = new AlgorithmDetails(
			GuiLabelAlgorithmGrouping.HRV_TIME,
			GuiLabelAlgorithmGrouping.HRV_TIME,
			Arrays.asList(
					algoECGtoHR_LL_RA.mAlgorithmName,
					algoECGtoHR_LA_RA.mAlgorithmName,
					algoECGtoHR_LL_LA.mAlgorithmName,
					algoECGtoHR_VX_RL.mAlgorithmName,
					algoECGtoHR_LA_RA_GQ.mAlgorithmName),
			2<<10, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"no_units",
			Arrays.asList(
					channelHrvTimeRmssd,
					channelHrvTimeSdnn,
					channelHrvTimeAvnn,
					channelHrvTimeSdsd,
					channelHrvTimePnn50,
					channelHrvTimePnn20
			));
	
	public final static AlgorithmDetails algoHrvFreqDomain = new AlgorithmDetails(
			GuiLabelAlgorithmGrouping.HRV_FREQ,
			GuiLabelAlgorithmGrouping.HRV_FREQ,
			Arrays.asList(
					algoECGtoHR_LL_RA.mAlgorithmName,
					algoECGtoHR_LA_RA.mAlgorithmName,
					algoECGtoHR_LL_LA.mAlgorithmName,
					algoECGtoHR_VX_RL.mAlgorithmName,
					algoECGtoHR_LA_RA_GQ.mAlgorithmName),
			2<<9, // derivedSensorBitmap
			Arrays.asList(100), //samplingrate
			"no_units",
			Arrays.asList(
					channelHrvFreqLowFreqPower,
					channelHrvFreqHighFreqPower,
					channelHrvFreqRatioLowHigh,
					channelHrvFreqTotalPower
			));
	
	public final static Map<String, AlgorithmDetails> mAlgorithmMapRefHrv;
	static {
		Map<String, AlgorithmDetails> aMap = new LinkedHashMap<String, AlgorithmDetails>();
		aMap.put(algoHrvTimeDomain.mAlgorithmName, algoHrvTimeDomain);
		aMap.put(algoHrvFreqDomain.mAlgorithmName, algoHrvFreqDomain);
		mAlgorithmMapRefHrv = Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Debug details have no inputs, no sampling rates and a bitmap ID of 0, so a test such as (0 &
	 * id) > 0 can never enable them.
	 */
	public final static AlgorithmDetails algoAdptAlgoThreshold = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_THRESHOLD,
			ObjectClusterSensorName.ADPT_ALGO_THRESHOLD,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoRPeakPos = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS,
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoRPeakPosPrev = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS_PREV,
			ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS_PREV,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoYPeakAmp = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_Y_PEAK_AMP,
			ObjectClusterSensorName.ADPT_ALGO_Y_PEAK_AMP,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoDataPeakAmp = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_DATA_PEAK_AMP,
			ObjectClusterSensorName.ADPT_ALGO_DATA_PEAK_AMP,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoNumPeaksFound = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_NUM_PEAKS_FOUND,
			ObjectClusterSensorName.ADPT_ALGO_NUM_PEAKS_FOUND,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoSamplesSincePeak = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK,
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoSamplesSincePeakCandidate = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE,
			ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoWaitPeriod = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_WAIT_PERIOD,
			ObjectClusterSensorName.ADPT_ALGO_WAIT_PERIOD,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	public final static AlgorithmDetails algoAdptAlgoState = new AlgorithmDetails(
			ObjectClusterSensorName.ADPT_ALGO_STATE,
			ObjectClusterSensorName.ADPT_ALGO_STATE,
			Arrays.asList(new String[0]),
			0, // derivedSensorBitmap
			Arrays.asList(new Integer[0]), //samplingrate
			"no_units");
	
	
	// ****************************************************************
	// Instance declarations for aspects that can be enabled per algorithm
	// ****************************************************************
	
	private ConfigOptionDetails aCODEnableHrvTimeDomain = new ConfigOptionDetails(
			GuiLabelAlgorithmGrouping.HRV_TIME,
			null, 
			ConfigOptionDetails.GUI_COMPONENT_TYPE.CHECKBOX, 
			mListOfCompatibleSVO);

	/**
	 * These checkboxes take the inherited mListOfCompatibleSVO at construction and are registered
	 * by generateConfigOptionsMap.
	 */
	private ConfigOptionDetails aCODEnableHrvFreqDomain = new ConfigOptionDetails(
			GuiLabelAlgorithmGrouping.HRV_FREQ,
			null, 
			ConfigOptionDetails.GUI_COMPONENT_TYPE.CHECKBOX, 
			mListOfCompatibleSVO);

	private ConfigOptionDetails aCODEnableIbi = new ConfigOptionDetails(
			GuiLabelConfig.ENABLE_IBI,
			null, 
			ConfigOptionDetails.GUI_COMPONENT_TYPE.CHECKBOX, 
			mListOfCompatibleSVO);

	
	// ****************************************************************
	// Sensor grouping declarations
	// ****************************************************************
	private static final SensorGroupingDetails sGDEcgToHr = new SensorGroupingDetails(
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.ECG_TO_HR.getTileText(),
			Arrays.asList(
					algoECGtoHR_LL_RA,
					algoECGtoHR_LA_RA, 
					algoECGtoHR_LL_LA,
					algoECGtoHR_VX_RL),
			Arrays.asList(
					GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN, 
					GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN, 
					GuiLabelConfig.ENABLE_IBI, 
					GuiLabelConfig.HRV_WINDOW_SIZE),0);

	/**
	 * Public grouping of the two HRV algorithms, with the same config keys as the ECG-to-HR
	 * groupings.
	 */
	public static final SensorGroupingDetails sGDHrv = new SensorGroupingDetails(
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.HRV_ECG.getTileText(),
			Arrays.asList(
					algoHrvTimeDomain,
					algoHrvFreqDomain),
			Arrays.asList(
					GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN, 
					GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN, 
					GuiLabelConfig.ENABLE_IBI, 
					GuiLabelConfig.HRV_WINDOW_SIZE),0);

	/**
	 * Shares its tile text with sGDEcgToHr; generateAlgorithmGroupingMap picks one of the two per
	 * device.
	 */
	private static final SensorGroupingDetails sGDEcgToHrGq = new SensorGroupingDetails(
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.ECG_TO_HR.getTileText(),
			Arrays.asList(
					algoECGtoHR_LA_RA_GQ),
			Arrays.asList(
					GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN, 
					GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN, 
					GuiLabelConfig.ENABLE_IBI, 
					GuiLabelConfig.HRV_WINDOW_SIZE),0);
	
	// ****************************************************************
	// Constructors
	// ****************************************************************
	public ECGAdaptiveModule(){
		// Every constructor ends in setupAlgorithm, which runs after this class's field
		// initializers, so the defaults of IBI on and peak time stamp off are in place when
		// addECGtoHRChannelTypetoList reads them.
		setupAlgorithm();

	}
	
	public ECGAdaptiveModule(ShimmerDevice shimmerDevice, AlgorithmDetails algoDetails) {
		// The device given here is what generateAlgorithmGroupingMap and the lead-off lookup in
		// initialize() query later.
		super(shimmerDevice, algoDetails);
		
		setupAlgorithm();
	}
	
	public ECGAdaptiveModule(AlgorithmDetails algoDetails) {
		super(algoDetails);
		
		setupAlgorithm();
	}
	
	// ****************************************************************
	// Algorithm setup
	// ****************************************************************
	@Override
	public void setupAlgorithm() {
		// Parent setup runs first; this class then sets continuous processing with a single
		// ObjectCluster per result.
		super.setupAlgorithm();
		
		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_CONTINUOUS;
		mAlgorithmResultType = ALGORITHM_RESULT_TYPE.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
		// Appends to the static name list on each call, so every constructed instance adds its
		// names again.
		addECGtoHRChannelTypetoList();
	}
	
	public void setGeneralAlgorithmName() {
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}
	
	/**
	 * DEFAULT makes processDataRealTime pass every sample through both ECG filters; any other
	 * option passes the CAL value to the detector as read.
	 */
	public void setFilteringOption() {
		mFilteringOptions = FILTERING_OPTION.DEFAULT;
	}
	
	public void setMinSamplingRateForAlgorithm() {
		// Also returned, as a string, for the default "Sampling Rate" setting and printed when
		// filter construction fails.
		mMinSamplingRateForAlgorithm = 128;
	}
	
	public void setSupportedVerInfo() {
		mListOfCompatibleSVO.add(svoSh3Module);
		mListOfCompatibleSVO.add(svoSh3UnifiedModule);
		mListOfCompatibleSVO.add(svoSh4ECGModule);
		mListOfCompatibleSVO.add(svoShGq);
		mListOfCompatibleSVO.add(svoLogFile);
	}
	
	/**
	 * Registers the IBI and HRV checkboxes plus text fields for window size, sampling rate, signal
	 * format and time-stamp name and format; the text-field labels are the literal strings
	 * getSettings and setSettings switch on.
	 */
	public void generateConfigOptionsMap() {
		addConfigOption(aCODEnableIbi);
		addConfigOption(aCODEnableHrvTimeDomain);
		addConfigOption(aCODEnableHrvFreqDomain);
		addConfigOption( 
				new ConfigOptionDetails(
						GuiLabelConfig.HRV_WINDOW_SIZE,
						null, 
						ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD, 
						mListOfCompatibleSVO));
		
		addConfigOption( 
				new ConfigOptionDetails(
						"Sampling Rate",
						null, 
						ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD, 
						mListOfCompatibleSVO));
		
		addConfigOption( 
				new ConfigOptionDetails(
						GuiLabelConfig.ECG_SIGNAL_FORMAT,
						null, 
						ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD, 
						mListOfCompatibleSVO));
		
		addConfigOption( 
				new ConfigOptionDetails(
						"Time Stamp Signal Name",
						null, 
						ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD, 
						mListOfCompatibleSVO));
		
		addConfigOption( 
				new ConfigOptionDetails(
						"Time Stamp Signal Format",
						null, 
						ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD, 
						mListOfCompatibleSVO));

	}

	public void generateAlgorithmGroupingMap() {
		// Dereferences mShimmerDevice, so a device is required. Both groupings go under the same
		// ECG_TO_HR ordinal key, so only one of them is present after this call.
		if(mShimmerDevice.isShimmerGenGq()){
			mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.ECG_TO_HR.ordinal(), sGDEcgToHrGq);
		} else {
			mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.ECG_TO_HR.ordinal(), sGDEcgToHr);
		}
	}
	
	// ****************************************************************
	// Configuration and processing
	// ****************************************************************
	public void initialize() throws Exception{
		// The HRV window is passed only if an HRV flag is already set; turning HRV on later does
		// not change the detector chosen here until initialize() runs again.
		if (mEnableHRVTimeDomain || mEnableHRVFreqDomain){			
			mECGtoHR = new ECGtoHRAdaptive(mShimmerSamplingRate, mHRVWindowMilliSec);
		} else {
			mECGtoHR = new ECGtoHRAdaptive(mShimmerSamplingRate); 
		}
		
		double shimmerSamplingRate = getShimmerSamplingRate();

		// If either filter cannot be built for this rate, the error is printed with the configured
		// rate and mMinSamplingRateForAlgorithm, and initialization still completes.
		try {
			mLPFilterECG = new Filter(Filter.LOW_PASS, shimmerSamplingRate, mLPFcECG);
			mHPFilterECG = new Filter(Filter.HIGH_PASS, shimmerSamplingRate, mHPFcECG);
		} catch (Exception exc){
			consolePrintException(
					mAlgorithmName + "\t" + "ERROR\t"
							+ "configured sampling rate=" + shimmerSamplingRate + "\t"
							+ "min=" + mMinSamplingRateForAlgorithm,
					exc.getStackTrace());
		}
		
		// Read once here; a later change to the device's lead-off option takes effect only after
		// another initialize().
		mIsDcLeadOffEnabled = isDcLeadOffDetectionEnabledInShimmerDevice();
		
		mInitialized = true;
	}


	/**
	 * Always returns an empty string.
	 */
	public String printBatchMetrics() {
		String outputString = "";
		return outputString;
	}
	
	/**
	 * Maps a GUI label to its current value; any label not listed gives null. Flags come back as
	 * Boolean and the window as an int in milliseconds.
	 */
	public Object getSettings(String componentName) {
		Object returnValue = null;
		 
		switch (componentName) {
			case GuiLabelConfig.ECG_SIGNAL_NAME:
				returnValue = getSignalName();
				break;
			case GuiLabelConfig.ECG_SIGNAL_FORMAT:
				returnValue = getSignalFormat();
				break;
			case GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN:
				returnValue = isHRVTimeDomainEnabled();
				break;
			case GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN:
				returnValue = isHRVFreqDomainEnabled();
				break;
			case GuiLabelConfig.ENABLE_IBI:
				returnValue = isInterBeatIntervalEnabled();
				break;
			case GuiLabelConfig.HRV_WINDOW_SIZE:
				returnValue = getHRVWindowSize();
				break;
			case "Time Stamp Signal Name":
				returnValue = getTimeStampName();
				break;
			case "Time Stamp Signal Format":
				returnValue = getTimeStampFormat();
				break;
			case "Sampling Rate":
				returnValue = getShimmerSamplingRate();
				break;
			default:
				break;
		}
		
		return returnValue;
	}

	/**
	 * Values come back as the text fields expect: strings for names, formats, window and rate,
	 * Booleans for the flags. The window entry reflects the current field, e.g. "300000" until
	 * setHRVWindowSize changes it, and the rate is the minimum, "128".
	 */
	public Object getDefaultSettings(String componentName) {
		Object returnValue = null;
		 
		switch (componentName) {
			case GuiLabelConfig.ECG_SIGNAL_NAME:
				returnValue = Configuration.Shimmer3.ObjectClusterSensorName.ECG_LA_RA_24BIT;
				break;
			case GuiLabelConfig.ECG_SIGNAL_FORMAT:
				returnValue = CHANNEL_TYPE.CAL.toString();
				break;
			case GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN:
				returnValue = false;
				break;
			case GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN:
				returnValue = false;
				break;
			case GuiLabelConfig.ENABLE_IBI:
				returnValue = true;
				break;
			case GuiLabelConfig.HRV_WINDOW_SIZE:
				returnValue = Integer.toString(mHRVWindowMilliSec);
				break;
			case "Time Stamp Signal Name":
				returnValue = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
				break;
			case "Time Stamp Signal Format":
				returnValue = CHANNEL_TYPE.CAL.toString();
				break;
			case "Sampling Rate":
				returnValue = String.valueOf(mMinSamplingRateForAlgorithm);
				break;
			default:
				break;
		}
		
		return returnValue;
	}

	/**
	 * Name and format labels cast the value to String, so another type throws ClassCastException.
	 * Flag labels accept a Boolean or an Integer, where any positive number enables (2 gives true,
	 * 0 or -1 false); other types are ignored.
	 */
	public void setSettings(String componentName, Object valueToSet) {
		switch (componentName) {
		case GuiLabelConfig.ECG_SIGNAL_NAME:
			setSignalName((String) valueToSet);
			break;
		case GuiLabelConfig.ECG_SIGNAL_FORMAT:
			setSignalFormat((String) valueToSet);
			break;
		case GuiLabelConfig.ENABLE_HRV_TIME_DOMAIN:
			if(valueToSet instanceof Boolean)
				enableHRVTimeDomain((boolean)valueToSet);
			else if(valueToSet instanceof Integer)
				enableHRVTimeDomain((int)valueToSet>0);				
			break;
		case GuiLabelConfig.ENABLE_HRV_FREQ_DOMAIN:
			if(valueToSet instanceof Boolean)
				enableHRVFreqDomain((boolean)valueToSet);
			else if(valueToSet instanceof Integer)
				enableHRVFreqDomain((int)valueToSet>0);				
			break;
		case GuiLabelConfig.ENABLE_IBI:
			if(valueToSet instanceof Boolean)
				enableInterBeatInterval((boolean)valueToSet);
			else if(valueToSet instanceof Integer)
				enableInterBeatInterval((int)valueToSet>0);				
			break;
			case GuiLabelConfig.HRV_WINDOW_SIZE:
				break;
			case "Time Stamp Signal Name":
				setTimeStampName((String) valueToSet);
				break;
			case "Time Stamp Signal Format":
				setTimeStampFormat((String) valueToSet);
				break;
			case "Sampling Rate":
				// Accepts a non-empty numeric string, e.g. "256" becomes 256.0, or a Double; an
				// empty string, an Integer or any other type leaves the rate unchanged, and a
				// non-numeric string makes Double.parseDouble throw NumberFormatException.
				if(valueToSet instanceof String){
					if(!((String)valueToSet).isEmpty()){
						setShimmerSamplingRate(Double.parseDouble((String) valueToSet));
						}
				} else if(valueToSet instanceof Double){
					setShimmerSamplingRate((Double) valueToSet);
				}
				break;
		}
	}

	public AlgorithmResultObject processDataPostCapture(Object object) throws Exception {
		// Always throws: this module only supports per-sample processing through
		// processDataRealTime.
		throw new Error("Method: Object processDataPostCapture(List<?> objectList) is not valid for ECGAlgorithm Module. Use: Object processDataRealTime(Object object).");
	}

	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) {
	
		double calts;
		
		// Tries the associated input channels in list order (16-bit before 24-bit for Shimmer3
		// leads) and returns after the first one whose signal and time stamp are both present in
		// the requested formats; if none qualifies, null is returned and the cluster is left
		// untouched.
		for (String associatedChannel:mAlgorithmDetails.mListOfAssociatedSensorChannels) {
			Collection<FormatCluster> dataFormatsSignal = ojc.getCollectionOfFormatClusters(associatedChannel);
			Collection<FormatCluster> dataFormatsTs = ojc.getCollectionOfFormatClusters(mTimeStampName);
			
			if(dataFormatsSignal!=null && dataFormatsTs!=null){
				FormatCluster formatClusterSignal = ObjectCluster.returnFormatCluster(dataFormatsSignal,  mAlgorithmDetails.mChannelType.toString());
				FormatCluster formatClusterTimestamp = ObjectCluster.returnFormatCluster(dataFormatsTs, mTimeStampFormat); 
				if (formatClusterSignal!=null && formatClusterTimestamp!=null){
					double ecgdata = formatClusterSignal.mData;
					// Each call advances the internal buffers of both filters, which
					// resetAlgorithmBuffers clears. A filter exception is only printed, and
					// whatever value had been reached goes on to detection.
					if (mFilteringOptions == FILTERING_OPTION.DEFAULT){
						try {
							ecgdata = mLPFilterECG.filterData(ecgdata);
							ecgdata = mHPFilterECG.filterData(ecgdata);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					calts = formatClusterTimestamp.mData;
					// Kept when detection is skipped for lead-off, so the heart rate and IBI
					// channels are still written, holding INVALID_RESULT.
					double hr = ECGtoHRAdaptive.INVALID_RESULT; 
					double IBI = ECGtoHRAdaptive.INVALID_RESULT;
					double TS = ECGtoHRAdaptive.INVALID_RESULT;
					
					try{
						// The lead-off check may reset the detector. If the check or the
						// conversion throws, the failure is printed and the loop moves to the next
						// associated channel before anything has been added to this cluster.
						boolean calculateHr = checkForDcLeadOff(ojc, associatedChannel);
						if (calculateHr) {
							ECGtoHRAdaptive.DataECGToHROutput dataOut = mECGtoHR.ecgToHrConversion(ecgdata, calts);
							hr = dataOut.getHeartRate();
							IBI = dataOut.getInterBeatInterval();
							TS = dataOut.getPeakTimeStamp();
						} 
					} catch (Exception e){
						consolePrintException("ECGtoHR fail.", e.getStackTrace());
						continue;
					}
					if (ROUND_HR_RESULT){ //round down to nearest integer
						hr = Math.floor(hr);
					}
					// Outputs are written in the order HR, IBI, peak time stamp, time-domain HRV,
					// frequency-domain HRV, each addData followed by incrementIndexKeeper.
					ojc.addData(mAlgorithmDetails.mAlgorithmName, mAlgorithmDetails.mChannelType, mAlgorithmDetails.mUnits, hr);
					ojc.incrementIndexKeeper();
					
					if (mEnableInterBeatInterval){
						ojc = addInterBeatIntervalData(ojc, IBI);
						if (mEnableHrPeakTimeStamp){
							ojc = addHrPeakTimeStamp(ojc, TS);
						}
					} 

					// HRV metrics are recomputed from the detector on every sample, whether or not
					// a beat was found, and processHrvChannel writes any metric equal to 0 as -1.
					if (mEnableHRVTimeDomain){
						mECGtoHR.calculateTimeDomainHRVContinuous();
						for (ChannelDetails channelDetails:mChannelMapRefHrvTime.values()){
							processHrvChannel(ojc, channelDetails); 
						}
					}

					if (mEnableHRVFreqDomain){
						mECGtoHR.calculateFreqDomainHRVContinuous();
						for (ChannelDetails channelDetails:mChannelMapRefHrvFreq.values()){
							processHrvChannel(ojc, channelDetails); 
						}
					}

					// Read after the detector has handled this sample, including any reset from
					// the lead-off check.
					rPeakPosPrev = mECGtoHR.getRPeakPos();

					// Wraps the same ObjectCluster, now carrying the new channels, together with
					// the trial name.
					AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
					
					return aro;
				}
			}
		}
		return null;
	}
	
	public void eventDataReceived(ShimmerMsg shimmerMSG) {
		//Not needed
	}

	// ****************************************************************
	// APIs to be called by any external source e.g. Shimmer class
	// ****************************************************************
	public void algorithmMapUpdateFromEnabledSensorsVars(long derivedSensorBitmapID) {
		// Example for the LA-RA instance (bit 16384): an ID of 16384|2048 = 18432 enables it with
		// time-domain HRV on and frequency HRV off. The LL-RA instance (bit 32768) given the same
		// ID is disabled, yet its time-domain flag is still set.
		setIsEnabled((mAlgorithmDetails.mDerivedSensorBitmapID & derivedSensorBitmapID)>0);

		// Reset to default/disabled
		mEnableHRVTimeDomain = false;
		mEnableHRVFreqDomain = false;
		
		// The bits of algoHrvFreqDomain (1024) and algoHrvTimeDomain (2048) are read from the
		// full ID whether or not this algorithm's own bit is set.
		if((derivedSensorBitmapID&algoHrvFreqDomain.mDerivedSensorBitmapID)>0){
			mEnableHRVFreqDomain = true;
		}
		if((derivedSensorBitmapID&algoHrvTimeDomain.mDerivedSensorBitmapID)>0){
			mEnableHRVTimeDomain = true;
		}
	}

	
	/**
	 * Rebuilds the kind of ID that algorithmMapUpdateFromEnabledSensorsVars reads: an enabled
	 * LA-RA instance with frequency HRV gives 16384|1024 = 17408. A disabled instance, or one
	 * without details, returns 0 whatever its HRV flags say.
	 */
	public long getDerivedSensorBitmapID() {
		long bitmask = 0;
		if((mAlgorithmDetails!=null) && isEnabled()) {
			bitmask |= mAlgorithmDetails.mDerivedSensorBitmapID;
			if(mEnableHRVFreqDomain){
				bitmask |= algoHrvFreqDomain.mDerivedSensorBitmapID;
			}
			if(mEnableHRVTimeDomain){
				bitmask |= algoHrvTimeDomain.mDerivedSensorBitmapID;
			}
		}
		return bitmask;
	}
	
	/**
	 * Delegates to resetAlgorithmBuffers; mEcgDataUncalLast and the output flags keep their
	 * values.
	 */
	public void resetAlgorithm() {
		resetAlgorithmBuffers();
	}
	

	// ****************************************************************
	// Specific class APIs
	// ****************************************************************
	public void resetAlgorithmBuffers(){
		// The null checks allow a call before initialize() has built the detector and filters.
		if (mECGtoHR!=null){
			mECGtoHR.reset();
		}
		if (mLPFilterECG!=null){
			mLPFilterECG.resetBuffer();
		}
		if (mHPFilterECG!=null){
			mHPFilterECG.resetBuffer();
		}
	}
	
	/**
	 * Lists the channels produced by this algorithm: the heart rate channel plus
	 * the inter-beat-interval, peak time stamp and HRV channels that are enabled
	 * (or all of them when showDisabledChannels is set).
	 * @return the list of channel details
	 */
	@Override
	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels) {
    	List<ChannelDetails> listofChannelDetails = new ArrayList<ChannelDetails>();
    	
		if(mAlgorithmDetails!=null){
			listofChannelDetails.addAll(mAlgorithmDetails.getChannelDetails());
			
			if (showDisabledChannels || mEnableInterBeatInterval){
				listofChannelDetails.add(new ChannelDetails(
						assembleIbiSignalName(channelIbi.mObjectClusterName), 
						assembleIbiSignalName(channelIbi.mGuiName),
						channelIbi.mDefaultCalUnits,
						channelIbi.mListOfChannelTypes));
				
				// The peak time stamp is listed only when its own flag is set, even with
				// showDisabledChannels, and only inside the IBI branch.
				if (mEnableHrPeakTimeStamp){
					listofChannelDetails.add(new ChannelDetails(
							assembleHrPeakTsSignalName(channelHrPeakTs.mObjectClusterName), 
							assembleHrPeakTsSignalName(channelHrPeakTs.mGuiName),
							channelHrPeakTs.mDefaultCalUnits,
							channelHrPeakTs.mListOfChannelTypes));
				}
			}
			// Frequency channels are listed before time channels here, the reverse of the order in
			// which processDataRealTime writes them.
			if (showDisabledChannels || mEnableHRVFreqDomain){
				for (ChannelDetails channelDetails:mChannelMapRefHrvFreq.values()){
					listofChannelDetails.add(new ChannelDetails(
							assembleHrvSignalName(channelDetails.mObjectClusterName), 
							assembleHrvSignalName(channelDetails.mGuiName),
							channelDetails.mDefaultCalUnits, 
							channelDetails.mListOfChannelTypes));
				}
			}
			if (showDisabledChannels || mEnableHRVTimeDomain){
				for (ChannelDetails channelDetails:mChannelMapRefHrvTime.values()){
					listofChannelDetails.add(new ChannelDetails(
							assembleHrvSignalName(channelDetails.mObjectClusterName), 
							assembleHrvSignalName(channelDetails.mGuiName),
							channelDetails.mDefaultCalUnits,
							channelDetails.mListOfChannelTypes));
				}
			}
		}
		return listofChannelDetails;
	}

	@Override
	public void setDefaultSetting() {
		super.setDefaultSetting();
		
		// If algo is initially disabled, disable derived algos too
		if(!isEnabled()){
			// Only ever switches the HRV flags off; an enabled module keeps its flags, and the IBI
			// flag is not touched in either case.
			enableHRVTimeDomain(false);
			enableHRVFreqDomain(false);
		}
	}


	
		
	/**
	 * Resolves the value by comparing the channel's ObjectCluster name with each known name in
	 * turn; a name that matches none leaves result at 0. pNN20 is computed on demand with
	 * calculatePNNx(20.0), while the others come from getters or detector fields.
	 */
	private void processHrvChannel(ObjectCluster ojc, ChannelDetails channelDetails) {
		double result = 0.0;
		if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_LOW_FREQ_POWER)){
			result = mECGtoHR.getLFPower();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_HIGH_FREQ_POWER)){
			result = mECGtoHR.getHFPower();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_RATIO_LOW_HIGH_FREQ)){
			result = mECGtoHR.getLFHFRatio();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_TOTAL_POWER)){
			result = mECGtoHR.getTotalPower();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_RMSSD)){
			result = mECGtoHR.getRMSSD();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_SDNN)){
			result = mECGtoHR.getSDNN();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_SDSD)){
			result = mECGtoHR.getSDSD();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_AVNN)){
			result = mECGtoHR.getAVNN();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_PNN50)){
			result = mECGtoHR.getpNN50();
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.HRV_PNN20)){
			result = mECGtoHR.calculatePNNx(20.0);
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_THRESHOLD)){
			result = mECGtoHR.mThreshold;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS)){
			result = mECGtoHR.mRPeakPos;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_R_PEAK_POS_PREV)){
			result = mECGtoHR.mRPeakPosPrev;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_Y_PEAK_AMP)){
			result = mECGtoHR.mYPeakAmp;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_DATA_PEAK_AMP)){
			result = mECGtoHR.mDataPeakAmp;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_NUM_PEAKS_FOUND)){
			result = mECGtoHR.mNumPeaksFound;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK)){
			result = mECGtoHR.mSamplesSincePeak;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_SAMPLES_SINCE_PEAK_CANDIDATE)){
			result = mECGtoHR.mSamplesSincePeakCandidate;
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_WAIT_PERIOD)){
			result = mECGtoHR.mWaitPeriod;			
		} else if(channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ADPT_ALGO_STATE)){
			result = mECGtoHR.mState;
		}

		// Zero becomes -1, so a metric equal to 0 and a channel name that matched nothing both
		// appear as -1 in the output.
		if (result==0){
			result = -1;
		}
		
		// Stored under the algorithm name, "_" and the metric, e.g. ECGtoHR_LA_RA_HRV_RMSSD,
		// always as CAL.
		ojc.addData(assembleHrvSignalName(channelDetails.mObjectClusterName), 
				CHANNEL_TYPE.CAL, 
				channelDetails.mDefaultCalUnits, 
				result);
		ojc.incrementIndexKeeper();
	}
	
	private ObjectCluster addInterBeatIntervalData(ObjectCluster ojc, double IBI){
		// Checks the flag itself, so a call with IBI off adds nothing and returns the cluster
		// unchanged.
		if (mEnableInterBeatInterval){
			ojc.addData(assembleIbiSignalName(channelIbi.mObjectClusterName),
					CHANNEL_TYPE.CAL,
					channelIbi.mDefaultCalUnits,
					IBI);
			ojc.incrementIndexKeeper();
		}
		return ojc;
	}
	
	private ObjectCluster addHrPeakTimeStamp(ObjectCluster ojc, double TS){
		if (mEnableHrPeakTimeStamp){
			// Written under a name such as HR_PEAK_TS_LA_RA, using the IBI channel's units; both
			// templates declare "ms".
			ojc.addData(assembleHrPeakTsSignalName(channelHrPeakTs.mObjectClusterName), 
					CHANNEL_TYPE.CAL,
					channelIbi.mDefaultCalUnits,
					TS);
			ojc.incrementIndexKeeper();
		}
		return ojc;
	}
	
	
	/**** Method that allows the HRV window size to be specified. 
	 * @param value : number of milliseconds over which to calculate a rolling average of HRV.
	 */
	public void setHRVWindowSize(int value){
		// Stores the window for the next initialize() and forwards it at once when a detector
		// already exists.
		mHRVWindowMilliSec = value;
		if (mECGtoHR!=null){
			mECGtoHR.setHRVWindowSize(value);
		}
	}

	public int getHRVWindowSize(){
		return mHRVWindowMilliSec;
	}

	public void enableHRVTimeDomain(boolean enable) {
		mEnableHRVTimeDomain = enable;
	}

	public boolean isHRVTimeDomainEnabled(){
		return mEnableHRVTimeDomain;
	}
	
	public void enableHRVFreqDomain(boolean enable) {
		mEnableHRVFreqDomain = enable;
	}
	
	public boolean isHRVFreqDomainEnabled(){
		return mEnableHRVFreqDomain;
	}

	public void enableInterBeatInterval(boolean enable){
		mEnableInterBeatInterval = enable;
	}

	public boolean isInterBeatIntervalEnabled(){
		return mEnableInterBeatInterval;
	}

	public void enableHrPeakTimeStamp(boolean enable){
		mEnableHrPeakTimeStamp = enable;
	}

	public boolean isHrPeakTimeStampEnabled(){
		return mEnableHrPeakTimeStamp;
	}

	/**
	 * With details named ECGtoHR_LA_RA, HRV_SDNN becomes ECGtoHR_LA_RA_HRV_SDNN; without details
	 * the name is returned as given.
	 */
	public String assembleHrvSignalName(String signalName){
		if (mAlgorithmDetails!=null){
			return mAlgorithmDetails.mAlgorithmName + "_" + signalName;
		} else {
			return signalName;
		}
	}
	
	public String assembleIbiSignalName(String signalName){
		if (mAlgorithmDetails!=null){
			// Substitutes the prefix into the algorithm name instead of prepending it:
			// ECGtoHR_LL_LA with ECG_IBI_ gives ECG_IBI_LL_LA, and the GQ name ECGtoHR_SW gives
			// ECG_IBI_SW. A name without "ECGtoHR_" comes back unchanged.
			return mAlgorithmDetails.mAlgorithmName.replace("ECGtoHR_", signalName); 
		} else {
			return signalName;
		}
	}
	
	public String assembleHrPeakTsSignalName(String signalName){
		if (mAlgorithmDetails!=null){
			// Same substitution as the IBI name, e.g. ECGtoHR_Vx_RL with HR_PEAK_TS_ gives
			// HR_PEAK_TS_Vx_RL.
			return mAlgorithmDetails.mAlgorithmName.replace("ECGtoHR_", signalName); 
		} else {
			return signalName;
		}
	}
	
	/**
	 * Adds the ECG-to-HR channel names, and the enabled IBI and peak time stamp
	 * channel names, to the shared list of channel types.
	 */
	public void addECGtoHRChannelTypetoList(){
		// Only the four Shimmer3 lead names are added; the GQ name is not among them.
		String[] listOfChannels = new String[]{
				ObjectClusterSensorName.ECG_TO_HR_LA_RA,
				ObjectClusterSensorName.ECG_TO_HR_LL_RA,
				ObjectClusterSensorName.ECG_TO_HR_LL_LA,
				ObjectClusterSensorName.ECG_TO_HR_VX_RL
		};
		
		for (String channelName:listOfChannels){
			listOfECGtoHRChannelTypes.add(channelName);
			
			// The lead name itself is passed as the substitute into this instance's algorithm
			// name. Without details it comes back unchanged, so the same name is added a second
			// time.
			if (mEnableInterBeatInterval){
				listOfECGtoHRChannelTypes.add(assembleIbiSignalName(channelName));
			}
			if (mEnableHrPeakTimeStamp){
				listOfECGtoHRChannelTypes.add(assembleHrPeakTsSignalName(channelName));
			}
		}
	}

	/**
	 * Returns the live shared list rather than a copy, so callers see later additions and can
	 * change it.
	 */
	public static ArrayList<String> getListOfECGtoHRChannelTypes(){
		return listOfECGtoHRChannelTypes;
	}

	
	/**
	 * Always returns null, and parseConfigMapFromDb below has an empty body.
	 */
	public LinkedHashMap<String, Object> generateConfigMap() {
		return null;
	}

	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
	}

	/*********************** Code Related to DC Lead-Off ************************************************************************************/

	private boolean checkForDcLeadOff(ObjectCluster ojc, String associatedChannel) {
		// Example with threshold 7.5497463E6: after 7.0E6, a sample of 8.0E6 resets the detector
		// and skips detection. A following 8.1E6 skips detection without a reset, and 6.0E6 after
		// that resets again and lets detection resume. A value exactly at the threshold is neither
		// treated as off nor counted as a crossing.
		boolean calculateHr = true;
		if (mIsDcLeadOffEnabled){
			// Uses the raw UNCAL value of the same input channel, not the filtered CAL value, for
			// the threshold comparison.
			double ecgDataUncal = ojc.getFormatClusterValue(associatedChannel, CHANNEL_TYPE.UNCAL.toString());

			// reset the buffer if the lead has just been connected or disconnected 
			if ((mEcgDataUncalLast < DC_LEAD_OFF_THRESHOLD && ecgDataUncal > DC_LEAD_OFF_THRESHOLD)||
					(mEcgDataUncalLast > DC_LEAD_OFF_THRESHOLD && ecgDataUncal < DC_LEAD_OFF_THRESHOLD)) {
				mECGtoHR.reset();
			}
			
			if (ecgDataUncal > DC_LEAD_OFF_THRESHOLD){
				calculateHr = false;
			}
			
			// update the last ecg uncal data value
			mEcgDataUncalLast = ecgDataUncal;
		}
		return calculateHr;
	}

	private boolean isDcLeadOffDetectionEnabledInShimmerDevice() {
		// A module built without a device has no lead-off setting.
		Object object = mShimmerDevice==null ? null : mShimmerDevice.getConfigValueUsingConfigLabel("", SensorEXG.configOptionExgLeadOffDetection.getGuiFriendlyName());
		// Only an Integer equal to 1 counts as enabled; any other number, another type, or a null
		// device gives false.
		if (object instanceof Integer){
			if ((int)object==1){
				return true;
			}
		}
		return false;
	}
	
	/*********************** END - Code Related to DC Lead-Off *******************************************************************************/
	

	
}
