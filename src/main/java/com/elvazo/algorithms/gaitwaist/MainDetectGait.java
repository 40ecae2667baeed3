/*
 * Detects gait periods and active versus sedentary time in a tab-separated accelerometer
 * recording, skipping its two header lines and reading it in chunks of at most BUFFER_SIZE rows.
 * For each chunk, a seconds axis is built from the field-2 values (mRTCSyn), and the three
 * accelerometer fields plus that axis go to one shared DetectGaitPeriodsChung instance, whose
 * getters are read after detectPeriod for that chunk. Gait start and end times and samples are
 * shifted from chunk-relative to whole-file positions and collected. The moving flags are gathered
 * for the activity totals printed after the loop, and three tab-separated files are written per
 * chunk.
 */
package com.elvazo.algorithms.gaitwaist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MainDetectGait {
	
	static final int BUFFER_SIZE = 500000;
	
	public static void main(String[] args) throws Exception{
		
		double fs = 102.4;
		double[] passband = {0.5, 20};
		OutputObject output = new OutputObject();
		List<Integer> movingArray = new ArrayList<Integer>();
		List<Double> gaitStartTimes = new ArrayList<Double>();
		List<Double> gaitEndTimes = new ArrayList<Double>();
		List<Integer> gaitStartSamples = new ArrayList<Integer>();
		List<Integer> gaitEndSamples = new ArrayList<Integer>();
		List<Double> gaitPeriodTime = new ArrayList<Double>();
		// Seconds from the file's first sample to the last sample of the chunks handled so far;
		// each later chunk first adds the gap before its own first sample, then uses this as the
		// shift for its times.
		double lastSecondCounterChunk = 0;
		double lastRtcChunk = 0;
		DetectGaitPeriodsChung detectGait = new DetectGaitPeriodsChung(fs, passband, 200);
		// Overwritten from the detector after every chunk, so the final totals use the value from
		// the last chunk.
		int windowLength = 0;
		
		//For writing data
		String path = "C:\\Users\\user\\Desktop\\GaitAlgortihm\\detect gait\\";
		String readFile = "readedFile";
		String filteredData = "filteredData";
		String result = "Results";
		String fileextension = ".csv";
		String delim = "\t";
		// Separator header used by excel or csv openers
		String delimiterFile = "\"sep="+delim+"\"";
		
		//Path to the accelerometer data
		String filePath = "C:\\Users\\user\\Documents\\MATLAB\\data\\2015_04_30_FT1_1_Session6_Waist_Calibrated.csv";
		String delimiter = "\t";
		
		BufferedReader br = new BufferedReader(new FileReader(filePath));
		// Ignore the first two lines and read from the third
		br.readLine();
		br.readLine();
		String line = "";
		int cont = 0;
		int rows = 0;
		int chunks = 1;
		
		while(line != null){
			output = new OutputObject();
			// Fields 0, 2, 9, 10 and 11 are kept; a line with fewer than twelve tab-separated
			// fields throws and ends main.
			while (cont < BUFFER_SIZE && (line = br.readLine()) != null){
				String[] data = line.split(delimiter);

				output.mTimestamp.add(Double.parseDouble(data[0]));
				output.mRTCSyn.add(Double.parseDouble(data[2]));
				output.mWRAccX.add(Double.parseDouble(data[9]));
				output.mWRAccY.add(Double.parseDouble(data[10]));
				output.mWRAccZ.add(Double.parseDouble(data[11]));
				cont++;
				rows++;
			}
			
			// Generate time axis and convert to seconds
			ArrayList<Double> secondsCounter = new ArrayList<>(output.mTimestamp.size());

//			Supposing that there is a value inside the array
			List<Double> rtc = output.mRTCSyn;
			secondsCounter.add(0.0);
			// Adding successive differences makes each entry the distance from the chunk's first
			// value, so every chunk's axis starts at zero; for example, values 1000, 1010, 1025
			// give 0, 10, 25, and after division by 1000 they give 0.0, 0.01 and 0.025 s.
			for (int i = 1; i < (output.mTimestamp.size()); i++)
			{
				double seconds = secondsCounter.get(i-1) + (rtc.get(i) - rtc.get(i-1));
				secondsCounter.add(seconds);
			}
			for(int i = 0; i < secondsCounter.size(); i++){
					secondsCounter.set(i, secondsCounter.get(i)/1000.0); // convert to seconds
			}
			output.mSecondCounterZero = secondsCounter;
		
			cont = 0;
			System.out.println("Chunk = " + chunks);
			System.out.println("Rows = " + rows);
			detectGait.detectPeriod(output.mWRAccX, output.mWRAccY, output.mWRAccZ, output.mSecondCounterZero);
			
			// The moving flags of every chunk are appended in order, one per window, and drive the
			// active and sedentary totals after the loop.
			movingArray.addAll(detectGait.getMoving());
			windowLength = detectGait.getWindowsLength();
			
			// Later chunks are shifted by the time span, with the gaps between chunks, and row
			// count of all earlier chunks; the first needs no shift.
			if(chunks != 1){
				// The gap from the earlier chunk's last sample to this chunk's first
				lastSecondCounterChunk += (rtc.get(0) - lastRtcChunk)/1000.0;
				//get start and end times and samples

				List<Double> startTimes = detectGait.getStartTimes();
				List<Double> endTimes = detectGait.getEndTimes();
				// Start and end lists are read at the same index, so the code relies on them
				// having equal length. For example, chunk 1 spans 0 to 5.0 s with a last value of
				// 5000, and chunk 2 starts at 5010, so the offset becomes 5.0 + 0.01 = 5.01 and a
				// start at 2.0 s in chunk 2 is stored as 7.01 s.
				for(int i = 0; i < startTimes.size(); i++){
					gaitStartTimes.add(startTimes.get(i) + lastSecondCounterChunk);
					gaitEndTimes.add(endTimes.get(i) + lastSecondCounterChunk);
				}
				
				// Every earlier chunk holds exactly BUFFER_SIZE rows, since only the final chunk
				// can end short; so chunk 2 adds 500000, and its sample 10 becomes 500010.
				int index = (chunks - 1) * BUFFER_SIZE;
				
				List<Integer> startSample = detectGait.getStartSamples();
				List<Integer> endSample = detectGait.getEndSamples();
				for(int i = 0; i < startSample.size(); i++){
					gaitStartSamples.add(startSample.get(i) + index);
					gaitEndSamples.add(endSample.get(i) + index);
				}
				// Period durations need no shift and are appended as returned.
				gaitPeriodTime.addAll(detectGait.getGaitPeriodTime());
				// Adding this chunk's span moves the offset to its last sample, ready for the next
				// chunk's gap.
				lastSecondCounterChunk += output.mSecondCounterZero.get(output.mSecondCounterZero.size() - 1);
			}else{
				gaitStartTimes.addAll(detectGait.getStartTimes());
				gaitEndTimes.addAll(detectGait.getEndTimes());
				gaitStartSamples.addAll(detectGait.getStartSamples());
				gaitEndSamples.addAll(detectGait.getEndSamples());
				gaitPeriodTime.addAll(detectGait.getGaitPeriodTime());
				// For the first chunk, the offset is just its span, which is the seconds value of
				// its last sample.
				lastSecondCounterChunk = output.mSecondCounterZero.get(output.mSecondCounterZero.size() - 1);
			}
			// Kept so the next chunk can measure its gap from this chunk's last field-2 value.
			lastRtcChunk = rtc.get(rtc.size() - 1);
			//			To write
			// Save filtered data
			double [] wrAccXArrayFiltered =  detectGait.getAccXFiltered();
			double [] wrAccYArrayFiltered =  detectGait.getAccYFiltered();
			double [] wrAccZArrayFiltered =  detectGait.getAccZFiltered();
			List<Double> rmsAccel = detectGait.getRMS();
			
			String pathReadFile = path+"\\"+readFile+"_"+chunks+fileextension;
			String pathFilteredFile = path+"\\"+filteredData+"_"+chunks+fileextension;
			String pathResultsFile = path+"\\"+result+"_"+chunks+fileextension;
			chunks++;
		     
			
			// Save read file
			File file = new File(pathReadFile);
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(delimiterFile);
			writer.newLine();
			String content;

			for(int i=0; i<output.mWRAccY.size(); i++) {
				content = "";
				content += output.mWRAccX.get(i) + delim;
				content += output.mWRAccY.get(i) + delim;
				content +=  output.mWRAccZ.get(i) + delim;
				content += output.mSecondCounterZero.get(i) + delim; 
				writer.write(content);
			    writer.newLine();
			}

			writer.close();
			
			//Save filtered data
			file = new File(pathFilteredFile);
		    writer = new BufferedWriter(new FileWriter(file, true));
		    writer.write(delimiterFile);
			writer.newLine();
		    
			// The row count follows the filtered X array length, and the Y, Z and RMS series are
			// read at the same index.
			for(int i=0; i<wrAccXArrayFiltered.length; i++) {
				content = "";
				content += wrAccXArrayFiltered[i] + delim;
				content += wrAccYArrayFiltered[i] + delim;
				content += wrAccZArrayFiltered[i] + delim;
				content += rmsAccel.get(i) + delim;
				writer.write(content);
			    writer.newLine();
			}
			writer.close();
			
			//Save Results data
			List<Double> avgSMA = detectGait.getAvgSMA();
			List<Integer> moving = detectGait.getMoving();
			
			file = new File(pathResultsFile);
			writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(delimiterFile);
		    writer.newLine();
		    
		    // avgSMA and moving are paired by index, one row per window.
		    for(int i=0; i<avgSMA.size(); i++) {
				content = "";
				content += avgSMA.get(i) + delim;
				content += moving.get(i) + delim;
				writer.write(content);
			    writer.newLine();
			}
		    writer.close();
		    
		}
		br.close();
		
		//Count active and sedentary seconds
				int movingActiveCount = 0; 
				int movingSedentaryCount = 0; 
				
				// Any flag other than 0 counts as active.
				for(int i = 0; i < movingArray.size(); i++){
					if(movingArray.get(i) == 0)
						movingSedentaryCount++;
					else
						movingActiveCount++;
				}
				
				double activeTime; double sedentaryTime; int totalTime;
				double activeTimeMin; double sedentaryTimeMin; double totalTimeMin;
				double percentActiveTime; double percentSedentaryTime; 
				// Window counts times windowLength give seconds, computed in int arithmetic before
				// widening; for example, 30 active flags with a windowLength of 2 give 60 s, or
				// 1.0 min.
				activeTime = movingActiveCount*windowLength;
				sedentaryTime = movingSedentaryCount*windowLength;
				totalTime = movingArray.size()*windowLength;
				activeTimeMin = activeTime/60.0;
				sedentaryTimeMin = sedentaryTime/60.0; 
				totalTimeMin = totalTime/60.0;
				// These are fractions between 0 and 1; for example, 15 active windows out of 60
				// prints 0.25, and with no windows at all, 0.0 divided by 0 gives NaN.
				percentActiveTime = activeTime/totalTime; 
				percentSedentaryTime = sedentaryTime/totalTime; 
				
				System.out.println("Active time (s) = " + activeTime);
				System.out.println("Sedentary time (s) = " + sedentaryTime);
				System.out.println("Total time (s) = " + totalTime);
				System.out.println("Active time (min) = " + activeTimeMin);
				System.out.println("Sedentary time (min) = " + sedentaryTimeMin);
				System.out.println("Total time (min) = " + totalTimeMin);
				System.out.println("Percent active time (s) = " + percentActiveTime);
				System.out.println("Percent sedentary time (s) = " + percentSedentaryTime);
				
				System.out.println();
				System.out.println();
				
				//Print start and end times of gait periods (seconds)
				System.out.println("Gait period start times (s): ");
				for(int i = 0; i < gaitStartTimes.size(); i++){
					System.out.println(gaitStartTimes.get(i));
				}
				System.out.println();
				System.out.println("Gait period end times (s): ");
				for(int i = 0; i < gaitEndTimes.size(); i++){
					System.out.println(gaitEndTimes.get(i));
				}
				System.out.println();
				System.out.println("Gait period start samples: ");
				for(int i = 0; i < gaitStartSamples.size(); i++){
					//Print +1 if one starts counting from 1
					System.out.println(gaitStartSamples.get(i));
				}
				System.out.println();
				System.out.println("Gait period end samples: ");
				for(int i = 0; i < gaitEndSamples.size(); i++){
					//Print +1 if one starts counting from 1
					System.out.println(gaitEndSamples.get(i));
				}
				
				System.out.println();
				System.out.println("Gait period time (s): ");
				for(int i = 0; i < gaitPeriodTime.size(); i++){
					System.out.println(gaitPeriodTime.get(i));
				}
	}

}
