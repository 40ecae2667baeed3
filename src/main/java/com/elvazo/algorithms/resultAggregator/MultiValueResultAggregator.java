/*
 * Turns the latest samples from many devices into one summary record of how many devices gave no,
 * medium, high or invalid responses and what share of devices each makes up. Samples arrive
 * through updateMapOfOJCs, which also raises the newest-timestamp mark, and are held per device in
 * the inherited map of deques. compileResults chooses the current time and lets processWindow
 * reduce each device's deque to one value within a 1000 ms window. It then counts the values 0, 1
 * and 2 per category and emits counts, percentages and one channel per device address as an
 * ObjectCluster. The last sent timestamp blocks repeat output until newer data arrives, and
 * resetTimeStamp clears it.
 */
package com.elvazo.algorithms.resultAggregator;

import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.SensorShimmerClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public class MultiValueResultAggregator extends AbstractResultAggregator{

	/**
	 * Channel names in ObjectCluster form; extending the binary aggregator's names makes both sets
	 * reachable through this one type.
	 */
	public static class ObjectClusterSensorName extends BinaryResultAggregator.ObjectClusterSensorName{
		public static final String NUM_OF_ANY_RESPONSE_DEVICES = "Devices_Any_Response";
		public static final String NUM_OF_HIGH_RESPONSE_DEVICES = "Devices_High_Response";
		public static final String NUM_OF_MEDIUM_RESPONSE_DEVICES = "Devices_Medium_Response";
		public static final String NUM_OF_NO_RESPONSE_DEVICES = "Devices_No_Response";
		
		public static final String PERCENTAGE_ANY_RESPONSE = "Any_Response";
		public static final String PERCENTAGE_HIGH_RESPONSE = "High_Response";
		public static final String PERCENTAGE_MEDIUM_RESPONSE = "Medium_Response";
		public static final String PERCENTAGE_NO_RESPONSE = "No_Response";
		public static final String PERCENTAGE_INVALID_RESPONSE = "Invalid_Response";
	}	
	
	public static class GUIChannelName{
		public static final String PERCENTAGE_ANY_RESPONSE = "% Any Response";
		public static final String PERCENTAGE_HIGH_RESPONSE = "% High Response";
		public static final String PERCENTAGE_MEDIUM_RESPONSE = "% Medium Response";
		public static final String PERCENTAGE_NO_RESPONSE = "% No Response";
		public static final String PERCENTAGE_INVALID_RESPONSE = "% Invalid Response";
	}	
	
	/**
	 * The handles for the any-response and medium-response percentages use the words Sum and Some
	 * rather than Any and Medium, so stored columns carry those names.
	 */
	public static class DatabaseChannelHandles extends BinaryResultAggregator.DatabaseChannelHandles{
		public static final String TOTAL_DEVICES = "Total_Devices";
		public static final String RECENT_DEVICES = "Recent_Devices";
		public static final String PERCENTAGE_ANY_RESPONSE = "Percentage_Sum_Response";
		public static final String PERCENTAGE_HIGH_RESPONSE = "Percentage_High_Response";
		public static final String PERCENTAGE_MEDIUM_RESPONSE = "Percentage_Some_Response";
		public static final String PERCENTAGE_NO_RESPONSE = "Percentage_No_Response";
		public static final String PERCENTAGE_INVALID_RESPONSE = "Percentage_Invalid_Response";
	}	
	
	//---------- Start of Channel Specification ---------- 

	public static long mMultiValueResultAggregatorPeriodMs = 500;
	/**
	 * Samples no more than this many milliseconds older than the current time always compete for a
	 * device's value in processWindow; older ones act only as a fallback.
	 */
	public final long mMultiValueResultAggregatorHalfWindowPeriodMs = 500;
	/**
	 * Samples older than this, relative to the current time, are removed from the device deque in
	 * processWindow when timestamp filtering is on.
	 */
	public final long mMultiValueResultAggregatorWindowPeriodMs = 1000;
	/**
	 * When false, processWindow is skipped and each device's value stays at -1, so every device
	 * with both channels is counted as invalid and none as having recent data.
	 */
	public boolean mUseProcessWindow = true;
	
	//Channels
	public static final ChannelDetails channelNumTotalDevices = new ChannelDetails(
			"Devices_Total", 
			"Devices_Total",
			DatabaseChannelHandles.TOTAL_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);

	public static final ChannelDetails channelNumRecentDataDevices = new ChannelDetails(
			"Devices_In_Aggregator", 
			"Devices_In_Aggregator",
			DatabaseChannelHandles.RECENT_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);
	
	public static final ChannelDetails channelNumAnyResponseDevices = new ChannelDetails(
			ObjectClusterSensorName.NUM_OF_ANY_RESPONSE_DEVICES, 
			ObjectClusterSensorName.NUM_OF_ANY_RESPONSE_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);
	
	public static final ChannelDetails channelNumHighResponseDevices = new ChannelDetails(
			ObjectClusterSensorName.NUM_OF_HIGH_RESPONSE_DEVICES, 
			ObjectClusterSensorName.NUM_OF_HIGH_RESPONSE_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);

	public static final ChannelDetails channelNumMediumResponseDevices = new ChannelDetails(
			ObjectClusterSensorName.NUM_OF_MEDIUM_RESPONSE_DEVICES, 
			ObjectClusterSensorName.NUM_OF_MEDIUM_RESPONSE_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);
	
	public static final ChannelDetails channelNumNoResponseDevices = new ChannelDetails(
			ObjectClusterSensorName.NUM_OF_NO_RESPONSE_DEVICES, 
			ObjectClusterSensorName.NUM_OF_NO_RESPONSE_DEVICES,
			"no_units",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);
	
	public static final ChannelDetails channelPercentOfDevicesWithRecentData = new ChannelDetails(
			"Percentage_Of_Devices_With_Recent_Data", 
			"Percentage_Of_Devices_With_Recent_Data",
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);
	
	public static final ChannelDetails channelPercentAnyResponse = new ChannelDetails(
			ObjectClusterSensorName.PERCENTAGE_ANY_RESPONSE, 
			GUIChannelName.PERCENTAGE_ANY_RESPONSE,
			DatabaseChannelHandles.PERCENTAGE_ANY_RESPONSE,
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);
	
	public static final ChannelDetails channelPercentHighResponse = new ChannelDetails(
			ObjectClusterSensorName.PERCENTAGE_HIGH_RESPONSE, 
			GUIChannelName.PERCENTAGE_HIGH_RESPONSE,
			DatabaseChannelHandles.PERCENTAGE_HIGH_RESPONSE,
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);
	
	public static final ChannelDetails channelPercentMediumResponse = new ChannelDetails(
			ObjectClusterSensorName.PERCENTAGE_MEDIUM_RESPONSE, 
			GUIChannelName.PERCENTAGE_MEDIUM_RESPONSE,
			DatabaseChannelHandles.PERCENTAGE_MEDIUM_RESPONSE,
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);
	
	public static final ChannelDetails channelPercentNoResponse = new ChannelDetails(
			ObjectClusterSensorName.PERCENTAGE_NO_RESPONSE, 
			GUIChannelName.PERCENTAGE_NO_RESPONSE,
			DatabaseChannelHandles.PERCENTAGE_NO_RESPONSE,
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			true);
	
	public static final ChannelDetails channelPercentInvalidResponse = new ChannelDetails(
			ObjectClusterSensorName.PERCENTAGE_INVALID_RESPONSE, 
			GUIChannelName.PERCENTAGE_INVALID_RESPONSE,
			DatabaseChannelHandles.PERCENTAGE_INVALID_RESPONSE,
			"%",
			Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
			true,
			false);
	
	/**
	 * Keyed by ObjectCluster name; the LinkedHashMap keeps the order of the puts below, which is
	 * the order in which the constructors append channels to mListOfChannels, and the unmodifiable
	 * wrapper stops callers altering this shared static map.
	 */
	public static final Map<String, ChannelDetails> mChannelMapRef;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
		aMap.put(channelNumTotalDevices.mObjectClusterName, channelNumTotalDevices);
		aMap.put(channelNumRecentDataDevices.mObjectClusterName, channelNumRecentDataDevices);
		aMap.put(channelNumAnyResponseDevices.mObjectClusterName, channelNumAnyResponseDevices);
		aMap.put(channelNumHighResponseDevices.mObjectClusterName, channelNumHighResponseDevices);
		aMap.put(channelNumMediumResponseDevices.mObjectClusterName, channelNumMediumResponseDevices);
		aMap.put(channelNumNoResponseDevices.mObjectClusterName, channelNumNoResponseDevices);
		aMap.put(channelPercentOfDevicesWithRecentData.mObjectClusterName, channelPercentOfDevicesWithRecentData);
		aMap.put(channelPercentAnyResponse.mObjectClusterName, channelPercentAnyResponse);
		aMap.put(channelPercentHighResponse.mObjectClusterName, channelPercentHighResponse);
		aMap.put(channelPercentMediumResponse.mObjectClusterName, channelPercentMediumResponse);
		aMap.put(channelPercentNoResponse.mObjectClusterName, channelPercentNoResponse);
		aMap.put(channelPercentInvalidResponse.mObjectClusterName, channelPercentInvalidResponse);
		// The plot timestamp channel that compileResults also writes is not part of this map.
		aMap.put(SensorShimmerClock.channelSystemTimestamp.mObjectClusterName,SensorShimmerClock.channelSystemTimestamp);
        mChannelMapRef = Collections.unmodifiableMap(aMap);		
	}
	
	/**
	 * The five percentage channels, in the same order in which compileResults adds them to the
	 * output.
	 */
	public static final ChannelDetails[] METRIC_SUM = new ChannelDetails[]{
			channelPercentAnyResponse,
			channelPercentHighResponse, 
			channelPercentMediumResponse, 
			channelPercentNoResponse, 
			channelPercentInvalidResponse};
	
	//End of Channel Specification
	//-------------------------------------------------------------
	
	public MultiValueResultAggregator(long multiValueResultAggregatorPeriodMs) {
		// The static period field is overwritten by every constructor, so
		// getMultiValueResultAggregatorRate reflects whichever instance was constructed last.
		super(multiValueResultAggregatorPeriodMs);
		mMultiValueResultAggregatorPeriodMs = multiValueResultAggregatorPeriodMs;
		// Output channels are registered in the map's insertion order.
		mListOfChannels.addAll(mChannelMapRef.values());
		mUseBuffer = true;
	}

	public MultiValueResultAggregator(long multiValueResultAggregatorPeriodMs, boolean enableScheduledTimer) {
		super(multiValueResultAggregatorPeriodMs);
		mMultiValueResultAggregatorPeriodMs = multiValueResultAggregatorPeriodMs;
		mListOfChannels.addAll(mChannelMapRef.values());
		mEnableScheduledTimer = enableScheduledTimer;
		mUseBuffer = true;
	}
	
	public MultiValueResultAggregator(long multiValueResultAggregatorPeriodMs, boolean enableScheduledTimer, SCHEDULE_OPTION scheduleOption) {
		super(multiValueResultAggregatorPeriodMs);
		mMultiValueResultAggregatorPeriodMs = multiValueResultAggregatorPeriodMs;
		mListOfChannels.addAll(mChannelMapRef.values());
		mEnableScheduledTimer = enableScheduledTimer;
		mScheduleOption=scheduleOption;
		mUseBuffer = true;
	}
	
	
	
	@Override
	public void initialize(String timeStampName, ChannelDetails.CHANNEL_TYPE timeStampFormat, String dataName, ChannelDetails.CHANNEL_TYPE dataFormat){
		// The enum overload forwards the toString form, so format lookups below always compare
		// strings.
		this.initialize(timeStampName, timeStampFormat.toString(), dataName, dataFormat.toString());
	}
	
	public void initialize(String timeStampName, String timeStampFormat, String dataName, String dataFormat){
		mTimeStampName= timeStampName;
		mTimeStampFormat= timeStampFormat;
		mDataName = dataName;
		mDataFormat = dataFormat;
	}
	
	/**
	 * -1 means no sample timestamp seen yet; any real timestamp above -1 replaces it in
	 * updateMapOfOJCs.
	 */
	double mCurrentMaxTimeStampMillis = -1;
	double mTimeStampOfLastResultAggregationMillis = -1;
	/**
	 * compileResults returns null while the newest sample timestamp is not above this value, so
	 * the same data is never emitted twice.
	 */
	double mLastSentTimeStampMillis = -1;

	/**
	 * Incremented on every compileResults call, including calls that return null.
	 */
	public int mSampleCount = 0;
	/**
	 * Accumulates every device address seen across runs and is not cleared anywhere in this class.
	 */
	public ArrayList<String> listOfMacAddresses = new ArrayList<String>(); 
	/**
	 * Replaced by a new list on each compileResults run.
	 */
	public ArrayList<String> listOfRecentMacAddresses = new ArrayList<String>(); 
	/**
	 * Maps each address to that device's window value for the current run; it is cleared in place
	 * at the start of each run.
	 */
	public HashMap<String, Double> mapOfRecentMacAddresses= new HashMap<String, Double>();
	
	private boolean mEnableSystemCurrentTimeForTimerBasedAggregation = false;
	
	/**
	 * With the system-time flag on, returns the wall clock with no duplicate check. Otherwise
	 * returns the highest sample timestamp, or -1 when the map holds no devices or that timestamp
	 * was already sent; for example, max 5000 with last sent 5000 gives -1, and a later sample at
	 * 5200 gives 5200.
	 */
	public long getTimeStampMillis(){
		if (mEnableSystemCurrentTimeForTimerBasedAggregation){
			//Scheduled timebased approach, need system current time
			return System.currentTimeMillis();
		}
		if (mMapOfMostRecentReceivedOJCs.size()>0){
			double currentTimeStampMillis = mCurrentMaxTimeStampMillis;
			if(mCurrentMaxTimeStampMillis<=mLastSentTimeStampMillis){
				return -1;
			} 
			return (long) currentTimeStampMillis;
		} else {
			//no data, no need to calculate value;
			return -1;
		}
	}
	
	/**
	 * Returns null when there is no new time to report; otherwise builds, sends and returns one
	 * summary ObjectCluster. Only the scheduled path consults getTimeStampMillis, so subclass
	 * overrides and the system-time flag apply only when mEnableScheduledTimer is set.
	 */
	@Override
	public Object compileResults() {
		double currentTimeStampMillis=-1;
		mSampleCount++;
		if(mEnableScheduledTimer){
			//Scheduled timebased approach
			currentTimeStampMillis = getTimeStampMillis();
			if (currentTimeStampMillis==-1){
				return null;
			}
		} else {
			//system current time not used.
			if (mMapOfMostRecentReceivedOJCs.size()>0){
				currentTimeStampMillis = mCurrentMaxTimeStampMillis;
				if(mCurrentMaxTimeStampMillis<=mLastSentTimeStampMillis){
					return null;
				} 
			} else {
				//no data, no need to calculate value;
				return null;
			}
		}
		
		MSGResultAggregator msgRA = new MSGResultAggregator();
		msgRA.mMsgID = 0;

		// Every device key in the map counts here, including devices whose deque is empty or that
		// are skipped as stale below.
		double numberOfPairedDevices = mMapOfMostRecentReceivedOJCs.size();
		double numberOfDevicesWithRecentData = 0;
		double numberOfSumResponse = 0; 
		double numberOfHighResponse = 0;
		double numberOfSomeResponse = 0;
		double numberOfNoResponse = 0;
		double numberOfInvalidResponse = 0;
		double percentOfDevicesWithRecentData = 0;
		double percentOfHighResponse = 0;
		double percentOfSomeResponse = 0;
		double percentOfNoResponse = 0;
		double percentOfInvalidResponse = 0;
		double percentOfSumResponse = 0;
		// A new list rather than clear(), so a list handed out earlier by
		// getListOfRecentMacAddress keeps the previous run's addresses.
		listOfRecentMacAddresses = new ArrayList<String>(); 
		mapOfRecentMacAddresses.clear();

		
		if (numberOfPairedDevices>0){
			numberOfInvalidResponse = 0;
			for (ConcurrentLinkedDeque<ObjectCluster> ojcList: mMapOfMostRecentReceivedOJCs.values()){
				// Only the head sample is checked for channels and used for the staleness test;
				// processWindow scans the whole deque.
				ObjectCluster ojc = ojcList.peek();
				if (ojc!=null){

					Collection<FormatCluster> dataFormats = ojc.getCollectionOfFormatClusters(mDataName);
					FormatCluster formatCluster = ObjectCluster.returnFormatCluster(dataFormats,mDataFormat);								
					
					Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
					FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);								
					
					if (formatCluster!=null && formatClusterTime!=null){

						// -1 is the no-value marker; processWindow only ever raises it.
						double data=-1;
						
						//Get value from the window if required
						if (mUseProcessWindow){
							data = processWindow(ojcList, data, currentTimeStampMillis);
						}
						double timeStampMillis = formatClusterTime.mData;
					
						
						
						// The address is recorded before the staleness test, so stale devices
						// still enter the all-time list.
						if(!listOfMacAddresses.contains(ojc.getMacAddress())){
							listOfMacAddresses.add(ojc.getMacAddress());
						}	

						// With filtering on, a device whose head sample is over 1000 ms older than
						// the current time is skipped: current 10000 and head 8900 give 1100, so
						// it is skipped, though it still counts in numberOfPairedDevices.
						double differenceMillis = (currentTimeStampMillis-timeStampMillis); 
						if (differenceMillis>1000 && mIsEnabledFilterByTimestamp){
							continue;
						}
						
						// Only the first deque seen for an address in a run stores its value;
						// later ones with the same address do not overwrite it.
						if(!listOfRecentMacAddresses.contains(ojc.getMacAddress())){
							listOfRecentMacAddresses.add(ojc.getMacAddress());

							
							mapOfRecentMacAddresses.put(ojc.getMacAddress(), data);
						}
						
						// A device counts as having recent data only when processWindow found some
						// value for it.
						if (data!=-1){
							numberOfDevicesWithRecentData++;
						}

						// Values 0, 1 and 2 map to no, medium and high response; anything else,
						// including -1 or a fractional value, is counted as invalid.
						if (data == 0){
							numberOfNoResponse++;
						} else if (data == 1){
							numberOfSomeResponse++;
						} else if (data == 2){
							numberOfHighResponse++;
						} else{
							numberOfInvalidResponse++;
						}
					}
				}
			}

			// Example: four devices in the map, one stale and three with values 2, 1 and 0 give
			// recent 3 of 4 = 75%, high, medium and no each 33.3%, and any response (1+1)/3 =
			// 66.7%. A zero denominator yields 0 rather than NaN.
			percentOfDevicesWithRecentData = (numberOfPairedDevices==0)?0:
					((numberOfDevicesWithRecentData/numberOfPairedDevices)*100);
			percentOfHighResponse = (numberOfDevicesWithRecentData==0)?0:
					((numberOfHighResponse/numberOfDevicesWithRecentData)*100);
			percentOfSomeResponse = (numberOfDevicesWithRecentData==0)?0:
					((numberOfSomeResponse/numberOfDevicesWithRecentData)*100);
			percentOfNoResponse = (numberOfDevicesWithRecentData==0)?0:
					((numberOfNoResponse/numberOfDevicesWithRecentData)*100);
			percentOfInvalidResponse = (numberOfDevicesWithRecentData==0)?0:
					((numberOfInvalidResponse/numberOfDevicesWithRecentData)*100);
			numberOfSumResponse = numberOfHighResponse + numberOfSomeResponse;
			percentOfSumResponse = (numberOfDevicesWithRecentData==0)?0:
					((numberOfSumResponse/numberOfDevicesWithRecentData)*100);
		}

		ObjectCluster objC = new ObjectCluster();
		// The output cluster is named after the configured data name.
		objC.setMacAddress(this.getDataName());
		objC.setShimmerName(this.getDataName());

		objC.setTimeStampMilliSecs(currentTimeStampMillis);
		// Recorded before sending, so a following call with no newer sample returns null.
		mLastSentTimeStampMillis = currentTimeStampMillis;
		
		objC.addCalDataToMap(channelNumTotalDevices, numberOfPairedDevices); 
		objC.addCalDataToMap(channelNumRecentDataDevices, numberOfDevicesWithRecentData);
		objC.addCalDataToMap(channelNumAnyResponseDevices, numberOfSumResponse);
		objC.addCalDataToMap(channelNumHighResponseDevices, numberOfHighResponse);
		objC.addCalDataToMap(channelNumMediumResponseDevices, numberOfSomeResponse);
		objC.addCalDataToMap(channelNumNoResponseDevices, numberOfNoResponse);
		objC.addCalDataToMap(channelPercentOfDevicesWithRecentData, percentOfDevicesWithRecentData);
		objC.addCalDataToMap(channelPercentAnyResponse, percentOfSumResponse);
		objC.addCalDataToMap(channelPercentHighResponse, percentOfHighResponse);
		objC.addCalDataToMap(channelPercentMediumResponse, percentOfSomeResponse);
		objC.addCalDataToMap(channelPercentNoResponse, percentOfNoResponse);
		objC.addCalDataToMap(channelPercentInvalidResponse, percentOfInvalidResponse);

		// One channel per recent address, using the address for all three names and carrying that
		// device's window value, which is -1 when none was found.
		for(String address:mapOfRecentMacAddresses.keySet()){
			ChannelDetails cd = new ChannelDetails(
					address, 
					address,
					address, 
					"no_units",
					Arrays.asList(ChannelDetails.CHANNEL_TYPE.CAL),
					true,
					true);
			objC.addCalDataToMap(cd, mapOfRecentMacAddresses.get(address).doubleValue());
		}

		// Both timestamp channels carry the current time chosen at the start of this method.
		objC.addCalDataToMap(SensorShimmerClock.channelSystemTimestamp, currentTimeStampMillis); 
		objC.addCalDataToMap(SensorShimmerClock.channelSystemTimestampPlot, currentTimeStampMillis);
		
		// Optional CSV line: current time, then the high-response percentage.
		if (useWriter && writer!=null){
			writer.println(currentTimeStampMillis + "," + percentOfHighResponse);
		}

		
		//new aggregation data packet
		sendCallBackMsg(1008, objC);
		
		// This stores the newest sample timestamp, not the time reported above; the two differ
		// when wall-clock or custom time is used.
		mTimeStampOfLastResultAggregationMillis =  mCurrentMaxTimeStampMillis;

		return objC;
	}

	/**
	 * Walks a device's deque from the head and returns the largest value found. Samples within 500
	 * ms of the current time always compete; older ones compete only if no value has been found
	 * when the first of them is reached, after which every later older sample also competes. With
	 * current 10000, [9900:1, 9400:2] gives 1 and [9400:1, 9300:2] gives 2.
	 */
	private double processWindow(ConcurrentLinkedDeque<ObjectCluster> ojcList, double data, double currentTimeStamp) {
		boolean testNextHalf=false;
		for (Iterator<ObjectCluster> it = ojcList.iterator(); it.hasNext();) {
			ObjectCluster ojc = it.next();

			Collection<FormatCluster> dataFormats = ojc.getCollectionOfFormatClusters(mDataName);
			FormatCluster formatCluster = ObjectCluster.returnFormatCluster(dataFormats,mDataFormat);								

			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);								


			if (formatCluster!=null && formatClusterTime!=null){

				double difference = (currentTimeStamp-formatClusterTime.mData); 
				if (difference>mMultiValueResultAggregatorWindowPeriodMs && mIsEnabledFilterByTimestamp){
					// Removal changes the deque held in the map, so dropped samples are gone for
					// later runs too.
					it.remove();
					continue;
				}
				if (difference<=mMultiValueResultAggregatorHalfWindowPeriodMs){
					if (formatCluster.mData>data){
						data = formatCluster.mData;
					}
				} else {
					if (data==-1 || testNextHalf){
						testNextHalf=true;
						if (formatCluster.mData>data){
							data = formatCluster.mData;
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Clearing the timestamps means output resumes only once new samples raise the max above -1;
	 * the callback is then sent with no payload.
	 */
	@Override
	public void compileResultsStop(){
		//Reset timestamps
		resetTimeStamp();
		//stop algorithm
		sendCallBackMsg(1009, null);
	}

	@Override
	public Object calculateAggregateResults() {
		return null;
	}
	
	/**
	 * Returns the live list, so callers see later additions.
	 */
	public ArrayList<String> getListOfAllMacAddress(){
		return listOfMacAddresses;
	}

	/**
	 * Returns the list from the latest run; the next run replaces it with a new list instead of
	 * changing it.
	 */
	public ArrayList<String> getListOfRecentMacAddress(){
		return listOfRecentMacAddresses;
	}

	/**
	 * With max and last sent both -1, getTimeStampMillis returns -1 and the data-based path of
	 * compileResults returns null until a new sample arrives.
	 */
	@Override
	public void resetTimeStamp(){
		mLastSentTimeStampMillis = -1;
		mCurrentMaxTimeStampMillis = -1;
		mTimeStampOfLastResultAggregationMillis=-1;

	}

	/**
	 * Only valid clusters are handled. The max timestamp advances only when the time channel is
	 * present and the data value is not NaN, but the super call still stores such clusters.
	 */
	@Override
	public void updateMapOfOJCs(ObjectCluster ojc){
		if (ojc.isValidObjectCluster()){
			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);								

			double value = ojc.getFormatClusterValue(mDataName, mDataFormat);

			if (formatClusterTime!=null && !Double.isNaN(value)){
				double ts = formatClusterTime.mData;
				if (ts>mCurrentMaxTimeStampMillis){
					mCurrentMaxTimeStampMillis = ts;
				}
			}
			super.updateMapOfOJCs(ojc);
		}
	}

	/**
	 * Static: a period of 500 ms gives 2.0 per second; a period of 0 gives Infinity through double
	 * division.
	 */
	public static double getMultiValueResultAggregatorRate(){
		double rate = (double)1000/mMultiValueResultAggregatorPeriodMs;
		return rate; 
	}

	public double getMaxTimeStampMillis(){
		return mCurrentMaxTimeStampMillis;
	}
	
	public double getTimeStampOfLastAggregationMillis(){
		return mTimeStampOfLastResultAggregationMillis;
	}
	
	/**
	 * When on, scheduled runs use the wall clock and emit on every call, even with no devices, in
	 * which case all counts are zero.
	 */
	public void enableSystemCurrentTimeForTimerBasedAggregation(boolean enable){
		mEnableSystemCurrentTimeForTimerBasedAggregation = enable;
	}
	
	/**
	 * Setting a value at or below the last sent timestamp suppresses data-based output until a
	 * newer sample arrives.
	 */
	public void setCurrentMaxTimeMillis(double currentMaxTimeStamp){
		mCurrentMaxTimeStampMillis = currentMaxTimeStamp;
	}
	
	/**
	 * Reads only the first element; an empty array gives NaN, and the first element must carry the
	 * timestamp channel in the configured format.
	 */
	public double getFirstFoundTimeStampFromOJCArray(ObjectCluster[] ojcArray){
		if (ojcArray.length!=0){
			ObjectCluster ojc = ojcArray[0];
			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);								
			return formatClusterTime.mData;
		}
		return Double.NaN;
	}
	
	
	/**
	 * Takes the highest timestamp across all elements; NaN when the array is empty or every
	 * timestamp is at or below -1. Each element must carry the timestamp channel.
	 */
	public double getMaxTimeStampFromOJCArray(ObjectCluster[] ojcArray){
		double ts=-1;
		for(ObjectCluster ojc:ojcArray){
			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);				
			if (formatClusterTime.mData>ts){
				ts=formatClusterTime.mData;
			}
		}
		if (ts==-1){
			return Double.NaN;
		} else {
			return ts;
		}
	}
	
	/**
	 * Returns true at the first valid element; an empty array gives false.
	 */
	public boolean checkForValidOJC(ObjectCluster[] ojcArray){
		for(ObjectCluster ojc:ojcArray){
			if (ojc.isValidObjectCluster()){
				return true;
			}
		}
		return false;
	}
}
