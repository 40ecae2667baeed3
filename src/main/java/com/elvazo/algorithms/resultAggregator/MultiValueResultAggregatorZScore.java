package com.elvazo.algorithms.resultAggregator;

import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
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

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * Aggregates the latest data channel from every mapped device into one ObjectCluster each cycle:
 * device counts, the percentage with recent data, the cross-device mean and one channel per
 * device.
 */
public class MultiValueResultAggregatorZScore extends AbstractResultAggregator{
	public static long mMultiValueResultAggregatorPeriodMs = 500; //this separates the incoming data streams into time intervals of this value
	public long mMultiValueResultAggregatorWindowPeriodMs = 400; 	//default time window to look back for packet arrivals
	public boolean mUseProcessWindow = true; //when enabled, the mean of the samples within the window period is used

	double mCurrentMaxTimeStampMillis = -1; //used to help calculate current interval
	double mTimeStampOfLastResultAggregationMillis = -1;//used to help calculate current interval
	double mLastSentTimeStampMillis = -1; //used to avoid sending duplicate messages
	public int mSampleCount = 0;

	public ArrayList<String> listOfMacAddresses = new ArrayList<String>(); 				//list of all the devices that are paired.
	public ArrayList<String> listOfRecentMacAddresses = new ArrayList<String>(); 		//list of all the devices with data in the past 500 ms or the window period
	public HashMap<String, Double> mapOfRecentMacAddresses = new HashMap<String, Double>(); 
	protected HashMap<String, BasicData> mapOfPreviousData = new HashMap<String, BasicData>(); //use to impute dropped packets
	/**
	 * Both the packet-age check and the carry-over of stored values use this limit in ms.
	 */
	private double LIMIT_REPEAT_VALUE_DIFFERENCE = 2000;  //stored values older than this (ms) are not reused
	private boolean mEnableSystemCurrentTimeForTimerBasedAggregation = false;

	public static class ObjectClusterSensorName extends BinaryResultAggregator.ObjectClusterSensorName{
	}

	public static class DatabaseChannelHandles extends BinaryResultAggregator.DatabaseChannelHandles{
		public static final String TOTAL_DEVICES = "Total_Devices"; 
		public static final String RECENT_DEVICES = "Recent_Devices"; 
	}
	
	public static final ChannelDetails channelZScore = new ChannelDetails("",
			"", DatabaseChannelHandles.TOTAL_DEVICES, "no_units", Arrays.asList(CHANNEL_TYPE.CAL),true,true);
	
	public static final ChannelDetails channelNumTotalDevices = new ChannelDetails("Devices_Total", "Devices_Total", 
			DatabaseChannelHandles.TOTAL_DEVICES, "no_units", Arrays.asList(CHANNEL_TYPE.CAL),true,true);

	public static final ChannelDetails channelNumRecentDataDevices = new ChannelDetails("Devices_In_Aggregator", "Devices_In_Aggregator", 
			DatabaseChannelHandles.RECENT_DEVICES, "no_units", Arrays.asList(CHANNEL_TYPE.CAL),true,true);

	public static final ChannelDetails channelPercentOfDevicesWithRecentData = new ChannelDetails("Percentage_Of_Devices_With_Recent_Data", "Percentage_Of_Devices_With_Recent_Data", 
			"%", Arrays.asList(CHANNEL_TYPE.CAL),true,false);
	
	public static final Map<String, ChannelDetails> mChannelMapRef;
	static {
		Map<String, ChannelDetails> aMap = new LinkedHashMap<String, ChannelDetails>();
        aMap.put(channelNumTotalDevices.mObjectClusterName, channelNumTotalDevices);
        aMap.put(channelNumRecentDataDevices.mObjectClusterName, channelNumRecentDataDevices);
        aMap.put(channelPercentOfDevicesWithRecentData.mObjectClusterName, channelPercentOfDevicesWithRecentData);
        aMap.put(SensorShimmerClock.channelSystemTimestamp.mObjectClusterName, SensorShimmerClock.channelSystemTimestamp);
        mChannelMapRef = Collections.unmodifiableMap(aMap);
	}

	public final static ChannelDetails[] METRIC_SUM = new ChannelDetails[] {
	};

	public MultiValueResultAggregatorZScore(ChannelDetails channelDetails, long period){
		super(period);
		// This field is static, so every constructor call overwrites the period for all instances
		// and for getMultiValueResultAggregatorRate(); for example, 500 ms gives 2.0 results per
		// second.
		mMultiValueResultAggregatorPeriodMs = period;	
		//Adds a reference to a list of all ChannelDetails supported by this algorithm.  to a list of available channels
		mListOfChannels.addAll(mChannelMapRef.values());

		mUseBuffer = true;
		// channelZScore is static, so all instances share one object and the most recently
		// constructed instance decides the name its mean is published under.
		channelZScore.mObjectClusterName=channelDetails.mObjectClusterName;
		channelZScore.mGuiName=channelDetails.mGuiName;
	}	
	
	public MultiValueResultAggregatorZScore(ChannelDetails channelDetails, long period, long periodwindow){
		this(channelDetails, period);
		mMultiValueResultAggregatorWindowPeriodMs=periodwindow;
	}
	
	public MultiValueResultAggregatorZScore(ChannelDetails channelDetails, long period, boolean enableScheduledTimer){
		this(channelDetails, period);
		mEnableScheduledTimer = enableScheduledTimer;
	}

	public MultiValueResultAggregatorZScore(ChannelDetails channelDetails, long period, boolean enableScheduledTimer, SCHEDULE_OPTION scheduleOption){
		this(channelDetails, period, enableScheduledTimer);
		mScheduleOption = scheduleOption;
	}

	public void initialize(String timeStampName, CHANNEL_TYPE timeStampFormat, String dataName, CHANNEL_TYPE dataFormat){
		initialize(timeStampName, timeStampFormat.toString(), dataName, dataFormat.toString());
	}
	
	public void initialize(String timeStampName, String timeStampFormat, String dataName, String dataFormat){
		mTimeStampName = timeStampName;
		mTimeStampFormat = timeStampFormat;
		mDataName = dataName;
		mDataFormat = dataFormat;
	}

	public long getTimeStampMillis() {
		// System time bypasses the check against mLastSentTimeStampMillis, so a result is produced
		// on every timer tick.
		if (mEnableSystemCurrentTimeForTimerBasedAggregation) {
			return System.currentTimeMillis();
		}
		
		long timeStampMillis=-1;
		if(mMapOfMostRecentReceivedOJCs.size()>0){
			timeStampMillis = (long)mCurrentMaxTimeStampMillis;
			// -1 tells compileResults to skip this cycle, both when nothing newer than the last
			// result has arrived and when no device is mapped.
			if (mCurrentMaxTimeStampMillis <= mLastSentTimeStampMillis) {
				return -1;
			}
		}
		
		return timeStampMillis;
	}
	
	public Object compileResults() {
		double ts=-1;
		MSGResultAggregator msgRA;
		// This counts calls to compileResults, including those that return null.
		mSampleCount++;
		if (mEnableScheduledTimer) {
			ts = getTimeStampMillis();
			if (ts == -1) {
				return null;
			}
		}else {
			if(mMapOfMostRecentReceivedOJCs.size()>0){ 
				ts = mCurrentMaxTimeStampMillis;
				if (mCurrentMaxTimeStampMillis <= mLastSentTimeStampMillis) {
					return null;
				}
			}else {
				return null;
			}
		}

		msgRA = new MSGResultAggregator();
		msgRA.mMsgID = 0;
		
		double numberOfPairedDevices = mMapOfMostRecentReceivedOJCs.size();
		double numberOfDevicesWithRecentData = 0;
		double percentOfDevicesWithRecentData = 0;

		listOfRecentMacAddresses = new ArrayList<String>();//reset in each cycle
		mapOfRecentMacAddresses.clear();

		DescriptiveStatistics dstatsAcrossDevices = new DescriptiveStatistics();

		//this is all the devices that have data or not, if data is not return the last value from
		if(numberOfPairedDevices>0){
			for(ConcurrentLinkedDeque<ObjectCluster> ojcList: mMapOfMostRecentReceivedOJCs.values()){
				ObjectCluster ojc  = ojcList.peek();
				if(ojc!=null) {
					Collection<FormatCluster> dataFormats = ojc.getCollectionOfFormatClusters(mDataName);
					FormatCluster formatCluster = ObjectCluster.returnFormatCluster(dataFormats,mDataFormat);   // retrieve the corresponding format cluster, ie. "CAL"
		
					Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
					FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);   // retrieve the corresponding format cluster, ie. "CAL"
					
					if(formatCluster!=null && formatClusterTime!=null){
						double data = Double.NaN;
						
						if(mUseProcessWindow) {
							// processWindow always replaces data, and it also drops stale samples
							// from ojcList and refreshes mapOfPreviousData. With mUseProcessWindow
							// off, the value is that of the newest packet.
							data = processWindow(ojcList, data, ts);
						} else {
							data = formatCluster.mData;
						}

						double timeStampMillis = formatClusterTime.mData; 
						if (!listOfMacAddresses.contains(ojc.getMacAddress())) 
							listOfMacAddresses.add(ojc.getMacAddress()); //Creates a list of MAC address for all the devices paired
	
						boolean keepValue=false;
						
						// For example, with ts 10000 and a packet at 9500, the difference is 500,
						// which exceeds the 400 ms window. The device is then kept only if its
						// stored value was stamped at 8000 or later (within 2000 ms).
						double differenceMillis = ts-timeStampMillis; //we compare timeStampMillis from the packet to the aggregation timestamp
						if(differenceMillis > mMultiValueResultAggregatorWindowPeriodMs && mIsEnabledFilterByTimestamp){ //packet is older than the window period, check if the stored value is still within the repeat limit
							double tsDifference = mapOfPreviousData.containsKey(ojc.getMacAddress()) ? ts - mapOfPreviousData.get(ojc.getMacAddress()).timeStamp : Double.POSITIVE_INFINITY;
							//stored value is within the repeat limit, carry it over
							if(tsDifference <= LIMIT_REPEAT_VALUE_DIFFERENCE){ 
								keepValue=true;
							}
						}else{
							keepValue=true;
						}
						
						if(keepValue){
							//Add MacAddress from all paired devices to list
							if (!listOfRecentMacAddresses.contains(ojc.getMacAddress())) {							
								//update recent contents....
								listOfRecentMacAddresses.add(ojc.getMacAddress());
								// Only the first entry per address is kept for the cycle; the
								// value is the windowed mean or NaN.
								mapOfRecentMacAddresses.put(ojc.getMacAddress(), data);
							}
							
							if(!Double.isNaN(data)){
								numberOfDevicesWithRecentData = numberOfDevicesWithRecentData+1;							
								dstatsAcrossDevices.addValue(data);
							}
						}///if keep
					}//if valid
				}
			}//for every entry in list
	
			// use stored values for devices without recent data
			for(String address: listOfMacAddresses) {
				if(!listOfRecentMacAddresses.contains(address)) {
					//if haven't found it then get old data within the limit
					double tsDifference = mapOfPreviousData.containsKey(address) ? ts - mapOfPreviousData.get(address).timeStamp : Double.POSITIVE_INFINITY;
					if(tsDifference <= LIMIT_REPEAT_VALUE_DIFFERENCE){ 
						double data = mapOfPreviousData.get(address).dataValue;
						listOfRecentMacAddresses.add(address);
						mapOfRecentMacAddresses.put(address,  data);
						if(!Double.isNaN(data)){
							numberOfDevicesWithRecentData = numberOfDevicesWithRecentData+1;							
							dstatsAcrossDevices.addValue(data);
						}
					}
				}
			}	
			
			// Paired devices means map entries, including those with no usable sample. For
			// example, 3 contributing devices out of 4 entries gives 75.
			percentOfDevicesWithRecentData = numberOfPairedDevices==0? 
					0:
						(numberOfDevicesWithRecentData/numberOfPairedDevices)*100;
		}//if map has more than 0

			ObjectCluster objC = new ObjectCluster();
			objC.setMacAddress(this.getDataName());
			objC.setShimmerName(this.getDataName());
			objC.setTimeStampMilliSecs(ts);
			// Recording the sent time makes the next call return null until a packet with a later
			// timestamp raises mCurrentMaxTimeStampMillis.
			mLastSentTimeStampMillis = ts;
	
			objC.addCalDataToMap(channelNumTotalDevices, numberOfPairedDevices);
			objC.addCalDataToMap(channelNumRecentDataDevices, numberOfDevicesWithRecentData);
			objC.addCalDataToMap(channelPercentOfDevicesWithRecentData, percentOfDevicesWithRecentData);
			// DescriptiveStatistics returns NaN as the mean when no value was added, so a cycle
			// with no usable data still publishes a result.
			objC.addCalDataToMap(channelZScore, dstatsAcrossDevices.getMean());
			
			// Each recent device gets its own channel, named by its address and holding its value
			// for this cycle.
			for(String address: mapOfRecentMacAddresses.keySet()) {
				ChannelDetails cd = new ChannelDetails(address, address, 
						address, "no_units", Arrays.asList(CHANNEL_TYPE.CAL),true,true);
				objC.addCalDataToMap(cd, mapOfRecentMacAddresses.get(address));
			}
			
			objC.addCalDataToMap(SensorShimmerClock.channelSystemTimestamp, ts);
			objC.addCalDataToMap(SensorShimmerClock.channelSystemTimestampPlot, ts);

			//Send a message to the parent that drives this algorithm
			sendCallBackMsg(1008, objC);
	
			// This stores the packet-derived maximum, not ts, which can be the system clock when
			// timer-based aggregation uses system time.
			mTimeStampOfLastResultAggregationMillis = mCurrentMaxTimeStampMillis;

		
		return objC;
	}
	
	
	/**
	 * Returns the mean of the samples no older than the window relative to ts, removing older ones
	 * from the deque when timestamp filtering is enabled. The stored timestamp is the largest
	 * seen, counting removed samples as well.
	 */
	private double processWindow(ConcurrentLinkedDeque<ObjectCluster> ojcList, double data,  double ts) {

		Iterator<ObjectCluster> it = ojcList.iterator();
		DescriptiveStatistics dstats = new DescriptiveStatistics();
		double largestTSValue=Double.NaN;
		String address = "";
		while(it.hasNext()) {
			ObjectCluster ojc  = it.next();
			address = ojc.getMacAddress();//get the mac address
			Collection<FormatCluster> dataFormats = ojc.getCollectionOfFormatClusters(mDataName);
			FormatCluster formatCluster = ObjectCluster.returnFormatCluster(dataFormats,mDataFormat);   // retrieve the corresponding format cluster, ie. "CAL"

			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);   // retrieve the corresponding format cluster, ie. "CAL"
			
			if(formatCluster!=null && formatClusterTime!=null) {
				double difference = ts - formatClusterTime.mData;
			
				//get the largest TS Value for storing
				if(Double.isNaN(largestTSValue)) { //first 
					largestTSValue = formatClusterTime.mData;
				}else {
					if(largestTSValue < formatClusterTime.mData)//larger
						largestTSValue = formatClusterTime.mData;
				}
				
				if(difference > mMultiValueResultAggregatorWindowPeriodMs && mIsEnabledFilterByTimestamp) {//remove from list if older
					it.remove();
				}else {
					dstats.addValue(formatCluster.mData);
				}
			}
		}

		// When no sample survives the window, the stored value is reused while it is strictly
		// younger than the limit; otherwise NaN is returned.
		if(dstats.getValues().length!=0) {
			data = dstats.getMean(); //take mean only over the period
			//update the value 
			BasicData bd = new BasicData();
			bd.timeStamp = largestTSValue;
			bd.dataValue = data;
			mapOfPreviousData.put(address,bd);
		}else {
			//get the last value
			double tsDifference = mapOfPreviousData.containsKey(address) ? ts - mapOfPreviousData.get(address).timeStamp : Double.POSITIVE_INFINITY;
			if(tsDifference < LIMIT_REPEAT_VALUE_DIFFERENCE){ //not yet X seconds old, invent value, this means the last value.
				if(mapOfPreviousData.containsKey(address))
					data = mapOfPreviousData.get(address).dataValue;
				else
					data = Double.NaN;
			}else {
				data = Double.NaN;
			}
		}
		
		return data;
	}

	public void compileResultsStop() {
		// Clearing the timestamps lets a later run publish again from the start instead of being
		// blocked by the old last-sent time.
		resetTimeStamp(); //reset all time stamp values
		sendCallBackMsg(1009, null);
	}

	public Object calculateAggregateResults(){return null;} //Not used for this algorithm

	public ArrayList<String> getListOfAllMacAddress(){
		return listOfMacAddresses;
	}
	
	public ArrayList<String> getListOfRecentMacAddress(){
		return listOfRecentMacAddresses;
	}
	
	@Override
	public void resetTimeStamp() {
		mLastSentTimeStampMillis = -1;
		mCurrentMaxTimeStampMillis = -1; //used to help calculate current interval
		mTimeStampOfLastResultAggregationMillis = -1;//used to help calculate current interval
	}
	
	@Override
	public void updateMapOfOJCs(ObjectCluster ojc) {
		if (ojc.isValidObjectCluster()){

			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);   // retrieve the corresponding format cluster, ie. "CAL"
			double value = ojc.getFormatClusterValue(mDataName, mDataFormat);
			// The maximum advances only for packets carrying both a timestamp and a non-NaN data
			// value. Every valid packet is still passed to the superclass.
			if(formatClusterTime!=null && !Double.isNaN(value)) {
				double ts = formatClusterTime.mData;
				// This never decreases except through resetTimeStamp or setCurrentMaxTimeMillis.
				if(ts > mCurrentMaxTimeStampMillis)
					mCurrentMaxTimeStampMillis = ts;
			}

			super.updateMapOfOJCs(ojc);
		}
	}
	
	public static double getMultiValueResultAggregatorRate() {
		double rate = 1000.0/mMultiValueResultAggregatorPeriodMs;
		return rate;
	}
	
	public double getMaxTimeStampMillis() {
		return mCurrentMaxTimeStampMillis;
	}

	public double getTimeStampOfLastAggregationMillis() {
		return mTimeStampOfLastResultAggregationMillis;
	}
	
	public void enableSystemCurrentTimeForTimerBasedAggregation(boolean enable) {
		mEnableSystemCurrentTimeForTimerBasedAggregation = enable;
	}
	
	public void setCurrentMaxTimeMillis(double currentMaxTimeStamp) {
		mCurrentMaxTimeStampMillis = currentMaxTimeStamp;
	}
	
	/**
	 * Only the first element is read; an empty array gives NaN.
	 */
	public double getFirstFoundTimeStampFromOJCArray(ObjectCluster[] ojcArray) {
		if(ojcArray.length!=0) {
			ObjectCluster ojc = ojcArray[0];
			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);   // retrieve the corresponding format cluster, ie. "CAL"
			return formatClusterTime.mData;
		}
		return Double.NaN;
	}

	
	public double getMaxTimeStampFromOJCArray(ObjectCluster[] ojcArray) {
		double maxTS=-1;
		for(ObjectCluster ojc: ojcArray) {
			Collection<FormatCluster> timeFormats = ojc.getCollectionOfFormatClusters(mTimeStampName);
			FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,mTimeStampFormat);   // retrieve the corresponding format cluster, ie. "CAL"
			if(formatClusterTime.mData > maxTS)
				maxTS = formatClusterTime.mData;
		}
		
		// -1 is the sentinel for "no timestamp above -1", so an empty array also returns NaN.
		if(maxTS==-1)
			return Double.NaN;
		else
			return maxTS;
	}

	/**
	 * True as soon as any element is valid; false for an empty array.
	 */
	public boolean checkForValidOJC(ObjectCluster[] ojcArray) {
		for(ObjectCluster ojc: ojcArray) {
			if(ojc.isValidObjectCluster())
				return true;
		}
		return false;
	}

	/**
	 * The last windowed mean of a device and the largest sample timestamp behind it, used to fill
	 * cycles with no fresh data.
	 */
	public class BasicData{
		public double timeStamp;
		public double dataValue;
	}

}//end of class
