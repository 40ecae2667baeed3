/*
 * Runs logged sensor files through the GSR and HRV metric modules, the multiple-device fusion
 * algorithm and a custom-time result aggregator, then writes a MATLAB script that plots the Java
 * results against MATLAB results. main calls the steps in a fixed order. The directory scan fills
 * filesList and fileAgg, and the readers fill per-file maps keyed by file name. The metric steps
 * turn raw samples into trend arrays, fusion wraps each sample in an ObjectCluster, and the
 * aggregator step samples those clusters at the aggregator file's timestamps. Arrays for one file
 * are indexed by sample, so they must keep the same length and order across every map.
 */
package com.elvazo.algorithms.util;

import com.elvazo.algorithms.fusion.GSRHRVFusionAlgorithm;
import com.elvazo.algorithms.fusion.MultipleDeviceGSRHRVFusionAlgorithm;
import com.elvazo.algorithms.gsr.GSRMetricsModule;
import com.elvazo.algorithms.util.LinearFitBinaryTrendDetector.TrendData;
import com.elvazo.algorithms.hrv.HRVMetricsModule;
import com.elvazo.algorithms.resultAggregator.MultiValueResultAggregator;
import com.elvazo.algorithms.resultAggregator.MultiValueResultAggregatorCustomTime;
import com.elvazo.driver.Configuration.Shimmer3.ObjectClusterSensorName;
import com.elvazo.driver.FormatCluster;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AlgorithmsSystemTestMultipleDeviceFusion {
	
	/**
	 * Device logs and the aggregator log are read from this directory, and parseDirectory sorts
	 * them by file name.
	 */
	static final String DATA_DIR_PATH = "C:/Users/User/Documents/GitHub/SignalProcessing/NeuroLynQ/2018-01-19_00.04.27_ClientStudy_PC_Session2/";	
	
	/**
	 * processResultsAggregator writes the generated MATLAB script here and replaces its content on
	 * each run.
	 */
	static final String OUTPUT_FILE_PATH = "C:/Users/User/Documents/GitHub/SignalProcessing/NeurolynQ/algosystemtestmultipledevicefusion.m";
	/**
	 * readMatlabFusionData reads this directory and pairs its files by position with filesList.
	 */
	static final String FUSION_MATLAB_FILES = "C:/Users/User/Documents/GitHub/SignalProcessing/NeurolynQ/ResultsResponse/Devices/";
	
	/**
	 * Both metric module constructors take this value.
	 */
	static final int SAMPLING_RATE = 5;
	/**
	 * Primary column separator; readData falls back to commas when splitting a line on tabs gives
	 * fewer than two columns.
	 */
	static final String DELIMITER = "\t";
	static final boolean ENABLE_GSR_AND_HRV_FUSION = true; 
	
	
	/**
	 * These are default column indices, which readData overwrites from the header of the first
	 * device file. They are static, so every instance shares the detected values.
	 */
	static int COL_TIMESTAMP = 0;
	static int COL_HRV = 1;
	static int COL_GSR = 2;
	static int COL_GSR_TREND = 3;
	static int COL_HRV_TREND = 4;
	
	/**
	 * parseDirectory sets this and every later step iterates it, so parseDirectory must run first.
	 */
	File[] filesList = null;
	File fileAgg = null;
	boolean foundFileAgg = false;
	
	/**
	 * Holds one entry per data line of the aggregator file, and each entry becomes one output row
	 * of the MATLAB matrix.
	 */
	Double[] aggTimeStamps = null;
	
	HashMap<String, Double[]> tsMap = new HashMap<String, Double[]>();
	
	HashMap<String, Double[]> hrvDataMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> gsrDataMap = new HashMap<String, Double[]>();
	/**
	 * Holds trends recomputed by the metric modules, as opposed to the input trend maps read from
	 * the files.
	 */
	HashMap<String, Double[]> gsrTrendMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> hrvTrendMap = new HashMap<String, Double[]>();
	/**
	 * Holds fused clusters per file in sample order; processResultsAggregator walks them against
	 * each aggregator time.
	 */
	HashMap<String, ObjectCluster[]> fusionMap = new HashMap<String, ObjectCluster[]>();
	
	
	/**
	 * Holds the trend columns as recorded in the input files, kept beside the recomputed ones in
	 * gsrTrendMap and hrvTrendMap.
	 */
	HashMap<String, Double[]> gsrInputTrendMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> hrvInputTrendMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> inputFusionMap = new HashMap<String, Double[]>();
	/**
	 * This is a shared read buffer, and every reader loop in the class assigns it.
	 */
	String line = "";
	
	private long testStartTime = 0; 
	
	public static void main(String[] args) throws Exception {
		AlgorithmsSystemTestMultipleDeviceFusion algorithmsSystemTest = new AlgorithmsSystemTestMultipleDeviceFusion();
		algorithmsSystemTest.testStartTime  = System.nanoTime();
		System.err.println("Started...");
		
		// processFusionAlgo reads the trend maps filled by the two preceding steps, and
		// processResultsAggregator reads fusionMap and aggTimeStamps, so reordering these calls
		// would hit null arrays.
		algorithmsSystemTest.parseDirectory();
		algorithmsSystemTest.readAggregatorData();
		algorithmsSystemTest.readData();
		algorithmsSystemTest.processGSRAlgo();
		algorithmsSystemTest.processHRVAlgo();
		algorithmsSystemTest.processFusionAlgo();
		algorithmsSystemTest.processResultsAggregator();
	}

	private void parseDirectory() {
		System.out.println("Processing input files");
		File dir = new File(DATA_DIR_PATH);
		// If the directory does not exist, listFiles returns null and the loop below throws a
		// NullPointerException.
		File [] tempFilesList = dir.listFiles();
		ArrayList<File> filesArrayList = new ArrayList<File>();
		// A file is left out of filesList if its name contains any of the four markers. For
		// example, a name containing "Aggregator" is excluded here but can still become fileAgg
		// below.
		for (File file : tempFilesList) {
			if (!(   file.getName().contains("Aggregator")
					|| file.getName().contains("Java")
					|| file.getName().contains("Descriptions") 
					|| file.getName().contains("Webcam")))
			{
				filesArrayList.add(file);
			}
			
			// Only the first matching Aggregator file in listFiles order is kept; later ones are
			// ignored.
			if(file.getName().contains("Aggregator")  && !foundFileAgg) {
				fileAgg = file;
				foundFileAgg = true;
			}
		}
		filesList = new File[filesArrayList.size()];
		filesList = filesArrayList.toArray(filesList);
	}
	
	private void readAggregatorData() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileAgg));
		ArrayList<Double> aggTimeStampsList = new ArrayList<Double>();
		// header content does not matter
		int i = 0;
		while ((line = reader.readLine()) != null) {
			String[] cols = line.split(DELIMITER);
			if(i>2) {
				aggTimeStampsList.add(Double.parseDouble(cols[0]));
			}
			i++;
		}
		reader.close();
		aggTimeStamps = new Double[aggTimeStampsList.size()];
		aggTimeStamps = aggTimeStampsList.toArray(aggTimeStamps);
	}
	
	private void readData() throws IOException {
		// This flag is declared outside the file loop, so only the first file's header is scanned.
		// Every later file must share its column layout.
		boolean firstTimeParse = true;
		for(File file : filesList) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}
			//Header content does not matter, but store columns needed
			ArrayList<Double> timeStampList = new ArrayList<Double>();
			ArrayList<Double> hrvDataList = new ArrayList<Double>();
			ArrayList<Double> gsrDataList = new ArrayList<Double>();
			ArrayList<Double> gsrTrendList = new ArrayList<Double>();
			ArrayList<Double> hrvTrendList = new ArrayList<Double>();
			int lineNumber = 0;
			while((line = reader.readLine()) != null) {
				String[] cols = line.split(DELIMITER);
				if(cols.length<2) {
					cols = line.split(",");
				}
				if(firstTimeParse) { 
					// Headers are matched by substring, and a later column that matches the same
					// key replaces an earlier one. Keys missing from the header keep their default
					// index.
					for(int i=0;i<cols.length;i++) {
						if(cols[i].contains("ECGtoHR")) {
							COL_HRV = i;
						}
						if(cols[i].contains("GSR_CAL")) {
							COL_GSR = i;
						}
						if(cols[i].contains("GSR_TREND")) {
							COL_GSR_TREND = i;
						}
						if(cols[i].contains("HRV_RESPONSE")) {
							COL_HRV_TREND = i;
						}
						if(cols[i].contains("Timestamp")) {
							COL_TIMESTAMP = i;
						}
					}
					firstTimeParse = false;
				}
				// The first three lines are skipped, as in the aggregator file. Each data line
				// needs a number in all five detected columns, or parseDouble throws
				// NumberFormatException.
				if(lineNumber>2) {
					timeStampList.add(Double.parseDouble(cols[COL_TIMESTAMP]));
					hrvDataList.add(Double.parseDouble(cols[COL_HRV]));
					gsrDataList.add(Double.parseDouble(cols[COL_GSR]));
					gsrTrendList.add(Double.parseDouble(cols[COL_GSR_TREND]));
					hrvTrendList.add(Double.parseDouble(cols[COL_HRV_TREND]));
				}
				lineNumber++;
			}
			reader.close();
			
			Double[] timeStampsArray = new Double[timeStampList.size()];
			Double[] hrvDataArray = new Double[hrvDataList.size()];
			Double[] gsrDataArray = new Double[gsrDataList.size()];
			Double[] gsrTrendArray = new Double[gsrTrendList.size()];
			Double[] hrvTrendArray = new Double[hrvTrendList.size()];
			timeStampsArray = timeStampList.toArray(timeStampsArray);
			hrvDataArray = hrvDataList.toArray(hrvDataArray);
			gsrDataArray = gsrDataList.toArray(gsrDataArray);
			gsrTrendArray = gsrTrendList.toArray(gsrTrendArray);
			hrvTrendArray = hrvTrendList.toArray(hrvTrendArray);
			
			tsMap.put(file.getName(), timeStampsArray);
			hrvDataMap.put(file.getName(), hrvDataArray);
			gsrDataMap.put(file.getName(), gsrDataArray);
			gsrInputTrendMap.put(file.getName(), gsrTrendArray);
			hrvInputTrendMap.put(file.getName(), hrvTrendArray);
		}
	}
	
	private void processGSRAlgo() {
		System.out.println("Processing GSR algorithm");
		for(File file : filesList) {
			Double[] gsrData = gsrDataMap.get(file.getName());
			Double[] timeStamps = tsMap.get(file.getName());
			ArrayList<Double> outputList = new ArrayList<Double>();
			// A new module is created per file, so trend detection starts fresh for each device.
			GSRMetricsModule gsrMetricsModule = new GSRMetricsModule(SAMPLING_RATE);
			for(int i=0; i<gsrData.length; i++) {
				// The timestamp is divided by 1000 to turn the millisecond values into seconds,
				// e.g. 1516320267000.0 becomes 1516320267.0.
				TrendData trendData = gsrMetricsModule.trendDetection(gsrData[i], timeStamps[i]/1000);
				if(trendData!=null) {
					outputList.add(trendData.mTrend);
				} else {
					System.err.println("ERROR! TrendData output from GSR Metrics Module is NULL!");
					// The -1.0 placeholder keeps the output the same length as the input, which
					// processFusionAlgo relies on when it indexes by sample.
					outputList.add(-1.0);
				}
				
			}
			Double[] outputArray = new Double[outputList.size()];
			outputArray = outputList.toArray(outputArray);
			gsrTrendMap.put(file.getName(), outputArray);
			
			
		}
	}
	
	private void processHRVAlgo() {
		System.out.println("Processing HRV algorithm");
		for (File file : filesList) {
			Double[] hrvData = hrvDataMap.get(file.getName());
			Double[] timeStamps = tsMap.get(file.getName());
			ArrayList<Double> outputList = new ArrayList<Double>();
			// A new module is created per file, so HRV state starts fresh for each device.
			HRVMetricsModule hrvMetricsModule = new HRVMetricsModule(SAMPLING_RATE);
			for (int i = 0; i < hrvData.length; i++) {
				outputList.add(hrvMetricsModule.hrvReactionDetection(hrvData[i], timeStamps[i]/1000.0));
			}
			Double[] outputArray = new Double[outputList.size()];
			outputArray = outputList.toArray(outputArray);
			hrvTrendMap.put(file.getName(), outputArray);
		}

	}
	
	
	
	private void processFusionAlgo() throws Exception {
		System.out.println("Processing Multiple Device Fusion algorithm");
		// One fusion instance serves all files, so its state spans devices; the MAC address set on
		// each cluster is what tells devices apart.
		MultipleDeviceGSRHRVFusionAlgorithm fusion = new MultipleDeviceGSRHRVFusionAlgorithm();
		for(File file : filesList) {
			Double[] hrvData = hrvTrendMap.get(file.getName());
			Double[] gsrData = gsrTrendMap.get(file.getName());
			Double[] timeStamps = tsMap.get(file.getName());
			// The array is sized by the GSR trend length, and the HRV trend and timestamps are
			// indexed with the same i. This holds because all three come from the same input
			// lines.
			ObjectCluster[] objcArray = new ObjectCluster[gsrData.length];
			
			for(int i = 0; i < gsrData.length; i++) {
				ObjectCluster objectCluster = new ObjectCluster();
				objectCluster.setMacAddress(file.getName());
				objectCluster.addDataToMap(GSRMetricsModule.ObjectClusterSensorName.GSR_NEW_TREND, CHANNEL_TYPE.CAL.toString(), "", gsrData[i], false);
				objectCluster.addDataToMap(HRVMetricsModule.ObjectClusterSensorName.HRV_RESPONSE, CHANNEL_TYPE.CAL.toString(), "", hrvData[i], false);
				// set a specific system timestamp
				objectCluster.addDataToMap(ObjectClusterSensorName.SYSTEM_TIMESTAMP, CHANNEL_TYPE.CAL.toString(), "ms", timeStamps[i], false);
				
				// The cluster stored below is the same object passed here, so whatever fusion adds
				// to it is what the aggregator later reads.
				fusion.processFusionData(objectCluster);
				objcArray[i] = objectCluster;
			}
			fusionMap.put(file.getName(), objcArray);
		}
	}
	
	private void processResultsAggregator() throws IOException {
		System.out.println("Processing Results Aggregator");
		File outFile = new File(OUTPUT_FILE_PATH);
		// createNewFile returns false if the file already exists, but FileWriter truncates it
		// either way.
		outFile.createNewFile();
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		MultiValueResultAggregatorCustomTime aggregator = new MultiValueResultAggregatorCustomTime(1000, true);
		// Tells the aggregator to read time from SYSTEM_TIMESTAMP and values from the fusion
		// response channel, both in CAL format.
		aggregator.initialize(ObjectClusterSensorName.SYSTEM_TIMESTAMP, CHANNEL_TYPE.CAL.toString(), GSRHRVFusionAlgorithm.ObjectClusterSensorName.FUSION_GSR_HRV_RESPONSE, CHANNEL_TYPE.CAL.toString());
		ArrayList<ObjectCluster> listOfOjcAggTs = new ArrayList<ObjectCluster>();
		// Each aggregator timestamp is wrapped in a cluster, so its time is read back the same way
		// as the device clusters.
		for(int i=0;i<aggTimeStamps.length;i++) {
			ObjectCluster ojcAggTs = new ObjectCluster();
			ojcAggTs.setMacAddress(fileAgg.getName());
			ojcAggTs.addDataToMap(ObjectClusterSensorName.SYSTEM_TIMESTAMP, CHANNEL_TYPE.CAL.toString(), "", aggTimeStamps[i], false);
			listOfOjcAggTs.add(ojcAggTs);
		}
		// Opens a MATLAB matrix literal, in which each row below ends with ';'.
		writer.write("datajava = [");
		double aggTs = 0d;
		for(ObjectCluster objcAggTs : listOfOjcAggTs) {
			Collection<FormatCluster> timeFormatsAgg = objcAggTs.getCollectionOfFormatClusters(ObjectClusterSensorName.SYSTEM_TIMESTAMP);
			FormatCluster formatClusterTimeAgg = ObjectCluster.returnFormatCluster(timeFormatsAgg,CHANNEL_TYPE.CAL.toString());
			aggTs = formatClusterTimeAgg.mData;
			// For each aggregator time, every device's clusters stamped at or before aggTs are fed
			// in. The break stops at the first later sample, which assumes ascending timestamps
			// within each file. Each array is rescanned from index 0 for every aggregator time.
			for (ObjectCluster[] objArray : fusionMap.values()) {
				for(ObjectCluster objc : objArray) {
					Collection<FormatCluster> timeFormats = objc.getCollectionOfFormatClusters(ObjectClusterSensorName.SYSTEM_TIMESTAMP);
					FormatCluster formatClusterTime = ObjectCluster.returnFormatCluster(timeFormats,CHANNEL_TYPE.CAL.toString());
					if(formatClusterTime.mData<=aggTs) {
						aggregator.updateMapOfOJCs(objc);
					} else {
						break;
					}
				}
			}
			// The aggregator is evaluated at aggTs cast to long, which drops the fraction, e.g.
			// 1516320267123.7 becomes 1516320267123.
			aggregator.setCustomAggregatorTime((long) aggTs);
			ObjectCluster ojcAggOutput = (ObjectCluster) aggregator.compileResults();
			// A null result writes a NaN row, so datajava keeps exactly one row per aggregator
			// timestamp.
			if(ojcAggOutput!=null) {
				double percentAnyResponse = ojcAggOutput.getFormatClusterValue(MultiValueResultAggregator.channelPercentAnyResponse, CHANNEL_TYPE.CAL);
				double percentHighResponse = ojcAggOutput.getFormatClusterValue(MultiValueResultAggregator.channelPercentHighResponse, CHANNEL_TYPE.CAL);
				double percentMediumResponse = ojcAggOutput.getFormatClusterValue(MultiValueResultAggregator.channelPercentMediumResponse, CHANNEL_TYPE.CAL);
				double percentNoResponse = ojcAggOutput.getFormatClusterValue(MultiValueResultAggregator.channelPercentNoResponse, CHANNEL_TYPE.CAL);
				// Each row holds the time, then the percentages for any, high, medium and no
				// response.
				writer.write(aggTs+","+percentAnyResponse+","+percentHighResponse+","+percentMediumResponse+","+percentNoResponse+";");
			} else {
				writer.write(aggTs+","+"NaN"+","+"NaN"+","+"NaN"+","+"NaN"+";");
			}
			
		}
		writer.write("];"); writer.newLine();
		writer.write("clf;"); writer.newLine();
		// The plot lines use tsunixdata and aggregateResponce, which this script never defines, so
		// they must already exist in the MATLAB workspace. The error sums start at row 11.
		writer.write("figure(1);ax1=subplot(2,1,1); title('Any Response - Matlab (Red) vs Java (Blue)'); hold on;plot(datajava(:,1),datajava(:,2));plot(tsunixdata.data(:,1),aggregateResponce(:,2),'r');ax2=subplot(2,1,2);plot(datajava(:,1),abs(aggregateResponce(:,2)-datajava(:,2)));title('Difference');linkaxes([ax1 ax2],'x');disp(['Any Response Error:']);sum(aggregateResponce(11:end,2)-datajava(11:end,2))"); writer.newLine();
		writer.write("figure(2);ax1=subplot(2,1,1); title('High Response - Matlab (Red) vs Java (Blue)'); hold on;plot(datajava(:,1),datajava(:,3));plot(tsunixdata.data(:,1),aggregateResponce(:,3),'r');ax2=subplot(2,1,2);plot(datajava(:,1),abs(aggregateResponce(:,3)-datajava(:,3)));title('Difference');linkaxes([ax1 ax2],'x');disp(['High Response Error:']);sum(aggregateResponce(11:end,3)-datajava(11:end,3))"); writer.newLine();
		// Medium and no-response compare datajava columns 4 and 5 with aggregateResponce columns 5
		// and 6.
		writer.write("figure(3);ax1=subplot(2,1,1); title('Med Response - Matlab (Red) vs Java (Blue)'); hold on;plot(datajava(:,1),datajava(:,4));plot(tsunixdata.data(:,1),aggregateResponce(:,5),'r');ax2=subplot(2,1,2);plot(datajava(:,1),abs(aggregateResponce(:,5)-datajava(:,4)));title('Difference');linkaxes([ax1 ax2],'x');disp(['Med Response Error:']);sum(aggregateResponce(11:end,5)-datajava(11:end,4))"); writer.newLine();
		writer.write("figure(4);ax1=subplot(2,1,1); title('No Response - Matlab (Red) vs Java (Blue)'); hold on;plot(datajava(:,1),datajava(:,5));plot(tsunixdata.data(:,1),aggregateResponce(:,6),'r');ax2=subplot(2,1,2);plot(datajava(:,1),abs(aggregateResponce(:,6)-datajava(:,5)));title('Difference');linkaxes([ax1 ax2],'x');disp(['No Response Error:']);sum(aggregateResponce(11:end,6)-datajava(11:end,5))");
		writer.close();
		// The nanosecond difference is divided as a long before the cast, so the time is whole
		// seconds, e.g. 2700000000 ns prints 2.0s.
		System.err.println("Finished!"+  "\nTime taken: " + (double)((System.nanoTime() - testStartTime)/(1000000000L)) + "s");
	}
	
	/**
	 * Reads column 1 of every comma-separated line in each file of FUSION_MATLAB_FILES. The i-th
	 * file of that listing is paired with the i-th entry of filesList, so the two listings must
	 * line up in count and order.
	 */
	private void readMatlabFusionData() throws NumberFormatException, IOException {
		File dir = new File(FUSION_MATLAB_FILES);
		File [] listOfFiles = dir.listFiles();
		int i = 0;
		for (File file : listOfFiles) {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			ArrayList<Double> fusionDataList = new ArrayList<Double>();
			while((line = reader.readLine()) != null) {
				String[] cols = line.split(",");
				// No header is skipped here, so every line must have a numeric second field.
				fusionDataList.add(Double.parseDouble(cols[1]));
			}
			reader.close();
			Double[] fusionDataArray = new Double[fusionDataList.size()];
			fusionDataArray = fusionDataList.toArray(fusionDataArray);
			inputFusionMap.put(filesList[i].getName(), fusionDataArray);
			i++;
		}
	}
}
