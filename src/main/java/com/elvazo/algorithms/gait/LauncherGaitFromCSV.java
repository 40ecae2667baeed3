/*
 * Runs the gait pipeline offline on a bundled CSV recording and exports selected filtered channels
 * to a CSV on the user's desktop. The constructor does all the work in a fixed order: locate the
 * file, build a module around a shared GaitProcessing, feed every row through it, run the batch
 * gait calculations, then write out. Each row becomes an ObjectCluster passed to
 * GaitAlgorithmModule.processDataRealTime. That module and this class hold the same GaitProcessing
 * instance, so samples buffered there are visible to the batch steps. The static maps hold the
 * latest copies fetched from that instance.
 */
package com.elvazo.algorithms.gait;

import com.elvazo.algorithms.AlgorithmDetails;
import com.elvazo.algorithms.Filter;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.FftCalculateDetails;
import com.elvazo.driverUtilities.UtilShimmer;
import com.elvazo.sensors.lsm303.SensorLSM303;
import com.elvazo.sensors.mpu9x50.SensorMPU9X50;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LauncherGaitFromCSV {
	
	/**
	 * These are header labels only. The data columns come from differently spelled buffer keys in
	 * writeFileData, in the same order.
	 */
	private final List<String> channelNamesToExport=Arrays.asList("BPF_AccelX", "BPF_AccelY",
			 "BPF_AccelZ",
			"Gait_BPF_AccelY",
			"ICDetect_LPF_AccelX");
	
	private File file = null;
	
	private static HashMap<String,List<Double>> mapOfFullAccelGyroBuffer = new HashMap<String,List<Double>>();
	
	private static HashMap<String, List<Integer>> mapOfGaitActive =  new HashMap<String, List<Integer>>();

	private BufferedReader bufferedReader = null;
	private String csvSeparator = ",";
	/**
	 * Zero-based field indices, read as timestamp, accel X/Y/Z, then gyro X/Y/Z. For a row
	 * "a,b,c,d,e,f,g,h" that gives timestamp b, accel f,g,h and gyro c,d,e. Every parsed row
	 * therefore needs at least eight fields.
	 */
	private int[] columnsToParse = new int[]{1, 5,6,7,2,3,4};//timestamp, //accel{123}, //gyro{123} -- starts from 0.
	private int nTaps =0;
	 /**
	  * With 0, every line is parsed as numbers. A header line would throw NumberFormatException,
	  * which the IOException handler in parseDataFromCSVFile does not catch.
	  */
	 private int skipFirstXLines = 0;
	private int i;
	private long lineNumber = 0;
	private double maxAccZFilt = 0.0;
	/**
	 * This 256 Hz rate sizes both GaitProcessing and the filter tap count.
	 */
	private  double samplingRate = 256;
	private double maxPSDFreq = 0.0;
	private double maxPSD = 0.0;
	private boolean firstTime=true;
	
	
	public Filter mLPFilterGaitEvent ;
	private double[] fcLP_GaitEvent = {0.1};

	private GaitAlgorithmModule gaitAlgorithmModule;
	private GaitProcessing gaitProcessing;
	private FftCalculateDetails fftCalculateDetails = new FftCalculateDetails();

	private BufferedWriter writer;

	public static void main(String[] args) {
		new LauncherGaitFromCSV();
		
	}

	public LauncherGaitFromCSV() {

		//set path
		setCSVFilePath();
		
		//initialise dummy gaitAlgorithmModule
		setDummyGaitAlgorithmModule();
		
		//parse data from CSV file
		parseDataFromCSVFile();
		
		//process data
		processData();

		//write data to CSV
		writeDataToCSV();

	}

	private void setCSVFilePath() {
		// The file is in the resources directory
		URL resource = getClass().getResource("/114_09_L3.csv");

		try {
			// getResource returns null if the file is missing from the classpath. Paths.get on the
			// URI only works when the resource is a plain file, not an entry inside a jar.
			file = Paths.get(resource.toURI()).toFile();

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	private void setFilterParams() {
		// With samplingRate 256 this gives (int)(512 / 1.024) = 500 taps.
		nTaps = (int)(2*samplingRate/1.024);
	

		try {
			mLPFilterGaitEvent = new Filter(Filter.LOW_PASS, samplingRate, fcLP_GaitEvent, nTaps);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void setDummyGaitAlgorithmModule() {
		// This instance is shared with the module below, so realtime buffering and the later batch
		// calls act on the same state.
		gaitProcessing = new GaitProcessing(samplingRate);
		
		//create a dummy gaitAlgorithmModule to access the Gait processing class
		gaitAlgorithmModule = new GaitAlgorithmModule();
		gaitAlgorithmModule.mAlgorithmDetails = new  AlgorithmDetails (Arrays.asList(31, 30),"m/(s^2)");
		gaitAlgorithmModule.mGaitProcessing = gaitProcessing ;
		
		
		List<String> listSensors = new ArrayList<String>();
		listSensors.add(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
		listSensors.add(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_X);
		listSensors.add(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_Y);
		listSensors.add(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_Z);	
		listSensors.add(SensorMPU9X50.ObjectClusterSensorName.GYRO_X);
		listSensors.add(SensorMPU9X50.ObjectClusterSensorName.GYRO_Y);
		listSensors.add(SensorMPU9X50.ObjectClusterSensorName.GYRO_Z);
		// Lists the channel names the module reads from each ObjectCluster, matching the names
		// used when rows are parsed.
		gaitAlgorithmModule.mAlgorithmDetails.mListOfAssociatedSensorChannels = listSensors;
	}

	private void parseDataFromCSVFile() {
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			String line = null;
			String[] arrayOfData =  null ;
			while ((line = bufferedReader.readLine()) != null) {
				lineNumber++;
				arrayOfData = line.split(csvSeparator);//split line
				// lineNumber counts from 1, so the first skipFirstXLines lines are read but never
				// parsed.
				if (lineNumber>skipFirstXLines) {
					ObjectCluster ojc= new ObjectCluster();
					ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "s", Double.parseDouble(arrayOfData[columnsToParse[0]]));

					ojc.addDataToMap(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_X, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "m/(s^2)", Double.parseDouble(arrayOfData[columnsToParse[1]]));
					ojc.addDataToMap(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_Y, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "m/(s^2)", Double.parseDouble(arrayOfData[columnsToParse[2]]));
					ojc.addDataToMap(SensorLSM303.ObjectClusterSensorName.ACCEL_WR_Z, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "m/(s^2)", Double.parseDouble(arrayOfData[columnsToParse[3]]));

					ojc.addDataToMap(SensorMPU9X50.ObjectClusterSensorName.GYRO_X, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "deg/s", Double.parseDouble(arrayOfData[columnsToParse[4]]));
					ojc.addDataToMap(SensorMPU9X50.ObjectClusterSensorName.GYRO_Y, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "deg/s", Double.parseDouble(arrayOfData[columnsToParse[5]]));
					ojc.addDataToMap(SensorMPU9X50.ObjectClusterSensorName.GYRO_Z, ChannelDetails.CHANNEL_TYPE.CAL.toString(), "deg/s", Double.parseDouble(arrayOfData[columnsToParse[6]]));
		
					buildBufferOfData(ojc);
				}
			

			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void buildBufferOfData(ObjectCluster ojc) {

			try {
				// A failing sample is printed and skipped, and parsing continues with the next
				// row.
				gaitAlgorithmModule.processDataRealTime(ojc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		//refresh the local copy of the full buffer after each sample
		mapOfFullAccelGyroBuffer = gaitProcessing.getFullAccelGyroBuffer();

		
	}
	
	private void processData() {
		
		//processes the filtered accel data
		gaitProcessing.preProcessAccel();
		mapOfFullAccelGyroBuffer = gaitProcessing.getFullAccelGyroBuffer();
		
		
		//detecting gait active periods doesn't need to be in a loop since all processing is offline
		processGaitActive();
		
		
		// These calls run in sequence on gaitProcessing after gait-active periods have been set
		// from the buffered accel data.
		gaitProcessing.setInitialContactPoints();
		gaitProcessing.setLeftRightFootToIC();
	
		gaitProcessing.calculateStepTimes();
		gaitProcessing.calculateStrideTimes();
		
		gaitProcessing.calculateDoubleSupportTimes();
		
		gaitProcessing.calculateSwingStanceTimes();
		
		gaitProcessing.calculateSymmetryMetrics();

		
		//update hash map containing relevant data streams
		mapOfFullAccelGyroBuffer = gaitProcessing.getFullAccelGyroBuffer();
		mapOfGaitActive = gaitProcessing.getGaitActivePeriods();
	}
	
	private void processGaitActive() {
		System.err.println("Detect gait periods");
		// Uses the band-pass filtered Z accel buffer produced by preProcessAccel. If that key is
		// absent, null is passed in.
		gaitProcessing.gaitActiveperiods(mapOfFullAccelGyroBuffer.get("BPFAccelZ"));
		mapOfFullAccelGyroBuffer = gaitProcessing.getFullAccelGyroBuffer();

	}



	private void writeDataToCSV() {
		//set the path of where to export the csv file of data
		File desktopPath = new File(System.getProperty("user.home"), "Desktop");
		File fileName =  new File(desktopPath.getPath(), "mytext.csv");
		
		// The old file is deleted first, so opening the writer in append mode still starts from an
		// empty file on each run.
		File file = UtilShimmer.createFileAndDeleteIfExists(fileName.getPath());
		
		//initialize writer in append mode
		try {
			 writer =new BufferedWriter(new FileWriter(file,true));
			// firstTime starts true, so the header is written once, before the data rows.
			if (firstTime) {
				writeFileHeader();
				firstTime=false;
			}
			writeFileData();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
	}
	
	private void writeFileHeader() {
		String channelsHeader = "";
		String unitsHeader = "";

//		Read through all the channels and add to string buffer
		for (int i = 0;i < channelNamesToExport.size(); i++) {
			String sensor = channelNamesToExport.get(i);
			channelsHeader = channelsHeader + sensor + (i==channelNamesToExport.size()-1 ? "" : csvSeparator);
			// The units row is a placeholder. With five channels it reads
			// "units,units,units,units,units".
			unitsHeader = unitsHeader + "units" + (i==channelNamesToExport.size()-1 ? "" : csvSeparator);
		}
		
		try {
			writer.write(channelsHeader);
			writer.newLine();
			writer.write(unitsHeader);
			writer.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	
	private void writeFileData() {

		List<Double> col1 = mapOfFullAccelGyroBuffer.get("BPFAccelX") ;
		List<Double> col2 =  mapOfFullAccelGyroBuffer.get("BPFAccelY") ;
		List<Double> col3 =  mapOfFullAccelGyroBuffer.get("BPFAccelZ") ;

		// Exported under the label "Gait_BPF_AccelY". col5 likewise fills the
		// "ICDetect_LPF_AccelX" column.
		List<Double> col4 = mapOfFullAccelGyroBuffer.get("GaitRegionAccelY");
		List<Double> col5 = mapOfFullAccelGyroBuffer.get("ICDetectLPFAccelX");

		try {
			// The row count comes from col5, so the other four lists must be at least as long.
			// Each data row ends with a separator, giving an empty sixth field after the five
			// header columns.
			for (int i=0; i< col5.size();i++){
				writer.write(col1.get(i)+csvSeparator+col2.get(i)+csvSeparator+col3.get(i)+csvSeparator
						+col4.get(i)+csvSeparator+col5.get(i)+csvSeparator);
				writer.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}




}
