package com.elvazo.algorithms.fusion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Populate content to compare with matlab fusion algorithm
 */
public class FusionAlgorithmTestComparisonWithMatlab{
	
	String dataDirPath="C:\\Users\\exampleuser\\Desktop\\2019-01-30_10.06.58_Wed10h06m51s_MultiSessionFusion";
	
	String line = "";
	
	File[] filesList=null;
	HashMap<String, Double[]> gsrMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> hrvMap = new HashMap<String, Double[]>();
	HashMap<String, Double[]> tsMap = new HashMap<String, Double[]>();
	/**
	 * Timestamps are always read from column 0. The GSR and HRV columns are chosen per file in
	 * readFiles.
	 */
	int colNumGSR, colNumHRV, colNumTS=0;
	
	public static void main(String[] args) throws Exception {

		FusionAlgorithmTestComparisonWithMatlab fusionAlgorithmTestCompareWithMatlab = new FusionAlgorithmTestComparisonWithMatlab();

		System.out.println("Processing...");
		fusionAlgorithmTestCompareWithMatlab.parseDirectory();
		fusionAlgorithmTestCompareWithMatlab.readFiles();
		fusionAlgorithmTestCompareWithMatlab.processAndExportDataToCSV();
		
		System.out.println("Done!");
	}

	private void parseDirectory() {
		// parse files from directory
		File dir = new File(dataDirPath);
		// If dataDirPath is not a directory, listFiles returns null and the loop below throws.
		File[] tempFilesList = dir.listFiles();
		ArrayList<File> filesArrayList = new ArrayList<File>();
		// skip generated output and non-sensor files
		for (File file : tempFilesList){
			// Excluding "Java" keeps the _JavaFusionOutput.csv files this class writes from being
			// read back as input on a later run.
			if(!file.getName().contains("Aggregator")
					&& !file.getName().contains("Java")
					&& !file.getName().contains("Descriptions")
					&& !file.getName().contains("Webcam")){
				filesArrayList.add(file); 	
			}
		}
		
		filesList = new File[filesArrayList.size()];
		filesList = filesArrayList.toArray(filesList);
		
	}

	private void readFiles() throws NumberFormatException, IOException {
		/**
		 *	look for sensor data using filename parts to pick default columns
		 *	(e.g. *_PC.csv: GSR in column 3, HRV in column 4; otherwise GSR in column 6, HRV in column 7)
		 *	each file's header can override these columns
		 */
		// parsing files to read source separated file
		for (int i=0; i<filesList.length;i++){
			File file = filesList[i];
			boolean firstTimeParse = true;
			// column index
			if(file.getName().contains("PC")){
				// Defaults are reset for every file, so header positions found in an earlier file
				// do not carry over.
				colNumGSR=3; // index start from 0
				colNumHRV=4;
			} else{
				colNumGSR=6; 
				colNumHRV=7;
			}
			BufferedReader br = new BufferedReader(new FileReader(file));
			int j=0;
			ArrayList<Double> gsrList = new ArrayList<Double>();
			ArrayList<Double> hrvList = new ArrayList<Double>();
			ArrayList<Double> timeStampList = new ArrayList<Double>();
			while ((line = br.readLine()) != null) {
				// use tab as separator
				String[] cols = line.split("\t");
				// fall back to comma separator
				if(cols.length<2){
					// A line without tabs splits into a single element, which triggers this comma
					// split.
					cols = line.split(",");
				}
				// read the header of each file
				if(firstTimeParse){
					// Reached only for the first line of each file.
					for(int k=0; k<cols.length;k++){
						String col=cols[k];
						// find the position of GSR and HRV data
						if(col.contains("GSR_Trend_CAL")){
							colNumGSR = k;
						}else if(col.contains("HRV_Response_CAL")){
							colNumHRV = k;
						}
					}
					gsrList =new ArrayList<Double>();
					hrvList =new ArrayList<Double>();
					timeStampList = new ArrayList<Double>();
					firstTimeParse = false;
				}else if(j>2){ // data starts after the first three lines of the file
					// A non-numeric cell or a short row throws and stops the whole run, since
					// nothing here catches it.
					gsrList.add(Double.parseDouble(cols[colNumGSR]));
					hrvList.add(Double.parseDouble(cols[colNumHRV]));
					timeStampList.add(Double.parseDouble(cols[colNumTS]));
				}
				j++;
			}
			br.close();
			Double[] gsrData=new Double[gsrList.size()];
			Double[] hrvData=new Double[hrvList.size()];
			Double[] tsData=new Double[timeStampList.size()];
			gsrData = gsrList.toArray(gsrData);
			hrvData = hrvList.toArray(hrvData);
			tsData = timeStampList.toArray(tsData);
			// put on dictionary
			gsrMap.put(file.getName(), gsrData);
			hrvMap.put(file.getName(), hrvData);
			tsMap.put(file.getName(), tsData);
			
		}
	}
	
	private void processAndExportDataToCSV() throws Exception {
		// process source data to fusion algorithm decision and create new file contains Java fusion decision
		for (int i=0; i<filesList.length;i++){
			// Each instance keeps its own hold timestamps. Sharing one would let responses from
			// one run be held in the other.
			GSRHRVFusionAlgorithm fusion = new GSRHRVFusionAlgorithm();
			GSRHRVFusionAlgorithm fusionGsrAndHrv = new GSRHRVFusionAlgorithm();
			File file = filesList[i];
			Double[] gsrData = gsrMap.get(file.getName()); 
			Double[] hrvData = hrvMap.get(file.getName()); 
			Double[] tsData = tsMap.get(file.getName());
			// regardless HRV channel
			Double[] outputGSROnly = new Double[gsrData.length];
			// using HRV channel data
			Double[] outputGSRHRV = new Double[hrvData.length];
			
			// process each  data
			for(int j=0;j<gsrData.length;j++){
				// Fixing HRV at 1 gives the GSR-only decision. intValue truncates, so 2.7 becomes
				// row 2. Any other value outside 0 to 3 except -1 makes processData throw. tsData
				// is compared with mHoldPeriodInms, so it must be in the same unit.
				outputGSROnly[j] = fusion.processData(gsrData[j].intValue(), 1, tsData[j]);
				outputGSRHRV[j] = fusionGsrAndHrv.processData(gsrData[j].intValue(), hrvData[j].intValue(), tsData[j]);// convert double to int
			}
				// create new csv file
				String newName = StringUtils.substringBeforeLast(file.getAbsolutePath(), ".") + "_JavaFusionOutput.csv";
				// For example, run1.csv becomes run1_JavaFusionOutput.csv in the same folder.
				File outFile = new File(newName);
				if(!outFile.exists()){
					outFile.createNewFile();
				}else{
					outFile.delete();
					outFile.createNewFile();
				}
				
				FileWriter fw = new FileWriter(outFile);
				
				for(int k=0;k<outputGSROnly.length;k++){
					// One line per sample, GSR-only first and then GSR+HRV, for example "2.0,1.0".
					fw.write(outputGSROnly[k] + "," + outputGSRHRV[k] + "\n");
				}
				fw.flush();
				fw.close();
		}
	}

}
