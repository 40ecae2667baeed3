/*
 * Derives skin-response metrics from calibrated GSR resistance samples, in two modes that share
 * the mGSRMetrics map. In post-capture mode a list of clusters is read into arrays and smoothed,
 * and GSRUpdateMetrics computes the nine metrics. Each run appends CSV rows under the user's
 * desktop and returns one cluster of derived channels. In real-time mode each sample passes
 * through scrDetection, a trough-peak-trough state machine with a delta hysteresis. When a full
 * response is seen, it hands snapshots of its buffers to a GSRRealTimeModule worker. That worker
 * overwrites mGSRMetrics, which processDataRealTime copies into the sample's cluster after waiting
 * for the worker. The fields hasPeaks, pastFit and pastFitThread carry fitting state from one
 * segment or run to the next.
 */
package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.algorithms.util.ListStatistics;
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
 * One-shot algorithm registered through the static algoGsrMetrics details; the constructor hands
 * those to the base class and then applies the defaults in setupAlgorithm.
 */
@Deprecated
public class GSRMetricsModuleOld extends AbstractAlgorithm {
	private static final long serialVersionUID = -4476877662896013284L;

	/**
	 * Passed to the base class by setGeneralAlgorithmName.
	 */
	public static String GENERAL_ALGORITHM_NAME = "GSR Metrics";

	// window parameters
	private double mWindowLength;
	/**
	 * Copied into mWindowLength by setupAlgorithm; it can be replaced later through setSettings or
	 * setWindow.
	 */
	private final double mDefaultWindowLength = 30;

	// sampling rate in Hz
	private final double mDefaultSamplingRate = 15.5; // Hz
	
	/**
	 * Bound for the loop in setInputSignals that fills mSignalFormat, so only slot 0 is set.
	 */
	private static final int NUM_INPUT_SIGNALS = 1;
	/**
	 * Matches the nine ChannelDetails in algoGsrMetrics and is used only as an initial capacity.
	 */
	private static final int NUM_METRICS = 9;

	/**
	 * Set to "GSR" in setupAlgorithm, the only value setInputSignals accepts without throwing.
	 */
	private String gsrUsed;
	// this will store metrics...
	public LinkedHashMap<String, Object> mGSRMetrics = new LinkedHashMap<String, Object>(NUM_METRICS);

	// list of compatible Sensors
	private static final ShimmerVerObject svoSh3Module = new ShimmerVerObject(3,
			-1,-1,-1,-1,14);

	/**
	 * Added, along with the other three version objects, to mListOfCompatibleSVO by
	 * setSupportedVerInfo.
	 */
	private static final ShimmerVerObject svoSh3UnifiedModule = new ShimmerVerObject(3,
			-1,-1,-1,-1,48);

	private static final ShimmerVerObject svoSh4GsrModule = new ShimmerVerObject(58,
			-1,-1,-1,-1,-1);

	private static final ShimmerVerObject svoLogFile = new ShimmerVerObject(-1,
			-1,-1,-1,-1,-2);

	public double peakThres;
	public double ampThres;
	public double decayThres;
	public double riseTimeThres;
	public double firstDerivativeThres;
	public double aucThres;
	public double aucDerivativeThres;
	public double meanThres;
	public double standardDeviationThres;

	public double[] peakThresSegments;
	public double[] ampThresSegments;
	public double[] decayThresSegments;
	public double[] riseTimeThresSegments;
	public double[] firstDerivativeThresSegments;
	public double[] aucThresSegments;
	public double[] aucDerivativeThresSegments;
	public double[] meanThresSegments;
	public double[] standardDeviationThresSegments;

	/**
	 * Post-capture timestamps, index-aligned with gsrDataRaw; cleared by resetAlgorithmBuffers and
	 * read by calculateSamplingRate.
	 */
	public List<Double> mTimestamps = new ArrayList<Double>();
	/**
	 * Smoothed post-capture series; set to null again at the end of each branch that writes files.
	 */
	public List<Double> gsrData;
	/**
	 * Calibrated post-capture samples, one per input cluster, in input order.
	 */
	public double[] gsrDataRaw;
	public ListStatistics mListStats = new ListStatistics();

	/**
	 * Carried between runs: written by the post-capture fit and by the worker, and passed back
	 * into the next lmFitting call.
	 */
	boolean hasPeaks;


	/**
	 * Labels that act as keys for getSettings, setSettings and the two config options; only
	 * WINDOW_LENGTH and SAMPLING_RATE are switched on.
	 */
	public class GuiLabelConfig{
		public static final String WINDOW_LENGTH = "Window length";
		public static final String SAMPLING_RATE = "Sampling Rate (Hz)";
		public static final String GSR_SIGNAL_NAME = "GSR (kOhms)";
		public static final String GSR_SIGNAL_FORMAT = "GSR format";
		public static final String TIMESTAMP_SIGNAL_NAME = "mTimeStamp";
		public static final String TIMESTAMP_SIGNAL_FORMAT = "time format";
		public static final String PEAK_NUM_THRES = "Number of peaks thres P";
		public static final String AMPLITUDE_LIM_THRES = "Amplitude thres - Lim method A";
		public static final String DECAY_CONSTANT_THRES = "Decay Constant thres DC";
		public static final String RISE_TIME_THRES = "Rise Time thres RT";
		public static final String FIRST_DERIVATIVE_THRES = "First Derivative thres FD";
		public static final String AUC_THRES = "Area under the curve thres AUC";
		public static final String AUC_DERIVATIVE_THRES = "Area under the curve of first derivative thres AUCD";
		public static final String MEAN_THRES = "Mean thres M";
		public static final String STANDARD_DEVIATION_THRES = "Standard Deviation thres SD";
	}

	/**
	 * Channel names that double as the keys of mGSRMetrics; processGsrMetricsChannel looks metrics
	 * up by these strings, so a key and its ChannelDetails name must stay identical.
	 */
	public static class ObjectClusterSensorName {
		public static final String PEAK_NUM = "Number_of_peaks_P"; 
		public static final String AMPLITUDE_LIM = "Amplitude_-_Lim_method_A"; 
		public static final String DECAY_CONSTANT = "Decay_Constant_DC";
		public static final String RISE_TIME = "Rise_Time_RT"; 
		public static final String FIRST_DERIVATIVE = "First_Derivative_FD";
		public static final String AUC = "Area_under_the_curve_AUC";
		public static final String AUC_DERIVATIVE ="Area_under_the_curve_of_first_derivative_AUCD";
		public static final String MEAN = "Mean_M";
		public static final String STANDARD_DEVIATION = "Standard_Deviation_SD";
	}

	/**
	 * Second argument of each ChannelDetails below.
	 */
	public static class DatabaseChannelHandles {
		public static final String PEAK_NUM = "GSR_PEAK_NUM"; 
		public static final String AMPLITUDE_LIM = "GSR_AMPLITUDE_LIM"; 
		public static final String DECAY_CONSTANT = "GSR_DECAY_CONSTANT";
		public static final String RISE_TIME = "GSR_RISE_TIME"; 
		public static final String FIRST_DERIVATIVE = "GSR_FIRST_DERIVATIVE";
		public static final String AUC = "AUC";
		public static final String AUC_DERIVATIVE ="GSR_AUC_DERIVATIVE";
		public static final String MEAN = "GSR_MEAN";
		public static final String STANDARD_DEVIATION = "GSR_STANDARD_DEVIATION";
	}

	public static class GuiLabelAlgorithmGrouping {
		public static String GSR_Metrics = "GSRMetrics";
	}
	
	/**
	 * Each channel is CAL-only, with the unit string that the post-capture output reads back
	 * through mAlgorithmChannelsMap.
	 */
	private static final ChannelDetails channelPeakNum = new ChannelDetails(ObjectClusterSensorName.PEAK_NUM, DatabaseChannelHandles.PEAK_NUM, "no_units", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelAmpLim = new ChannelDetails(ObjectClusterSensorName.AMPLITUDE_LIM, DatabaseChannelHandles.AMPLITUDE_LIM, "kOhms", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelDecayConstant = new ChannelDetails(ObjectClusterSensorName.DECAY_CONSTANT, DatabaseChannelHandles.DECAY_CONSTANT, "ms", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelRiseTime = new ChannelDetails(ObjectClusterSensorName.RISE_TIME, DatabaseChannelHandles.RISE_TIME, "ms", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelFirstDerivative = new ChannelDetails(ObjectClusterSensorName.FIRST_DERIVATIVE, DatabaseChannelHandles.FIRST_DERIVATIVE, "kOhms/s", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelAuc = new ChannelDetails(ObjectClusterSensorName.AUC, DatabaseChannelHandles.AUC, "kOhm.s", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelAucDerivative = new ChannelDetails(ObjectClusterSensorName.AUC_DERIVATIVE, DatabaseChannelHandles.AUC_DERIVATIVE, "kOhms", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelMean= new ChannelDetails(ObjectClusterSensorName.MEAN, DatabaseChannelHandles.MEAN, "kOhms", Arrays.asList(CHANNEL_TYPE.CAL));
	private static final ChannelDetails channelStandardDeviation= new ChannelDetails(ObjectClusterSensorName.STANDARD_DEVIATION, DatabaseChannelHandles.STANDARD_DEVIATION, "kOhms", Arrays.asList(CHANNEL_TYPE.CAL));

	// --- Configuration options start ---//

	private ConfigOptionDetails aCODWindowLength = new ConfigOptionDetails(
			GuiLabelConfig.WINDOW_LENGTH,
			"GSR_Peak_Hold_Length", 
			GUI_COMPONENT_TYPE.TEXTFIELD,
			mListOfCompatibleSVO);
	
	/**
	 * Unlike the window option, this one is built with a null second argument.
	 */
	private ConfigOptionDetails aCODSamplingRate = new ConfigOptionDetails(
			GuiLabelConfig.SAMPLING_RATE,
			null,
			GUI_COMPONENT_TYPE.TEXTFIELD,
			mListOfCompatibleSVO);
	
	// --- Configuration options end ---//

	public static final AlgorithmDetails algoGsrMetrics = new AlgorithmDetails(
			GuiLabelAlgorithmGrouping.GSR_Metrics, // ALGORITHM_CONFIG_NAME
			GuiLabelAlgorithmGrouping.GSR_Metrics, // ALGORITHM_GUI_LABEL
			Arrays.asList(SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE),
			512L, 
			Arrays.asList(19),
			"no_units",
			Arrays.asList(channelPeakNum,
					channelAmpLim,
					channelDecayConstant,
					channelRiseTime,
					channelFirstDerivative,
					channelAuc,
					channelAucDerivative,
					channelMean,
					channelStandardDeviation));
	
		
	/**
	 * Static initializers run in textual order, so algoGsrMetrics must stay declared above this
	 * line; otherwise createAlgoMap would read a null and fail on mAlgorithmName.
	 */
	public static final Map<String, AlgorithmDetails> mAlgorithmMapRef = createAlgoMap();

	/**
	 * Builds a read-only map with a single entry, keyed by the algorithm name.
	 */
	private static Map<String, AlgorithmDetails> createAlgoMap() {
		Map<String, AlgorithmDetails> aMap = new LinkedHashMap<String, AlgorithmDetails>();
		aMap.put(algoGsrMetrics.mAlgorithmName, algoGsrMetrics);
		return Collections.unmodifiableMap(aMap);
	}
	
	/**
	 * Groups the algorithm under the GSR metrics tile and exposes the window and sampling-rate
	 * settings.
	 */
	private static final SensorGroupingDetails sGDGsrMetrics = new SensorGroupingDetails(
			Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GSR_METRICS.getTileText(), 
			Arrays.asList(algoGsrMetrics), 
			Arrays.asList(GuiLabelConfig.WINDOW_LENGTH, GuiLabelConfig.SAMPLING_RATE),
			0);

	/**
	 * setupAlgorithm runs after the base constructor, so its defaults overwrite anything the base
	 * class set for these fields.
	 */
	public GSRMetricsModuleOld() {
		super(algoGsrMetrics);
		setupAlgorithm();
	}

	/**
	 * Resets the mode, the window, the sampling rate, the input signal names and the timestamp
	 * format, and starts an empty output-channel list that processDataPostCapture later fills.
	 */
	@Override
	public void setupAlgorithm() {
		super.setupAlgorithm();

		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_ONE_SHOT;

		mWindowLength = mDefaultWindowLength;
		// Default rate of 15.5; setSettings or calculateSamplingRate may replace it.
		mShimmerSamplingRate = mDefaultSamplingRate;
		
		gsrUsed = "GSR";

		// Must stay "GSR": any other value makes setInputSignals throw an Error.
		setInputSignals(gsrUsed);

		// processDataRealTime uses this format when it looks up the timestamp cluster.
		mTimeStampFormat = CHANNEL_TYPE.CAL.toString();

		// Left empty here; processDataPostCapture adds one name per metric key.
		mOutputChannels = new ArrayList<String>(NUM_METRICS);
	}

	@Override
	public void setGeneralAlgorithmName() {
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}

	@Override
	public void setFilteringOption() {
		// The input is used unfiltered.
		mFilteringOptions = FILTERING_OPTION.NONE;
	}

	/**
	 * Left empty, so no minimum rate is set here.
	 */
	@Override
	public void setMinSamplingRateForAlgorithm() {
	}

	@Override
	public void setSupportedVerInfo() {
		// Registers all four version objects as compatible.
		mListOfCompatibleSVO.add(svoSh3Module);
		mListOfCompatibleSVO.add(svoSh3UnifiedModule);
		mListOfCompatibleSVO.add(svoSh4GsrModule);
		mListOfCompatibleSVO.add(svoLogFile);
	}

	@Override
	public void generateConfigOptionsMap() {
		addConfigOption(aCODWindowLength);
		addConfigOption(aCODSamplingRate);
	}

	@Override
	public void generateAlgorithmGroupingMap() {
		// Keyed by the grouping's ordinal, so it is replaced if another grouping uses the same
		// ordinal.
		mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GSR_METRICS.ordinal(), sGDGsrMetrics);
	}

	/**
	 * Returns null for any label other than the two handled; a null componentName throws
	 * NullPointerException, because Java switches on strings call hashCode.
	 */
	@Override
	public Object getSettings(String componentName) {
		Object returnValue = null;
		switch (componentName){
		case (GuiLabelConfig.WINDOW_LENGTH):
			returnValue = getWindowLength();
			break;
		case (GuiLabelConfig.SAMPLING_RATE):
			returnValue = getShimmerSamplingRate();
			break;
		
		}
		return returnValue;
	}

	@Override
	public Object getDefaultSettings(String componentName) {
		// Returns null for every component.
		return null;
	}

	/**
	 * Accepts either a Double or a numeric String. For example, "45" becomes a window of 45.0,
	 * while an empty string is ignored. A non-numeric string throws NumberFormatException, and
	 * values of any other type, such as an Integer, are silently dropped.
	 */
	@Override
	public void setSettings(String componentName, Object valueToSet) {
		switch (componentName){
		case (GuiLabelConfig.WINDOW_LENGTH):
			//checking the type of valueToSet, they can be either Double or String
			if (valueToSet instanceof String) {
				if (((String) valueToSet).length()>0)
					setWindow(Double.parseDouble((String) valueToSet));
			} else if (valueToSet instanceof Double) {
				setWindow((double)valueToSet);
			}
			break;
		case (GuiLabelConfig.SAMPLING_RATE):
			//checking the type of valueToSet, they can be either Double or String
			if (valueToSet instanceof String) {
				if (((String) valueToSet).length()>0)
					setShimmerSamplingRate(Double.parseDouble((String) valueToSet));
			} else if (valueToSet instanceof Double) {
				setShimmerSamplingRate((double)valueToSet);
			}
			break;
		}
	}

	/**
	 * Reads nothing from the map.
	 */
	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer){

	}

	/**
	 * No config map is produced; callers receive null.
	 */
	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		return null;
	}


    /**
     * Handles one sample: it reads the calibrated resistance and the timestamp, feeds them to
     * scrDetection and then appends all nine metric channels to the same cluster. A fresh
     * single-thread executor is made per call, so at most one worker runs per sample.
     */
    public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception {
    	isRealTime = true;
        Collection<FormatCluster> gsrFormats = ojc.getCollectionOfFormatClusters(SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE);
        FormatCluster formatCluster = ObjectCluster.returnFormatCluster(gsrFormats,CHANNEL_TYPE.CAL.toString()); // retrieve the calibrated data
        double calts = 0;
        double gsrDataRaw = formatCluster.mData;	
        Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
    	FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat); // retrieve the calibrated data
    	calts = formatClusterTime.mData;
    	
    	ExecutorService executor = Executors.newSingleThreadExecutor();
		scrDetection(gsrDataRaw, calts, executor);
		// The worker's metrics are ready for this sample's output.
		executor.shutdown();
		// Blocks for up to one minute; if the worker is still running when that time passes, the
		// loop below copies whatever mGSRMetrics holds at that moment.
		executor.awaitTermination(1, TimeUnit.MINUTES);
        // Loop to dynamically go through all channels of the algo
		for (ChannelDetails channelDetails:algoGsrMetrics.getChannelDetails()) {
			// Appends the channels in the declared order of algoGsrMetrics, nine values per
			// sample.
			processGsrMetricsChannel(ojc, channelDetails);
		}  
		
        // Return results
        AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
        // Wraps the same cluster that came in, now carrying the metric channels.
        return aro;
    }

    /**
     * Writes -1 when a metric is missing or not a Double. Before the first response is detected
     * the map is empty, so all nine channels get -1. FIRST_DERIVATIVE holds a collection, which
     * has size() and get(q) below, so it also comes out as -1. The index keeper is advanced once
     * per value added.
     */
    private void processGsrMetricsChannel(ObjectCluster ojc, ChannelDetails channelDetails){
    	double result = -1;
    	Object object = mGSRMetrics.get(channelDetails.mObjectClusterName);
		if(object instanceof Double) {
			result = (double)object;
		}
		ojc.addCalData(channelDetails, result);
    	ojc.incrementIndexKeeper();
    }
    
    /**
     * scrDetection sets this to 0.5 on every call, so the 0.04 initial value lasts only until the
     * first real-time sample.
     */
    public double delta = 0.04; 

    /**
     * True in the real-time paths and false in post-capture; it is passed to each GSRUpdateMetrics
     * metric call.
     */
    boolean isRealTime;
	/**
	 * lookForMax and firstMin together select the scrDetection phase: waiting for the first rise,
	 * tracking a peak, or waiting for the closing rise.
	 */
	boolean lookForMax = false;
	boolean scrDetected = false;
	boolean firstMin = false;
	boolean storeRise = false;
	boolean storeDecay = false;
	
	/**
	 * Infinite starts make the first sample set both extremes.
	 */
	double mn = Double.POSITIVE_INFINITY, mx = Double.NEGATIVE_INFINITY;
	/**
	 * A position of 0 is treated as unset, so extremes seen at timestamp 0 are never recorded as a
	 * trough or a peak.
	 */
	double mxpos = 0, mnpos = 0;
	
	/**
	 * Troughs and peaks found by scrDetection, with their timestamps; these lists only grow.
	 */
	public List<Double> minTabDataReal = new ArrayList<Double>();
	public List<Double> minTabPosReal = new ArrayList<Double>();
	public List<Double> maxTabDataReal = new ArrayList<Double>();
	public List<Double> maxTabPosReal = new ArrayList<Double>();
	
	/**
	 * Working buffers for the current response; scrDetection copies them for the worker and then
	 * clears them.
	 */
	List<Double> bufferSimp = new ArrayList<Double>();
	List<Double> bufferSimpTime = new ArrayList<Double>();
	List<Double> bufferRise = new ArrayList<Double>();
	List<Double> bufferDecay = new ArrayList<Double>();
	List<Double> bufferRiseTime = new ArrayList<Double>();
	List<Double> bufferDecayTime = new ArrayList<Double>();

	/**
	 * Finds one response per trough, peak and trough using a delta of 0.5. A rise of more than
	 * delta above the running minimum records the opening trough. A fall of more than delta below
	 * the running maximum records the peak. A second rise of more than delta records the closing
	 * trough and hands the buffers to the worker.
	 */
	public void scrDetection(double data, double time, ExecutorService executor){
		isRealTime = true;
		
		double currentData = data;
		
		 delta = 0.5;
		
		// Every sample enters the plain buffer, which feeds the worker's mean, AUC and SD.
		bufferSimp.add(data);
		bufferSimpTime.add(time);
		
		// Both flags are forced true just before their checks, so every sample is buffered for
		// rise and decay whatever the phase; the values set further down do not change this.
		storeRise = true;
		if (storeRise){
				bufferRise.add(data);
				bufferRiseTime.add(time);
				}
		
		storeDecay = true;
		if (storeDecay){
				bufferDecay.add(data);
				bufferDecayTime.add(time);
				}
		
			// The running extremes are updated before the phase tests, so the current sample can
			// be the maximum it is compared against.
			if ( currentData > mx ) {
			      mx = currentData;
			      mxpos = time;
			    }
		
			if ( currentData < mn ) {
			      mn = currentData;
			      mnpos = time;
			    }
		
		// Peak phase. Worked example with delta 0.5: samples 10.0, 9.0, 9.6, 10.5 at times 1 to 4
		// make the maximum 10.5 at time 4. Then 9.9 at time 5 is below 10.0, so (10.5, 4) becomes
		// a peak and the minimum restarts at 9.9.
		if ( lookForMax ) {
			 if ( currentData < mx-delta ) {
	            if (mxpos != 0){
	            maxTabDataReal.add(mx);
	            maxTabPosReal.add(mxpos);
	            
	              // END OF PEAK, STORE 
	              storeDecay = true;
	              storeRise = false;
	              // The peak is appended again, after the current sample, so the decay buffer
	              // holds it twice: 10.0, 9.0, 9.6, 10.5, 9.9, 10.5 in the example.
	              bufferDecay.add(mx);
	              bufferDecayTime.add(mxpos);
	              }
	            // The minimum restarts at the sample that ended the peak, so the closing trough is
	            // searched only from here onward.
	            mn = currentData;
	            mnpos = time;
	            lookForMax = false;
	            
	        }
		 }
		else if(!lookForMax && !firstMin){
			// First-rise phase. In the example the minimum 9.0 at time 2 is passed when 9.6 at
			// time 3 exceeds 9.5. That records the trough (9.0, 2) and starts peak tracking from
			// 9.6.
			if ( currentData > mn+delta ) {
				if (mnpos != 0){
					
				System.out.println("MN  " + mn);
		          minTabDataReal.add(mn);
		          minTabPosReal.add(mnpos);
		          mx = currentData;
		          mxpos = time;
		        
		          lookForMax = true;
		          firstMin = true;
		          
		         // START OF PEAK, STORE
		          storeRise = true;
		          storeDecay = false;
		          // The sample that opened the rise is appended again, so it appears twice in the
		          // rise buffer.
		          bufferRise.add(mx);
		          bufferRiseTime.add(mxpos);
				}
			}
		 }
		else {
			// Closing phase. In the example 9.2 at time 6 lowers the minimum, and 9.8 at time 7
			// exceeds 9.7, so (9.2, 6) is recorded and one response is complete.
			if ( currentData > mn+delta ) {
				//FIRST BUFFER
	          minTabDataReal.add(mn);
	          minTabPosReal.add(mnpos);
	          scrDetected = true;
	          
	         // END OF PEAK, STORE
	          storeRise = false;
	          storeDecay = false;
	          // This assignment is undone by the reset below in the same call, which clears
	          // lookForMax before returning.
	          lookForMax = true;
	          mx = currentData;
	          mxpos = time;
	        }
			
			if (scrDetected) {
				isRealTime = true;
				// The worker gets its own copies because the originals are cleared a few lines
				// below; passing the live lists would empty the worker's input.
				List<Double> rmBufferSimp = new ArrayList<Double>(bufferSimp);
				List<Double> rmBufferSimpTime = new ArrayList<Double>(bufferSimpTime);
				List<Double> rmBufferDecayTime = new ArrayList<Double>(bufferDecayTime);
				List<Double> rmBufferDecay = new ArrayList<Double>(bufferDecay);
				List<Double> rmBufferRiseTime = new ArrayList<Double>(bufferRiseTime);
				List<Double> rmBufferRise = new ArrayList<Double>(bufferRise);
				
				
				// The copied buffers, the current window and the sampling rate are handed to an
				// inner worker that writes into this object's fields.
				Runnable worker = new GSRRealTimeModule(rmBufferDecay,rmBufferDecayTime,rmBufferRise,rmBufferRiseTime,rmBufferSimp, rmBufferSimpTime, mWindowLength, mShimmerSamplingRate);
				
				// Runs on the executor made by processDataRealTime, which waits for it before
				// reading mGSRMetrics.
				executor.execute(worker);
				
				
				   bufferRise.clear();
				   bufferRiseTime.clear();
				   
				   bufferDecay.clear();
				   bufferDecayTime.clear();
				   
				   bufferSimp.clear();
				   bufferSimpTime.clear();
				   
				   
				   // Returns to the first-rise phase. mn and mx keep their last values, so in the
				   // example the next trough needs a rise above 9.7 unless a lower sample comes
				   // first.
				   scrDetected = false;
				   lookForMax = false;
				   firstMin = false;
				   storeRise = false;
				   storeDecay = false;
			}

		}

}
	
	/**
	 * Fit from the previous post-capture run, fed into the next lmFitting call; it is set to null
	 * when a run finds no peaks.
	 */
	public List<Double> pastFit;
	/**
	 * Fit carried between real-time workers in the same way.
	 */
	public List<Double> pastFitThread;
	
	/**
	 * Segments split out by decaySplit in post-capture. The worker's lmFitting and riseTimes calls
	 * also read them, and they are cleared after each run that fills them.
	 */
	public ArrayList<ArrayList<Double>> decayData = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> riseData = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> riseTime = new ArrayList<ArrayList<Double>>();
	public ArrayList<ArrayList<Double>> decayTime = new ArrayList<ArrayList<Double>>();
		  	
	
	public List<Double> rmBufferSimp;
	public List<Double> rmBufferSimpTime;
	public List<Double> rmBufferDecayTime;
	public List<Double> rmBufferDecay;
	public List<Double> rmBufferRiseTime;
	public List<Double> rmBufferRise;
	
    /**
     * Expects a List of ObjectCluster, with at least one entry, because the first cluster names
     * the output. The run has four stages: it gathers the samples, smooths them, computes the
     * metrics and appends CSV rows, then builds one output cluster.
     */
    @SuppressWarnings("unchecked")
	public AlgorithmResultObject processDataPostCapture(Object objL) throws Exception {
    	
    	// A non-List argument throws ClassCastException here.
    	List<?> objectList = (List<?>)objL;
    	isRealTime = false;
    	
    	int numSamples = objectList.size();
    	// Sized to the input; both the list and the array are refilled on each run.
    	mTimestamps = new ArrayList<Double>(numSamples);
    	gsrDataRaw = new double[numSamples];
    	
        double dataValue;
        int sampleIndex=0;
        
        for(Object object : objectList) {
            ObjectCluster ojc = (ObjectCluster)object;
            // Reads the channels named "GSR" and "time", which differ from the names
            // processDataRealTime uses.
            Collection<FormatCluster> gsrFormats = ojc.getCollectionOfFormatClusters("GSR"); //retrieve all possible formats for the current sensor device
            FormatCluster formatCluster = ObjectCluster.returnFormatCluster(gsrFormats,CHANNEL_TYPE.CAL.toString()); // retrieve the calibrated data
        	dataValue = formatCluster.mData;
        	gsrDataRaw[sampleIndex] = dataValue;
        	
        	Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters("time");
        	FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,CHANNEL_TYPE.CAL.toString()); // retrieve the calibrated data
        	// Inserting at sampleIndex is an append here, because sampleIndex always equals the
        	// current size.
        	mTimestamps.add(sampleIndex, formatClusterTime.mData);
        	sampleIndex++;
        }
        
        // The window files go under the running user's desktop, whose folders are made here.
        String path = System.getProperty("user.home") + "//Desktop//Start//GSR//";
        new File(path).mkdirs();
        String fileExtension = ".csv";
        
        String delim = "\t";
        // Built with the window and rate as they are at this point; the next line's reassignment
        // does not reach g.
        GSRUpdateMetrics g = new GSRUpdateMetrics(mWindowLength, mShimmerSamplingRate);
        
        mShimmerSamplingRate = getShimmerSamplingRate();

        
        // Every later metric is computed from this smoothed series, not from gsrDataRaw.
        gsrData = g.smooth(10, gsrDataRaw);
        String fileName2D = "Smooth";
        String completePath2D = path
                              + "\\"
                              + fileName2D
                              + fileExtension;

        File file2D = new File(completePath2D);
        // Opened in append mode, so each run adds one line, and every value is followed by a tab
        // and a comma.
        BufferedWriter writer2D = new BufferedWriter(new FileWriter(file2D, true));      
        for (int q = 0; q < gsrData.size(); q++) {
        	String content2D = "";
        	content2D += gsrData.get(q) + delim;
        	writer2D.write(content2D);  
        	writer2D.write(',');
        }
        writer2D.newLine();
        writer2D.close();
        
        // metricOne gets the timestamps and metricTwo does not; the getters below read the results
        // of both calls.
        g.metricOne(gsrData, mTimestamps,isRealTime);
        
        g.metricTwo(gsrData,isRealTime);
        
        // Number of minima; together with the peak count it picks which of the two branches runs.
        int mins = g.getMin();
        
        // These six metrics are set on every run, and the three shape metrics depend on the
        // branch. If peaks exist but the minima count is 0, neither branch runs. In that case rise
        // time, amplitude and decay keep their earlier values or stay absent, and no metric files
        // are written.
        mGSRMetrics.put(ObjectClusterSensorName.MEAN, g.getMean()); 
        mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM, g.getPeak()); 
        mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE, g.getFirstDerivative());
        mGSRMetrics.put(ObjectClusterSensorName.AUC, g.getAuc()); 
        mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE, g.getAucDerivative()); 
        mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION, g.getStd());
        
        // With no peaks the shape metrics are zero, and pastFit is cleared so the next run passes
        // null to lmFitting.
        if (g.getPeak()==0){
        	hasPeaks = false;
        	pastFit = null;
        	mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME, 0.0); 
            mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM, 0.0); 
            mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT, 0.0);
            
            gsrData = null;
            
        	String fileName = "MetricsPerSegment";
            String completePath = path
                                  + "\\"
                                  + fileName
                                  + fileExtension;

             File file = new File(completePath);
             BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
             // Row order: peaks, AUC, mean, SD, AUCD, average rise time, decay, amplitude; each
             // value ends with a tab and a comma.
             String contentSingle = g.getPeak()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getAuc()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getMean()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getStd()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getAucDerivative()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getAvRiseTime()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getDecay()
            		 				+ delim 
            		 				+ ','
            		 				+ g.getAmp()
            		 				+ ',';
           writer.write(contentSingle); 
           writer.newLine();
           writer.close();
           
           // saving out first derivatives
           String fileName1D = "MetricsPerSegment1D";
           // The first derivative is written as its own row, one cell per element.
           String completePath1D = path
                   				+ "\\"
                   				+ fileName1D
                   				+ fileExtension;

           
           File file1D = new File(completePath1D);
           BufferedWriter writer1D = new BufferedWriter(new FileWriter(file1D, true));      
           for (int q = 0; q < g.getFirstDerivative().size(); q++) {
          	String content1D = "";
          	content1D += g.getFirstDerivative().get(q) + delim;
          	writer1D.write(content1D);  
          	writer1D.write(',');
           }
           writer1D.newLine();
           writer1D.close();
        	
        }
        else if (g.getPeak() >0 && mins >0){
        
        	// Must run before the four getters below, which read the rise and decay segments it
        	// splits out.
        	g.decaySplit(gsrData, mTimestamps);
    		
	        decayData = g.getDecayData();
	        decayTime = g.getDecayTime();
	        riseData = g.getRiseData();
	        riseTime = g.getRiseTimeData();
	        
	        // Besides this run's segments, the fit receives the real-time decay buffers, the
	        // previous pastFit and hasPeaks, so results depend on earlier runs and on real-time
	        // samples buffered so far.
	        g.lmFitting(decayData, decayTime, bufferDecayTime, bufferDecay, isRealTime, pastFit, hasPeaks);
	        g.riseTimes(riseData, riseTime, bufferRiseTime, bufferRise, isRealTime);
	        
	        // The fitter's updated state is stored for the next run.
	        hasPeaks = g.getHasPeaks();
	        pastFit = g.getFit();
	        
	        mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME, g.getAvRiseTime()); 
	        mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM, g.getAmp()); 
	        mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT, g.getDecay());        
	        System.out.println("TRANSFER:  "+pastFit);
	        String fileName = "MetricsPerSegment";
	        String completePath = path
	                              + "\\"
	                              + fileName
	                              + fileExtension;
	        

        File file = new File(completePath);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));

        // Same column order as the no-peak row, so both branches append to one consistent file.
        String contentSingle = g.getPeak()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getAuc()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getMean()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getStd()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getAucDerivative()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getAvRiseTime()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getDecay()
        		 				+ delim 
        		 				+ ','
        		 				+ g.getAmp()
        		 				+ ',';
        
        writer.write(contentSingle); 
        writer.newLine();
        writer.close();
        
        
        // saving out first derivatives
        String fileName1D = "MetricsPerSegment1D";
        String completePath1D = path
                              + "\\"
                              + fileName1D
                              + fileExtension;

        
        File file1D = new File(completePath1D);
        BufferedWriter writer1D = new BufferedWriter(new FileWriter(file1D, true));      
        // First-derivative row for this run, appended to the same file as in the no-peak branch.
        for (int q = 0; q < g.getFirstDerivative().size(); q++) {
       	String content1D = "";
       	content1D += g.getFirstDerivative().get(q) + delim;
       	writer1D.write(content1D);  
       	writer1D.write(',');
        }
        writer1D.newLine();
        writer1D.close();

        // Emptied so that neither the worker nor the next run sees this run's segments.
        decayData.clear();
        riseData.clear();
        decayTime.clear();
        riseTime.clear();
        gsrData = null;
	      }

        // The output cluster takes the name and address of the first input cluster.
        String objectName = ((ObjectCluster)objectList.get(0)).getShimmerName();
        String btAddress = ((ObjectCluster)objectList.get(0)).getMacAddress();
        ObjectCluster outputObjectCluster = new ObjectCluster(objectName, btAddress);
        // Rebuilt from the map's key order. A LinkedHashMap keeps first-insertion order, so after
        // a first run the order is MEAN, PEAK_NUM, FIRST_DERIVATIVE, AUC, AUC_DERIVATIVE,
        // STANDARD_DEVIATION, RISE_TIME, AMPLITUDE_LIM, DECAY_CONSTANT.
        mOutputChannels.clear();
        		for (Map.Entry<String, Object> gsrMetric : mGSRMetrics.entrySet()) {
        		mOutputChannels.add(gsrMetric.getKey());
        		Object obj = gsrMetric.getValue();
        		// Scalars and lists are added as DERIVED data; a value of any other type adds no
        		// data, although its key still enters mOutputChannels.
        		if (obj instanceof Double){
        			outputObjectCluster.addDataToMap(gsrMetric.getKey(), CHANNEL_TYPE.DERIVED.toString(), mAlgorithmChannelsMap.get(gsrMetric.getKey()).mUnits, (double)obj);
        		}
        		else if (obj instanceof List){
        			List<Double> value = (List<Double>)obj;
        			outputObjectCluster.addDataToMap(gsrMetric.getKey(), CHANNEL_TYPE.DERIVED.toString(), mAlgorithmChannelsMap.get(gsrMetric.getKey()).mUnits, value);
        		}
        	}
        AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType,outputObjectCluster, mTrialName);
        return aro;

    }

	/**
	 * Delegates to resetAlgorithmBuffers.
	 */
	@Override
	public void resetAlgorithm() throws Exception {
		resetAlgorithmBuffers();
	}
	
	@Override
	public void resetAlgorithmBuffers() {
		// Clears only the post-capture inputs and segment lists. mGSRMetrics, hasPeaks, pastFit,
		// pastFitThread and the scrDetection state and buffers all survive a reset.
		mTimestamps.clear();
		gsrDataRaw = null;
		mOutputChannels.clear();
		// Lets a later calculateSamplingRate call set the rate again.
		isSetSamplingRate = false;
		decayData.clear();
        riseData.clear();
        decayTime.clear();
	    riseTime.clear();
	    
	}
	
	@Override
	public void initialize() throws Exception{
		// Only marks the algorithm initialized and allocates nothing.
		mInitialized = true;
	}
	

    /**
     * Joins one entry per output channel with no separator between entries. Each entry is the name
     * left-aligned in 30 characters, a tab, the value and the unit in brackets. For example,
     * Mean_M with 5.2 gives Mean_M, 24 spaces, a tab, then 5.2 (kOhms).
     */
    public String printBatchMetrics() {
    	Object data = null;
    	String outputString = "Results!!";
    	String unit = "";
    	for(String metric : mOutputChannels) {
    	    data = mGSRMetrics.get(metric);
    	    unit = mAlgorithmChannelsMap.get(metric).mUnits;
    
    		outputString += String.format("%-30s \t%s (%s)",metric,data,unit);
    		
    	}
    	return outputString;
    }
    
    private boolean isSetSamplingRate = false;
    /**
     * Uses the smallest gap between timestamps, which gives the highest rate. For example,
     * timestamps 0, 64 and 128 give gaps of 64 and a rate of 1/64 = 0.015625. Duplicate timestamps
     * make the smallest gap 0, and double division then yields Infinity. Fewer than two timestamps
     * throws an Error.
     */
    private void calculateSamplingRate(){
    	int numTimestamps = mTimestamps.size();
    	double samplingPeriodSec;
		if (numTimestamps < 2) {
			throw new Error(
					"Not enough timestamps to calculate sampling rate");
		} else if (numTimestamps == 2) {
			// if only 2 samples, just use the difference
			samplingPeriodSec = mTimestamps.get(1) - mTimestamps.get(0);
		} 
		else {
			// The pairwise differences of consecutive timestamps.
			List<Double> samplingPeriodSecList = mListStats.ListDiff(mTimestamps);
			samplingPeriodSec = Collections.min(samplingPeriodSecList);
		}
		double samplingRateHz = 1.0d/samplingPeriodSec;
		setShimmerSamplingRate(samplingRateHz);
		isSetSamplingRate = true;
    } 
	
	/**
	 * Binds input slot 0 to the calibrated resistance channel and the timestamp to the calibrated
	 * TIMESTAMP channel.
	 */
	public void setInputSignals(String valueToSet){
		if ("GSR".equals(valueToSet)){
			setSignalName(SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE,0);
			for (int i=0;i<NUM_INPUT_SIGNALS;i++){
				mSignalFormat[i]=CHANNEL_TYPE.CAL.toString();			
			}
		}else {
			throw new Error("Cannot set GSR algorithm input signals with " + valueToSet + ".");
		}
		
        // Runs only for "GSR", because every other value throws first.
        setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
        setTimeStampFormat(CHANNEL_TYPE.CAL.toString());
	}


	/**
	 * Stored without range checks; 0 or a negative value passes straight into GSRUpdateMetrics.
	 */
	public void setWindow(double windowLength){
		mWindowLength=windowLength;
	}
	
	public double getWindowLength(){
		return mWindowLength;
	}

    /**
     * Inner, non-static worker. It reads and writes the outer object's mGSRMetrics, hasPeaks,
     * pastFitThread and segment lists from the executor thread, and processDataRealTime reads that
     * state only after awaitTermination.
     */
    public class GSRRealTimeModule implements Runnable {
    	
    	/**
    	 * False here and never changed in the shown code, so the file-writing blocks in run are
    	 * skipped.
    	 */
    	boolean saveToFileOutput = false;
        List<Double> rmBufferDecay;
        List<Double> rmBufferDecayTime;
        List<Double> rmBufferRiseTime;
        List<Double> rmBufferRise;
        List<Double> rmBufferSimpTime;
        List<Double> rmBufferSimp;
        double window;
        double sampling;
        /**
         * Counts the responses processed by peak fitting, for the console log.
         */
        int h = 0;
    	
    	/**
    	 * Holds the copies made by scrDetection, which no other code modifies once they are handed
    	 * over.
    	 */
    	public GSRRealTimeModule(List<Double> rmBufferDecay, List<Double> rmBufferDecayTime, List<Double> rmBufferRise, List<Double> rmBufferRiseTime,List<Double> rmBufferSimp,List<Double> rmBufferSimpTime, double window, double sampling) {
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
         * First trims the decay buffer to the span from its maximum to just before the following
         * minimum. More than seven trimmed samples triggers a full fit, and fewer gives a no-peak
         * result.
         */
        @Override
        public void run() {
        	
            String path = "C:\\Users\\user\\Desktop\\Start\\GSR\\";
    	    String fileExtension = ".csv";
    	    String delim = "\t";

    	            ArrayList<Double> rmBufferDecayChecked = new ArrayList<Double>();
    	            ArrayList<Double> rmBufferDecayCheckedMin = new ArrayList<Double>();
    	            ArrayList<Double> rmBufferDecayTimeCheckedMin = new ArrayList<Double>();
    	            // The decay buffer is never empty, because scrDetection appends every sample.
    	            // indexOf returns the first maximum, so for 10.0, 9.0, 9.6, 10.5, 9.9, 10.5,
    	            // 9.2, 9.8 the start index is 3.
    	            int maxInd = rmBufferDecay.indexOf(Collections.max(rmBufferDecay));
    	            for (int gh = maxInd; gh < rmBufferDecay.size(); gh++){
    	            	rmBufferDecayChecked.add(rmBufferDecay.get(gh));
    	            }
    	            
    	            // In the example the tail 10.5, 9.9, 10.5, 9.2, 9.8 has its minimum at index
    	            // 3, so three samples are kept, with times 4, 5 and 4.
    	            int minInd = rmBufferDecayChecked.indexOf(Collections.min(rmBufferDecayChecked));
    	            for (int hh = 0; hh < minInd; hh++){
    	            	rmBufferDecayCheckedMin.add(rmBufferDecayChecked.get(hh));
    	            	// the checked data starts at maxInd, so the times are offset to match
    	            	rmBufferDecayTimeCheckedMin.add(rmBufferDecayTime.get(hh + maxInd));
    	            }

    	            // The rise buffer always holds the sample that triggered the worker, so in
    	            // practice the decay count decides. The three samples in the example fall to
    	            // the no-peak branch.
    	            if (rmBufferDecayCheckedMin.size()>7 && rmBufferRise.size()>0){

        	            isRealTime = true;
        	            // Uses a fixed window of 10.0 and the outer object's current sampling
        	            // rate.
        	            GSRUpdateMetrics r = new GSRUpdateMetrics(10.0, mShimmerSamplingRate);
        	            r.metricOne(rmBufferSimp,rmBufferSimpTime, isRealTime);
        	            System.out.println("Mean:  "+r.getMean());
        	            System.out.println("AUC:  "+r.getAuc());
        	            r.metricTwo(rmBufferSimp, isRealTime);
        	            System.out.println("STD:  "+r.getStd());
        	            System.out.println("Auc first:  "+r.getAucDerivative());
        	              
        	            // Fits the trimmed decay against the outer segment lists, seeded with the
        	            // previous worker's fit and hasPeaks.
        	            r.lmFitting(decayData, decayTime, rmBufferDecayTimeCheckedMin, rmBufferDecayCheckedMin, isRealTime, pastFitThread, hasPeaks);
        	            System.out.println("Sum amplitudes:  "+ r.getAmp());
        	            r.riseTimes(riseData, riseTime, rmBufferRiseTime, rmBufferRise, isRealTime);
        	            System.out.println("Rise:  "+ r.getAvRiseTime());
        	            // Marks a peak for the next worker's fit; the next line keeps this fit as
        	            // that worker's seed.
        	            hasPeaks = true;
        	            
        	            pastFitThread = r.getFit();
        	            System.out.println("pastFit in thread:  "+pastFitThread);
        	            System.out.println("REALTIME:  "+h);
        	            h++;
        	            
        	            // Overwrites all nine metrics. Each accepted response counts as exactly
        	            // one peak.
        	            mGSRMetrics.put(ObjectClusterSensorName.MEAN, r.getMean()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM, 1.0); 
        	            mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE, r.getFirstDerivative());
        	            mGSRMetrics.put(ObjectClusterSensorName.AUC, r.getAuc()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE, r.getAucDerivative()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION, r.getStd());
        	            
        	            mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME, r.getAvRiseTime()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM, r.getAmp()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT, r.getDecay());
        	            
        	            // Appends one row in the same column order as the post-capture file; an
        	            // IOException is printed and the metrics stay set.
        	            if (saveToFileOutput){
        	            String fileName4 = "realMetrics";
        	            String completePath4 = path
        	                                  + "\\"
        	                                  + fileName4
        	                                  + fileExtension;


        	             File file = new File(completePath4);
        	             try {
        	            BufferedWriter writer4 = new BufferedWriter(new FileWriter(file, true));
        	            String contentSingle4 = r.getPeak()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getAuc()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getMean()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getStd()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getAucDerivative()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getAvRiseTime()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getDecay()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ r.getAmp()
        	            		 				+ ',';
        	            writer4.write(contentSingle4); 
        	            
        	            
        	            writer4.newLine();
        	            
        	            
        	            
        	            writer4.close();
        	            
        	             } catch (IOException e) {
        	            	 e.printStackTrace();
        	             }
        	            	 
        	            }
    	            }
    	            
    	            	else{
        	            // Too short a decay: the level metrics are still computed, and the three
        	            // shape metrics are zero.
        	            isRealTime = true;
        	            GSRUpdateMetrics nopeak = new GSRUpdateMetrics(10.0, mShimmerSamplingRate);
        	            nopeak.metricOne(rmBufferSimp,rmBufferSimpTime, isRealTime);
        	            System.out.println("Mean:  "+nopeak.getMean());
        	            System.out.println("AUC:  "+nopeak.getAuc());
        	            nopeak.metricTwo(rmBufferSimp, isRealTime);
        	            System.out.println("STD:  "+nopeak.getStd());
        	            System.out.println("Auc first:  "+nopeak.getAucDerivative());        	            
        	            // The next worker's fit starts as if no peak preceded it.
        	            hasPeaks = false;
        	            mGSRMetrics.put(ObjectClusterSensorName.MEAN, nopeak.getMean()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.PEAK_NUM, 0.0); 
        	            mGSRMetrics.put(ObjectClusterSensorName.FIRST_DERIVATIVE, nopeak.getFirstDerivative());
        	            mGSRMetrics.put(ObjectClusterSensorName.AUC, nopeak.getAuc()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.AUC_DERIVATIVE, nopeak.getAucDerivative()); 
        	            mGSRMetrics.put(ObjectClusterSensorName.STANDARD_DEVIATION, nopeak.getStd());
        	            
        	            mGSRMetrics.put(ObjectClusterSensorName.RISE_TIME, 0.0); 
        	            mGSRMetrics.put(ObjectClusterSensorName.AMPLITUDE_LIM, 0.0); 
        	            mGSRMetrics.put(ObjectClusterSensorName.DECAY_CONSTANT, 0.0);
        	            if (saveToFileOutput){
        	            String fileName4 = "realMetrics";
        	            String completePath4 = path
        	                                  + "\\"
        	                                  + fileName4
        	                                  + fileExtension;

        	             File file = new File(completePath4);
        	             try {
        	            BufferedWriter writer4 = new BufferedWriter(new FileWriter(file, true));
        	            // Same eight columns as the fitted row, with zeros in place of the peak
        	            // and shape values.
        	            String contentSingle4 = 0
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ nopeak.getAuc()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ nopeak.getMean()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ nopeak.getStd()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ nopeak.getAucDerivative()
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ 0.0
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ 0.0
        	            		 				+ delim 
        	            		 				+ ','
        	            		 				+ 0.0
        	            		 				+ ',';
        	            writer4.write(contentSingle4); 
        	            
        	            
        	            writer4.newLine();
        	            				
        	            writer4.close();
        	            
        	             } catch (IOException e) {
        	            	 e.printStackTrace();
        	             }
        	            	 
        	            }
        	            
    	            	}

    	            // Optionally appends this response's raw samples as one row.
    	            if (saveToFileOutput){
    	            try {
    	            	String fileName5D = "raw_real_data";
        	            String completePath5D = path
        	                                  + "\\"
        	                                  + fileName5D
        	                                  + fileExtension;


            	        File file5D = new File(completePath5D);
            	        BufferedWriter writer5D = new BufferedWriter(new FileWriter(file5D, true));
            	                for (int q = 0; q < rmBufferSimp.size(); q++) {
            	               	String content5D = "";
            	               	content5D += rmBufferSimp.get(q) + delim;
            	               	
            	               	writer5D.write(content5D);  
            	               	writer5D.write(',');
            	                }
            	        writer5D.newLine();
            	        				
            	        writer5D.close();
            	        		            	
				} catch (IOException e) {
					e.printStackTrace();
				}
    	            
    	            
    	            }
        }
    }
    
    /**
     * Runs a worker on its own named thread instead of an executor. The worker is built from the
     * fields mWindowLength and mShimmerSamplingRate. Nothing waits for the thread, so its writes
     * to mGSRMetrics arrive later, and the catch covers only creating and starting the thread, not
     * errors inside run.
     */
    public void threadStart(List<Double> rmBufferDecay, List<Double> rmBufferDecayTime,  List<Double> rmBufferRise, List<Double> rmBufferRiseTime,List<Double> rmBufferSimp,List<Double> rmBufferSimpTime, double window, double sampling) {
        try {        	     
        	Thread thread = new Thread(new GSRRealTimeModule(rmBufferDecay,rmBufferDecayTime,rmBufferRise,rmBufferRiseTime,rmBufferSimp, rmBufferSimpTime, mWindowLength, mShimmerSamplingRate));
            thread.setName("Skin_Conductance_Responce_Queuing");
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

	/**
	 * Incoming messages are ignored.
	 */
	public void eventDataReceived(ShimmerMsg shimmerMSG) {
	}
    
}
