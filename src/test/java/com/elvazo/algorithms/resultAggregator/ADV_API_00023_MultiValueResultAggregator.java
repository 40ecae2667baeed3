/*
 * Tests MultiValueResultAggregator by feeding it synthetic ObjectClusters, one per random MAC
 * address, each carrying a single value on the "FR" channel, through updateMapOfOJCs, then calling
 * compileResults and reading counts and percentages back out of the returned cluster. The helper
 * methods split a MAC array into consecutive bands and give each band one value (2.0, 1.0, 0.0, or
 * 3.0), so every expected count follows from how the array is sliced. Each test calls initialize
 * first, then sets the timestamp filter and process-window flags, feeds clusters, compiles, copies
 * the result into the shared numOf/percent fields via getValuesFromOutputObjectCluster, and
 * asserts on those fields. Thread.sleep calls age earlier readings so later compiles can separate
 * recent devices from stale ones. The checks use the Java assert keyword, so they only take effect
 * when the JVM runs with assertions enabled.
 */
package com.elvazo.algorithms.resultAggregator;

import com.elvazo.algorithms.fusion.ObjectClusterGenerator;
import com.elvazo.driver.BasicProcessWithCallBack;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.util.ArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs tests in name order, test001 through test007, so the numeric prefixes set the sequence;
 * each test still rebuilds its own aggregator and generator in initialize.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ADV_API_00023_MultiValueResultAggregator extends BasicProcessWithCallBack{

	/**
	 * Only the FR name, GUI name and units are used below; every generated cluster carries its
	 * value on the FR channel.
	 */
	final static String objcNameSC = "SC";
	final static String objcNameHRV = "HRV"; 
	final static String objcNameFR = "FR";
	final static String guiNameSC = "Skin Conductance Response";
	final static String guiNameHRV = "Heart Rate Variability";
	final static String guiNameFR = "Fusion Response";
	final static String defaultCalUnits = "unit";
	/**
	 * Passed to the ObjectClusterGenerator constructor in initialize.
	 */
	final static int arrayDataLength = 2;

	/**
	 * Filled only in test002, where it holds the first batch of 50 random MACs.
	 */
	ArrayList<String> macAddressList = new ArrayList<String>();
	MultiValueResultAggregator aggregator;
	ObjectClusterGenerator objcGen;
	/**
	 * Interval handed to the aggregator constructor; the timer tests refer to it as the 50 ms
	 * timer interval.
	 */
	final int duration = 50;
	/**
	 * Base pause in milliseconds; tests multiply it (3x, 5x) to make readings old enough to drop
	 * out of the recent-data count.
	 */
	final int durationSleepForTest = 1000;

	/**
	 * Written only by getValuesFromOutputObjectCluster from the last compiled result and then read
	 * by the asserts, so they hold stale values until that method is called after each
	 * compileResults.
	 */
	private double numOfDevices;
	private double numOfRecentDataDevices;
	private double numOfHighResponse;
	private double numOfResponse; 
	private double numOfNoResponse;
	private double percentRecentDataDevices;
	private double percentHighResponse;
	private double percentResponse;
	private double percentNoResponse;
	private double percentSumResponse;
	

	/**
	 * Replaces both the aggregator and the generator, so no device map or channel detail carries
	 * over from a previous test. The aggregator is given the system-timestamp channel and the FR
	 * channel, each in calibrated format, as the channels it works with.
	 */
	public void initialize() {
		aggregator = new MultiValueResultAggregator(duration);
		aggregator.initialize(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, 
				CHANNEL_TYPE.CAL.toString(), objcNameFR, 
				CHANNEL_TYPE.CAL.toString());

		objcGen = new ObjectClusterGenerator(arrayDataLength);
	}
	
	@Test
	public void test001_testWithoutTimeStamps(){
		initialize();
		
		aggregator.setIsEnabledFilterByTimestamp(false);
		
		//First assign a channel details 
		objcGen.addChannelDetailToMap(objcNameFR, guiNameFR, defaultCalUnits, true, false, false);
		
		//Now create a result array, generating objectclusters for different MAC Addresses using the
		//parameters assigned in the channel details above.
		ObjectCluster[] resultArray = createArrayOfResponseObjectClustersRandomMac(5, 5, 5);
		
		for (ObjectCluster result:resultArray){
			//Now update aggregator spoofing result compiler readings
			aggregator.updateMapOfOJCs(result);
		}
		// The timer is started before the manual compile and stopped after it, so timer-driven and
		// direct compiles overlap in this run.
		aggregator.startTimerForResultCompiler();
		aggregator.compileResults();
		aggregator.stopTimerForResultCompiler();
	}

	
	@Test
	public void test002_testWithTimeStamps(){

		initialize();
		
		//Generate 50 MAC addresses
		macAddressList = objcGen.createListOfRandomMacAddresses(50);
		String[] macAddressArray = new String[macAddressList.size()];
		macAddressArray = macAddressList.toArray(macAddressArray);
	
		aggregator.setIsEnabledFilterByTimestamp(true);
		
		
		objcGen.addChannelDetailToMap(objcNameFR, guiNameFR, defaultCalUnits, true, false, false);
		
		// Builds one cluster per MAC with random data on the FR channel, using the bounds 0 and 3
		// passed to the generator.
		ObjectCluster[] input = objcGen.createArrayOfObjectClustersFromMacRandomData(macAddressArray,objcGen.getChannelDetailFromMap(objcNameFR),0,3);
			
		for (ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}
			
			
		// compileResults is cast because its declared return type is wider than ObjectCluster.
		ObjectCluster result = (ObjectCluster)aggregator.compileResults();
		
		double numTotalDevices = result.getFormatClusterValue(MultiValueResultAggregator.channelNumTotalDevices, CHANNEL_TYPE.CAL);
		double recentDataDevices = result.getFormatClusterValue(MultiValueResultAggregator.channelNumRecentDataDevices, CHANNEL_TYPE.CAL);
		
		// All 50 MACs were just added, so every one is expected to be both counted and recent.
		assert (numTotalDevices==50 && recentDataDevices==50);
		
		double highResponseDev = result.getFormatClusterValue(MultiValueResultAggregator.channelNumHighResponseDevices, CHANNEL_TYPE.CAL);
		double mediumResponseDev = result.getFormatClusterValue(MultiValueResultAggregator.channelNumMediumResponseDevices, CHANNEL_TYPE.CAL);
		double noResponseDev = result.getFormatClusterValue(MultiValueResultAggregator.channelNumNoResponseDevices, CHANNEL_TYPE.CAL);
		double percentHighResponse = result.getFormatClusterValue(MultiValueResultAggregator.channelPercentHighResponse, CHANNEL_TYPE.CAL);
		double percentModerateResponse = result.getFormatClusterValue(MultiValueResultAggregator.channelPercentMediumResponse, CHANNEL_TYPE.CAL);
		double percentNoResponse = result.getFormatClusterValue(MultiValueResultAggregator.channelPercentNoResponse, CHANNEL_TYPE.CAL);
		
		//Now create 25 new MAC addresses, and wait 5 seconds so that only the readings
		//added after the wait count as recent data.
		
		
		ArrayList<String> macAddressListRecent = objcGen.createListOfRandomMacAddresses(25);
		String[] macAddressArrayRecent = new String[macAddressListRecent.size()];
		macAddressArrayRecent = macAddressListRecent.toArray(macAddressArrayRecent);
		
		// The first 50 clusters are re-sent before the pause, so their readings are still older
		// than the wait when the next compile runs.
		for (ObjectCluster objectCluster:input){ // Add the generated objectclusters again
			aggregator.updateMapOfOJCs(objectCluster);
		}
		
		try {
			Thread.sleep(5*durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		//Total devices now 75, of which only the 25 new ones have recent data
		
			
		ObjectCluster[] inputRecent =objcGen.createArrayOfObjectClustersFromMacRandomData(macAddressArrayRecent,objcGen.getChannelDetailFromMap(objcNameFR),0,3);
		
			
		for (ObjectCluster objectCluster:inputRecent){
				aggregator.updateMapOfOJCs(objectCluster);
		}
			
			
		result = (ObjectCluster)aggregator.compileResults();
		
		numTotalDevices = result.getFormatClusterValue(MultiValueResultAggregator.channelNumTotalDevices, CHANNEL_TYPE.CAL);
		recentDataDevices = result.getFormatClusterValue(MultiValueResultAggregator.channelNumRecentDataDevices, CHANNEL_TYPE.CAL);
		
		// Expects 75 devices in total (50 old plus 25 new) with only the 25 new ones recent, which
		// means devices stay counted after their data ages out.
		assert (numTotalDevices==75 && recentDataDevices==25);
		
	
	}
	
	
	@Test
	public void test003_testWithFixedInputValuesWithTimeStampsAndDroppedPackets(){
		initialize();
		// The process-window flag is set directly on the field; test005 shows that with it off, no
		// device counts as recent.
		aggregator.mUseProcessWindow = true;
		long time = System.currentTimeMillis();
		aggregator.setIsEnabledFilterByTimestamp(true);

		// The first 25 entries are copied in the next lines so the second round reuses exactly the
		// MACs that were the high-response band (0-9) and the first 15 of the moderate band
		// (10-24).
		String[] macAddressArray = objcGen.createArrayOfRandomMacAddresses(50);
		String[] macAddressArrayAfterDroppedPackets = new String[25];
		System.arraycopy(macAddressArray, 0, macAddressArrayAfterDroppedPackets, 0, 25);
		// Split of 10/15/25 over 50 MACs: indices 0-9 get 2.0, 10-24 get 1.0, 25-49 get 0.0, all
		// stamped with the same time.
		ObjectCluster[] input = createArrayOfResponseObjectClusters(10, 15, 25, macAddressArray, time);
		ObjectCluster output = null;

		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 10 && this.numOfResponse == 15 && this.numOfNoResponse == 25);
		// Percentages here are of 50 recent devices: 10/50 = 20, 15/50 = 30, 25/50 = 50, and the
		// any-response figure is 20 + 30 = 50.
		assert(this.percentHighResponse == 20 && this.percentResponse == 30 && this.percentNoResponse == 50 && this.percentSumResponse == 50);

		try {
			// The 3 s pause is expected to push every first-round reading out of the recent window
			// before the second round arrives.
			Thread.sleep(3*durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		time = System.currentTimeMillis();
		// All 25 surviving MACs now report 2.0 (high).
		input = createArrayOfResponseObjectClusters(25, 0, 0, macAddressArrayAfterDroppedPackets, time);


		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);
		
		// The total stays 50 while recent falls to 25, so the recent percentage is 25/50 = 50.
		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 25 && this.percentRecentDataDevices == 50);
		assert(this.numOfHighResponse == 25 && this.numOfResponse == 0 && this.numOfNoResponse == 0);
		// High is 25/25 = 100, so the band percentages are taken over the recent devices, not over
		// all 50.
		assert(this.percentHighResponse == 100 && this.percentResponse == 0 && this.percentNoResponse == 0 && this.percentSumResponse == 100);
	}
	
	@Test
	public void test004_testWithFixedInputValuesWithTimeStamps(){
		initialize();
		aggregator.mUseProcessWindow = true;
		aggregator.setIsEnabledFilterByTimestamp(true);

		String[] macAddressArray = objcGen.createArrayOfRandomMacAddresses(50);
		long time = System.currentTimeMillis();
		// Each round gets a fresh currentTimeMillis stamp so its readings are newer than the
		// previous round's.
		ObjectCluster[] input = createArrayOfResponseObjectClusters(10, 15, 25, macAddressArray, time);
		ObjectCluster output = null;

		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 10 && this.numOfResponse == 15 && this.numOfNoResponse == 25);
		assert(this.percentHighResponse == 20 && this.percentResponse == 30 && this.percentNoResponse == 50 && this.percentSumResponse == 50);

		try {
			Thread.sleep(durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		time = System.currentTimeMillis();
		// Same MACs with a new split: 5 high, 20 moderate, 25 none, giving 10, 40 and 50 percent,
		// and 10 + 40 = 50 for any response.
		input = createArrayOfResponseObjectClusters(5, 20, 25, macAddressArray, time);


		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);
		
		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 5 && this.numOfResponse == 20 && this.numOfNoResponse == 25);
		// Counts replace, not add to, the first round's: 5 high rather than 15, so each MAC is
		// expected to keep only its latest reading.
		assert(this.percentHighResponse == 10 && this.percentResponse == 40 && this.percentNoResponse == 50 && this.percentSumResponse == 50);

		try {
			Thread.sleep(durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		time = System.currentTimeMillis();
		// Every device reports 0.0, so the any-response percentage should fall to 0.
		input = createArrayOfResponseObjectClusters(0, 0, 50, macAddressArray, time);


		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 0 && this.numOfResponse == 0 && this.numOfNoResponse == 50);
		assert(this.percentHighResponse == 0 && this.percentResponse == 0 && this.percentNoResponse == 100 && this.percentSumResponse == 0);

		try {
			Thread.sleep(durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		time = System.currentTimeMillis();
		// Repeats the all-zero round to check that an unchanged round gives the same result.
		input = createArrayOfResponseObjectClusters(0, 0, 50, macAddressArray, time);


		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 0 && this.numOfResponse == 0 && this.numOfNoResponse == 50);
		assert(this.percentHighResponse == 0 && this.percentResponse == 0 && this.percentNoResponse == 100 && this.percentSumResponse == 0);

		try {
			Thread.sleep(durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		time = System.currentTimeMillis();
		// All 50 MACs report 2.0; the expected result is 100% high and 100% any response.
		input = createArrayOfResponseObjectClusters(50, 0, 0, macAddressArray, time);


		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 50 && this.numOfResponse == 0 && this.numOfNoResponse == 0);
		assert(this.percentHighResponse == 100 && this.percentResponse == 0 && this.percentNoResponse == 0 && this.percentSumResponse == 100);

	}
	
	
	@Test 
	public void test005_testWithFixedInputValues() throws InterruptedException{

		initialize();
		// With the process window off, the first compile is expected to find 50 devices but none
		// recent, and every band count and percentage at 0.
		aggregator.mUseProcessWindow = false;
		aggregator.setIsEnabledFilterByTimestamp(true);

		String[] macAddressArray = objcGen.createArrayOfRandomMacAddresses(50);
		ObjectCluster[] input = createArrayOfResponseObjectClusters(10, 15, 25, macAddressArray);
		ObjectCluster output = null;

		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 0 && this.percentRecentDataDevices == 0);
		assert(this.numOfHighResponse == 0 && this.numOfResponse == 0 && this.numOfNoResponse == 0);
		assert(this.percentHighResponse == 0 && this.percentResponse == 0 && this.percentNoResponse == 0 && this.percentSumResponse == 0);

		try {
			Thread.sleep(durationSleepForTest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		output =  null;
		// The window is turned on before the second batch, so the same 50 MACs should now all
		// count as recent.
		aggregator.mUseProcessWindow = true;
		// Split 0/30/20: indices 0-29 get 1.0 and 30-49 get 0.0, giving 60% moderate, 40% none,
		// and 0 + 60 = 60 any response.
		input = createArrayOfResponseObjectClusters(0, 30, 20, macAddressArray);

		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}

		output =  (ObjectCluster)aggregator.compileResults();
		getValuesFromOutputObjectCluster(output);

		assert(this.numOfDevices == 50 && this.numOfRecentDataDevices == 50 && this.percentRecentDataDevices == 100);
		assert(this.numOfHighResponse == 0 && this.numOfResponse == 30 && this.numOfNoResponse == 20);
		assert(this.percentHighResponse == 0 && this.percentResponse == 60 && this.percentNoResponse == 40 && this.percentSumResponse == 60);

	}

	@Test 
	public void test006_testTimer(){

		//Set interval of the timer to 50 ms in initialise() method
		initialize();
		// setWaitForData and removeSetWaitForData come from the BasicProcessWithCallBack base
		// class and bracket this timer run.
		setWaitForData(aggregator);
		aggregator.setIsEnabledFilterByTimestamp(true);
		aggregator.startTimerForResultCompiler();
		
		String[] macAddressArray = objcGen.createArrayOfRandomMacAddresses(50);
		ObjectCluster[] input = createArrayOfResponseObjectClusters(10, 15, 25, macAddressArray);
		
		for(ObjectCluster objectCluster:input){
			aggregator.updateMapOfOJCs(objectCluster);
		}
		
		aggregator.stopTimerForResultCompiler();
		removeSetWaitForData(aggregator);
	}
	
	@Test
	public void test007_testPercentagesCalculations(){
		
		//Set interval of the timer to 50 ms in initialise() method
		initialize();
		aggregator.setIsEnabledFilterByTimestamp(true);
		aggregator.startTimerForResultCompiler();
		
		double percentInvalidResponse = 0.0;
		String[] macAddressArray = objcGen.createArrayOfRandomMacAddresses(50);
		ObjectCluster[] inputObjcArray;
		ObjectCluster output;
		
		// Split 5/15/20/10 over 50 MACs: indices 0-4 get 2.0, 5-19 get 1.0, 20-39 get 0.0, 40-49
		// get 3.0.
		inputObjcArray = createArrayOfResponseObjectClusters(5, 15, 20, 10, macAddressArray);
		
		for(ObjectCluster objectCluster:inputObjcArray){
			aggregator.updateMapOfOJCs(objectCluster);
		}
		
		output =  (ObjectCluster)aggregator.compileResults();
		aggregator.stopTimerForResultCompiler();
		getValuesFromOutputObjectCluster(output);
		
		assert(this.percentRecentDataDevices == 100);
		percentInvalidResponse = output.getFormatClusterValue(MultiValueResultAggregator.channelPercentInvalidResponse, CHANNEL_TYPE.CAL);
		// Expected percentages of 50: 5 gives 10, 15 gives 30, 20 gives 40, 10 invalid gives 20;
		// any response is 10 + 30 = 40, so invalid devices are not counted in it.
		assert(this.percentHighResponse == 10 && this.percentResponse == 30 && this.percentNoResponse == 40 && this.percentSumResponse == 40 
				&& percentInvalidResponse == 20);
		

	}



	/**
	 * Makes exactly as many random MACs as the three counts add up to, so the band slicing in the
	 * overload below always has enough entries.
	 */
	public ObjectCluster[] createArrayOfResponseObjectClustersRandomMac(int numHighResponse, int numModerateResponse, int numNoResponse){
		return createArrayOfResponseObjectClusters(numHighResponse, numModerateResponse, numNoResponse, objcGen.createArrayOfRandomMacAddresses(numHighResponse + numModerateResponse + numNoResponse));
	}


	/**
	 * Slices macAddresses in order into high, moderate and none bands and returns their clusters
	 * concatenated in that order. macAddresses must have at least numHigh + numModerate + numNo
	 * entries or an index exception is thrown; a zero count gives an empty band. For example, (10,
	 * 15, 25) puts indices 0-9 in high, 10-24 in moderate and 25-49 in none. The FR channel detail
	 * is registered again first so the lookup below finds it even if the caller has not added it.
	 */
	public ObjectCluster[] createArrayOfResponseObjectClusters(int numHighResponse, int numModerateResponse, int numNoResponse, String[] macAddresses){

		objcGen.addChannelDetailToMap(objcNameFR, guiNameFR, defaultCalUnits, true, false, false);

		String[] macHigh = new String[numHighResponse];
		String[] macModerate = new String[numModerateResponse];
		String[] macNo = new String[numNoResponse];

		// The high band indexes directly from 0, but the other two bands start partway through
		// macAddresses, so j keeps a separate zero-based index into each band array and is reset
		// between them.
		int j=0;

		for (int i=0;i<numHighResponse;i++){
			macHigh[i] = macAddresses[i];
		}

		for (int i=numHighResponse;i<numHighResponse+numModerateResponse;i++){
			macModerate[j] = macAddresses[i];
			j++;
		}

		j=0;

		for (int i=numHighResponse+numModerateResponse;i<numHighResponse+numModerateResponse+numNoResponse;i++){
			macNo[j] = macAddresses[i];
			j++;
		}



		// The values 2.0, 1.0 and 0.0 are the ones the tests count as high, moderate and no
		// response.
		ObjectCluster[] objcArrayHighResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macHigh,objcGen.getChannelDetailFromMap(objcNameFR),2.0);
		ObjectCluster[] objcArrayModerateResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macModerate,objcGen.getChannelDetailFromMap(objcNameFR),1.0);
		ObjectCluster[] objcArrayNoResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macNo,objcGen.getChannelDetailFromMap(objcNameFR),0.0);

		ArrayList<ObjectCluster> outputList = new ArrayList<ObjectCluster>();

		for (ObjectCluster temp:objcArrayHighResponse){
			outputList.add(temp);	
		}

		for (ObjectCluster temp:objcArrayModerateResponse){
			outputList.add(temp);
		}

		for (ObjectCluster temp:objcArrayNoResponse){
			outputList.add(temp);
		}

		ObjectCluster[] outputArray = new ObjectCluster[outputList.size()];
		outputArray = outputList.toArray(outputArray);
		return outputArray;
	}

	/**
	 * Same slicing as the overload above, but every cluster is stamped with systemTimeinMS,
	 * letting a test control how old the readings look to the timestamp filter.
	 */
	public ObjectCluster[] createArrayOfResponseObjectClusters(int numHighResponse, int numModerateResponse, int numNoResponse, String[] macAddresses, long systemTimeinMS){

		objcGen.addChannelDetailToMap(objcNameFR, guiNameFR, defaultCalUnits, true, false, false);

		String[] macHigh = new String[numHighResponse];
		String[] macModerate = new String[numModerateResponse];
		String[] macNo = new String[numNoResponse];

		int j=0;

		for (int i=0;i<numHighResponse;i++){
			macHigh[i] = macAddresses[i];
		}

		for (int i=numHighResponse;i<numHighResponse+numModerateResponse;i++){
			macModerate[j] = macAddresses[i];
			j++;
		}

		j=0;

		for (int i=numHighResponse+numModerateResponse;i<numHighResponse+numModerateResponse+numNoResponse;i++){
			macNo[j] = macAddresses[i];
			j++;
		}



		ObjectCluster[] objcArrayHighResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macHigh,objcGen.getChannelDetailFromMap(objcNameFR),2.0,systemTimeinMS);
		ObjectCluster[] objcArrayModerateResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macModerate,objcGen.getChannelDetailFromMap(objcNameFR),1.0,systemTimeinMS);
		ObjectCluster[] objcArrayNoResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macNo,objcGen.getChannelDetailFromMap(objcNameFR),0.0,systemTimeinMS);

		ArrayList<ObjectCluster> outputList = new ArrayList<ObjectCluster>();

		for (ObjectCluster temp:objcArrayHighResponse){
			outputList.add(temp);	
		}

		for (ObjectCluster temp:objcArrayModerateResponse){
			outputList.add(temp);
		}

		for (ObjectCluster temp:objcArrayNoResponse){
			outputList.add(temp);
		}

		ObjectCluster[] outputArray = new ObjectCluster[outputList.size()];
		outputArray = outputList.toArray(outputArray);
		return outputArray;
	}

	/**
	 * The first numHigh + numModerate + numNo MACs go through the untimed three-band overload; the
	 * next numInvalidResponse MACs each get 3.0, and those clusters are appended after the valid
	 * ones. macAddresses needs at least valid + invalid entries, or arraycopy throws.
	 */
	public ObjectCluster[] createArrayOfResponseObjectClusters(int numHighResponse, int numModerateResponse, int numNoResponse, int numInvalidResponse, String[] macAddresses){
		
		int numOfValidResponse;
		ObjectCluster[] objcArrayValidResponse;
		ObjectCluster[] objcArrayInvalidResponse;
		numOfValidResponse = numHighResponse+numModerateResponse+numNoResponse;
		
		String[] macAddressesValidResponse = new String[numOfValidResponse];
		// Copies just the valid prefix so the three-band overload gets an array whose length
		// matches its counts exactly.
		System.arraycopy(macAddresses, 0, macAddressesValidResponse, 0, numOfValidResponse);
	
		objcArrayValidResponse = createArrayOfResponseObjectClusters(numHighResponse,numModerateResponse,numNoResponse,macAddressesValidResponse);
		
		String[] macAddressesInvalidResponse = new String[numInvalidResponse];
		// Starts copying at numOfValidResponse so the invalid band never reuses a MAC already
		// given a valid value.
		System.arraycopy(macAddresses, numOfValidResponse, macAddressesInvalidResponse, 0, numInvalidResponse);
		
		objcArrayInvalidResponse = objcGen.createArrayOfObjectClustersFromMacSingleData(macAddressesInvalidResponse,objcGen.getChannelDetailFromMap(objcNameFR),3.0);
	
		ArrayList<ObjectCluster> outputList = new ArrayList<ObjectCluster>();
		
		for (ObjectCluster temp:objcArrayValidResponse){
			outputList.add(temp);
		}
		
		for (ObjectCluster temp:objcArrayInvalidResponse){
			outputList.add(temp);
		}
		
		ObjectCluster[] outputArray = new ObjectCluster[outputList.size()];
		outputArray = outputList.toArray(outputArray);
		return outputArray;
	}


	/**
	 * Copies the compiled calibrated values into the shared fields that the asserts read; it has
	 * to be called after each compileResults, and it reads every channel it needs from the cluster
	 * passed in.
	 */
	public void getValuesFromOutputObjectCluster(ObjectCluster objectCluster){
		this.numOfDevices = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelNumTotalDevices, CHANNEL_TYPE.CAL);
		this.numOfRecentDataDevices = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelNumRecentDataDevices, CHANNEL_TYPE.CAL);
		this.percentRecentDataDevices = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentOfDevicesWithRecentData, CHANNEL_TYPE.CAL);
		this.numOfHighResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelNumHighResponseDevices, CHANNEL_TYPE.CAL);
		this.numOfResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelNumMediumResponseDevices, CHANNEL_TYPE.CAL);
		this.numOfNoResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelNumNoResponseDevices, CHANNEL_TYPE.CAL);
		this.percentRecentDataDevices = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentOfDevicesWithRecentData, CHANNEL_TYPE.CAL);
		this.percentHighResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentHighResponse, CHANNEL_TYPE.CAL);
		this.percentResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentMediumResponse, CHANNEL_TYPE.CAL);
		this.percentNoResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentNoResponse, CHANNEL_TYPE.CAL);
		// The any-response channel is the one the tests expect to equal the high plus moderate
		// percentages.
		this.percentSumResponse = objectCluster.getFormatClusterValue(MultiValueResultAggregator.channelPercentAnyResponse, CHANNEL_TYPE.CAL);
	}
	
	/**
	 * Messages the aggregator sends through the base-class callback are only printed here; no test
	 * checks them.
	 */
	@Override
	protected void processMsgFromCallback(ShimmerMsg shimmerMSG) {
		System.out.println("MSG received from Aggregator");

	}




}
