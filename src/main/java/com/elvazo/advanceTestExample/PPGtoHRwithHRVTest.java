/*
 * Replays one of three recorded PPG data sets, chosen by a switch, through a 5 Hz low-pass filter
 * and a PPG-to-heart-rate converter. The converter is built with the sampling rate and an HRV
 * window size. Each data line is parsed, filtered and passed with its timestamp to
 * ppgToHrConversion. The same converter object then answers getters for RR interval, time-domain
 * and frequency-domain HRV values. A row of these values is printed each time the reported R-peak
 * position changes. After the file ends, a full-data-set pass supplies SDANN and SDNNIDX, and the
 * mean nanoseconds per sample for the two timed spans are printed.
 */
package com.elvazo.advanceTestExample;

import com.elvazo.algorithms.Filter;
import com.elvazo.algorithms.ppgToHr.DataPPGToHROutput;
import com.elvazo.algorithms.ppgToHrAdaptive.PPGtoHRwithHRV;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PPGtoHRwithHRVTest  {

	public static void main(String[] args) throws InterruptedException {
		
		String csvFile = "";
		double samplingRate = 128;
		String csvDelimiter = ",";
		int ppgColumn = 1 ;
		int timeColumn = 3;
		// Header skip counter: with -4, the first four lines raise count to -3, -2, -1 and 0 and
		// are skipped. The fifth line makes count 1 and is the first one parsed. When reading
		// ends, count equals the number of processed lines, which divides the timings below.
		int count = -4;
		
		//***** CHANGE THIS DIRECTORY IF YOU WANT TO USE LOCAL FILE OTHERWISE UNCHANGED *****
		String baseGitDataPath = "C:\\LOCAL\\Data\\Resting and Exercise Data Updata";
		// Picks the case that sets the file, sampling rate, delimiter, zero-based column indices
		// and header skip. A value with no case keeps the defaults above.
		int dataset = 2;
	    switch (dataset) { 
    	case 1: 
			csvFile = baseGitDataPath + "\\HR1\\Raw Data\\resting data - 04-08-2015PM 14-22-27.dat";
			samplingRate = 512;
			csvDelimiter = "\t";
			ppgColumn = 7;
			timeColumn = 1;
			count = -4;

			break; 
    	case 2: 
    		csvFile = baseGitDataPath + "\\HR1\\Raw Data\\walking data - 04-08-2015PM 14-52-18.dat";
    		samplingRate = 512;
    		csvDelimiter = "\t";
    		ppgColumn = 7;
    		timeColumn = 1;
    		count = -4;

    		break; 

    	case 3: 
    		csvFile = baseGitDataPath + "\\HR1\\Raw Data\\biking data - 04-08-2015PM 14-32-00.dat";
    		samplingRate = 512;
    		csvDelimiter = "\t";
    		ppgColumn = 7;
    		timeColumn = 1;
    		count = -4;

    		break; 
    	}
		
		int hrvWindowSize = 10000;
		PPGtoHRwithHRV ppgtohr= new PPGtoHRwithHRV(samplingRate,hrvWindowSize);
		
		BufferedReader br = null;
		String line = "";
		
		double [] cornerFrequency = {5.000};
		Filter lpf = null;
		try {
			// The fourth argument is twice the sampling rate truncated to int; for 512 Hz it is
			// 1024.
			lpf = new Filter(Filter.LOW_PASS,samplingRate,cornerFrequency,2*(int) samplingRate);
		} catch(Exception e) {
	           e.printStackTrace();
	    }

		ArrayList<Double> heartRateArray = new ArrayList<Double>();
		
		double RRInterval = 0;
		double RMSSD = 0;
		double SDNN = 0;
		double SDSD = 0;
		double pNN50 = 0;
		double pNN20 = 0;
		double AVNN = 0;
		double powerLF = 0;
		double powerHF = 0;
		double ratioLFHF = 0;
		double totalPower =0;
		double rPeakPos =0,rPeakPosPrev=0;
		
		// Nanosecond totals summed over all processed samples; startTime is reset per sample.
		long startTime=0, elapsedTimeHR=0, elapsedTimeHRV=0;
        // Column order here matches the argument order of the per-beat printf below.
        System.out.printf("%s\t\t%s\t\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\n","calts","ppg","hr","RRInt","RMSSD","SDNN","AVNN","pNN50","pNN20","SDSD","totalP","pLF","pHF","rLFHF");
		 
		try {

			br = new BufferedReader(new FileReader(csvFile));
			while ((line = br.readLine()) != null) {
				// split takes a regular expression; the tab and comma delimiters used here have no
				// special meaning in one.
				String[] values = line.split(csvDelimiter);
				count = count + 1;
				if (count>0){
					// Column indices are zero-based. A line with too few fields throws
					// ArrayIndexOutOfBoundsException, which no catch here handles; the finally
					// still closes the reader.
					double ppgdata = Double.parseDouble(values[ppgColumn]);
					try {
						ppgdata = lpf.filterData(ppgdata);
				   }catch(Exception e) {
					   e.printStackTrace();
					}
					double calts = Double.parseDouble(values[timeColumn]);
                    // The HR span covers the conversion call and reading the heart rate; the HR+HRV
                    // span goes on to the HRV getters.
                    startTime=System.nanoTime();
					//Call method to push data
					DataPPGToHROutput data = ppgtohr.ppgToHrConversion(ppgdata,calts); 
					double hr = data.getHeartRate();
                    elapsedTimeHR+=(System.nanoTime()-startTime);
                    				
					heartRateArray.add(hr);
					
			        // The following methods return the instantaneous values from this class
					RRInterval=ppgtohr.getRRInterval();
					RMSSD=ppgtohr.getRMSSD();
					SDNN=ppgtohr.getSDNN();
					SDSD=ppgtohr.getSDSD();
					AVNN=ppgtohr.getAVNN();
					pNN50= ppgtohr.getpNN50();
					pNN20= ppgtohr.calculatePNNx(20);
					powerLF=ppgtohr.getLFPower();
					powerHF=ppgtohr.getHFPower();
					ratioLFHF=ppgtohr.getLFHFRatio();
					totalPower=ppgtohr.getTotalPower();
					rPeakPos=ppgtohr.getRPeakPos();
					elapsedTimeHRV+=(System.nanoTime()-startTime);
					
					// Prints only when the R-peak position differs from the previous sample's,
					// giving one row per detected peak rather than one per sample. rPeakPosPrev
					// starts at 0, so the first row appears once a nonzero position is reported.
					if (rPeakPos!=rPeakPosPrev){
						System.out.printf("%06.3f\t%06.3f\t%03.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\t%04.2f\n",calts,ppgdata,hr,RRInterval,RMSSD,SDNN,AVNN,pNN50,pNN20,SDSD,totalPower,powerLF,powerHF,ratioLFHF);
					}
					rPeakPosPrev=rPeakPos;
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
		
		// Runs over everything the converter accumulated; it is called before the SDANN and
		// SDNNIDX getters are read.
		ppgtohr.calculateTimeDomainHRVFullDataSet();
		System.out.printf("\nSDANN = %f\n", ppgtohr.getSDANN());
		System.out.printf("\nSDNNIDX = %f\n", ppgtohr.getSDNNIDX());

	    // Mean time per processed sample, e.g. 5,000,000 ns over 1000 samples prints 5000.
	    System.out.printf("\nElapsedTimePerSample (HR) = %f ns\n", (double)(elapsedTimeHR)/count);
	    System.out.printf("\nElapsedTimePerSample (HR+HRV) = %f ns\n", (double)(elapsedTimeHRV)/count);
		
	    
	}
		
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
	 * Same copy as fromListToArray, for Long elements into a long array.
	 */
	public static long [] fromListToArrayLong(List<Long> list){
		long [] array = new long[list.size()];
		for(int i = 0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * Prints each element as index:value on its own line, then a blank line.
	 */
	public static void printArray(int[] array){
		for(int i=0;i<array.length;i++){
			System.out.println(i + ":" +array[i]);
		}
		System.out.println();
	}
	

}
