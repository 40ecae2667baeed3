/*
 * Base class that holds the state shared by all algorithm modules: names, signal and timestamp
 * names, settings options, sensor grouping, supported communication types and an enabled flag. A
 * module's constructor sets its own fields and then calls setupAlgorithm(), which clears the
 * per-module collections and runs the abstract hooks in a fixed order to fill them again.
 * setDefaultSetting() walks the options that generateConfigOptionsMap() added through
 * addConfigOption(). The enabled flag comes from matching the details' derived-sensor bit against
 * a device bitmap, and getDerivedSensorBitmapID() reports that bit only while the module is
 * enabled.
 */
package com.elvazo.algorithms;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ConfigOptionDetails;
import com.elvazo.driverUtilities.SensorGroupingDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every algorithm module. The constructors only store what they are given; each module
 * calls setupAlgorithm() from its own constructor, once its fields are set, and may call it again.
 */
public abstract class AbstractAlgorithm implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ALGORITHM_TYPE {
		ALGORITHM_TYPE_ONE_SHOT,
		ALGORITHM_TYPE_CONTINUOUS
	}

	public enum ALGORITHM_RESULT_TYPE {
		ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER
	}

	public enum FILTERING_OPTION {
		NONE,
		DEFAULT
	}

	public AlgorithmDetails mAlgorithmDetails;
	/**
	 * Transient, so it is null after deserialization; setupAlgorithm() then skips the grouping
	 * map, which stays empty.
	 */
	protected transient ShimmerDevice mShimmerDevice;
	protected String mAlgorithmName;
	protected double mShimmerSamplingRate;
	protected double mMinSamplingRateForAlgorithm;
	protected String mTimeStampName;
	protected String mTimeStampFormat;
	/**
	 * Both arrays have a single slot, so setSignalName(name, index) with any index other than 0
	 * throws ArrayIndexOutOfBoundsException unless a module replaces the array.
	 */
	protected String[] mSignalName = new String[1];
	protected String[] mSignalFormat = new String[1];
	protected List<ShimmerVerObject> mListOfCompatibleSVO = new ArrayList<ShimmerVerObject>();
	protected Map<Integer, SensorGroupingDetails> mMapOfAlgorithmGrouping = new LinkedHashMap<Integer, SensorGroupingDetails>();
	protected Map<String, ConfigOptionDetails> mConfigOptionsMap = new LinkedHashMap<String, ConfigOptionDetails>();
	protected ALGORITHM_TYPE mAlgorithmType;
	protected ALGORITHM_RESULT_TYPE mAlgorithmResultType = ALGORITHM_RESULT_TYPE.ALGORITHM_RESULT_TYPE_SINGLE_OBJECT_CLUSTER;
	protected FILTERING_OPTION mFilteringOptions = FILTERING_OPTION.NONE;
	protected List<Configuration.COMMUNICATION_TYPE> mListOfCommunicationTypesSupported = new ArrayList<Configuration.COMMUNICATION_TYPE>();
	protected boolean mInitialized = false;
	protected String mTrialName;
	protected List<String> mOutputChannels = new ArrayList<String>();
	/** Units of each output channel of the details, by channel name. */
	protected Map<String, AlgorithmDetails> mAlgorithmChannelsMap = new LinkedHashMap<String, AlgorithmDetails>();
	private boolean mIsEnabled = false;

	public AbstractAlgorithm() {
	}

	/**
	 * algorithmDetails must not be null. Entries are keyed by object cluster name, so a later
	 * channel with the same name replaces the earlier entry's value but keeps its first place in
	 * the map.
	 */
	public AbstractAlgorithm(AlgorithmDetails algorithmDetails) {
		mAlgorithmDetails = algorithmDetails;
		for (ChannelDetails channelDetails : algorithmDetails.getChannelDetails()) {
			// Each entry carries only the name, GUI name and default calibrated units; its sensor
			// lists are empty and its bitmap ID is 0.
			mAlgorithmChannelsMap.put(channelDetails.mObjectClusterName, new AlgorithmDetails(channelDetails.mObjectClusterName,
					channelDetails.mGuiName, Collections.<String>emptyList(), 0, Collections.<Integer>emptyList(), channelDetails.mDefaultCalUnits));
		}
	}

	public AbstractAlgorithm(ShimmerDevice shimmerDevice, AlgorithmDetails algorithmDetails) {
		// The details constructor runs first, so the channel map is built before the device is
		// stored.
		this(algorithmDetails);
		mShimmerDevice = shimmerDevice;
	}

	// ****************************************************************
	// Set by each module
	// ****************************************************************
	public abstract void setGeneralAlgorithmName();
	public abstract void setFilteringOption();
	public abstract void setMinSamplingRateForAlgorithm();
	public abstract void setSupportedVerInfo();
	public abstract void generateConfigOptionsMap();
	public abstract void generateAlgorithmGroupingMap();
	public abstract void initialize() throws Exception;
	public abstract String printBatchMetrics();
	public abstract Object getSettings(String componentName);
	public abstract Object getDefaultSettings(String componentName);
	public abstract void setSettings(String componentName, Object valueToSet);
	public abstract AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception;
	public abstract AlgorithmResultObject processDataPostCapture(Object object) throws Exception;
	public abstract void eventDataReceived(ShimmerMsg shimmerMSG);
	public abstract LinkedHashMap<String, Object> generateConfigMap();
	public abstract void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer);

	/**
	 * Rebuilds the name, filtering, minimum rate, compatible versions and settings; the grouping
	 * only with a device, since it depends on the device. The sampling rate is left as it is.
	 */
	public void setupAlgorithm() {
		// The collections are cleared before the hooks refill them, so calling setupAlgorithm()
		// again does not pile up duplicate entries.
		mListOfCompatibleSVO.clear();
		mConfigOptionsMap.clear();
		mMapOfAlgorithmGrouping.clear();
		setGeneralAlgorithmName();
		setFilteringOption();
		setMinSamplingRateForAlgorithm();
		setSupportedVerInfo();
		generateConfigOptionsMap();
		// The grouping map was cleared above, so without a device it stays empty.
		if (mShimmerDevice != null) {
			generateAlgorithmGroupingMap();
		}
	}

	/**
	 * reset() calls resetAlgorithm(), which calls resetAlgorithmBuffers(); a module can override
	 * at any of the three levels, and by default nothing is cleared.
	 */
	public void resetAlgorithm() throws Exception {
		resetAlgorithmBuffers();
	}

	public void resetAlgorithmBuffers() {
	}

	public void reset() throws Exception {
		resetAlgorithm();
	}

	public List<ChannelDetails> getChannelDetails(boolean showDisabledChannels) {
		// A new list on every call, so a caller can add to it or remove from it without changing
		// the details' own list.
		List<ChannelDetails> listOfChannelDetails = new ArrayList<ChannelDetails>();
		if (mAlgorithmDetails != null) {
			listOfChannelDetails.addAll(mAlgorithmDetails.getChannelDetails());
		}
		return listOfChannelDetails;
	}

	public void setInputSignals(String inputSignals) {
	}

	/** Applies each setting's default; a default that its module can't take is left out. */
	public void setDefaultSetting() {
		// Iterates over a copy of the keys, so setSettings() can change the options map without
		// causing a ConcurrentModificationException. Only RuntimeExceptions are caught; an Error
		// thrown by a module still propagates. An empty map applies nothing.
		for (String componentName : new ArrayList<String>(mConfigOptionsMap.keySet())) {
			try {
				setSettings(componentName, getDefaultSettings(componentName));
			} catch (RuntimeException e) {
				consolePrintLn(mAlgorithmName + ": no default for " + componentName + " (" + e + ")");
			}
		}
	}

	public void algorithmMapUpdateFromEnabledSensorsVars(long derivedSensorBitmapID) {
		// Enabled when the two bitmaps share a bit and the AND is positive. For example, details
		// 0b0100 with argument 0b0110 gives 0b0100, so the module is enabled; with argument 0b0010
		// it gives 0, so it is disabled.
		setIsEnabled(mAlgorithmDetails != null && (mAlgorithmDetails.mDerivedSensorBitmapID & derivedSensorBitmapID) > 0);
	}

	public long getDerivedSensorBitmapID() {
		// Returns 0 when disabled, so OR-ing the results of all modules yields only the enabled
		// modules' bits.
		return (mAlgorithmDetails != null && isEnabled()) ? mAlgorithmDetails.mDerivedSensorBitmapID : 0;
	}

	// ****************************************************************
	// Helpers
	// ****************************************************************
	public void setGeneralAlgorithmName(String generalAlgorithmName) {
		mAlgorithmName = generalAlgorithmName;
	}

	public void addConfigOption(ConfigOptionDetails configOptionDetails) {
		// Keyed by GUI-friendly name, so adding a second option with the same name replaces the
		// first one in its original position.
		mConfigOptionsMap.put(configOptionDetails.getGuiFriendlyName(), configOptionDetails);
	}

	public void setIsEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	public double getShimmerSamplingRate() {
		return mShimmerSamplingRate;
	}

	public void setShimmerSamplingRate(double samplingRate) {
		mShimmerSamplingRate = samplingRate;
	}

	public void setFiltering(FILTERING_OPTION filteringOption) {
		mFilteringOptions = filteringOption;
	}

	public String getTimeStampName() {
		return mTimeStampName;
	}

	public void setTimeStampName(String timeStampName) {
		mTimeStampName = timeStampName;
	}

	public String getTimeStampFormat() {
		return mTimeStampFormat;
	}

	public void setTimeStampFormat(String timeStampFormat) {
		mTimeStampFormat = timeStampFormat;
	}

	public String getSignalName() {
		return mSignalName[0];
	}

	public void setSignalName(String signalName) {
		setSignalName(signalName, 0);
	}

	public void setSignalName(String signalName, int index) {
		mSignalName[index] = signalName;
	}

	public String getSignalFormat() {
		return mSignalFormat[0];
	}

	public void setSignalFormat(String signalFormat) {
		mSignalFormat[0] = signalFormat;
	}

	public void setListOfCommunicationTypesSupported(Configuration.COMMUNICATION_TYPE communicationType) {
		// Adds each type only once and keeps them in the order they were first added.
		if (!mListOfCommunicationTypesSupported.contains(communicationType)) {
			mListOfCommunicationTypesSupported.add(communicationType);
		}
	}

	public String getTrialName() {
		return mTrialName;
	}

	public List<String> getOutputChannelList() {
		// Returns the live list, not a copy; a module may assign a new list to the field while
		// processing.
		return mOutputChannels;
	}

	public void consolePrintLn(String message) {
		System.out.println(message);
	}

	public void consolePrintException(String message, StackTraceElement[] stackTrace) {
		// Writes to standard error, prefixing each frame with "at" in the layout of a Java stack
		// trace.
		System.err.println(message);
		for (StackTraceElement element : stackTrace) {
			System.err.println("\tat " + element);
		}
	}
}
