/*
 * Compares the Java ZScore with stored MATLAB output. Before the test, the dataset files are
 * listed, their timestamp and GSR columns are parsed into static maps keyed by file name, and the
 * MATLAB outputs are read from a separate directory. The test pairs the dataset file and the
 * MATLAB file found at the same array index. For each pair it scores the GSR data, prints min, max
 * and mean statistics, writes them to a tab-separated results file and can export a plotting
 * script. It asserts false when the mean absolute error is above 0.001.
 */
package com.elvazo.algorithms.gsr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 
 * This class is used to verify that the Java implementation of the ZScore algorithm
 * matches the output of the MATLAB implementation.
 * 
 * The inputs are under src/test/resources/ZScore and the outputs go to target/.
 * 
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ADV_API_00034_ZScore_Test {

	/**
	 * Datasets may sit directly in this directory or one subdirectory below it.
	 */
	static final String NEUROLYNQ_DATA_PATH = "src/test/resources/ZScore/Datasets/";
	static final String MATLAB_OUTPUT_PATH =  "src/test/resources/ZScore/MATLAB ZScore Output/";

	/**
	 * When true, a MATLAB plotting script is written for every dataset.
	 */
	static final boolean EXPORT_MATLAB_SCRIPT_FOR_PLOTTING = true; 
	static final boolean EXPORT_RESULTS_CSV = true; 

	static final String MATLAB_SCRIPT_EXPORT_PATH = "target/";
	static final String RESULTS_CSV_EXPORT_PATH = "target/";
	static final String DELIMITER = "\t";

	/**
	 * Filled by generateFilesList and readMatlabData; the test reads both arrays with the same
	 * index, so their orders must correspond.
	 */
	static File[] fileArray;
	static File[] matlabFileArray;
	/**
	 * Shared line buffer used by readCSVData; readMatlabData uses its own local variable instead.
	 */
	static String line; 

	/**
	 * Keys are bare file names without directories, so two datasets with the same name in
	 * different subdirectories overwrite each other.
	 */
	static HashMap<String, Double[]> tsMap= new HashMap<String, Double[]>();
	static HashMap<String, Double[]> gsrDataMap=new HashMap<String, Double[]>();
	static HashMap<String, Double[]> matlabZScoreMap=new HashMap<String, Double[]>();

	//the indexes of the columns in the file
	static int COL_TIMESTAMP =0;
	/**
	 * These indexes are only defaults: readCSVData overwrites them from each file's header row,
	 * and because they are static, a column missing from one file keeps the index found in an
	 * earlier file.
	 */
	static int COL_HRV=1;
	static int COL_GSR=2;
	static int COL_GSR_TREND=3;
	static int COL_HRV_TREND=4;

	static final double winDecomposeInSec = 8.0;
	static final int PHASIC_DATA_LINE_NUM = 1; //row 2 in the file referred to as phasic
	static final int TONIC_DATA_LINE_NUM = 2; //row 3 in the file referred to as tonic

	/**
	 * Any file whose name contains one of these substrings is left out of both file listings.
	 */
	static final String WEBCAM_FILENAME = "Webcam";
	static final String AGGREGATOR_FILENAME = "Aggregator";
	static final String DESCRIPTION_FILENAME = "Description";
	static final String JAVA_FILENAME = "Java"; 
	static final String MATLAB_ALGO_OUTPUT_FILE_SUFFIX = "_matlab.csv";

	@BeforeClass
	public static void initialize() {
		try {
			// The files must be listed first, because readCSVData iterates fileArray.
			generateFilesList();
			readCSVData();
			readMatlabData();
		} catch (Exception e) {
			e.printStackTrace();
			// Only has an effect when assertions are enabled; otherwise the test runs on with
			// whatever was loaded.
			assert false; 
		}
	}

	@AfterClass
	public static void teardown() {
	}

	@Test	
	public void test001_compareZScoreOutputMatlabVsJava() {

		// The results file is recreated on every run, so it only holds this run's rows.
		File resultsFile = new File(RESULTS_CSV_EXPORT_PATH + "results.csv");
		BufferedWriter resultsWriter = null;

		try {
			if (resultsFile.exists()) {
				resultsFile.delete();
				resultsFile.createNewFile();
			}
			else{
				resultsFile.createNewFile();
			}

			resultsWriter = new BufferedWriter(new FileWriter(resultsFile));
			resultsWriter.write("\"sep=" + DELIMITER  + "\""); //create a column separator so that MS Excel knows how to separate the columns			
			resultsWriter.newLine();

			String[] columnHeaders = {"Participant",
					"Trial", "Session","Data Source", 
					"Mean Error", "Min Error", "Max Error", 
					"Mean ZScore Java", "Min ZScore Java", "Max ZScore Java",
					"Mean ZScore MATLAB", "Min ZScore MATLAB", "Max ZScore MATLAB"};
			// Each header is followed by the delimiter, so the header row ends with one extra
			// empty column.
			for (String header : columnHeaders){
				resultsWriter.write(header + DELIMITER);
			}
			resultsWriter.newLine();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Looping over fileArray needs matlabFileArray to hold at least as many entries.
		for (int i = 0; i < fileArray.length; i++) {
			File file = fileArray[i];
			File mFile = matlabFileArray[i];
			String fileName = file.getName();
			String mFileName = mFile.getName();

			double[] data = ArrayUtils.toPrimitive(gsrDataMap.get(fileName));
			double[] matlabZScoreOutput = ArrayUtils.toPrimitive(matlabZScoreMap.get(mFileName));

			ZScore zScore = new ZScore();
			// Mean and standard deviation are set from the same data that is then scored, so the
			// output standardises the whole recording against itself.
			zScore.calculateAndSetMeanStandardDeviation(data);
			double[] javaZScoreOutput = zScore.calculateZScoreMultipleValues(data);

			double[] errors = new double[javaZScoreOutput.length];

			//error metrics
			double meanError=0, minError = 0, maxError = 0, sumError = 0; 
			//Java ZScore (algorithm output) metrics
			double minJavaZScore =0, maxJavaZScore =0, meanJavaZScore = 0, sumJavaZScore = 0;
			//MATLAB ZScore metrics
			double meanMatlabZScore =0, minMatlabZScore =0, maxMatlabZScore =0, sumMatlabZScore = 0;


			// The minimums start from the first element so the loop can only lower them; maxError
			// can start at 0 because absolute errors are never negative.
			minError = Math.abs(matlabZScoreOutput[0] - javaZScoreOutput[0]);
			minJavaZScore = javaZScoreOutput[0];
			minMatlabZScore = matlabZScoreOutput[0];

			// The loop length comes from the Java output, so each MATLAB array must be at least as
			// long.
			for (int j = 0; j < javaZScoreOutput.length; j++){
				errors[j] = Math.abs(matlabZScoreOutput[j] - javaZScoreOutput[j]);

				sumError += errors[j];
				sumMatlabZScore += matlabZScoreOutput[j];
				sumJavaZScore += javaZScoreOutput[j];

				if (errors[j] > maxError) {
					maxError = errors[j];
				}

				if (errors[j] < minError) {
					minError = errors[j];
				}

				if (javaZScoreOutput[j] < minJavaZScore) {
					minJavaZScore = javaZScoreOutput[j];
				}

				if (javaZScoreOutput[j] > maxJavaZScore) {
					maxJavaZScore = javaZScoreOutput[j];
				}

				if (matlabZScoreOutput[j] < minMatlabZScore) {
					minMatlabZScore = matlabZScoreOutput[j];
				}

				if (matlabZScoreOutput[j] > maxMatlabZScore) {
					maxMatlabZScore = matlabZScoreOutput[j];
				}

			} 

			//take some basic statistics e.g. min, max and mean
			meanError = sumError / errors.length;
			// Means divide by the number of samples; for example, errors summing to 0.003 over 3
			// samples give a mean error of 0.001.
			meanMatlabZScore  = sumMatlabZScore / javaZScoreOutput.length;
			meanJavaZScore = sumJavaZScore / javaZScoreOutput.length;

			// The file name goes to stderr while the statistics go to stdout, so their order in a
			// shared console can interleave.
			System.err.println("\nFor file: " + fileName);

			System.out.println("Mean error: " + meanError + "\tMin error: " + minError + "\tMax error: " + maxError);
			System.out.println("Mean Java : " + meanJavaZScore + "\tMin Java: " + minJavaZScore + "\tMax Java: " + maxJavaZScore);
			System.out.println("Mean Matlab: " + meanMatlabZScore + "\tMin Matlab: " + minMatlabZScore + "\tMax Matlab: " + maxMatlabZScore);

			if (ADV_API_00034_ZScore_Test.EXPORT_MATLAB_SCRIPT_FOR_PLOTTING){
				try {
					exportMatlabFiles(javaZScoreOutput, matlabZScoreOutput, fileName);
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}

			// The path is a non-null constant, so this block runs for every file.
			if (RESULTS_CSV_EXPORT_PATH != null){
				try {
					String[] splitString = fileName.split("\\.");
					String participantName ="";
					String trialName = "";
					String session = "";
					String dataSource = "";
					// With more than two dot-separated parts, e.g. "P1.T1_S2_a_b_c_SRC.csv", the
					// participant is P1, and the trial, session and data source are the first,
					// second and sixth underscore fields of the second part: T1, S2 and SRC.
					if (splitString.length > 2){
						participantName = splitString[0]; 
						trialName = splitString[1].split("_")[0];
						session = splitString[1].split("_")[1];
						dataSource = splitString[1].split("_")[5]; //get data source
					} else {
						// With a single dot, e.g. "T1_S2_P_1_x_SRC.csv", the participant is fields
						// three and four ("P_1"), the trial is T1, the session S2 and the data
						// source SRC. Fewer fields throw ArrayIndexOutOfBoundsException, which the
						// IOException handler does not catch.
						participantName = fileName.split("_")[2] + "_" + fileName.split("_")[3];
						trialName = fileName.split("_")[0]; 
						session = fileName.split("_")[1]; 
						dataSource = splitString[0].split("_")[5]; // get data source

					} 

					resultsWriter.write(participantName + DELIMITER); 
					resultsWriter.write(trialName + DELIMITER); 
					resultsWriter.write(session + DELIMITER);
					resultsWriter.write(dataSource + DELIMITER);
					resultsWriter.write(meanError + DELIMITER + minError + DELIMITER + maxError + DELIMITER);
					resultsWriter.write(meanJavaZScore + DELIMITER + minJavaZScore + DELIMITER + maxJavaZScore + DELIMITER);
					// The last value has no trailing delimiter, unlike the header row.
					resultsWriter.write(meanMatlabZScore + DELIMITER + minMatlabZScore + DELIMITER + maxMatlabZScore);

					resultsWriter.newLine(); 
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The threshold applies to the mean absolute error per file; a failing assertion
			// throws and ends the test before the results writer is closed.
			if (meanError > 0.001) {
				System.err.println("Fail! Mean error is: " + meanError + " for file: " + fileName);
				assert false;
			}

		} 

		//flush and close the results csv stream
		try {	
			// Rows stay in the buffer until this flush, so results reach the file only here.
			resultsWriter.flush();
			resultsWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Descends only one level into subdirectories; deeper directories are skipped.
	 */
	private static void generateFilesList(){
		File dir = new File(NEUROLYNQ_DATA_PATH);

		// listFiles returns null when the directory is missing, and the loop then throws, which
		// initialize catches.
		File[] tempFilesList = dir.listFiles();
		ArrayList<File> filesArrayList = new ArrayList<File>(); 
		for(File file : tempFilesList) {
			if (file.isDirectory()) {
				for (File nestedFile: file.listFiles()){
					String filename = nestedFile.getName();
					if (!nestedFile.isDirectory() && !filename.contains(AGGREGATOR_FILENAME) 
							&& !filename.contains(JAVA_FILENAME) && !filename.contains(DESCRIPTION_FILENAME) &&!filename.contains(WEBCAM_FILENAME)){
						filesArrayList.add(nestedFile);
					}
				}

			} else {
				String filename = file.getName();
				if (!filename.contains(AGGREGATOR_FILENAME) && !filename.contains(JAVA_FILENAME) 
						&& !filename.contains(DESCRIPTION_FILENAME)&& !filename.contains(WEBCAM_FILENAME)){
					filesArrayList.add(file);
				}			
			}
		}
		fileArray = new File[filesArrayList.size()];
		fileArray = filesArrayList.toArray(fileArray); 
	}

	/**
	 * The delimiter is chosen per line, the second line gives column indexes by header name, and
	 * only lines from the fourth on are parsed as data; the first and third lines are skipped.
	 */
	private static void readCSVData() throws NumberFormatException, IOException {
		for (File file : fileArray) {
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(file));	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

			ArrayList<Double> timeStampList = new ArrayList<Double>();
			ArrayList<Double> gsrDataList = new ArrayList<Double>();

			int j = 0;
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split("\t");

				//system csv files are separated by a , first try tab delim and if the data is only one col then its a comma delim file
				if (cols.length < 2) {
					cols = line.split(",");
				}

				if (j==1) {
					for (int colIndex = 0; colIndex < cols.length; colIndex++){							
						// Headers match by substring, and when several columns match, the
						// rightmost one wins because each later match overwrites the earlier.
						if (cols[colIndex].contains("ECGtoHR")) {
							COL_HRV = colIndex;
						} if (cols[colIndex].contains("GSR_CAL")) {
							COL_GSR = colIndex;
						} if (cols[colIndex].contains("GSR_TREND")) {
							COL_GSR_TREND = colIndex;
						}  if (cols[colIndex].contains("HRV_RESPONSE")) {
							COL_HRV_TREND = colIndex;
						}  if (cols[colIndex].contains("Timestamp")) {
							COL_TIMESTAMP = colIndex;
						}							
					}	
				}

				if (j > 2){
					// Only the timestamp and GSR columns are parsed; a non-numeric cell throws
					// NumberFormatException out of initialize.
					timeStampList.add(Double.parseDouble(cols[COL_TIMESTAMP]));				
					gsrDataList.add(Double.parseDouble(cols[COL_GSR]));
				}

				j++;
			}
			reader.close();

			Double[] timeStampsArray =  new Double[timeStampList.size()];
			Double[] gsrDataArray=  new Double[gsrDataList.size()];

			timeStampsArray = timeStampList.toArray(timeStampsArray);
			gsrDataArray =  gsrDataList.toArray(gsrDataArray);

			tsMap.put(file.getName(), timeStampsArray);
			gsrDataMap.put(file.getName(), gsrDataArray);
		}
	}

	/**
	 * Only top-level files in the MATLAB directory are read, filtered by the same name substrings;
	 * every line must hold a single number.
	 */
	private static void readMatlabData() throws IOException{

		String line = "";
		File dir = new File(MATLAB_OUTPUT_PATH);
		File[] tempFileArray= dir.listFiles(); 

		List<File> tempFileList = new ArrayList<File>();

		for(File file: tempFileArray) { //loop to strip out the directories and take only the files			
			String filename = file.getName();

			if (file.isFile()) {
				if (!filename.contains(AGGREGATOR_FILENAME) && !filename.contains(JAVA_FILENAME)
						&& !filename.contains(DESCRIPTION_FILENAME)&& !filename.contains(WEBCAM_FILENAME)){
					tempFileList.add(file);
				}
			}
		}

		matlabFileArray = new File[tempFileList.size()];
		matlabFileArray = tempFileList.toArray(matlabFileArray); 

		for (int i = 0; i < matlabFileArray.length; i++) {
			BufferedReader reader = null;
			String filename = matlabFileArray[i].getName();
			ArrayList<Double> matlabZScoreList = new ArrayList<Double>(); 

			try {
				reader = new BufferedReader(new FileReader(matlabFileArray[i]));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

			line = reader.readLine();
			while (line != null){

				// A blank line, including a trailing one, makes parseDouble throw
				// NumberFormatException.
				matlabZScoreList.add(Double.parseDouble(line));
				line = reader.readLine();
			}
			reader.close();

			Double[] matlabZScoreArray =  new Double[matlabZScoreList.size()];	
			matlabZScoreArray = matlabZScoreList.toArray(matlabZScoreArray);
			matlabZScoreMap.put(filename, matlabZScoreArray);
		}
	}

	/**
	 * Exports a MATLAB script file which plots the Java and MATLAB algorithm output data
	 * @param javaZScoreOutput - the java algo output data
	 * @param matlabZScoreOutput - the matlab algo output data
	 * @param fileName - the filename
	 * @throws IOException
	 */
	private void exportMatlabFiles(double[] javaZScoreOutput, double[] matlabZScoreOutput, String fileName) throws IOException{

		// For example, "P1.T1_S2.csv" loses its dots to become "P1T1_S2csv", then every "csv" is
		// removed, giving "target//P1T1_S2_ZScore.m".
		String fileNameWithoutPeriod = fileName.replaceAll("\\.", "");
		fileNameWithoutPeriod = fileNameWithoutPeriod.replaceAll("csv", "");
		File outFile = new File(MATLAB_SCRIPT_EXPORT_PATH + "/"+ fileNameWithoutPeriod + "_ZScore" + ".m");

		if(outFile.exists()){
			outFile.delete();
			outFile.createNewFile(); 
		} else {
			outFile.createNewFile(); 
		}

		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));

		//data for Java Algorithm
		writer.write("zscore_java = [");
		// One value per line inside the brackets makes MATLAB read each series as a column vector.
		for (double outValue: javaZScoreOutput){
			writer.write(String.valueOf(outValue));
			writer.newLine();
		}
		writer.write("];");
		writer.newLine();

		//data for MATLAB algorithm
		writer.write("zscore_matlab = [");
		for (double outValue: matlabZScoreOutput){
			writer.write(String.valueOf(outValue));
			writer.newLine();
		}
		writer.write("];");
		writer.newLine();

		//plot them on the same chart
		writer.write("figure;");
		// All plot commands go on one line after "figure;"; the difference subplot needs both
		// vectors to have equal length.
		writer.write("ax1=subplot(2,1,1); title('ZScore - Matlab (Red) vs Java (Blue) for: " 
				+ fileName + "');"
				+ " hold on;"
				+ "plot(zscore_java);"
				+ "plot(zscore_matlab,'r');"
				+ "ax2=subplot(2,1,2);"
				+ "plot(abs(zscore_matlab - zscore_java));"
				+ "title('Difference');"
				+ "linkaxes([ax1 ax2],'x');");

		writer.flush();
		writer.close();
	}

	/*
	 * Used to round double precision values to 6 decimal places
	 */
	private double[] getArrayRoundedToSixDecimalPlaces(double[] value){
		// For example, 1.23456789 is formatted as "1.234568" and then parsed back; the format
		// follows the default locale, so a comma decimal separator would make Double.valueOf
		// throw.
		DecimalFormat df = new DecimalFormat("#.######");
		df.setRoundingMode(RoundingMode.HALF_UP);

		double[] roundedArray = new double[value.length];

		for (int i=0; i < value.length; i++){
			roundedArray[i] = Double.valueOf(df.format(value[i]));
		}
		return roundedArray; 
	} 
}
