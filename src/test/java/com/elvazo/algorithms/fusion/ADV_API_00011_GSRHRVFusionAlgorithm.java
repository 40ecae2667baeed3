/*
 * Checks GSRHRVFusionAlgorithm's decisions and hold behaviour in two ways. It first makes direct
 * processData calls with chosen timestamps, then builds object clusters with
 * ObjectClusterGenerator and reads the Fusion_Response channel back from the returned cluster. A
 * fresh algorithm and generator are created before each test, but the static timestamp keeps
 * rising by 1000 per cluster across tests. Name-ascending order runs test before testDisableHRV.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)

public class ADV_API_00011_GSRHRVFusionAlgorithm {

	GSRHRVFusionAlgorithm algo = null;

	ObjectClusterGenerator objcGenerator;

	final static String objcNameSC = "GSR_Trend", objcNameHRV = "HRV_Response", objcNameFR="Fusion_Response";
	
	final static String guiNameSC = "Skin Conductance Response", guiNameHRV = "Heart Rate Variability", guiNameFR = "Fusion Response";
	final static String defaultCalUnits = "unit";
	
	final static int arrayDataLength = 10;
	
	/**
	 * This is static, so it is shared across the per-test instances that JUnit creates.
	 * createNewObjectCluster adds 1000 before each use, so the first cluster gets 1000.
	 */
	static int timestamp = 0;
	ArrayList<ObjectCluster> listOfFusionResponseObjc = new ArrayList<ObjectCluster>();
	
	@Before
	public void Initialize(){

		algo = new GSRHRVFusionAlgorithm();
		objcGenerator = new ObjectClusterGenerator(arrayDataLength);

		objcGenerator.addChannelDetailToMap(objcNameSC, guiNameSC, defaultCalUnits, true, false, false);
		objcGenerator.addChannelDetailToMap(objcNameHRV, guiNameHRV, defaultCalUnits, true, false, false);
		objcGenerator.addChannelDetailToMap(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, defaultCalUnits, true, false, false);
		objcGenerator.addChannelDetailToMap(objcNameFR, guiNameFR, defaultCalUnits, false, false, true);
	}
	
	@Test
	public void test() {
		
		System.err.println("Start test");
		
		try{
			// GSR 3 with HRV 0 gives table decision 1 at time 0, but the initial high timestamp 0
			// holds 2. Times 500 and 800 are still within 1000 of it. At 1100 the medium decision
			// recorded at 800 holds 1, and at 1900 that hold has expired, giving 0. Java assert
			// statements run only when assertions are enabled in the JVM.
			double fusionResponse = algo.processData(3, 0, 0);
			assert(fusionResponse==2);
			fusionResponse = algo.processData(0, 0, 500);
			assert(fusionResponse==2);
			fusionResponse = algo.processData(2, 0, 800);
			assert(fusionResponse==2);
			fusionResponse = algo.processData(0, 0, 1100);
			assert(fusionResponse==1);
			fusionResponse = algo.processData(0, 0, 1900);
			assert(fusionResponse==0);
			
			// The cluster timestamps start at 1000, below the earlier 1900. With the high
			// timestamp at 0, time 1000 is outside its window, because 1000 is not below 1000. The
			// table decision for GSR 1 is 1, which also moves the medium timestamp to 1000.
			ObjectCluster result = algo.processFusionData(createNewObjectCluster(1.0, 1.0, objcNameSC, objcNameHRV, arrayDataLength));
			double value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 1); // verify
			
			result = algo.processFusionData(createNewObjectCluster(3.0, 1.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 2); // verify
			
			result = algo.processFusionData(createNewObjectCluster(1.0, 0.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 1); // verify
			
			result = algo.processFusionData(createNewObjectCluster(0.0, 1.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 0); // verify
			
			result = algo.processFusionData(createNewObjectCluster(0.0, 0.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 0); // verify
			
			// From here each cluster is exactly 1000 after the previous one, so an earlier 2 or 1
			// never carries over and each expected value is the table entry alone. For example,
			// GSR 3 with HRV 0 at 6000 gives 1.
			result = algo.processFusionData(createNewObjectCluster(3.0, 0.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 1); // verify
			
			result = algo.processFusionData(createNewObjectCluster(2.0, 1.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 2); // verify
			
			result = algo.processFusionData(createNewObjectCluster(2.0, 0.0, objcNameSC, objcNameHRV, arrayDataLength));
			value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
			assert(value == 1); // verify

		} catch (Exception e){
			e.printStackTrace();
			throw new AssertionError(e);
		}

	}
	
	@Test
	public void testDisableHRV() {
		
		// No HRV channel is added, so the subclass supplies HRV 1 and GSR 3 maps to table entry 2.
		// A fresh algorithm has its high timestamp at 0, so the hold cannot change that result.
		ObjectCluster result = algo.processFusionData(createNewObjectCluster(3.0, Double.NaN, objcNameSC, objcNameHRV, 
				1));
		double value = objcGenerator.getDataFromExternalObjectCluster(objcNameFR, result, ChannelDetails.CHANNEL_TYPE.CAL); // get Fusion Response data from result objc
		assert(value == 2); // verify that the high response has been reached
	}

	/**
	 * Passing NaN for HRV leaves the HRV channel out, which exercises the default-HRV path in
	 * processFusionData.
	 */
	public ObjectCluster createNewObjectCluster(double GSR, double HRV, String objcNameGSR, String objcNameHRV, int arrayLength){
		
		objcGenerator.createNewObjectCluster(arrayLength);
		
		objcGenerator.addCalDataToObjectCluster(objcNameGSR, GSR);
		if (!Double.isNaN(HRV)) {
			objcGenerator.addCalDataToObjectCluster(objcNameHRV, HRV);
		}

		timestamp+=1000;
		objcGenerator.addCalDataToObjectCluster(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, timestamp);
		
		return objcGenerator.getObjectCluster();
	}

}
