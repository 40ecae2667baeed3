/*
 * Replays recorded ECG datasets one sample at a time through ECGtoHRAdaptive and checks the heart
 * rate and HRV metrics it reports at each detected R peak against a stored baseline file. main
 * passes each enum dataset to runTest, which prints a banner and calls runTestInternal. That
 * method skips the header lines, parses the ECG and timestamp columns, feeds each sample to the
 * converter and, on each new peak, compares 13 values with the next baseline row and can also
 * write them to an output file. Static flags shared by every run switch console printing, file
 * output, baseline comparison and timing.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ECGtoHRAdaptiveTest {
	
	/**
	 * Class that captures the details of the datasets accessed by this test.
	 * Includes:
	 * file to be used,
	 * sampling rate of the file,
	 * delimiter used in the file,
	 * ECG and timestamp columns,
	 * number of header lines to skip.
	 *
	 */
	public static enum EcgDatasets{
		/**
		 * Arguments are file path, sampling rate in Hz, delimiter, zero-based ECG column,
		 * zero-based timestamp column and the number of lines skipped before data. For example,
		 * Ambulatory_Walking skips 4 lines, then reads ECG from field 6 and time from field 5 of
		 * each comma-split line.
		 */
		Simulator_ShimmerDataECG128Hz_106BPM("src/test/resources/Data/SimulatorECGData/ShimmerDataECG128Hz_106BPM.csv", 128.0, ",", 1, 3, 4),
		Simulator_ShimmerDataECG256Hz_82BPM("src/test/resources/Data/SimulatorECGData/ShimmerDataECG256Hz_82BPM.csv", 256.0, ",", 1, 3, 4),
		Simulator_ShimmerDataECG512Hz_200BPM("src/test/resources/Data/SimulatorECGData/ShimmerDataECG512Hz_200BPM.csv", 512.0, ",", 1, 3, 4),
		Simulator_ShimmerDataECG512Hz_36BPM("src/test/resources/Data/SimulatorECGData/ShimmerDataECG512Hz_36BPM.csv", 512.0, ",", 1, 3, 4),
		Simulator_ShimmerDataECG512Hz_62BPM("src/test/resources/Data/SimulatorECGData/ShimmerDataECG512Hz_62BPM.csv", 512.0, ",", 1, 3, 4),
		Ambulatory_Walking("src/test/resources/Data/Ambulatory ECG/EXG-ECG-Default Config- 512Hz- Ambu Pos - Walking Back and forth.csv", 512, ",", 6, 5, 4),
		
		ShimmerDataECG256Hz("src/test/resources/Data/Test only - not for customers/ShimmerDataECG256Hz.csv", 256.0, ",", 1, 3, 4),
		ShimmerDataECG128Hz("src/test/resources/Data/Test only - not for customers/ShimmerDataECG128Hz.csv", 128.0, ",", 1, 3, 4),
		/**
		 * These tab-delimited files hold the timestamp in field 0 and ECG in field 1, with a
		 * single header line.
		 */
		ECG128BPM("src/test/resources/Data/Test only - not for customers/ECG128BPM.dat", 512, "\t", 1, 0, 1),
		ECG200BPM("src/test/resources/Data/Test only - not for customers/ECG200BPM.dat", 512, "\t", 1, 0, 1),
		ECGWristChestData("src/test/resources/Data/Test only - not for customers/ECGWristChestData.csv", 256, ",", 5, 1, 4),
		ECGWristRLChestDataVx("src/test/resources/Data/Test only - not for customers/ECGWristRLChestDataVx.csv", 256, ",", 11, 1, 4),
		ECG_WristVx_Short_ChestRL_Long("src/test/resources/Data/Test only - not for customers/ECG_WristVx_Short_ChestRL_Long.csv", 256, ",", 11, 1, 4),
		ECG_InnerWristVx_Short_ChestRL_Long_Working("src/test/resources/Data/Test only - not for customers/ECG_InnerWristVx_Short_ChestRL_Long_Working.csv", 256, ",", 11, 1, 4),
		ECG_OuterWristVx_Short_ChestRL_Long_Working3straps("src/test/resources/Data/Test only - not for customers/ECG_OuterWristVx_Short_ChestRL_Long_Working3straps.csv", 256, ",", 11, 1, 4),
		ECG_OuterWristBoth_Long_Working_ArmStraps("src/test/resources/Data/Test only - not for customers/ECG_OuterWristBoth_Long_Working_ArmStraps.csv", 256, ",", 11, 1, 4),
		ECGWristData("src/test/resources/Data/Test only - not for customers/ECGWristData.csv", 256, ",", 11, 1, 4),
		ECGSample_Session1_Shimmer_B68F_Calibrated_PC("src/test/resources/Data/Test only - not for customers/ECGSample_Session1_Shimmer_B68F_Calibrated_PC.csv", 512, "\t", 3, 0, 3);

		/**
		 * The constructor overwrites these defaults for every constant, so they never reach a
		 * test.
		 */
		String csvFilePath = "";
		double samplingRate = 128.0;
		String csvDelimiter = ",";
		int ecgColumn = 1;
		int timeColumn = 3;
		int headerLines = 4;

		private EcgDatasets(String file, double samplingRate, String csvDelimiter, int ecgColumn, int timeColumn, int headerLinesToRemove){
			this.csvFilePath = file;
			this.samplingRate = samplingRate;
			this.csvDelimiter = csvDelimiter;
			this.ecgColumn = ecgColumn;
			this.timeColumn = timeColumn;
			this.headerLines = headerLinesToRemove;
		}
	}

	/**
	 * Static, so each setting applies to every dataset in a run; baseline comparison and timing
	 * are on unless changed here.
	 */
	public static boolean PRINT_OUTPUT_HR_TO_CONSOLE = false;
	public static boolean SAVE_OUTPUT_HR_TO_FILE = false;
	public static boolean DO_BASELINE_TEST = true;
	public static boolean DISPLAY_TIME_TAKEN = true;
	private final static String BASE_DATA_PATH_GIT = "'..//..//src//test//resources//Data";
	private final static String BASE_DATA_PATH_SERVER = "U://Archive//Apps Team//Resources//Data Repository//Shimmer Data//Shimmer3//ECG Data";
	/**
	 * Output is written here as "Baseline_" plus the source file name. Comparison reads
	 * "<name>_Baseline.csv" beside the source, so a saved file must be renamed and moved before it
	 * can serve as a baseline.
	 */
	private final static String OUTPUT_PATH = System.getProperty("user.home") + "//Desktop//ECG2HR_Results//";
	/**
	 * Passed unchanged to setHRVWindowSize before any samples are fed in.
	 */
	private final static int HRV_WINDOW_SIZE = 300000;

	/**
	 * Datasets run in declaration order. The exit code is 0 whether or not any dataset failed, so
	 * only the printed list shows the result.
	 */
	public static void main(String[] args) throws InterruptedException {
		ECGtoHRAdaptiveTest ecgToHRAdaptiveTest = new ECGtoHRAdaptiveTest();
		
		List<EcgDatasets> failedTests = new ArrayList<EcgDatasets>();
		for(EcgDatasets dataset : EcgDatasets.values()){
			boolean testResult = ecgToHRAdaptiveTest.runTest(dataset);
			if(!testResult){
				failedTests.add(dataset);
			}
		}
		
		// Prints the failed enum names via the list's toString, or NONE when the list is empty.
		System.out.println("Test indexes that failed: " + (failedTests.size()>0 ? failedTests: "NONE"));
		System.exit(0);
	}

	public boolean runTest(EcgDatasets dataset){

		System.out.println("Running dataset test:\n\tNumber: " + dataset.ordinal() + " " + dataset.toString());
		System.out.println("\tPath: " + dataset.csvFilePath);
		
		boolean testResult = runTestInternal(dataset);

		System.out.println("-----------------------------------------------------------------------");
		System.out.println("");
		
		return testResult;
	}
	
	/**
	 * A new converter is built for each dataset, so no peak or HRV state carries over between
	 * datasets.
	 */
	private boolean runTestInternal(EcgDatasets datasetdetails) {
		ECGtoHRAdaptive ecgtohr = new ECGtoHRAdaptive(datasetdetails.samplingRate);
		ecgtohr.setHRVWindowSize(HRV_WINDOW_SIZE);
		
		BufferedReader brSourceFile=null;	
		BufferedReader brComparisonFile = null;
		BufferedWriter bw = null;
		String sourceFileLine = "";
		List<String> comparisonTestFailReason = new ArrayList<String>();
		
		ArrayList<Double> heartRateArray = new ArrayList <Double>();
		double RRInterval=0.0;
		double RMSSD=0.0;
		double SDNN=0.0;
		double SDSD=0.0;
		double pNN50=0.0;
		double pNN20=0.0;
		double AVNN=0.0;
		double powerLF=0.0;
		double powerHF=0.0;
		double ratioLFHF=0.0;
		double totalPower=0.0;
		double rPeakPos=0.0;
		// for performance testing
		long startTime = 0;
		long elapsedTimeHR = 0;
		long elapsedTimeHRV= 0;
       
		try {
			File sourceFile = new File(datasetdetails.csvFilePath);
			if(!sourceFile.exists()){
				System.out.println("ERROR! Source file does not exist:\t" + datasetdetails.csvFilePath);
				return false;
			}
			if(SAVE_OUTPUT_HR_TO_FILE){
				File outputFile = new File(OUTPUT_PATH + "Baseline_" + sourceFile.getName());
				
				File outputFilePath = outputFile.getParentFile();
				if(!outputFilePath.exists()){
					outputFilePath.mkdirs();
				}
				if(!outputFile.exists()){
					outputFile.createNewFile();
				}
				FileWriter fw = new FileWriter(outputFile.getAbsoluteFile());
				bw = new BufferedWriter(fw);
				
				//write header
				bw.write("rPeakPos\thr\tRRInterval\tRMSSD\tSDNN\tAVNN\tpNN50\tpNN20\tSDSD" +
						"\ttotalPower\tpowerLF\tpowerHF\tratioLFHF");
				bw.newLine();
			}
			
			if(DO_BASELINE_TEST){
				// Replaces the extension with "_Baseline.csv", e.g.
				// ".../ShimmerDataECG128Hz_106BPM.csv" becomes
				// ".../ShimmerDataECG128Hz_106BPM_Baseline.csv". A missing baseline only records a
				// reason; the run still goes on, so output can still be written.
				String comparisonFilePath = datasetdetails.csvFilePath.substring(0,datasetdetails.csvFilePath.lastIndexOf(".")) + "_Baseline.csv";
				File comparisonFile = new File(comparisonFilePath);
				if(comparisonFile.exists()){
					brComparisonFile = new BufferedReader(new FileReader(comparisonFile));
					brComparisonFile.readLine(); //ignore header
				} else {
					comparisonTestFailReason.add("Comparison file does not exist:\t" + comparisonFilePath);
				}
			}

			brSourceFile = new BufferedReader(new FileReader(sourceFile));
			// A null here means the file has fewer lines than its header count, and the dataset
			// fails at once.
			for(int cnt=0;cnt<datasetdetails.headerLines;cnt++){
				sourceFileLine = brSourceFile.readLine();
				if(sourceFileLine==null){
					System.out.println("ERROR! NULL in header");
					return false; // file is shorter than its header
				}
			}
			while((sourceFileLine = brSourceFile.readLine()) != null){
				// split takes a regex, which works here because "," and "\t" match themselves. A
				// non-numeric field throws NumberFormatException, which the IOException handler
				// below does not catch.
				String [] values=sourceFileLine.split(datasetdetails.csvDelimiter);
				double ecgdata=Double.parseDouble(values[datasetdetails.ecgColumn]);
				double calTs=Double.parseDouble(values[datasetdetails.timeColumn]);
				
				// One start time serves both timings, so elapsedTimeHRV includes the HR conversion
				// too, which is why it is printed as HR+HRV.
				if(DISPLAY_TIME_TAKEN){
					startTime = System.nanoTime();
				}
				
				ECGtoHRAdaptive.DataECGToHROutput data = ecgtohr.ecgToHrConversion(ecgdata,calTs);
				double hr = data.getHeartRate(); 
				
				if(DISPLAY_TIME_TAKEN){
					elapsedTimeHR +=System.nanoTime()-startTime; 
				}
				
				// Both HRV updates run on every sample, so the getters below return values for the
				// current sample.
				ecgtohr.calculateTimeDomainHRVContinuous();
				ecgtohr.calculateFreqDomainHRVContinuous();
				
				if(DISPLAY_TIME_TAKEN){
					elapsedTimeHRV +=System.nanoTime()-startTime; 
				}
				
				// One entry per input sample, not per peak; its size is the divisor for the
				// per-sample timing average.
				heartRateArray.add(hr);
				RRInterval=ecgtohr.getRRInterval();
				RMSSD=ecgtohr.getRMSSD();
				SDNN=ecgtohr.getSDNN();
				SDSD=ecgtohr.getSDSD();
				AVNN=ecgtohr.getAVNN();
				pNN50=ecgtohr.getpNN50();
				pNN20=ecgtohr.calculatePNNx(20.0);
				powerLF=ecgtohr.getLFPower();
				powerHF=ecgtohr.getHFPower();
				ratioLFHF=ecgtohr.getLFHFRatio();
				totalPower=ecgtohr.getTotalPower();
				rPeakPos=ecgtohr.getRPeakPos();
				// Only new peaks are compared or written, so baseline rows must match this run's
				// peaks one for one and in order.
				if(ecgtohr.isNewPeak()){
					if(PRINT_OUTPUT_HR_TO_CONSOLE){
						System.out.printf("%06.3f\t%03.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\n",rPeakPos, hr, RRInterval, RMSSD,SDNN,AVNN,pNN50,pNN20,SDSD,totalPower,powerLF,powerHF,ratioLFHF);
					}
					if(brComparisonFile!=null){
						// Running out of baseline rows means this run found extra peaks. The
						// reader is closed and set to null, so later peaks and the final leftover
						// check skip comparison.
						String comparisonFileLine = brComparisonFile.readLine();
						if(comparisonFileLine==null){
							// This run found more peaks than the baseline has rows.
							comparisonTestFailReason.add("No comparison line for the peak at timestamp: " + rPeakPos);
							brComparisonFile.close();
							brComparisonFile = null;
						} else {
							// Fields are split on tab and must follow the column order of the
							// header written above; a row with fewer than 13 fields throws
							// ArrayIndexOutOfBoundsException.
							String[] comparisonFileStrValues = comparisonFileLine.split("\t");
							Double[] comparisonFileValues = new Double[comparisonFileStrValues.length];
							for(int i = 0;i < comparisonFileStrValues.length;i++){
								comparisonFileValues[i] = Double.parseDouble(comparisonFileStrValues[i]);
							}
							//compare against the values stored in the baseline file
							if(comparisonFileValues[0]!=rPeakPos || comparisonFileValues[1]!=hr || 
									comparisonFileValues[2]!=RRInterval || comparisonFileValues[3]!=RMSSD || 
									comparisonFileValues[4]!=SDNN || comparisonFileValues[5]!=AVNN || 
									comparisonFileValues[6]!=pNN50 || comparisonFileValues[7]!=pNN20 || 
									comparisonFileValues[8]!=SDSD || comparisonFileValues[9]!=totalPower || 
									comparisonFileValues[10]!=powerLF || comparisonFileValues[11]!=powerHF || 
									comparisonFileValues[12]!=ratioLFHF ){
								comparisonTestFailReason.add("Error at line with timestamp: " + rPeakPos);
							}
						}
					}
					
					if(bw!=null){
						bw.write(rPeakPos + "\t" + 
								hr + "\t" +
								RRInterval + "\t" + 
								RMSSD + "\t" + 
								SDNN + "\t" + 
								AVNN + "\t" + 
								pNN50 + "\t" + 
								pNN20 + "\t" + 
								SDSD + "\t" +
								totalPower + "\t" + 
								powerLF + "\t" + 
								powerHF + "\t" + 
								ratioLFHF);
						bw.newLine();
					}
				}
			}
			// A remaining row means the baseline has more peaks than this run detected.
			if(brComparisonFile!=null){
				if(brComparisonFile.readLine()!=null){
					comparisonTestFailReason.add("data left in the comparison file");
				}
				brComparisonFile.close();
			}
			// The finally block closes the writer again; a second close of a closed BufferedWriter
			// has no effect.
			if(bw!=null){
				bw.close();
			}

		} catch (IOException e) {
			// An I/O error is only printed and does not fail the dataset by itself; the result
			// depends on the reasons gathered before the error.
			e.printStackTrace();
		} finally {
			try {
				if(brSourceFile!=null){
					brSourceFile.close();
				}
				if(brComparisonFile!=null){
					brComparisonFile.close();
				}
				if(bw!=null){
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Full-dataset HRV comes from the state the converter built during the loop, and still
		// runs after an I/O error.
		ecgtohr.calculateTimeDomainHRVFullDataSet();
		System.out.println("TimeDomainHRVFullDataSet:\tSDANN = " + ecgtohr.getSDANN() + "\tSDNNIDX = " + ecgtohr.getSDNNIDX());
		
		if(DISPLAY_TIME_TAKEN){
			// With no data rows, both averages are 0.0/0 and print as NaN.
			System.out.println("ElapsedTimePerSample (ns):\tHR = " + ((double)elapsedTimeHR/heartRateArray.size()) + "\tHR+HRV = " + ((double)elapsedTimeHRV/heartRateArray.size()));
		}
		
		// With the baseline test off, reaching this point always returns true.
		if(DO_BASELINE_TEST){
			System.out.println("");
			boolean  comparisonPass = comparisonTestFailReason.isEmpty();
			System.out.println("Comparison test:\n\tResult: " + (comparisonPass ? "PASS" : "FAIL"));
			if(!comparisonPass){
				System.out.println("\tReason(s): ");
				for(String failReason:comparisonTestFailReason){
					System.out.println("\t\t" + failReason);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Unboxes each element in order; a null element throws NullPointerException.
	 */
	public static double[] fromListToArray(List<Double> list){
		double[] array = new double[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Same conversion for Long values, with the same failure on a null element.
	 */
	public static long[] fromListToArrayLong(List<Long> list){
		long[] array = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Prints one "index:value" line per element, then a blank line.
	 */
	public static void printArray(int arr[]) 
	{ 
		for(int i = 0; i < arr.length; i++) 
			System.out.println(i+":"+arr[i]); 
		System.out.println(); 
	}
}
