package com.elvazo.balanceExamples;

import com.elvazo.algorithms.balance.BalanceMetricsModule;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads an inertial CSV recording into object clusters, runs the balance metrics module on it
 * after capture and prints each derived metric.
 */
public class balanceTest {

	public static void main(String[] args) throws Exception {
		
		String csvFile = "";
		String csvDelimiter = ",";
		
		// Holds the number of leading lines to skip, stored negated. Each line increments it and
		// only lines reaching 1 or more are parsed, so -4 skips four lines.
		int count = -4;
		
		//Parameters of Inertial Balance
		int numChannels=11;
		String[] signalName = new String[numChannels];
		String[] signalFormat = new String[numChannels];
		String[] signalUnits = new String[numChannels];
		
		//Signal descriptions
		{
			//Timestamp
			{
				signalName[0] = Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP;
				signalUnits[0] = "s";
				signalName[1] = "Timestamp_Sync";
				signalUnits[1] = "s";
			}
			//Gyroscope
			{
				signalName[2] = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_X;
				signalUnits[2] = "deg/s";
				signalName[3] = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Y;
				signalUnits[3] = "deg/s";
				signalName[4] = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Z;
				signalUnits[4] = "deg/s";
			}
			//Accelerometer
			{
				signalName[5] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X;
				signalUnits[5] = "m/(s^2)";
				signalName[6] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y;
				signalUnits[6] = "m/(s^2)";
				signalName[7] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z;
				signalUnits[7] = "m/(s^2)";
			}
			//Magnetometer
			{
				signalName[8] = Configuration.Shimmer3.ObjectClusterSensorName.MAG_X;
				signalUnits[8] = "local_flux";
				signalName[9] = Configuration.Shimmer3.ObjectClusterSensorName.MAG_Y;
				signalUnits[9] = "local_flux";
				signalName[10] = Configuration.Shimmer3.ObjectClusterSensorName.MAG_Z;
				signalUnits[10] = "local_flux";
			}

			// Every channel is tagged as calibrated, so the CSV values must already be in the
			// units set above.
			for(int i=0;i<numChannels;i++)
				signalFormat[i] = ChannelDetails.CHANNEL_TYPE.CAL.toString();
		}
		
		String baseLocalDataPath = "C:\\LOCAL\\MATLAB\\Projects - Temp\\Balance\\15-09-08 Code Conversion\\data\\inertialBalanceData";  						
				
		
		int test = 1;
		switch(test){
			case(1):
				csvFile = baseLocalDataPath + "\\126_Balance1_L3.csv";
				csvDelimiter = ",";
				// With -1 the first line becomes 0 and is skipped as the header. The second
				// becomes 1 and is the first data row.
				count = -1;
			break;
			
		}
			

		//Balance Metrics
		BalanceMetricsModule balanceMetrics = new BalanceMetricsModule();
		balanceMetrics.setAccelUsed(BalanceMetricsModule.WIDE_RANGE_ACCELEROMETER);
		balanceMetrics.setSubjectHeight(1.76);
		balanceMetrics.setMeasuredSensorHeight(false);
		// Must come after setAccelUsed, since the input signals are taken from the accelerometer
		// choice. initialize follows all setters.
		balanceMetrics.setInputSignals(balanceMetrics.getAccelUsed());
		balanceMetrics.initialize();  
		
		List<ObjectCluster> objectClusterList = new ArrayList<ObjectCluster>(); 
		
		String line = "";
		
		BufferedReader br = new BufferedReader(new FileReader(csvFile));	//Open the csv file
		
		while ((line = br.readLine()) != null) { //For all the lines in the csv
			
			//Ignore first line (which has the variable names)
			count = count+1;
			if(count<=0){
				continue;
			}
			
			// use comma as separator and get the values
			String[] values = line.split(csvDelimiter);
			
			ObjectCluster objectCluster = new ObjectCluster();  //Create new object cluster
			
			// Store data and descriptions on object cluster
			for(int i=0;i<numChannels;i++){ 
				// Columns are read by position, so each row's first 11 values must follow the
				// order of signalName. A shorter row throws ArrayIndexOutOfBoundsException and a
				// non-numeric cell throws NumberFormatException.
				objectCluster.addDataToMap(signalName[i], signalFormat[i],signalUnits[i], Double.parseDouble(values[i]));
			}
			//Add the values to the list of values
			objectClusterList.add(objectCluster);  
			
		}//end while line != null
		
		br.close();
		
		
		//This is the vector of metrics
		ObjectCluster balanceMetricsOutput = (ObjectCluster) balanceMetrics.processDataPostCapture(objectClusterList).mResult;
		
		//Get the information about each of the channels of interest and display in console
		String channelType = ChannelDetails.CHANNEL_TYPE.DERIVED.toString();  
		List<String> metricList = balanceMetrics.getOutputChannelList();  //Get list of metric names
		for (String metric:metricList){  //For each metric
			Collection<FormatCluster> dataFormats = balanceMetricsOutput.getCollectionOfFormatClusters(metric);
			// Only the DERIVED format of each output metric is printed.
			FormatCluster formatCluster = ObjectCluster.returnFormatCluster(dataFormats, channelType);
			System.out.printf("%30s:\t %f\n",metric, formatCluster.mData);
		}
		
	}
	
	
	
}
