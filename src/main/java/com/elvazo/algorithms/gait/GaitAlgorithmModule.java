/*
 * Wraps gait processing as a continuous algorithm that reads wrist accelerometer and gyroscope
 * axes from each ObjectCluster and feeds them to GaitProcessing. A static block builds the fixed
 * channel and algorithm descriptions shared by all instances. Constructors call setupAlgorithm to
 * set the CAL format, the continuous type and SD communication. initialize must run before
 * processDataRealTime, because it creates the GaitProcessing instance from the current sampling
 * rate. Each real-time call fills the vectors and runs the processing. Only when
 * isUsingDataFromCSVFile is false does it write output channels into the same cluster, which it
 * then returns inside a result object.
 */
package com.elvazo.algorithms.gait;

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

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.vecmath.Vector3d;

public class GaitAlgorithmModule extends AbstractAlgorithm{
	

	private static final long serialVersionUID = 1L;
	
	public static final String MODULE_NAME = "Gait";
	public static final String MODULE_VERSION = "v0.0.1";
	public static final String MODULE_NAME_AND_VERSION = MODULE_NAME + " " + MODULE_VERSION;
	
	
	/**
	 * Transient, so it is not serialized and stays null until initialize assigns it;
	 * processDataRealTime needs it set.
	 */
	public transient GaitProcessing mGaitProcessing;
	
	private Vector3d accValues;  //{accel wr x, y, z}
	private Vector3d gyroValues; //{gyro x, y, z}  
	/**
	 * Set only when TIMESTAMP is among the associated channels; algoGait lists only the six accel
	 * and gyro channels, so with those details it stays 0.
	 */
	private double timeStamp;
	
	/**
	 * Set to true by default, false = using real time data from Shimmer, true = using CSV data file. 
	 */
	public boolean isUsingDataFromCSVFile = true;
	
	
	
	//Unique for each algorithm
	public static class ObjectClusterSensorName
	{
		
		public static String GAIT = "Gait";
		
		public static String ACCEL_MAGNITUDE = "Accel_Magnitude";
		public static String GYRO_MAGNITUDE = "Gyro_Magnitude";
		public static String GAIT_ACTIVE = "Gait_Active";
	}

	public class GuiLabelConfig {
		public static final String GAIT_SIGNAL_NAME = "GAIT Signal Name";
		public static final String GAIT_SIGNAL_FORMAT = "GAIT Signal Format";
		
	}
	
	/**
	 * The single version entry that setSupportedVerInfo adds to the compatible list.
	 */
	private static final ShimmerVerObject svoSh3Module = new ShimmerVerObject(
			3,
			-1, -1, -1, -1, 0x25);
	
	/**
	 * A map to keep track of all the possible channels present in this algorithm
	 */
	public final static Map<String, ChannelDetails> mChannelMapGait;

	public final static AlgorithmDetails algoGait;
	
	public final static Map<String,AlgorithmDetails> mAlgorithmMapRef;
    
	private final static SensorGroupingDetails sGDGait;
	
	static{
		
		// LinkedHashMap keeps insertion order, so iterating mChannelMapGait yields accel
		// magnitude, gyro magnitude, then gait active.
		Map<String, ChannelDetails> channelMap = new LinkedHashMap<String,ChannelDetails>();

		
		//Channel Details for each algorithm output
		
		ChannelDetails channelAccelMagnitude = new ChannelDetails(ObjectClusterSensorName.ACCEL_MAGNITUDE,ObjectClusterSensorName.ACCEL_MAGNITUDE,"no_units",Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
		ChannelDetails channelGyroMagnitude = new ChannelDetails(ObjectClusterSensorName.GYRO_MAGNITUDE,ObjectClusterSensorName.GYRO_MAGNITUDE,"no_units",Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
		ChannelDetails channelGaitActive = new ChannelDetails(ObjectClusterSensorName.GAIT_ACTIVE,ObjectClusterSensorName.GAIT_ACTIVE,"no_units",Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL));
		
		channelMap.put(ObjectClusterSensorName.ACCEL_MAGNITUDE, channelAccelMagnitude);
		channelMap.put(ObjectClusterSensorName.GYRO_MAGNITUDE, channelGyroMagnitude);
		channelMap.put(ObjectClusterSensorName.GAIT_ACTIVE, channelGaitActive);
		
		
		// The read-only view wraps a map no other code holds, so the channel set is fixed once the
		// class has loaded.
		mChannelMapGait = Collections.unmodifiableMap(channelMap);
		
		//Algorithm details
		/**
		 * Algorithm Details for providing "reference" main details of the algorithm
		 */

		algoGait = new AlgorithmDetails(	ObjectClusterSensorName.GAIT,
				ObjectClusterSensorName.GAIT,
				
				Arrays.asList( 	Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X,
								Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y,
								Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z,
								Configuration.Shimmer3.ObjectClusterSensorName.GYRO_X,
								Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Y,
								Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Z),
								
				268435456L,
				Arrays.asList(	31,
						30),
				"no_units", 
				Arrays.asList(	channelAccelMagnitude,
								channelGyroMagnitude,
								channelGaitActive));
		
		// Single-entry map keyed by algoGait's own name, made read-only like the channel map.
		Map<String,AlgorithmDetails> algorithmMap = new LinkedHashMap<String,AlgorithmDetails>();
		algorithmMap.put(algoGait.mAlgorithmName, algoGait);
		mAlgorithmMapRef = Collections.unmodifiableMap(algorithmMap);
		

		//====================== Algorithm grouping data start ========================================
		sGDGait = new SensorGroupingDetails(
				Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GAIT.getTileText(),
				Arrays.asList(
						algoGait),
				null,
				0
		);
	
		//====================== Algorithm grouping data end ==========================================
	}
	
	@Override
	public void setGeneralAlgorithmName() {
		this.mAlgorithmName = "GaitModule";

	}

	@Override
	public void setFilteringOption() {
		mFilteringOptions = AbstractAlgorithm.FILTERING_OPTION.DEFAULT;

	}

	@Override
	public void setMinSamplingRateForAlgorithm() {
		// getDefaultSettings returns this value as the string "51.2" for "Sampling Rate", a form
		// that setSettings accepts back.
		mMinSamplingRateForAlgorithm = 51.2;
	}

	@Override
	public void setSupportedVerInfo() {
		mListOfCompatibleSVO.add(svoSh3Module);

	}
	
	
	@Override
	public void generateConfigOptionsMap() {
	}

	@Override
	public void generateAlgorithmGroupingMap() {
		// Keyed by the grouping enum's ordinal, so reordering that enum changes the key.
		mMapOfAlgorithmGrouping.put(Configuration.Shimmer3.GuiLabelAlgorithmGrouping.GAIT.ordinal(), sGDGait);
	}
	
	public GaitAlgorithmModule(){
		super();
		// The overridden setupAlgorithm runs after super() returns, so its assignments come after
		// anything the superclass constructor sets.
		setupAlgorithm();
	}

	public GaitAlgorithmModule(AlgorithmDetails algorithmDetails) {
		super(algorithmDetails);
		setupAlgorithm();
	}

	@Override
	public void setupAlgorithm() {
		super.setupAlgorithm();
		setSignalFormat(ChannelDetails.CHANNEL_TYPE.CAL.toString());
		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_CONTINUOUS;
		mAlgorithmResultType = ALGORITHM_RESULT_TYPE.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
		setListOfCommunicationTypesSupported(Configuration.COMMUNICATION_TYPE.SD);
	}
	
	public void initialize() throws Exception{
		System.out.println("Gait Module Initializing");

		// The double is passed by value, so a later sampling-rate change through setSettings does
		// not reach this GaitProcessing unless initialize runs again.
		this.mGaitProcessing = new GaitProcessing(this.mShimmerSamplingRate);
		
		//Indicate this algorithm was initialized
		mInitialized = true;
	}
	
	@Override
	public void resetAlgorithm() throws Exception {

	}

	@Override
	public void resetAlgorithmBuffers() {

	}

	@Override
	public void eventDataReceived(ShimmerMsg shimmerMSG) {

	}

	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		// Callers receive null rather than an empty map.
		return null;
	}

	@Override
	public void parseConfigMapFromDb(
			LinkedHashMap<String, Object> mapOfConfigPerShimmer) {

	}

	@Override
	public Object getSettings(String componentName) {
		Object returnValue = null;
		// Switching on a null componentName throws NullPointerException; an unknown name falls
		// through and returns null.
		switch (componentName) {
		case GuiLabelConfig.GAIT_SIGNAL_NAME:
			returnValue = getSignalName();
			break;
		case GuiLabelConfig.GAIT_SIGNAL_FORMAT:
			returnValue = getSignalFormat();
			break;
		// These keys are plain literals; getDefaultSettings and, for "Sampling Rate", setSettings
		// use the same spellings.
		case "Time Stamp Signal Name":
			returnValue = getTimeStampName();
			break;
		case "Time Stamp Signal Format":
			returnValue = getTimeStampFormat();
			break;
		case "Sampling Rate":
			returnValue = getShimmerSamplingRate();
			break;
		}
		return returnValue;
	}


	@Override
	public void setSettings(String componentName, Object valueToSet) {
		switch (componentName) {
		case "Sampling Rate":
			// Only a non-empty String is parsed and other types are ignored; text that is not a
			// number makes Double.parseDouble throw NumberFormatException.
			if (valueToSet instanceof String) {
				if (!((String) valueToSet).isEmpty()) {
					setShimmerSamplingRate(Double.parseDouble((String) valueToSet));
				}
			}
			break;
		}
	}

	@Override
	public Object getDefaultSettings(String componentName) {
		Object returnValue = null;
		switch (componentName) {
		case GuiLabelConfig.GAIT_SIGNAL_NAME:
			// The default signal is the wrist accelerometer X channel, the first of algoGait's
			// inputs.
			returnValue = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X;
			break;
		case GuiLabelConfig.GAIT_SIGNAL_FORMAT:
			returnValue = ChannelDetails.CHANNEL_TYPE.CAL.toString();
			break;
		case "Time Stamp Signal Name":
			returnValue = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
			break;
		case "Time Stamp Signal Format":
			returnValue = ChannelDetails.CHANNEL_TYPE.CAL.toString();
			break;
		case "Sampling Rate":
			returnValue = String.valueOf(this.mMinSamplingRateForAlgorithm);
			break;
		}
		return returnValue;
	}

	
	/**
	 * Intended to be the public method accessed by the IAlgorithm interface
	 * @throws Exception 
	 */
	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception {
		// New zero vectors on each call, so a sample rejected below leaves no partial axes behind
		// for the next call.
		accValues = new Vector3d();
		gyroValues = new Vector3d();
		
		timeStamp = 0; 
		
		
		// Every associated channel must be present, have a format cluster of the algorithm's
		// channel type and hold a non-NaN value. The first failure returns null before
		// gaitProcessing runs and before the cluster is changed.
		for(String channelName: mAlgorithmDetails.mListOfAssociatedSensorChannels) {
			
			Collection<FormatCluster> dataFormatsSignal=ojc.getCollectionOfFormatClusters(channelName);
			if (dataFormatsSignal==null){
				return null;
			}
			
			FormatCluster formatClusterSignal=ObjectCluster.returnFormatCluster(dataFormatsSignal,mAlgorithmDetails.mChannelType.toString()); // retrieve the data in the algorithm's channel type
			if (formatClusterSignal==null){
				return null;
			}
			double value = formatClusterSignal.mData;
			if (Double.isNaN(value)){
				return null;
			}
			
			// Channel names other than the six axes and TIMESTAMP are read and checked, but then
			// ignored.
			setChannelValue(channelName, value);
			
		}
		
		//Run algorithm
		mGaitProcessing.gaitProcessing(accValues, gyroValues, timeStamp);
		//Add values to object cluster
		
		if (!isUsingDataFromCSVFile){
			// Iterates in map insertion order, adding three output channels per sample.
			for (ChannelDetails channelDetails: mChannelMapGait.values()){
				addGaitProcessingChannelToObjectCluster(ojc, channelDetails);
			}
		}
			
		// The same input cluster is returned, tagged with the trial name and carrying the added
		// channels when outputs are enabled.
		AlgorithmResultObject aro = new AlgorithmResultObject(mAlgorithmResultType, ojc,getTrialName());
			return aro;
		
	}

	@Override
	public AlgorithmResultObject processDataPostCapture(Object objectList) throws Exception {
		// Throws Error, not Exception, so a catch of Exception around this call does not stop it.
		throw new Error("Method: Object processDataPostCapture(List<?> objectList) is not valid for GaitAlgorithm Module. Use: Object processDataRealTime(Object object).");
	}
	
	
	private void setChannelValue(String channelName, double value){
		// Matches by exact string equality against the Shimmer3 channel names; if a name repeats
		// in the list, its last value wins.
		if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X)){
			
			accValues.x = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y)){
			
			accValues.y = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z)){
			
			accValues.z = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.GYRO_X)){
			
			gyroValues.x = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Y)){
			
			gyroValues.y = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Z)){
			
			gyroValues.z = value;
			
		}else if (channelName.equals(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP)){
			
			timeStamp = value;
			
		}
	}
	
	private void addGaitProcessingChannelToObjectCluster(ObjectCluster ojc, ChannelDetails channelDetails){
		// This starting value is what gets written for GAIT_ACTIVE, since only the two magnitude
		// channels take a value from GaitProcessing.
		double result = -1000000;
		
			
		if (channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.ACCEL_MAGNITUDE)){
			
			result = this.mGaitProcessing.getAccelMagnitude();
			
		}else if (channelDetails.mObjectClusterName.equals(ObjectClusterSensorName.GYRO_MAGNITUDE)){
			result = this.mGaitProcessing.getGyroMagnitude();
			
		}
		
		// The output name is the algorithm details' name, an underscore and the channel name,
		// stored as CAL with the details' units. The index keeper is advanced once per added
		// channel.
		ojc.addData(mAlgorithmDetails.mAlgorithmName+"_"+channelDetails.mObjectClusterName, ChannelDetails.CHANNEL_TYPE.CAL, mAlgorithmDetails.mUnits, result);
		ojc.incrementIndexKeeper();
	}
	


	@Override
	public String printBatchMetrics() {
		// Returns an empty summary on every call.
		String outputString = "";
		return outputString;
	}

}
