/*
 * Replays one of sixteen recorded ECG data sets, chosen by a switch, sample by sample through a
 * 0.05 Hz high-pass filter and an adaptive ECG-to-heart-rate converter. Each switch case sets the
 * file, sampling rate, delimiter, zero-based columns and header skip. The converter and filter are
 * then built from that sampling rate. Each data line's sample and truncated timestamp flow through
 * the filter into ecgToHrConversion. The filter and conversion time is summed per sample, and a
 * timestamp and HR line is printed whenever HR changes. Filtered samples and timestamps are also
 * kept in two lists, and the list helpers at the end turn such lists into primitive arrays.
 */
package com.elvazo.advanceTestExample;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.ecgToHrAdaptive.ECGtoHRAdaptive;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the Java version of loading a CSV file and running the method to calculate ECG to HR conversion.
 * 
 */

public class ecgtohrcsv {

	/**
	 * Replays a chosen ECG recording through a 0.05 Hz high-pass filter and ECGtoHRAdaptive,
	 * prints timestamp and HR whenever HR changes, then mean processing time per sample.
	 */
	public static void main(String[] args) throws InterruptedException {
		
		String csvFile = "";
		double samplingRate = 128;
		String csvDelimiter = ",";
		int ecgColumn = 1 ;
		int timeColumn = 3;
		// Header skip counter: -4 skips four lines and -1 skips one. With -1 the first line is
		// skipped and the second makes count 1 and is parsed. When reading ends, count equals the
		// number of processed samples.
		int count = -4;
		
		//***** CHANGE THIS DIRECTORY IF YOU WANT TO USE LOCAL FILE OTHERWISE UNCHANGED *****
		String baseGitDataPath = "C:\\Users\\asmith\\git\\Shimmer-Advance-API\\ShimmerClosedLibraryExamples\\Data";
		String baseServerDataPath = "S:\\archive\\Apps Team\\Resources\\Data Repository\\Shimmer Data\\Shimmer3\\ECG Data";
		// Cases 1 to 5 read from baseGitDataPath and cases 6 to 16 from baseServerDataPath. A
		// value with no case keeps the defaults above.
		int dataset = 16;
	    switch (dataset) { 
		        case 1: 
					csvFile = baseGitDataPath + "\\SimulatorECGData\\ShimmerDataECG128Hz_106BPM.csv";
					samplingRate = 128;
					csvDelimiter = ",";
					ecgColumn = 1;
					timeColumn = 3;
					count = -4;

					break; 
		        case 2: 
		        	csvFile = baseGitDataPath + "\\SimulatorECGData\\ShimmerDataECG256Hz_82BPM.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 1;
		        	timeColumn = 3;
		        	count = -4;

		        	break; 
		        	
		        case 3: 
		        	csvFile = baseGitDataPath + "\\SimulatorECGData\\ShimmerDataECG512Hz_200BPM.csv";
		        	samplingRate = 512;
		        	csvDelimiter = ",";
		        	ecgColumn = 1;
		        	timeColumn = 3;
		        	count = -4;

		        	break; 

		        case 4: 
		        	csvFile = baseGitDataPath + "\\SimulatorECGData\\ShimmerDataECG512Hz_36BPM.csv";
		        	samplingRate = 512;
		        	csvDelimiter = ",";
		        	ecgColumn = 1;
		        	timeColumn = 3;
		        	count = -4;
		        	
		        	break; 
		        
		        case 5: 
		        	csvFile = baseGitDataPath + "\\SimulatorECGData\\ShimmerDataECG512Hz_62BPM.csv";
		        	samplingRate = 512;
		        	csvDelimiter = ",";
		        	ecgColumn = 1;
		        	timeColumn = 3;
		        	count = -4;

		        	break; 
		        	
		        case 6: 
		        	csvFile = baseServerDataPath + "\\Ambulatory ECG\\EXG-ECG-Default Config- 512Hz- Ambu Pos - Walking Back and forth.csv";
		        	samplingRate = 512;
		        	csvDelimiter = ",";
		        	ecgColumn = 8;
		        	timeColumn = 7;
		        	count = -4;
		        	
		        	break;
		        	
		        case 7: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ShimmerDataECG256Hz.csv";
		    		samplingRate = 256;
		    		csvDelimiter = ",";
		    		ecgColumn = 1;
		    		timeColumn = 3;
		    		count = -4;
		    		
		    		break; 
		    		
		        case 8: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ShimmerDataECG128Hz.csv";
		        	samplingRate = 128;
		        	csvDelimiter = ",";
		        	ecgColumn = 1;
		        	timeColumn = 3;
		        	count = -4;
		        	
		        	break; 
		        case 9: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG128BPM.dat";
		        	// The sampling rate is set explicitly for each case and does not follow from
		        	// the file name.
		        	samplingRate = 512;
		        	csvDelimiter = "	";	// actually tab
		        	ecgColumn = 1;
		        	timeColumn = 0;
		        	count = -1;

		        	break; 
		        case 10: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG200BPM.dat";
		        	samplingRate = 512;
		        	// A literal tab character, as in case 9.
		        	csvDelimiter = "	";
		        	ecgColumn = 1;
		        	timeColumn = 0;
		        	count = -1;
		        	
		        	break; 	
		        	
		        case 11: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECGWristChestData.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 6;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;		        	
		        case 12: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECGWristRLChestDataVx.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 11;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;		 
		        case 13: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG_WristVx_Short_ChestRL_Long.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 11;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;		 
		        case 14: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG_InnerWristVx_Short_ChestRL_Long_Working.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 11;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;		 
		        case 15: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG_OuterWristVx_Short_ChestRL_Long_Working3straps.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 11;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;		        	
		        case 16: 
		        	csvFile = baseServerDataPath + "\\Test only - not for customers\\ECG_OuterWristBoth_Long_Working_ArmStraps.csv";
		        	samplingRate = 256;
		        	csvDelimiter = ",";
		        	ecgColumn = 11;
		        	timeColumn = 1;
		        	count = -4;
		        	
		        	break;
	    }
		
		// Built after the switch so it receives the sampling rate of the chosen data set.
		ECGtoHRAdaptive ecgtohr= new ECGtoHRAdaptive(samplingRate);
		
		BufferedReader br = null;
		String line = "";
		ArrayList<Double> ecgDataList = new ArrayList<Double>();
		ArrayList<Long> timestampList = new ArrayList<Long>();
		double previousHR = 0;
		// One-element array of corner frequencies in Hz, the form the Filter constructor takes
		// here.
		double [] cornerFrequency = {0.050};
		long startTime=0, elapsedTimeTotal=0;
		Filter hpf = null;
		try {
			// If construction fails, hpf is null and each filterData call below throws and is
			// caught, so the unfiltered sample goes on to the converter.
			hpf = new Filter(Filter.HIGH_PASS,samplingRate,cornerFrequency);
		} catch(Exception e) {
	           e.printStackTrace();
	    }
		
		
		try {

			br = new BufferedReader(new FileReader(csvFile));
			while ((line = br.readLine()) != null) {
				String[] values = line.split(csvDelimiter);
				count = count + 1;
				if (count>0){
					 double ecgdata = Double.parseDouble(values[ecgColumn]);
					 // The timestamp is parsed as a double and truncated toward zero, e.g. 1234.9
					 // becomes 1234.
					 long calts = (long) Double.parseDouble(values[timeColumn]);
					 // Timing starts before filtering, so elapsedTimeTotal covers both the filter
					 // and the conversion.
					 startTime=System.nanoTime();
					 try {
							ecgdata = hpf.filterData(ecgdata);
					   }catch(Exception e) {
						   e.printStackTrace();
					   }
					 double hr = ecgtohr.ecgToHrConversion(ecgdata,calts).getHeartRate();

					 elapsedTimeTotal+=(System.nanoTime()-startTime);
					 // Exact double comparison with the previous sample's HR; previousHR starts at
					 // 0, so the first nonzero HR is printed.
					 if(hr!=previousHR){	
					 	System.out.println(calts +"\t" + hr);
					 }
					 previousHR = hr;
			  
				 	// Stores the filtered value, not the raw sample, alongside its truncated
				 	// timestamp.
				 	ecgDataList.add(ecgdata);
					timestampList.add(calts);
			 	}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}// end finally
		
        // Mean nanoseconds per processed sample, e.g. 2,000,000 ns over 500 samples prints 4000.
        System.out.printf("\nElapsedTimePerSample = %f\n", (double)(elapsedTimeTotal)/count);

		System.out.println("Done");
	}// end main
	
		
	/**
	 * Copies the boxed values into a primitive array of the same length and order; a null element
	 * throws NullPointerException on unboxing.
	 */
	public static double [] fromListToArray(List<Double> list){
		double [] array = new double[list.size()];
		for(int i = 0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * Same copy for Long elements into a long array, matching the type of timestampList.
	 */
	public static long [] fromListToArrayLong(List<Long> list){
		long [] array = new long[list.size()];
		for(int i = 0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * Prints each element as index:value on its own line, followed by a blank line.
	 */
	public static void printArray(int[] array){
		for(int i=0;i<array.length;i++){
			System.out.println(i + ":" +array[i]);
		}
		System.out.println();
	}
	

}
