/*
 * Fills the base lookup table with GSR trend rows 0 to 3 and HRV response columns 0 and 1, each
 * giving a decision of 0, 1 or 2. It also registers its GSR, HRV and output channels as the shared
 * row, column and output channel details. The constructor builds those details and the table, so a
 * new instance is ready for processData or processFusionData. processFusionData fills in an HRV of
 * 1 when only GSR is present, then hands the cluster to the base class. main prints sample
 * decisions for a manual check.
 */
package com.elvazo.algorithms.fusion;

import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.sensors.SensorShimmerClock;

import java.util.ArrayList;

public class GSRHRVFusionAlgorithm extends FusionAlgorithm{

	/**
	 * These are created per instance but handed to the static base fields. The most recently
	 * initialized instance's details are therefore the ones every instance reads in the base
	 * processFusionData.
	 */
	ChannelDetails SCCD, HRVCD, outputCD;

	static final String GSR_RESPONSE_SIGNAL_NAME = "GSR_Trend";

	static final String HRV_RESPONSE_SIGNAL_NAME = "HRV_Response";

	public static class ObjectClusterSensorName{
		public static final String FUSION_GSR_HRV_RESPONSE = "Fusion_Response";
	}

	protected boolean mEnableHRV = true;

	public static void main(String[] args) {
		GSRHRVFusionAlgorithm fusionAlgorithm = new GSRHRVFusionAlgorithm();
		
		ArrayList<ChannelDetails.CHANNEL_TYPE> listOfChannelTypes = new ArrayList<ChannelDetails.CHANNEL_TYPE>();
		ArrayList<ChannelDetails.CHANNEL_TYPE> listOfChannelTypesDerived = new ArrayList<ChannelDetails.CHANNEL_TYPE>();
		listOfChannelTypes.add(ChannelDetails.CHANNEL_TYPE.CAL);
		listOfChannelTypesDerived.add(ChannelDetails.CHANNEL_TYPE.CAL);
		
		fusionAlgorithm.SCCD = new ChannelDetails(GSR_RESPONSE_SIGNAL_NAME, GSR_RESPONSE_SIGNAL_NAME, "no_units", listOfChannelTypes);
		fusionAlgorithm.HRVCD = new ChannelDetails(HRV_RESPONSE_SIGNAL_NAME, HRV_RESPONSE_SIGNAL_NAME, "no_units", listOfChannelTypes);
		fusionAlgorithm.outputCD = new ChannelDetails(ObjectClusterSensorName.FUSION_GSR_HRV_RESPONSE, ObjectClusterSensorName.FUSION_GSR_HRV_RESPONSE, "no_units", listOfChannelTypesDerived);

		// Running it again after replacing the details points the shared static fields at these
		// new objects. The table entries are only overwritten with the same values.
		fusionAlgorithm.initialize2dDecisionMap();
		// test process data decision
		
			try {
				// All five calls use timestamp 0, which lies inside the hold window of the initial
				// high timestamp 0. Each one therefore prints 2, whatever the table holds.
				Double result = fusionAlgorithm.processData(2,1,0);
				System.out.println("For SC 2.0, HRV 1.0: "+ result);
				
				result = fusionAlgorithm.processData(2,0,0);
				System.out.println("For SC 2.0, HRV 0.0: "+result);
			
				result = fusionAlgorithm.processData(0,0,0);
				System.out.println("For SC 0.0, HRV 0.0: "+result);
				
				result = fusionAlgorithm.processData(3,1,0);
				System.out.println("For SC -1.0,HRV 1.0: "+ result);
				
				result = fusionAlgorithm.processData(3,0,0);
				System.out.println("For SC -1.0,HRV 0.0: "+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		ObjectCluster testObjc1 = new ObjectCluster("Test");
		testObjc1.createArrayData(3);
		
		testObjc1.addCalData(fusionAlgorithm.SCCD,2.0);
		testObjc1.addCalData(fusionAlgorithm.HRVCD,1.0);
		testObjc1.addCalData(SensorShimmerClock.channelSystemTimestamp,1000.0);
		// The table gives 2 at timestamp 1000, so this prints 2. The next cluster at 2000 gets
		// table decision 1 and is exactly 1000 after that high decision, which is outside the
		// strict hold, so it prints 1.
		ObjectCluster testOut1 = fusionAlgorithm.processFusionData(testObjc1);
		System.out.println("Output Cluster: "+testOut1.getFormatClusterValue(fusionAlgorithm.outputCD,ChannelDetails.CHANNEL_TYPE.CAL));
		
		ObjectCluster testObjc2 = new ObjectCluster("Test");
		testObjc2.createArrayData(3);
		
		testObjc2.addCalData(fusionAlgorithm.SCCD,2.0);
		testObjc2.addCalData(fusionAlgorithm.HRVCD,0.0);
		testObjc2.addCalData(SensorShimmerClock.channelSystemTimestamp,2000.0);
		ObjectCluster testOut2 = fusionAlgorithm.processFusionData(testObjc2);
		System.out.println("Output Cluster: "+testOut2.getFormatClusterValue(fusionAlgorithm.outputCD,ChannelDetails.CHANNEL_TYPE.CAL));
	}
	
	public GSRHRVFusionAlgorithm(){
		
		ArrayList<ChannelDetails.CHANNEL_TYPE> listOfChannelTypes = new ArrayList<ChannelDetails.CHANNEL_TYPE>();
		ArrayList<ChannelDetails.CHANNEL_TYPE> listOfChannelTypesDerived = new ArrayList<ChannelDetails.CHANNEL_TYPE>();
		listOfChannelTypes.add(ChannelDetails.CHANNEL_TYPE.CAL);
		listOfChannelTypesDerived.add(ChannelDetails.CHANNEL_TYPE.CAL);
		
		// The details must exist before initialize2dDecisionMap runs, because it passes them to
		// the static setters. Without them the shared fields would be set to null.
		SCCD = new ChannelDetails(GSR_RESPONSE_SIGNAL_NAME, GSR_RESPONSE_SIGNAL_NAME, "no_units", listOfChannelTypes);
		HRVCD = new ChannelDetails(HRV_RESPONSE_SIGNAL_NAME, HRV_RESPONSE_SIGNAL_NAME, "no_units", listOfChannelTypes);
		outputCD = new ChannelDetails(ObjectClusterSensorName.FUSION_GSR_HRV_RESPONSE, ObjectClusterSensorName.FUSION_GSR_HRV_RESPONSE, "no_units", listOfChannelTypesDerived);

		
		initialize2dDecisionMap();
	}

	@Override
	void initialize2dDecisionMap() {
		
		// result[i][j] is the decision for GSR gsrRows[i] and HRV hrvCols[j]. For example, GSR 2
		// with HRV 0 gives result[0][1] = 1. GSR 1 gives 1 and GSR 0 gives 0 for either HRV. Only
		// GSR 0 to 3 and HRV 0 or 1 are defined.
		int[] hrvCols = {1,0};
		
		 int[] gsrRows = {2,3,1,0};
		 int[][] result = {{2,1},
				 {2,1},
				 {1,1},
				 {0,0}};
		// Passing the int keys to add2DDecisionsToMap widens them to double, so keys such as 2.0
		// are stored, which are the values processData looks up.
		for(int i=0;i<gsrRows.length;i++) {
			
			int row = gsrRows[i];
			
			for(int j=0;j<hrvCols.length;j++) {
				
				int col = hrvCols[j];
				add2DDecisionsToMap(row,col,result[i][j]);
			}
		}
		setRowChannelDetails(SCCD);
		setColumnChannelDetails(HRVCD);
		setOutputChannelDetails(outputCD);
		
	}

	@Override
	public ObjectCluster processFusionData(ObjectCluster objc) {
		
		double sc = objc.getFormatClusterValueDefaultFormat(SCCD);
		double hrv =  objc.getFormatClusterValueDefaultFormat(HRVCD);
		
		// without HRV data, treat the HRV response as 1
		if(!Double.isNaN(sc) ){
			if(Double.isNaN(hrv)){
				objc.addCalDataToMap(HRVCD, 1.0);
			}
		} 
		return super.processFusionData(objc);
	}
	
	
}
