/*
 * Computes skin-conductance response metrics from a GSR signal in two modes. In real time,
 * processDataRealTime takes one sample per call and may first rescale the peak threshold delta
 * from a moving average. It then feeds a linear-fit trend detector and runs scrDetection, a
 * hysteresis peak finder that buffers samples. Once a minimum follows a peak, scrDetection hands
 * copies of its buffers to a GSRRealTimeModule worker, which stores metrics in mGSRMetrics for
 * processGsrMetricsGeneral to copy into the sample's ObjectCluster. After capture,
 * processDataPostCapture smooths a whole sample list, computes the same metrics, appends them to
 * CSV files and returns them in a new ObjectCluster; two enable flags choose which channel groups
 * are produced.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector;
import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector.TrendData;
import com.elvazo.algorithms.util.ListStatistics;
import com.elvazo.algorithms.util.MovingWindowAverage;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.driverUtilities.ConfigOptionDetails;
import com.elvazo.driverUtilities.SensorGroupingDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;
import com.elvazo.sensors.SensorGSR;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Instance fields carry state across calls. The peak-finder variables persist between samples, and
 * hasPeaks, pastFit and pastFitThread persist between windows or responses, so one instance should
 * serve one signal stream at a time.
 */
public class GSRMetricsModule extends AbstractAlgorithm {

	private static final long serialVersionUID = 8741768004685078250L;

	//----------------------- Constants ----------------------------------------
	
	public static String GENERAL_ALGORITHM_NAME = "GSR Metrics Algorithm";
	//---------------------------------------------------------------
	
	//----------------------- GUI Labels ----------------------------
	public class GuiLabelConfig{
		public final static String WINDOW_LENGTH = "Window length"; 
		public final static String SAMPLING_RATE = "Sampling Rate (Hz)"; 
		public final static String GSR_SIGNAL_NAME = "GSR (kOhms)"; 
		public final static String GSR_SIGNAL_FORMAT = "GSR format";
		public final static String TIMESTAMP_SIGNAL_NAME = "mTimeStamp";
		public final static String TIMESTAMP_SIGNAL_FORMAT = "time format";
		public final static String GSR_PEAK_DETECTION_HOLD_LENGTH_S = "GSR Peak Hold Length";
		
		public final static String PEAK_NUM_THRES = "Number of peaks thres P";  // r2
		public final static String AMPLITUDE_LIM_THRES = "Amplitude thres - Lim method A";  // r
		public final static String DECAY_CONSTANT_THRES = "Decay Constant thres DC"; // r
		public final static String RISE_TIME_THRES = "Rise Time thres RT";  // r
		public final static String FIRST_DERIVATIVE_THRES = "First Derivative thres FD"; // r2
		public final static String AUC_THRES = "Area under the curve thres AUC";  // r2
		public final static String AUC_DERIVATIVE_THRES = "Area under the curve of first derivative thres AUCD"; // r2
		public final static String MEAN_THRES = "Mean thres M";  // r2
		public final static String STANDARD_DEVIATION_THRES = "Standard Deviation thres SD";  // r2
	}
	
	/**
	 * These names are both the output channel names and the keys under which results are stored in
	 * mGSRMetrics, so renaming one changes both the map key and the emitted channel.
	 */
	public static class ObjectClusterSensorName {
		public static final String PEAK_NUM = "Number_of_peaks_P";  // r2
		public static final String TREND_NUM = "Number_of_trends";  
		public static final String AMPLITUDE_LIM = "Amplitude_-_Lim_method_A";  // r
		public static final String DECAY_CONSTANT = "Decay_Constant_DC";  // r
		public static final String RISE_TIME = "Rise_Time_RT";  // r
		public static final String FIRST_DERIVATIVE = "First_Derivative_FD";  // r2
		public static final String AUC = "Area_under_the_curve_AUC";  // r2
		public static final String AUC_DERIVATIVE = "Area_under_the_curve_of_first_derivative_AUCD"; // r2
		public static final String MEAN = "Mean_M";// r2
		public static final String STANDARD_DEVIATION = "Standard_Deviation_SD"; // r2
		public static final String GSR_TREND = "GSR_Legacy_Trend";
		public static final String GSR_NEW_TREND = "GSR_Trend";
		public static final String GSR_PEAK = "GSR_Peak";
		public static final String GSR_PEAK_VALUE = "GSR_Peak_Value";
		public static final String GSR_PEAK_TIMESTAMP = "GSR_Peak_TimeStamp";
		public static final String GSR_PEAK_HOLD = "GSR_Peak_Hold";
		
	}
	
	public static class DatabaseChannelHandles {
		public static final String PEAK_NUM = "GSR_PEAK_NUM";  
		public static final String TREND_NUM = "GSR_TREND_NUM"; 
		public static final String AMPLITUDE_LIM = "GSR_AMPLITUDE_LIM"; 
		public static final String DECAY_CONSTANT = "GSR_DECAY_CONSTANT";
		public static final String RISE_TIME = "GSR_RISE_TIME"; 
		public static final String FIRST_DERIVATIVE = "GSR_FIRST_DERIVATIVE"; 
		public static final String AUC = "AUC"; 
		public static final String AUC_DERIVATIVE = "GSR_AUC_DERIVATIVE"; 
		public static final String MEAN = "GSR_MEAN"; 
		public static final String STANDARD_DEVIATION = "GSR_STANDARD_DEVIATION";  

	}
	
	public static class DatabaseConfigHandle {
		public static final String GSR_PEAK_HOLD_LENGTH_S = "GSR_Peak_Hold_Length"; 
	}
	public static class GuiLabelAlgorithmGrouping{
		public static String GSR_Metrics = "GSRMetrics";
	}
	/**
	 * Each descriptor pairs an output name with a database handle and units. The same objects are
	 * listed in algoGsrMetrics and reused by the two channel maps below.
	 */
	public final static ChannelDetails channelPeakNum=new ChannelDetails(ObjectClusterSensorName.PEAK_NUM,DatabaseChannelHandles.PEAK_NUM,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r2
	public final static ChannelDetails channelTrendNum =new ChannelDetails(ObjectClusterSensorName.TREND_NUM,DatabaseChannelHandles.TREND_NUM,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  
	public final static ChannelDetails channelAmpLim= new ChannelDetails(ObjectClusterSensorName.AMPLITUDE_LIM,DatabaseChannelHandles.AMPLITUDE_LIM,"kOhms",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r
	public final static ChannelDetails channelDecayConstant= new ChannelDetails(ObjectClusterSensorName.DECAY_CONSTANT,DatabaseChannelHandles.DECAY_CONSTANT,"ms",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r
	public final static ChannelDetails channelRiseTime= new ChannelDetails(ObjectClusterSensorName.RISE_TIME,DatabaseChannelHandles.RISE_TIME,"ms",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r
	public final static ChannelDetails channelFirstDerivative= new ChannelDetails(ObjectClusterSensorName.FIRST_DERIVATIVE,DatabaseChannelHandles.FIRST_DERIVATIVE,"kOhms/s",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r2
	public final static ChannelDetails channelAuc = new ChannelDetails(ObjectClusterSensorName.AUC,DatabaseChannelHandles.AUC,"kOhm.s",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r2
	public final static ChannelDetails channelAucDerivative= new ChannelDetails(ObjectClusterSensorName.AUC_DERIVATIVE,DatabaseChannelHandles.AUC_DERIVATIVE,"kOhms",Arrays.asList(CHANNEL_TYPE.CAL),true,false);  // r2
	public final static ChannelDetails channelMean = new ChannelDetails(ObjectClusterSensorName.MEAN,DatabaseChannelHandles.MEAN,"kOhms",Arrays.asList(CHANNEL_TYPE.CAL),true,false);// r2
	public final static ChannelDetails channelStandardDeviation = new ChannelDetails(ObjectClusterSensorName.STANDARD_DEVIATION,DatabaseChannelHandles.STANDARD_DEVIATION,"kOhms",Arrays.asList(CHANNEL_TYPE.CAL),true,false); // r2

	

	/**
	 * The channels written by processGsrMetricsGeneral, in this insertion order, and listed by
	 * getChannelDetails when general channels are on. channelAuc is not in this map, so the AUC
	 * value a worker stores is not copied into real-time samples.
	 */
	public final static Map<String,ChannelDetails> mChannelMapRefGsrMetricsGeneral = Collections.unmodifiableMap(new LinkedHashMap<String,ChannelDetails>(){
	
		{

			put(channelPeakNum.mObjectClusterName,channelPeakNum);
			put(channelAmpLim.mObjectClusterName,channelAmpLim );
			put(channelDecayConstant.mObjectClusterName,channelDecayConstant);
			put(channelRiseTime.mObjectClusterName,channelRiseTime);
			put(channelFirstDerivative.mObjectClusterName,channelFirstDerivative );
			put(channelAucDerivative.mObjectClusterName,channelAucDerivative);
			put(channelMean.mObjectClusterName,channelMean);
			put(channelStandardDeviation.mObjectClusterName,channelStandardDeviation);

			
		}});

	/**
	 * Unlike the metric channels, these use the output name as the database handle too.
	 */
	public final static ChannelDetails channelGsrTrend= new ChannelDetails(ObjectClusterSensorName.GSR_TREND,ObjectClusterSensorName.GSR_TREND,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	public final static ChannelDetails channelGsrNewTrend= new ChannelDetails(ObjectClusterSensorName.GSR_NEW_TREND,ObjectClusterSensorName.GSR_NEW_TREND,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,true);
	public final static ChannelDetails channelGsrPeak= new ChannelDetails(ObjectClusterSensorName.GSR_PEAK,ObjectClusterSensorName.GSR_PEAK,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	public final static ChannelDetails channelGsrPeakValue= new ChannelDetails(ObjectClusterSensorName.GSR_PEAK_VALUE,ObjectClusterSensorName.GSR_PEAK_VALUE,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	public final static ChannelDetails channelGsrPeakTimestamp= new ChannelDetails(ObjectClusterSensorName.GSR_PEAK_TIMESTAMP,ObjectClusterSensorName.GSR_PEAK_TIMESTAMP,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	public final static ChannelDetails channelGsrPeakHold= new ChannelDetails(ObjectClusterSensorName.GSR_PEAK_HOLD,ObjectClusterSensorName.GSR_PEAK_HOLD,"no_units",Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	

	/**
	 * The trend and peak group listed by getChannelDetails; channelPeakNum is in both this map and
	 * the general one.
	 */
	public final static Map<String,ChannelDetails> mChannelMapRefGsrTrendPeak = Collections.unmodifiableMap(new LinkedHashMap<String,ChannelDetails>(){
	
		{

			put(channelGsrTrend.mObjectClusterName,channelGsrTrend);
			put(channelGsrNewTrend.mObjectClusterName,channelGsrNewTrend);
			put(channelTrendNum.mObjectClusterName,channelTrendNum);
			put(channelGsrPeak.mObjectClusterName,channelGsrPeak);
			put(channelGsrPeakValue.mObjectClusterName,channelGsrPeakValue);
			put(channelGsrPeakTimestamp.mObjectClusterName,channelGsrPeakTimestamp);
			put(channelGsrPeakHold.mObjectClusterName,channelGsrPeakHold);
			put(channelPeakNum.mObjectClusterName,channelPeakNum);

		}});
	
	//--------- General -------------------------------------
	
	private boolean mIsEnabledGeneralChannels=false;
	/**
	 * These two flags select the channel groups. They are changed by the enable methods, by
	 * setIsEnabled and by the derived-sensor bitmap, and updateIsModuleEnabled keeps the module
	 * enabled while either is true.
	 */
	private boolean mIsEnabledTrendAndPeak=false;
	/**
	 * scrDetection puts a detected peak into its return value only while this is false; completing
	 * a response sets it back to false.
	 */
	private boolean mPeakPrinted=false;
	
	private double mWindowLength; // window length used for the metrics calculation
	/**
	 * Restored into mWindowLength by each setupAlgorithm call, so a window set before setup is
	 * overwritten.
	 */
	private final double mDefaultWindowLength = 30.0; // default window length

	/**
	 * Used only by the no-argument constructor.
	 */
	private static final double DEFAULT_SAMPLING_RATE = 5.0; 
	
	private static final int NUM_INPUT_SIGNALS = 1;
	/**
	 * Initial capacity for the metric map and the output channel list; processDataPostCapture
	 * stores exactly nine metric keys.
	 */
	private static final int NUM_METRICS = 9; 

	private String gsrUsed; // GSR signal chosen to be processed

	//--------------------------------------------------------------

	public int mNumPeaks=0; 
	/**
	 * Incremented by setNumTrends each time the trend value rises.
	 */
	public int mNumTrends=0;
	/**
	 * Starts at -1; scrDetection only ever resets a value other than -1 to 0.
	 */
	public int mCurrentTrend=-1;
	private int mLastKnownTrend=0; // -1 => falling, 0 => steady, and 1 => rising
	/**
	 * Copy of mCurrentTrend taken whenever scrDetection adopts a new running maximum.
	 */
	public int mTrendAtWhichMaxWasDetected=-1;
	/**
	 * Stays -1 until checkGsrPeakWindow is given a result whose mPeak is 1.
	 */
	public double mLastPeakDetectedTimeStamp=-1;
	/**
	 * Counts every trendDetection call, including samples rejected below the conductance limit.
	 */
	public int sampleCountNumber = 0;
	/**
	 * Static, so the hold length is shared by every instance; a setting made through one module
	 * applies to all.
	 */
	private static int PEAK_AND_HOLD_LENGTH_MS=5000; // in MS
	
	/**
	 * Samples below this value are not fed to the trend detector, and trendDetection returns a
	 * trend of -1 for them instead.
	 */
	private static final double LIMIT_FOR_MINIMUM_VALID_GSR_CONDUCTANCE=0.03; 
	
	
	// new delta update variables
	private boolean mEnableDeltaUpdate=false;
	/**
	 * With an average of 150 this gives delta 0.01 × 150 = 1.5. While mEnableDeltaUpdate is false,
	 * processDataRealTime leaves delta unchanged.
	 */
	private double mDeltaPercentage=0.01; // so for 1% => .01 , for 12% => .12  etc
	
	
	
	// ---------------- Variables that are state-dependent and need to be reset anytime a new trail starts---------------------//
	public LinkedHashMap <String,Object> mGSRMetrics = new LinkedHashMap<String,Object>(NUM_METRICS);
	

	//---------------------------------------------------------------------------------------------------------------------------------//

	private static final ShimmerVerObject svoSh3GsrModule = new ShimmerVerObject(3,-1,-1,-1,-1,14);
	/**
	 * Together with the entry above, these five are the compatibility list that
	 * setSupportedVerInfo registers.
	 */
	private static final ShimmerVerObject svoSh3GsrUnifiedModule =new ShimmerVerObject(3,-1,-1,-1,-1,48);
	private static final ShimmerVerObject svoSh4GsrModule =new ShimmerVerObject(58,-1,-1,-1,-1,-1);
	private static final ShimmerVerObject svoShGq= new ShimmerVerObject(-1,9,-1,-1,-1,48); 
	private static final ShimmerVerObject svoLogFile= new ShimmerVerObject(-1,-1,-1,-1,-1,-2);

	// --------------- Algorithm computed variables ---------------
	public double peakThres;   // PEF and NPF
	public double ampThres;   // Lim
	public double decayThres;  // DCF
	public double riseTimeThres;  // RTF
	public double firstDerivativeThres;   // average of first derivative
	public double aucThres;   // auc
	public double aucDerivativeThres;   // auc derivative
	public double meanThres;
	public double standardDeviationThres;
	public double[] peakThresSegments;   // PEF and NPF
	public double[] ampThresSegments;   // Lim
	public double[] decayThresSegments;  // DCF
	public double[] riseTimeThresSegments;  // RTF
	public double[] firstDerivativeThresSegments;   // average of first derivative
	public double[] aucThresSegments;   // auc
	public double[] aucDerivativeThresSegments;   // auc derivative
	public double[] meanThresSegments;
	public double[] standardDeviationThresSegments;

	/**
	 * Rebuilt on each post-capture call with one CAL time per sample, index-aligned with
	 * gsrDataRaw.
	 */
	public List<Double> mTimestamps = new ArrayList<Double>();
	/**
	 * Set from the smoothed raw data and set back to null after either peak branch of
	 * processDataPostCapture.
	 */
	public List<Double> gsrData=null; // smoothed GSR data
	/**
	 * Only processDataPostCapture and the reset use this field; processDataRealTime has a local of
	 * the same name.
	 */
	public double []gsrDataRaw;

	public ListStatistics mListStats=new ListStatistics();

	private boolean isSetSamplingRate=false;
	
	
	//----------------GSR Metrics vars----------------------
	boolean hasPeaks;
	/**
	 * Carried from one post-capture window to the next. It is null after a window with no peaks,
	 * and otherwise holds the fit returned by lmFitting, which is passed into the next window's
	 * lmFitting together with hasPeaks. pastFitThread plays the same role between real-time
	 * workers.
	 */
	public List<Double> pastFit; // storing a window's optimum fit name
	public List<Double> pastFitThread;
	/**
	 * Filled by decaySplit in processDataPostCapture and cleared after the fit. Real-time workers
	 * pass these same outer lists to lmFitting and riseTimes.
	 */
	public ArrayList<ArrayList<Double>> decayData = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> riseData = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> riseTime = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> decayTime = new ArrayList<ArrayList<Double>>();

	public List<Double> rmBufferSimp ;
	public List<Double> rmBufferSimpTime ;
	public List<Double> rmBufferDecayTime;
	public List<Double> rmBufferDecay;
	public List<Double> rmBufferRiseTime;
	public List<Double> rmBufferRise;

		/**
		 * Hysteresis margin for scrDetection. A maximum is confirmed only once data falls more
		 * than delta below it, and a minimum only once data rises more than delta above it; e.g.
		 * with delta 0.1 and a maximum of 5.2, a sample of 5.05 confirms the peak.
		 */
		public double delta = 0.1; // DEFAULT value for 'delta' in FindPeaks function
		boolean isRealTime;
		
		// internal variables for findpeaks function
		boolean lookForMax = false;
		/**
		 * scrDetected is set and cleared within the same scrDetection call; firstMin marks that
		 * the first minimum of the current response has been recorded.
		 */
		boolean scrDetected = false;
		boolean firstMin = false;
		boolean storeRise = false;
		boolean storeDecay = false;
		/**
		 * Infinite starting extremes make the first sample become both the running minimum and the
		 * running maximum.
		 */
		double mn = Double.POSITIVE_INFINITY;
		double mx = Double.NEGATIVE_INFINITY;
		double mxpos = 0;
		double mnpos = 0;
		/**
		 * Confirmed minima and maxima with their times, appended in detection order and never
		 * cleared by the reset methods.
		 */
		public List<Double> minTabDataReal = new ArrayList <Double>();
		public List<Double> minTabPosReal = new ArrayList <Double>();
		public List<Double> maxTabDataReal = new ArrayList <Double>();
		public List<Double> maxTabPosReal = new ArrayList <Double>();
		/**
		 * Samples gathered since the last completed response; scrDetection appends to each on
		 * every call and clears all six once a worker has been built from copies.
		 */
		List<Double> bufferSimp = new ArrayList<Double>();
		List<Double> bufferSimpTime = new ArrayList<Double>();
		List<Double> bufferRise = new ArrayList<Double>();
		List<Double> bufferDecay = new ArrayList<Double>();
		List<Double> bufferRiseTime = new ArrayList<Double>();
		List<Double> bufferDecayTime = new ArrayList<Double>();
		
		/**
		 * Transient, so these are not serialized; setupAlgorithm rebuilds both, using the sampling
		 * rate current at that moment.
		 */
		transient LinearFitBinaryTrendDetector linearFitBinaryTrendDetector;

	
		transient MovingWindowAverage mMovingWindowAverage;

	//------------------------------------------------------------

	private ConfigOptionDetails aCODWindowLength = new ConfigOptionDetails(GuiLabelConfig.WINDOW_LENGTH,
			null,
			ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD,
			mListOfCompatibleSVO);
	private ConfigOptionDetails aCODSamplingRate = new ConfigOptionDetails(GuiLabelConfig.SAMPLING_RATE,
			null,
			ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD,
			mListOfCompatibleSVO);
	/**
	 * Only the hold-length option has a database handle, which lets generateConfigMap and
	 * parseConfigMapFromDb persist it.
	 */
	private ConfigOptionDetails aCODGsrPeakDetectionHoldLength = new ConfigOptionDetails(GuiLabelConfig.GSR_PEAK_DETECTION_HOLD_LENGTH_S,
			DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S,
			ConfigOptionDetails.GUI_COMPONENT_TYPE.TEXTFIELD,
			mListOfCompatibleSVO);

	
	/**
	 * The associated channels are tried in this order by processDataRealTime: resistance, then GQ,
	 * then conductance, taking the first that has a CAL value.
	 */
	public static final AlgorithmDetails algoGsrMetrics=new AlgorithmDetails(GuiLabelAlgorithmGrouping.GSR_Metrics,
				GuiLabelAlgorithmGrouping.GSR_Metrics, 
				Arrays.asList(SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE,SensorGSR.ObjectClusterSensorName.GSR_GQ,SensorGSR.ObjectClusterSensorName.GSR_CONDUCTANCE),
				512L, 
				Arrays.asList(19),
				"no_units", 
				Arrays.asList(channelPeakNum,channelAmpLim,channelDecayConstant,channelRiseTime,channelFirstDerivative,channelAuc,channelAucDerivative,channelMean,channelStandardDeviation,channelGsrTrend,channelGsrNewTrend,channelTrendNum,channelGsrPeak,channelGsrPeakValue,channelGsrPeakTimestamp,channelGsrPeakHold));
	
	/**
	 * Read-only map keyed by algorithm name, holding the single algoGsrMetrics entry.
	 */
	public static final Map<String,AlgorithmDetails> mAlgorithmMapRef = Collections.unmodifiableMap(new LinkedHashMap<String,AlgorithmDetails>(){

			{
				put(algoGsrMetrics.mAlgorithmName,algoGsrMetrics);
				
			}

		});

	/**
	 * The grouping offers window length and sampling rate; the peak hold length is reachable
	 * through the config option map and the database handle instead.
	 */
	private static final SensorGroupingDetails sGDGsrMetrics = new SensorGroupingDetails(
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GSR_METRICS.getTileText(), 
			Arrays.asList(algoGsrMetrics),
			Arrays.asList(GuiLabelConfig.WINDOW_LENGTH, GuiLabelConfig.SAMPLING_RATE),
			0);
	//=============== Implemented Methods ==========================================
	
	public GSRMetricsModule(){
		//call the primary constructor with the default sampling rate
		this(DEFAULT_SAMPLING_RATE);
		// Runs setupAlgorithm again after the chained constructor has run it, so the detectors and
		// window length end up freshly rebuilt.
		setupAlgorithm();
	}
	
	/**
	 * The rate is stored before setupAlgorithm so that the trend detector and moving average are
	 * built with it.
	 */
	public GSRMetricsModule(double samplingRate){
		//Calls the generic algorithm module with parameter AlgorithmDetails
		super(algoGsrMetrics);		//pass in the algorithms information here
		mShimmerSamplingRate=samplingRate;
		setupAlgorithm();
	}
	
	/**
	 * Resets per-setup state: one-shot type, default window, input signal names, CAL timestamp
	 * format, an empty output channel list, and new trend and averaging objects.
	 */
	@Override
	public void setupAlgorithm(){
		super.setupAlgorithm();

		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_ONE_SHOT;
		mWindowLength=mDefaultWindowLength; // this is the default WINDOW LENGTH but the user might change it before or after loading the app
		
		gsrUsed = "GSR";
		// setInputSignals throws an Error for any value other than "GSR", so changing this string
		// requires changing that method too.
		setInputSignals(gsrUsed); //Done to initialize correctly --> this method uses the string "gsrUsed" to decide which input signals are expected for the algorithm.
		mTimeStampFormat=CHANNEL_TYPE.CAL.toString();
		mOutputChannels=new ArrayList<String>(NUM_METRICS);
		linearFitBinaryTrendDetector = new LinearFitBinaryTrendDetector(5, mShimmerSamplingRate, true, 0.0025);
	
		mMovingWindowAverage = new MovingWindowAverage(5, mShimmerSamplingRate, true);

		
	}
	
	@Override
	public void setGeneralAlgorithmName() {
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);		
	}

	@Override
	public void setFilteringOption() {
		mFilteringOptions = FILTERING_OPTION.NONE;
	}

	@Override
	public void setMinSamplingRateForAlgorithm() {
		// TODO do we need this?
	}
	
	/**
	 * Appends to mListOfCompatibleSVO, so each call adds all five entries again.
	 */
	@Override
	public void setSupportedVerInfo(){
		mListOfCompatibleSVO.add(svoSh3GsrModule);
		mListOfCompatibleSVO.add(svoSh3GsrUnifiedModule);
		mListOfCompatibleSVO.add(svoSh4GsrModule);
		mListOfCompatibleSVO.add(svoShGq);
		mListOfCompatibleSVO.add(svoLogFile);
	}
	
	/**
	 * Registers the three options whose labels getSettings and setSettings handle.
	 */
	@Override
	public void generateConfigOptionsMap() {
		addConfigOption(aCODWindowLength);
		addConfigOption(aCODSamplingRate);
		addConfigOption(aCODGsrPeakDetectionHoldLength);

	}
	
	@Override
	public void generateAlgorithmGroupingMap() {
		mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GSR_METRICS.ordinal(), sGDGsrMetrics);
	}

	
	/**
	 * Returns null for an unrecognised component name. The hold length is returned in whole
	 * seconds, truncated: 2500 ms gives 2.
	 */
	@Override
	public Object getSettings(String componentName){
		Object returnValue = null;
		switch (componentName){
		case GuiLabelConfig.WINDOW_LENGTH:
			returnValue = getWindowLength();
			break;
		case GuiLabelConfig.SAMPLING_RATE:
			returnValue = getShimmerSamplingRate();
			break;
		case GuiLabelConfig.GSR_PEAK_DETECTION_HOLD_LENGTH_S:
			returnValue = getPeakDetectionHoldLengthS();
			break;
		default:
			break;
		}
		
		return returnValue;
	}
	
	@Override
	public Object getDefaultSettings(String componentName){
		return null;
	}
	
	/**
	 * Strings are parsed as doubles, and values of any other type than those checked are ignored
	 * silently.
	 */
	@Override
	public void setSettings(String componentName, Object valueToSet){

		switch (componentName){
		case GuiLabelConfig.WINDOW_LENGTH:
			if (valueToSet instanceof String){
				// Only the window length skips an empty string; an empty string for the other two
				// settings makes Double.parseDouble throw NumberFormatException.
				if(((String)valueToSet).length()>0)
					setWindow(Double.parseDouble((String)valueToSet));
			}
			else if(valueToSet instanceof Double) {
				setWindow((double)valueToSet);
			}
			break;
		case GuiLabelConfig.SAMPLING_RATE:
			if (valueToSet instanceof String){
				setShimmerSamplingRate(Double.parseDouble((String)valueToSet));
			}
			else if(valueToSet instanceof Double) {

				setShimmerSamplingRate((double)valueToSet);
			}
			break;
		case GuiLabelConfig.GSR_PEAK_DETECTION_HOLD_LENGTH_S:
		// The database handle shares this case, so values loaded by parseConfigMapFromDb are also
		// treated as seconds.
		case DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S:
			if (valueToSet instanceof String){
				setPeakDetectorHoldLengthS(Double.parseDouble((String)valueToSet));
			}
			else if(valueToSet instanceof Double) {
				setPeakDetectorHoldLengthS((double)valueToSet);
				
			}else if(valueToSet instanceof Integer) {
				// An Integer is taken as whole seconds, so 3 becomes 3000 ms.
				setPeakDetectorHoldLengthS((int)valueToSet);
				
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Per-sample entry point. The timestamp is divided by 1000 before the detectors, so it is
	 * treated as milliseconds and they receive seconds; e.g. 12500 becomes 12.5.
	 */
	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception {
		isRealTime = true;

		double calts = ojc.getFormatClusterValue(mTimeStampName,mTimeStampFormat);
		double gsrDataRaw=Double.NaN;
		
		// Stops at the first associated channel with a CAL value. If none has one, the sample is
		// passed through with no channels added.
		for(String associatedSensor:algoGsrMetrics.mListOfAssociatedSensorChannels){
			gsrDataRaw = ojc.getFormatClusterValue(associatedSensor,CHANNEL_TYPE.CAL.toString());
			
			if(!Double.isNaN(gsrDataRaw)){
				break;
			}
		}

		
	// Samples lacking a time or GSR value skip all detection, so the detectors' state is unchanged
	// by them.
	if(!Double.isNaN(calts) && !Double.isNaN(gsrDataRaw)){ // if the current datapoint is not empty do the processing 
		
			if (mEnableDeltaUpdate) {
			calculateAndUpdateDelta(gsrDataRaw, (calts/1000.0));
			}
			// trend detection
			TrendData td = trendDetection(gsrDataRaw, (calts/1000.0));
			// SCR detection, whose worker fills the general metrics at the end of each response;
			// they are ready for the next sample.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			// A new single-thread executor is made per sample. It only gets a task when
			// scrDetection completes a response and general channels are on, so most samples shut
			// down an idle executor at once.
			scrDetection(gsrDataRaw, (calts/1000.0), executor);
			executor.shutdown();
			// Waiting here is what puts the worker's results into mGSRMetrics before they are read
			// below. If a minute passes first, the method carries on with whatever values are
			// already stored.
			executor.awaitTermination(1, TimeUnit.MINUTES);
		//TODO: double check synchronization between timestamps, samples, data1, datat1
		if (mIsEnabledGeneralChannels) { // this is the GSR metrics MODULE 1
			// Before any worker has run, every general channel is written as -1.0.
			ojc = processGsrMetricsGeneral(ojc);
			

		}
		
		if(mIsEnabledTrendAndPeak) {
			// Gets -1 whenever trendDetection rejected the sample or the detector returned no
			// result.
			ojc = processGsrTrendsNewMetrics(ojc,td.mTrend);
		}
		
	}
		// A result is returned for every sample, with the cluster unchanged when the guard above
		// failed.
		AlgorithmResultObject aro =  new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
		return aro;
	}
	
	
	/**
	 * Counts only upward moves of the trend value: -1 to 0, 0 to 1 and -1 to 1 each add one, while
	 * 1 to 1 or 1 to -1 add nothing.
	 */
	private void setNumTrends(int currentTrend) {

  	                       if ( currentTrend > mLastKnownTrend) {
  	                              mNumTrends++;
  	                       }
  	                       mLastKnownTrend = currentTrend;
  	}
	
	private void setNumPeaks(PeakGSRData peakd) {
		if(peakd.mPeak == 1) {
			mNumPeaks++;
       }
	}

	/**
	 * Writes each general channel from mGSRMetrics in map order. A missing value or a value that
	 * is not a Double, such as a list, is written as -1.0.
	 */
	private ObjectCluster processGsrMetricsGeneral(ObjectCluster ojc) {
		for (ChannelDetails channelDetails:mChannelMapRefGsrMetricsGeneral.values()){
			double result = -1.0;
			Object object = mGSRMetrics.get(channelDetails.mObjectClusterName);
			if (object != null){
				if (object instanceof Double){
					result = (double)object;
				}
			}			
			ojc.addCalDataToMap(channelDetails, result);
		}
  	return ojc;
  }	

	/**
	 * Emits the trend, the counters, the peak fields and the hold flag for one sample. calts must
	 * be in milliseconds for the hold comparison to match PEAK_AND_HOLD_LENGTH_MS.
	 */
	private ObjectCluster processGsrPeaksTrendsMetrics(ObjectCluster ojc, PeakGSRData peakd, double calts) {
		ojc.addCalDataToMap(channelGsrTrend, mCurrentTrend);
		ojc.addCalDataToMap(channelTrendNum, mNumTrends);
		ojc.addCalDataToMap(channelGsrPeak, peakd.mPeak);
		ojc.addCalDataToMap(channelPeakNum, mNumPeaks);
		ojc.addCalDataToMap(channelGsrPeakValue, peakd.mPeakValue);
		ojc.addCalDataToMap(channelGsrPeakTimestamp, peakd.mTimeStamp);
		int gsrPeakWindow = checkGsrPeakWindow(calts, peakd);
		ojc.addCalDataToMap(channelGsrPeakHold, gsrPeakWindow);
		return ojc;
	}
	
	private ObjectCluster processGsrTrendsNewMetrics(ObjectCluster ojc, double trend) {
		ojc.addCalDataToMap(channelGsrNewTrend, trend);
		return ojc;
	}

private int checkGsrPeakWindow(double calts, PeakGSRData peakd) {
	int gsrPeakWindow=1;
	// Only a reported peak moves the reference time; a result without a peak keeps the previous
	// one.
	if(peakd.mPeak==1) {
		mLastPeakDetectedTimeStamp = peakd.mTimeStamp;
	}
	// The hold flag is 1 while the last peak is younger than the hold length. With a 5000 ms hold
	// and a peak at 10000, calts 14000 gives 1 and calts 15000 gives 0. calts and peakd.mTimeStamp
	// must be in milliseconds to match PEAK_AND_HOLD_LENGTH_MS. While mLastPeakDetectedTimeStamp
	// is still -1, the flag is 1 only for calts below 4999.
	if (mLastPeakDetectedTimeStamp > calts - PEAK_AND_HOLD_LENGTH_MS) {
		gsrPeakWindow =1;
	}else {
		gsrPeakWindow=0;
	}
	return gsrPeakWindow;
}

/**
 * When the moving average returns nothing for this sample, the last known average is used, and
 * delta falls back to 0.1 while that average is NaN. Otherwise delta is mDeltaPercentage times the
 * returned average.
 */
public void calculateAndUpdateDelta (double data, double time) {
	Object obj= mMovingWindowAverage.addData(time, data);
	if (obj == null) {
		if (Double.isNaN(mMovingWindowAverage.getLastKnownAverage())) {
			delta = .1; 
		}else {
		delta = mDeltaPercentage * mMovingWindowAverage.getLastKnownAverage();
		}
	}else {
		delta=mDeltaPercentage * ((double)obj);
	}
}



/**
 * Returns the detector's TrendData for valid samples. It returns a TrendData of (-1, -1) both when
 * the sample is below LIMIT_FOR_MINIMUM_VALID_GSR_CONDUCTANCE (not fed to the detector) and when
 * the detector has no result yet.
 */
public TrendData trendDetection(double data, double time) {
	sampleCountNumber++;
	
	if (data < LIMIT_FOR_MINIMUM_VALID_GSR_CONDUCTANCE) {
		return linearFitBinaryTrendDetector.new TrendData(-1.0, -1.0);
	}else {
		Object obj=linearFitBinaryTrendDetector.addData(time, data);
		if (obj != null) {
			return (TrendData) obj;
		}
	}
			
		return linearFitBinaryTrendDetector.new TrendData(-1.0, -1.0);
		
	}

	/**
	 * Scans from the end, so the last matching index is returned: for [1.0, 2.0, 1.0] and 1.0 the
	 * result is 2. Comparison unboxes to double, so NaN never matches, and -1 means not found.
	 */
	public int getIndexSearchFromTop(List<Double> listDouble, double d) {
		for(int i=listDouble.size()-1 ; i>=0;i--) {
			if(listDouble.get(i)==d) {
				return i;
			}
		}
		return -1;
		
	}
	
	/**
	 * Hysteresis peak finder, one sample per call, with state kept in fields. With delta 0.1 and
	 * samples 5.0, 4.9, 5.2, 5.05, 5.0, 5.15 at times 1 to 6, time 3 records the minimum 4.9, time
	 * 4 confirms the peak 5.2 and returns it, and time 6 records the minimum 5.0, which completes
	 * the response and builds a worker from the buffers.
	 */
	public PeakGSRData scrDetection( double data, double time, ExecutorService executor) {

		PeakGSRData datapd = new PeakGSRData(0, 0, 0);
		
		isRealTime = true;
		double currentData = data;
		bufferSimp.add(data);
		bufferSimpTime.add(time);

		// Both flags are forced true just before their checks, so every sample reaches the rise
		// and decay buffers whatever the branches below set them to.
		storeRise = true;
		
		
		if (storeRise) {
			bufferRise.add(data);
			bufferRiseTime.add(time);
		}	
		
		// decay needs to be captured from the max's timestamp - REAL TIME
		
		storeDecay=true;
		
		if (storeDecay) { 
			bufferDecay.add(data);
			bufferDecayTime.add(time);
		}
		// Running extremes are updated before the state checks, so the current sample can itself
		// become mx or mn.
		if (currentData > mx) {
			mx = currentData;
			mxpos = time;
			mTrendAtWhichMaxWasDetected = mCurrentTrend;
		}
		if (currentData < mn) { 
			mn = currentData;
			mnpos = time;
		}
		
		// Waiting for a fall of more than delta below the running maximum, which confirms the
		// peak.
		if (lookForMax) { // if already type MAX was detected
			if (currentData < mx - delta) {
				// A maximum timestamped exactly 0 is not recorded, although the state still
				// switches to seeking a minimum.
				if (mxpos != 0) {
					maxTabDataReal.add(mx);
					maxTabPosReal.add(mxpos);
					storeDecay=true;
					storeRise = false;
					// The confirmed maximum is appended to the decay buffer again, out of time
					// order, at the end.
					bufferDecay.add(mx);
					bufferDecayTime.add(mxpos);

				}
				mn = currentData;
				mnpos = time;
				lookForMax = false;
				if(!mPeakPrinted) {
					datapd = new PeakGSRData(mxpos,1,mx);	
				}
			}
		} else if (!lookForMax && !firstMin) {
			// only once a minimum has been detected before
			if (currentData > mn + delta && mnpos != 0) {
				// First minimum of a response. It needs a rise of more than delta above mn and a
				// minimum not timestamped 0. The current sample then becomes the running maximum.
				minTabDataReal.add(mn);
				minTabPosReal.add(mnpos);

				mx = currentData;
				mxpos = time;
				mTrendAtWhichMaxWasDetected = mCurrentTrend;

				lookForMax = true;
				firstMin = true;
				storeRise = true;
				storeDecay = false;

				// The current sample is appended to the rise buffer a second time, as the new
				// maximum.
				bufferRise.add(mx);
				bufferRiseTime.add(mxpos);
			}
		} else {
			// Reached once a peak has been confirmed after the first minimum. A rise of more than
			// delta above the new minimum ends the response.
			if (currentData > mn + delta) {

				minTabDataReal.add(mn);
				minTabPosReal.add(mnpos);

				scrDetected = true;
				storeRise=false;
				storeDecay=false;

				lookForMax = true;
				mPeakPrinted = false;
				mx = currentData;
				mxpos = time;
				mTrendAtWhichMaxWasDetected = mCurrentTrend;

			}  
			
			if (scrDetected) { // a min was detected after a peak
				isRealTime = true;
				// The worker gets copies, so clearing the live buffers below does not change what
				// it processes.
				List<Double> rmBufferSimp = new ArrayList<Double>(bufferSimp);
				List<Double> rmBufferSimpTime = new ArrayList<Double>(bufferSimpTime);
				List<Double> rmBufferDecayTime = new ArrayList<Double>(bufferDecayTime);
				List<Double> rmBufferDecay = new ArrayList<Double>(bufferDecay);
				List<Double> rmBufferRiseTime = new ArrayList<Double>(bufferRiseTime);
				List<Double> rmBufferRise = new ArrayList<Double>(bufferRise);
		
				Runnable worker = new GSRRealTimeModule(rmBufferDecay,rmBufferDecayTime,rmBufferRise,rmBufferRiseTime,rmBufferSimp,rmBufferSimpTime, mWindowLength, mShimmerSamplingRate);

				// Without general channels the worker is built but not run, and the buffers are
				// still cleared.
				if (mIsEnabledGeneralChannels) {
					executor.execute(worker);
				}
				// for each min found, initialize the buffers
				bufferRise.clear();
				bufferRiseTime.clear();
				bufferDecay.clear();
				bufferDecayTime.clear();
				bufferSimp.clear();
				bufferSimpTime.clear();
				scrDetected = false; 
				// lookForMax, set true a few lines above, is reset here, so the next call starts a
				// fresh search for a first minimum.
				lookForMax = false;//re-start
				firstMin = false;
				storeRise=false;
				storeDecay=false;
				
			}
		}
		// trend update code in scrdetection
		if (!lookForMax && mCurrentTrend != -1) {
			// Runs after every branch, so the trend returns to steady whenever no maximum is being
			// sought.
			mCurrentTrend = 0;
		}
		return datapd;
}


	//Note: analysis happens per window. The output channels list is only populated with outputs in this method.
	@Override
	public AlgorithmResultObject processDataPostCapture(Object objL) throws Exception {

		// Expects a List of ObjectCluster, each carrying CAL "GSR" and "time" format clusters. The
		// whole list is analysed as one window, and the list must not be empty because the output
		// cluster is named from its first element.
		List<?> objectList = (List<?>) objL;
		
		isRealTime = false;

		
		int numSamples=objectList.size();
		
		mTimestamps = new ArrayList<Double>(numSamples);
		gsrDataRaw = new double [numSamples];
		int samplesCountNumberTimes = 0;
		
		for (Object object:objectList){
			ObjectCluster ojc = (ObjectCluster)object;

			// get data
			String format=CHANNEL_TYPE.CAL.toString();
			Collection<FormatCluster> gsrFormats=ojc.getCollectionOfFormatClusters("GSR");
			FormatCluster formatCluster = ObjectCluster.returnFormatCluster(gsrFormats,format);
			double dataValue = formatCluster.mData; 
			gsrDataRaw[samplesCountNumberTimes]=dataValue;
			
			Collection<FormatCluster> timeFormats=ojc.getCollectionOfFormatClusters("time");
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,format);
			mTimestamps.add(samplesCountNumberTimes,formatClusterTime.mData);

			samplesCountNumberTimes ++;
			
			
		}

			// The window files go under the running user's desktop, whose folders are made here.
			String path = System.getProperty("user.home") + "//Desktop//Start//GSR//"; 
			// mkdirs creates any missing folders and does nothing if they already exist.
			new File(path).mkdirs();

			String fileExtension= ".csv";
 			String delim="	"; // tab delimiter


			// The metrics object gets the current window length and sampling rate; the sampling
			// rate is then read back through its getter.
			GSRUpdateMetrics g= new GSRUpdateMetrics(mWindowLength,mShimmerSamplingRate);
			mShimmerSamplingRate=getShimmerSamplingRate();
			gsrData=g.smooth(10,gsrDataRaw); // per window
			
			
			//STORE SMOOTH DATA
	 	    String fileName2D="Smooth";
			String completePath2D=path+"\\"+fileName2D+fileExtension; 
			String content2D = "\"Smooth"+delim+"\"";
			File file2D = new File(completePath2D); 		
			// Opened in append mode, so each call adds one line of values, each followed by the
			// tab delimiter and a comma.
			BufferedWriter smoothWriter = new BufferedWriter(new FileWriter(file2D,true)); 
			for (int q=0;q<gsrData.size();q++){  //Loop will print all values of the smoothed data
				content2D="";
				content2D = content2D+gsrData.get(q)+delim;
				smoothWriter.write(content2D);
				smoothWriter.write(',');
			}
			smoothWriter.newLine();
			smoothWriter.close();
			
			
			g.metricOne(gsrData,mTimestamps,isRealTime);
			g.metricTwo(gsrData, isRealTime);			
			// Number of minima; together with the peak count it selects one of the branches below.
			int mins=g.getMin();
			
			mGSRMetrics.put(ObjectClusterSensorName.MEAN,g.getMean());
			mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM,g.getPeak()); //TODO: fix reseting peak number to zero in setup
			mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE,g.getFirstDerivative()); 
			mGSRMetrics.put(ObjectClusterSensorName.AUC,g.getAuc());		
			mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE,g.getAucDerivative());		
			mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION,g.getStd());	

			// With no peaks, rise time, amplitude and decay are stored as 0.0, and the fit history
			// is dropped so the next window starts without one.
			if (g.getPeak() == 0) { 
				hasPeaks = false;
				pastFit = null;
				mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME,0.0);
				mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM,0.0);
				mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT,0.0);

				gsrData=null;

				String fileName="MetricsPerSegment";
				String completePath=path+"\\"+fileName+fileExtension;



				File file = new File(completePath); 		
				BufferedWriter metricsWriter = new BufferedWriter(new FileWriter(file,true)); 
				String contentSingle = "";
				contentSingle = contentSingle+g.getPeak()+delim+','+g.getAuc()+delim+','+g.getMean()+delim+','+g.getStd()+delim+','+g.getAucDerivative()+delim+','+g.getAvRiseTime()+delim+','+g.getDecay()+delim+','+g.getAmp()+',';// print per window on study all metric values  
				metricsWriter.write(contentSingle);
				metricsWriter.newLine();  
				metricsWriter.close();

				String fileName1D="MetricsPerSegment1D";
				String completePath1D=path+"\\"+fileName1D+fileExtension;
				String content1D = "\"FirstDerivative"+delim+"\"";
				File file1D = new File(completePath1D); 		
				BufferedWriter firstDerivativeWriter = new BufferedWriter(new FileWriter(file1D,true)); 
				for (int q=0;q<g.getFirstDerivative().size();q++){  //Loop will print all values of the first derivative
					content1D="";
					content1D = content1D+g.getFirstDerivative().get(q)+delim;
					firstDerivativeWriter.write(content1D);
					firstDerivativeWriter.write(',');
				}
				firstDerivativeWriter.newLine();
				firstDerivativeWriter.close();	
			}else if(g.getPeak()>0 && mins>0){
				
				
				
				// Runs only with at least one peak and at least one minimum. With peaks but no
				// minima, neither branch runs, and rise time, amplitude and decay keep whatever
				// values mGSRMetrics already held.
				g.decaySplit(gsrData,mTimestamps);
				
				decayData=g.getDecayData();
				decayTime=g.getDecayTime();		
				
				riseData=g.getRiseData();
				riseTime=g.getRiseTimeData();
				
				
				// The previous window's fit and hasPeaks are fed in here, and the real-time decay
				// and rise buffers of this instance are passed alongside the split data.
				g.lmFitting(decayData,decayTime,bufferDecayTime,bufferDecay,isRealTime,pastFit,hasPeaks);
				g.riseTimes(riseData,riseTime,bufferRiseTime,bufferRise,isRealTime);
				// Saved for the next window's lmFitting call.
				hasPeaks = g.getHasPeaks();
				pastFit= g.getFit();

				mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME,g.getAvRiseTime());
				mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM,g.getAmp());
				mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT,g.getDecay());



				System.out.println("TRANSFER:  "+pastFit);


				String fileName="MetricsPerSegment";
				String completePath=path+"\\"+fileName+fileExtension;



				File file = new File(completePath); 		
				BufferedWriter metricsWriter = new BufferedWriter(new FileWriter(file,true)); 
				String contentSingle = "";
				contentSingle = contentSingle+g.getPeak()+delim+','+g.getAuc()+delim+','+g.getMean()+delim+','+g.getStd()+delim+','+g.getAucDerivative()+delim+','+g.getAvRiseTime()+delim+','+g.getDecay()+delim+','+g.getAmp()+',';// print per window on study all metric values  
				metricsWriter.write(contentSingle);
				metricsWriter.newLine();  
				metricsWriter.close();

				String fileName1D="MetricsPerSegment1D";
				String completePath1D=path+"\\"+fileName1D+fileExtension;
				String content1D = "\"FirstDerivative"+delim+"\"";
				File file1D = new File(completePath1D); 		
				BufferedWriter firstDerivativeWriter = new BufferedWriter(new FileWriter(file1D,true)); 
				for (int q=0;q<g.getFirstDerivative().size();q++){  //Loop will print all values of the first derivative
					content1D="";
					content1D = content1D+g.getFirstDerivative().get(q)+delim;
					firstDerivativeWriter.write(content1D);
					firstDerivativeWriter.write(',');
				}
				firstDerivativeWriter.newLine();
				firstDerivativeWriter.close();	

				// Cleared so the next window's split starts from empty lists.
				decayData.clear();
				riseData.clear();
				decayTime.clear();
				riseTime.clear();
				gsrData=null;
			}

		
			String objectName = ((ObjectCluster)objectList.get(0)).getShimmerName();
			String btAddress = ((ObjectCluster)objectList.get(0)).getMacAddress();
			ObjectCluster outputObjectCluster = new ObjectCluster(objectName, btAddress);

		
		// Output order follows mGSRMetrics insertion order, which keeps the order of first
		// insertion across later windows: mean, peak count, first derivative, AUC, AUC derivative,
		// deviation, rise time, amplitude, decay.
		mOutputChannels.clear();
		for(Map.Entry<String,Object> gsrMetric:mGSRMetrics.entrySet()){
			
           	mOutputChannels.add(gsrMetric.getKey());
				Object obj = gsrMetric.getValue();
				if (obj instanceof Double){
					// Units come from mAlgorithmChannelsMap, so each metric key must be one of the
					// algorithm's channel names.
					outputObjectCluster.addDataToMap(gsrMetric.getKey(),CHANNEL_TYPE.DERIVED.toString(),mAlgorithmChannelsMap.get(gsrMetric.getKey()).mUnits,(double)obj);
				} else if (obj instanceof List){
					// List values such as the first derivative are written whole instead of as a
					// single number.
					List<Double> value = (List<Double>)obj;
					outputObjectCluster.addDataToMap(gsrMetric.getKey(),CHANNEL_TYPE.DERIVED.toString(),mAlgorithmChannelsMap.get(gsrMetric.getKey()).mUnits,value);
				}
		}
					
		AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, outputObjectCluster, mTrialName);
		return aro;
	}
	
	public void algorithmMapUpdateFromEnabledSensorsVars(long derivedSensorBitmapID) {
		mIsEnabledGeneralChannels=false;
		mIsEnabledTrendAndPeak=false;
		// The bit of algoGsrMetrics (0x200) enables the general metric channels and bit 0x8000000 enables trend and peak.
		// The module counts as enabled if either bit is set.
		if((derivedSensorBitmapID & algoGsrMetrics.mDerivedSensorBitmapID)>0){
			mIsEnabledGeneralChannels=true;
		}
		if((derivedSensorBitmapID & 0x8000000L)>0){
			mIsEnabledTrendAndPeak=true;
		}
		updateIsModuleEnabled();
	}
	
	/**
	 * Inverse of algorithmMapUpdateFromEnabledSensorsVars: with both groups on the result is 0x200
	 * | 0x8000000 = 0x8000200, and it is 0 while the module is disabled or has no details.
	 */
	public long getDerivedSensorBitmapID(){
		long  bitmask = 0;
		
		if(mAlgorithmDetails!=null && isEnabled()){
			if (mIsEnabledGeneralChannels){
				bitmask |= algoGsrMetrics.mDerivedSensorBitmapID;
				
			}
			if(mIsEnabledTrendAndPeak){
				bitmask |= 0x8000000L;
			}
		}
		return bitmask;
	}
	
	@Override
	public void setIsEnabled(boolean isEnabled) {
		// Turns both channel groups on or off together.
		super.setIsEnabled(isEnabled);
		mIsEnabledGeneralChannels=isEnabled;
		mIsEnabledTrendAndPeak=isEnabled;
	}
		
	/**
	 * Each enable method updates the module's overall enabled state, so turning off the last
	 * enabled group disables the module.
	 */
	public void enableGeneralChannels(boolean enable){
		mIsEnabledGeneralChannels = enable;
		updateIsModuleEnabled();
	}
	
	/**
	 * @return is Gsr Metrics Channels Enabled
	 */
	public boolean isGeneralChannelsEnabled(){
		return mIsEnabledGeneralChannels;
	}
	
	public void enableTrendAndPeak(boolean enable){
		mIsEnabledTrendAndPeak = enable;
		updateIsModuleEnabled();
	}
	
	/**
	 * @return is Gsr Trend and Peak Channels Enabled
	 */
	public boolean isTrendAndPeakEnabled(){
		return mIsEnabledTrendAndPeak;
	}
	
	private void updateIsModuleEnabled(){
		if (!(mIsEnabledTrendAndPeak ||mIsEnabledGeneralChannels)){
			super.setIsEnabled(false);
		} else {
			super.setIsEnabled(true);
		}
	}

	/**
	 * Only the buffers and counters are reset; the peak finder's extremes, state flags, sample
	 * buffers and mGSRMetrics keep their values.
	 */
	public void resetAlgorithm()  throws Exception{
		resetAlgorithmBuffers();
	}

	public void resetAlgorithmBuffers(){
		// The buffers are cleared when the general channels are enabled; the counters below are
		// reset either way.
		if (mIsEnabledGeneralChannels){
			// Setting isSetSamplingRate back to false marks the rate as not yet derived from
			// timestamps.
			mTimestamps.clear();
			gsrDataRaw=null;
			mOutputChannels.clear();
			isSetSamplingRate=false;
			decayData.clear();
			riseData.clear();
			decayTime.clear();
			riseTime.clear();
		}
		mNumPeaks= 0; 
		mNumTrends=0;
	}

	/**
	 * With showDisabledChannels true both groups are listed, and channelPeakNum then appears once
	 * from each map.
	 */
	@Override

	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels){ //TODO: Change this method such that restrictive show the channels correctly. Test 
		List<ChannelDetails> listofChannelDetails = new ArrayList<ChannelDetails>();
		if (mAlgorithmDetails != null){
			if(showDisabledChannels || mIsEnabledGeneralChannels) {
				
				listofChannelDetails.addAll(mChannelMapRefGsrMetricsGeneral.values());
			} 
			if(showDisabledChannels || mIsEnabledTrendAndPeak) {	 
				listofChannelDetails.addAll(mChannelMapRefGsrTrendPeak.values());
			}

		}
		return listofChannelDetails;
	}


	/**
	 * Only marks the module initialized; the detectors themselves are built in setupAlgorithm.
	 */
	public void initialize() throws Exception{
		mInitialized=true;
		
	}
	
	/**
	 * Lists the channels from the last post-capture run, with each entry padded to 30 characters
	 * and no separator between entries; before such a run only the header text is returned.
	 */
	public String printBatchMetrics(){
		Object data=null;
		String outputString = "Results!!",unit="";
		for(String metric:mOutputChannels){
			data=mGSRMetrics.get(metric);
			unit=mAlgorithmChannelsMap.get(metric).mUnits;
			outputString+=String.format("%-30s \t%s (%s)", metric, data, unit);
		}
		
		return outputString;
	}

	/**
	 * Only "GSR" is accepted, and it maps input 0 to the resistance channel. processDataRealTime
	 * reads the associated sensor channels instead of this signal name.
	 */
	@Override
	public void setInputSignals(String valueToSet) {
		
		if ("GSR".equals(valueToSet)){
			setSignalName(SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE,0);
		}
		else {
			throw new Error("Cannot set GSR algorithm input signals with "+valueToSet+".");
		}	

		for(int i=0;i<NUM_INPUT_SIGNALS;i++){
			mSignalFormat[i]=CHANNEL_TYPE.CAL.toString();
		}
		setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
		setTimeStampFormat(CHANNEL_TYPE.CAL.toString());

	}

	/**
	 * Derives the rate from the smallest gap between timestamps: with two timestamps 0.0 and 0.2
	 * the period is 0.2 and the rate is 5, which is in Hz only if the timestamps are in seconds.
	 * Two equal timestamps give a period of 0 and an infinite rate, and fewer than two throw an
	 * Error.
	 */
	private void calculateSamplingRate(){
		double samplingRateHz;
		double samplingPeriodSec;
		List<Double> samplingPeriodSecList;
		int numTimestamps=mTimestamps.size();
		if(numTimestamps<2){
			throw new Error("Not enough timestamps to calculate sampling rate");
		}
		else if(numTimestamps==2){
			samplingPeriodSec= mTimestamps.get(1)- mTimestamps.get(0);
		}
		else{
			samplingPeriodSecList=mListStats.ListDiff(mTimestamps);

			samplingPeriodSec = Collections.min(samplingPeriodSecList);
		}
		samplingRateHz=1/samplingPeriodSec;
		
		setShimmerSamplingRate(samplingRateHz);
		isSetSamplingRate=true;
		
	}
	
	
	
	/**
	 * Read when processDataPostCapture builds its metrics object and when a worker is created.
	 */
	public void setWindow(double setTimeLength){
		mWindowLength=setTimeLength;
	}
	
	public static void setPeakDetectorHoldLengthMs(int milliSeconds){
		PEAK_AND_HOLD_LENGTH_MS=milliSeconds;
	}
	
	/**
	 * Truncates toward zero: 2.5 s becomes 2500 ms, and 0.0015 s becomes 1 ms.
	 */
	public static void setPeakDetectorHoldLengthS(double seconds){
		PEAK_AND_HOLD_LENGTH_MS= (int) (seconds*1000);
	}

	public static int getPeakDetectionHoldLengthMs(){
		return PEAK_AND_HOLD_LENGTH_MS;
	}
	/**
	 * Truncates to whole seconds, so 2500 ms reads back as 2; generateConfigMap keeps the fraction
	 * instead.
	 */
	public static int getPeakDetectionHoldLengthS(){
		return (int) (PEAK_AND_HOLD_LENGTH_MS/1000.0);
	}

	public double getWindowLength(){
		return mWindowLength;
	}
	
	
		// Starts a new thread that processes the given buffers
		public void threadStart( List<Double> rmBufferDecay, List<Double>  rmBufferDecayTime, List<Double>  rmBufferRise, List<Double>  rmBufferRiseTime, List<Double>  rmBufferSimp, List<Double>  rmBufferSimpTime,double window, double sampling) {
			// Runs the worker on its own named thread instead of an executor, so the caller does
			// not wait for its metrics. The worker is built from the fields mWindowLength and
			// mShimmerSamplingRate.
			try {
			Thread thread = new Thread(new GSRRealTimeModule(rmBufferDecay, rmBufferDecayTime,rmBufferRise,rmBufferRiseTime,rmBufferSimp,rmBufferSimpTime, mWindowLength,mShimmerSamplingRate));
			thread.setName("Skin_Conductance_Responce_Queuing");
			thread.start();

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		/**Runnable GSR requires the decay and rise time buffers to calculate the rise, amplitude and decay.
	*  The buffers require storing and recording the raw data points and the times were those data points were found**/

	public class GSRRealTimeModule implements Runnable {

		

		/**
		 * References to the list snapshots made by scrDetection; the worker only reads them.
		 */
		List<Double> rmBufferDecay;
		List<Double>  rmBufferDecayTime;
		List<Double>  rmBufferRiseTime;
		List<Double>  rmBufferRise;
		List<Double>  rmBufferSimpTime;
		List<Double>  rmBufferSimp;
		double window;
		double sampling;
		int h = 0;
		
		public GSRRealTimeModule(List<Double> rmBufferDecay,List<Double> rmBufferDecayTime, List<Double> rmBufferRise,List<Double> rmBufferRiseTime, List<Double> rmBufferSimp,List<Double> rmBufferSimpTime, double window, double sampling) {
			this.rmBufferDecay = rmBufferDecay;
			this.rmBufferDecayTime = rmBufferDecayTime;
			this.rmBufferRise = rmBufferRise;
			this.rmBufferRiseTime = rmBufferRiseTime;
			this.rmBufferSimp = rmBufferSimp;
			this.rmBufferSimpTime = rmBufferSimpTime;
			this.window = window;
			this.sampling = sampling;
		}
		/**
		 * While false, run writes no files and only updates mGSRMetrics and the shared fit state.
		 */
		boolean saveToFileOutput=false;
		/**
		 * Runs on the executor thread and writes the outer fields mGSRMetrics, hasPeaks,
		 * pastFitThread and isRealTime, which processDataRealTime reads after waiting for it.
		 */
		@Override
		public void run() {
			String path = "C:\\Users\\sampleuser\\Desktop\\Start\\GSR\\";          // path to where files are saved
			String fileExtension = ".csv";          // type of extension of the file
			String delim = "	";          // tab delimiter
			
			// keep the decay samples from the maximum up to the following minimum
			ArrayList<Double> rmBufferDecayChecked = new ArrayList<Double>();
			ArrayList<Double> rmBufferDecayCheckedMin = new ArrayList<Double>();
			ArrayList<Double> rmBufferDecayTimeCheckedMin = new ArrayList<Double>();
			// Collections.max throws on an empty list; scrDetection appends a sample to the decay
			// buffer on each call, so the buffer is never empty here. indexOf picks the first
			// occurrence of the maximum.
			int maxInd = rmBufferDecay.indexOf(Collections.max(rmBufferDecay));
			int gh=maxInd;
			while (gh < rmBufferDecay.size())
			        {
			    		rmBufferDecayChecked.add(rmBufferDecay.get(gh));
			            gh++;
			        }
			// Index of the first minimum counted from the maximum onward.
			int minInd = rmBufferDecayChecked.indexOf(Collections.min(rmBufferDecayChecked));
			int hh=0;
			// Keeps the samples from the maximum up to but not including that minimum. With maxInd
			// 3 and minInd 5, decay samples 3 to 7 and their times are kept.
			while (hh < minInd)
			        {
			    		rmBufferDecayCheckedMin.add(rmBufferDecayChecked.get(hh));
			    		rmBufferDecayTimeCheckedMin.add(rmBufferDecayTime.get(hh + maxInd));
			    	
			            hh++;
			        }
			
			// A full fit needs more than seven decay samples and a non-empty rise buffer;
			// otherwise only the level statistics are computed.
			if (rmBufferDecayCheckedMin.size()>7 && rmBufferRise.size()>0 ) {
				
				isRealTime = true;
				
				// Uses a fixed window of 10 rather than the window stored in this worker.
				GSRUpdateMetrics r = new GSRUpdateMetrics(10, mShimmerSamplingRate);

				r.metricOne(rmBufferSimp,rmBufferSimpTime, isRealTime);
				System.out.println("Mean:  "+r.getMean());
				System.out.println("AUC:  "+r.getAuc());
				
				r.metricTwo(rmBufferSimp,  isRealTime);
				System.out.println("STD:  "+r.getStd());
				System.out.println("Auc first:  "+r.getAucDerivative());
				// The fit starts from the previous worker's fit held in pastFitThread.
				r.lmFitting(decayData,decayTime,rmBufferDecayTimeCheckedMin,rmBufferDecayCheckedMin,isRealTime,pastFitThread,hasPeaks);
				System.out.println("Sum amplitudes:  "+r.getAmp());
				r.riseTimes(riseData,riseTime,rmBufferRiseTime,rmBufferRise,isRealTime);
				System.out.println("Rise:  "+r.getAvRiseTime());
				hasPeaks=true;
				pastFitThread =r.getFit();
				System.out.println("pastFit in thread:  "+pastFitThread);

				System.out.println("REALTIME:  "+h);
				h++;
				mGSRMetrics.put(ObjectClusterSensorName.MEAN,r.getMean());
				// Each completed response with a full fit reports a peak count of 1.0.
				mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM,1.0);
				mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE,r.getFirstDerivative()); 
				mGSRMetrics.put(ObjectClusterSensorName.AUC,r.getAuc());		
				mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE,r.getAucDerivative());		
				mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION,r.getStd());	
				mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME,r.getAvRiseTime());
				mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM,r.getAmp());
				mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT,r.getDecay());

				if(saveToFileOutput) {
					String fileName4D="realMetrics"; 
					String completePath4D=path+"\\"+fileName4D+fileExtension; 

					File file5D = new File(completePath4D); 		
					try {
						BufferedWriter writer = new BufferedWriter(new FileWriter(file5D,true));
						String contentSingle5D = "";
						contentSingle5D = contentSingle5D+r.getPeak()+delim+','+r.getAuc()+delim+','+r.getMean()+delim+','+r.getStd()+delim+','+r.getAucDerivative()+delim+','+r.getAvRiseTime()+delim+','+r.getDecay()+delim+','+r.getAmp()+',';// print per window on study all metric values  
						writer.write(contentSingle5D);
						writer.newLine();  
						writer.close();
					} catch (IOException e ) {
						e.printStackTrace();
					}

				}
				
			}else{
				// Fallback for short decays: rise time, amplitude and decay are stored as 0.0, the
				// peak count as 0.0, and hasPeaks is cleared for the next worker's fit.
				isRealTime = true;

				GSRUpdateMetrics nopeak = new GSRUpdateMetrics(10, mShimmerSamplingRate);
				
				nopeak.metricOne(rmBufferSimp,rmBufferSimpTime, isRealTime);
				System.out.println("Mean:  "+nopeak.getMean());
				System.out.println("AUC:  "+nopeak.getAuc());
				
				nopeak.metricTwo(rmBufferSimp,  isRealTime);
				System.out.println("STD:  "+nopeak.getStd());
				System.out.println("Auc first:  "+nopeak.getAucDerivative());
				hasPeaks = false;
				mGSRMetrics.put(ObjectClusterSensorName.MEAN,nopeak.getMean());
				mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM,0.0);
				mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE,nopeak.getFirstDerivative()); 
				mGSRMetrics.put(ObjectClusterSensorName.AUC,nopeak.getAuc());		
				mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE,nopeak.getAucDerivative());		
				mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION,nopeak.getStd());	
				mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME,0.0);
				mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM,0.0);
				mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT,0.0);

				if(saveToFileOutput) {
					String fileName4D="realMetrics"; 
					String completePath4D=path+"\\"+fileName4D+fileExtension; 

					File file5D = new File(completePath4D); 		
					try {
						BufferedWriter writer = new BufferedWriter(new FileWriter(file5D,true)); 
						String contentSingle5D = "";
						contentSingle5D = contentSingle5D+0+delim+','+nopeak.getAuc()+delim+','+nopeak.getMean()+delim+','+nopeak.getStd()+delim+','+nopeak.getAucDerivative()+delim+','+0.0+delim+','+0.0+delim+','+0.0+',';// print per window on study all metric values  
						writer.write(contentSingle5D);
						writer.newLine();  
						writer.close();
					} catch (IOException e ) {
						e.printStackTrace();
					}
				}
			}
			
			// Appends the raw response samples as one line when file output is enabled.
			if (saveToFileOutput) {
				try {
					String fileName5D="raw_real_data"; 
					String completePath5D=path+"\\"+fileName5D+fileExtension; 
					String content5D = "\"real data"+delim+"\"";
					File file5D = new File(completePath5D); 		
					BufferedWriter writer = new BufferedWriter(new FileWriter(file5D,true)); 

					for (int q=0;q<rmBufferSimp.size();q++){  //Loop will print all values of the raw buffer
						content5D="";
						content5D = content5D+rmBufferSimp.get(q)+delim;
						writer.write(content5D);
						writer.write(',');
					}
					writer.newLine();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
		}
		
	} //end Runnable

	/**
	 * Messages are ignored by this module.
	 */
	@Override
	public void eventDataReceived(ShimmerMsg shimmerMsg) {
		// not implemented
	}

	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		LinkedHashMap<String, Object> mapOfConfig = new LinkedHashMap<String, Object>();
		// The hold length is stored in seconds from its milliseconds, so a fractional setting
		// survives a save and load.
		mapOfConfig.put(DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S, getPeakDetectionHoldLengthMs()/1000.0);
		return mapOfConfig;
	}

	/**
	 * Goes through setSettings, so the stored value may be a String, Double or Integer, all read
	 * as seconds; other types are ignored.
	 */
	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
		if (mapOfConfigPerShimmer.containsKey(DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S)){
			setSettings(DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S, mapOfConfigPerShimmer
					.get(DatabaseConfigHandle.GSR_PEAK_HOLD_LENGTH_S));	
		}
		
	}
	

}
