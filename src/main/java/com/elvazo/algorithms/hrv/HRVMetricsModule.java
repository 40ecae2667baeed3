/*
 * Turns heart-rate samples derived from ECG into a real-time 0 or 1 HRV reaction channel by
 * wrapping an HRVReactionDetector. Each ObjectCluster goes through processDataRealTime, which
 * reads its calibrated timestamp and ECG_TO_HR_FW heart rate. It passes heart rates between 40 and
 * 180 BPM to the detector and adds the result to the same cluster. The detector is built in
 * setupAlgorithm from mShimmerSamplingRate, so the rate must be set first; the detector keeps its
 * window state across samples. The only setting is the enabled flag, stored as Integer 1 or 0 in
 * the config map.
 */
package com.elvazo.algorithms.hrv;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HRVMetricsModule extends AbstractAlgorithm{

	boolean isRealTime;
	//configuration variables
	private static final int NUM_METRICS = 1;	// HRVMetricsModule has only one output channel
	private static final double DEFAULT_SAMPLING_RATE=15.5;

	/**
	 * Transient, so Java serialization leaves it out; setupAlgorithm is where it is created.
	 */
	transient HRVReactionDetector hrvReactionDetector;

	public HRVMetricsModule() {
		this(DEFAULT_SAMPLING_RATE);
	}

	public HRVMetricsModule(double samplingRate) {
		super(algoHrvMetrics);
		// Must be assigned before setupAlgorithm, because the detector is built from this rate.
		mShimmerSamplingRate = samplingRate;	
		setupAlgorithm();		
	}

	public static String GENERAL_ALGORITHM_NAME = "HRV_Response";

	@Override
	public void setupAlgorithm() {
		super.setupAlgorithm();

		mAlgorithmType=ALGORITHM_TYPE.ALGORITHM_TYPE_ONE_SHOT;
		mTimeStampFormat = ChannelDetails.CHANNEL_TYPE.CAL.toString();
		mOutputChannels = new ArrayList<String>(NUM_METRICS);

		// A 5-second moving window; each call replaces the detector and drops its window and
		// reaction history.
		hrvReactionDetector = new HRVReactionDetector(5, mShimmerSamplingRate, true);
	}

	@Override
	public void setGeneralAlgorithmName() {
		super.setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}

	@Override                                
	public void setFilteringOption() {
	}

	@Override                                
	public void setMinSamplingRateForAlgorithm() {
	}

	@Override
	public void setSupportedVerInfo(){	
	}

	@Override                                
	public void generateConfigOptionsMap(){
	}

	public void generateAlgorithmGroupingMap(){

	}

	@Override
	public void initialize() throws Exception{
	}

	@Override
	public void reset() throws Exception{
	}

	public class GuiLabelConfig {
		public static final String HRV_ENABLED ="HRV_Enabled";

	}

	public static class GuiLabelAlgorithmGrouping {
		public static String HRV_RESPONSE = GENERAL_ALGORITHM_NAME;
	}

	public static class DatabaseChannelHandles{
		public static final String HRV_RESPONSE = "HRV_Response";
	}

	public static class DatabaseConfigHandle{
		public static final String HRV_ENABLED = "HRV_Enabled";
	}

	public static class ObjectClusterSensorName {
		public static final String HRV_RESPONSE = "HRV_Response";
	}


	/**
	 * The single output channel: unitless, calibrated values only.
	 */
	public static final ChannelDetails channelHRVResponse = new ChannelDetails(ObjectClusterSensorName.HRV_RESPONSE, DatabaseChannelHandles.HRV_RESPONSE, "no_units", Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL), true, true);

	/**
	 * Keyed by object cluster name and unmodifiable; getChannelDetails copies its values.
	 */
	public static final Map<String, ChannelDetails> mChannelMapRefHrvMetricsGeneral;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
		aMap.put(channelHRVResponse.mObjectClusterName, 		channelHRVResponse);
		mChannelMapRefHrvMetricsGeneral=Collections.unmodifiableMap(aMap);
	}

	/**
	 * The only input is the firmware heart-rate channel, and the output is channelHRVResponse.
	 */
	public static final AlgorithmDetails algoHrvMetrics = new AlgorithmDetails(
			GuiLabelAlgorithmGrouping.HRV_RESPONSE, //Grouping name
			GuiLabelAlgorithmGrouping.HRV_RESPONSE, //Algorithm dropdown name
			Arrays.asList(Configuration.Shimmer3.ObjectClusterSensorName.ECG_TO_HR_FW), 
			32768L,
			Arrays.asList(150),
			"no_units",
			Arrays.asList(channelHRVResponse) //OutputChannels
			);

	public static final Map<String, AlgorithmDetails> mAlgorithmMapRef;
	static {
		Map<String, AlgorithmDetails> aMap = new LinkedHashMap<String, AlgorithmDetails>();
		aMap.put(algoHrvMetrics.mAlgorithmName, 	algoHrvMetrics);
		mAlgorithmMapRef= Collections.unmodifiableMap(aMap);
	}


	/**{@inheritDoc}
	 */
	@Override
	public Object getSettings(String componentName) {
		if(componentName.equals(GuiLabelConfig.HRV_ENABLED)){
			// Returns Integer 1 or 0 rather than Boolean; setSettings accepts both forms, so a
			// saved config map can be read back.
			return isEnabled()?1:0;
		}
		return null;
	}

	/**{@inheritDoc}
	 */
	@Override
	public void setSettings(String componentName, Object valueToSet) {
		switch (componentName){
		case(GuiLabelConfig.HRV_ENABLED):
			// Values that are neither Boolean nor Integer leave the flag unchanged.
			if (valueToSet instanceof Boolean) {
				setIsEnabled((Boolean) valueToSet);
			}else if (valueToSet instanceof Integer) {
				int enabledOrDisabled = (int) valueToSet;
				if (enabledOrDisabled == 0) {
					setIsEnabled(false);
				}else {
					setIsEnabled(true);
				}
			}
			break;
		}
	}

	/**{@inheritDoc}
	 */
	@Override
	public Object getDefaultSettings(String componentName) {
		return null;
	}

	@Override
	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels) {
		List<ChannelDetails> listofChannelDetails = new ArrayList<ChannelDetails>();
		// showDisabledChannels is not used; the list is empty only when no algorithm details are
		// set.
		if(mAlgorithmDetails!=null){
			listofChannelDetails.addAll(mChannelMapRefHrvMetricsGeneral.values());
		}
		return listofChannelDetails;
	}



	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc)	throws Exception {
		isRealTime=true;

		double calts = ojc.getFormatClusterValue(mTimeStampName, mTimeStampFormat);
		double hrData = ojc.getFormatClusterValue(Configuration.Shimmer3.ObjectClusterSensorName.ECG_TO_HR_FW, ChannelDetails.CHANNEL_TYPE.CAL.toString());
		
		// A sample missing either value passes through without a result channel and does not
		// advance the detector.
		if(!Double.isNaN(calts) && !Double.isNaN(hrData)){
			// Dividing by 1000 gives the timestamp the scale of the detector's 1-second result
			// spacing and 3-second inclusion durations.
			double currentHRVReaction = hrvReactionDetection(hrData, calts/1000.0);
			ojc=insertResultIntoOJC(ojc, currentHRVReaction);
		}
		
		AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc, mTrialName);
		return aro;
	}

	private ObjectCluster insertResultIntoOJC(ObjectCluster ojc, double hrvReaction){
		ojc.addCalDataToMap(channelHRVResponse, hrvReaction);
		return ojc;
	}






	/**
	 * Returns the reaction of the window that the sample completes, or 0 while no window has
	 * completed (since the start, or since a gap longer than the window). A heart rate at or below
	 * 40 or at or above 180 BPM is ignored and answered with 0.
	 */
	public double hrvReactionDetection(double data, double time){
		// Rates outside this range never reach the detector, so they neither add to nor close a
		// window.
		if(data<=40 || data>=180){
			return 0;
		}
		// The detector converts the rate to an IBI in milliseconds (60 BPM gives 1000). For
		// example, rates of 60 and 75 give IBIs of 1000 and 800. Their range of 200 exceeds 0.15
		// times the mean of 900 (135), so the result is 1.
		Object obj = hrvReactionDetector.addData(time, data);
		if(obj!=null){
			return (double)obj;
		}

		return 0;

	}




	@Override
	public AlgorithmResultObject processDataPostCapture(Object object) throws Exception {
		return null;
	}

	@Override
	public String printBatchMetrics()  {
		return null;
	}

	@Override
	public void eventDataReceived(ShimmerMsg shimmerMSG) {

	}


	public double hrvDetection(double data, double time){
		// Unlike hrvReactionDetection, this applies no heart-rate range check.
		Object obj = hrvReactionDetector.addData(time, data);
		if(obj!=null){
			return (double)obj;
		}

		// Before any window completes, this is the detector's initial -1.0 rather than 0.
		return hrvReactionDetector.getLastKnownReaction();
	}
	
	
	
	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		LinkedHashMap<String, Object> mapOfConfig = new LinkedHashMap<String, Object>();
		mapOfConfig.put(DatabaseConfigHandle.HRV_ENABLED, getSettings(GuiLabelConfig.HRV_ENABLED));
		return mapOfConfig;
	}

	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
		if(mapOfConfigPerShimmer.containsKey(DatabaseConfigHandle.HRV_ENABLED)){
			// The stored value comes from generateConfigMap as Integer 1 or 0, which setSettings
			// maps back to the flag.
			setSettings(GuiLabelConfig.HRV_ENABLED, mapOfConfigPerShimmer.get(DatabaseConfigHandle.HRV_ENABLED));
		}
	}
}
