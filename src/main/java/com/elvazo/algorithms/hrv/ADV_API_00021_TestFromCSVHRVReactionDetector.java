/*
 * Replays recorded heart-rate CSV files through HRVMetricsModule and writes a MATLAB script that
 * compares the results. main lists the input folder and handles each file whose name lacks "mat".
 * For each one it parses a participant number, feeds every row's timestamp and heart rate to its
 * own new module, and writes each returned value as a row of a MATLAB matrix. After each matrix it
 * appends plotting and summing commands that compare it with the cell array hrvResults. The script
 * never defines hrvResults itself, so that variable must already exist when the script runs. One
 * writer is shared by all files, so the folder listing order is the order of sections in the
 * script.
 */
package com.elvazo.algorithms.hrv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ADV_API_00021_TestFromCSVHRVReactionDetector {

	public static void main(String[] args) {
		
		//input file
		String hrvCSVDataFolder = "D://Documents//GitHub//SignalProcessing//SampleProject//HRVResponse//";
		
		//output .m file for matlab analysis
		String outputMatFile = "D://Documents//GitHub//SignalProcessing//SampleProject//hrvresponseresults.m";
		
		// Any earlier script at this path is removed before writing starts.
		File outputFile = new File(outputMatFile); 
		if(outputFile.exists()){
			outputFile.delete();
		}

        String line = "";
        String csvSplitBy = ",";
        
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputMatFile))) {
         
        
	        
	        
			File parentFolder = new File(hrvCSVDataFolder);

			// listFiles returns null when the path is not a readable directory. The loop below
			// would then throw a NullPointerException, which neither catch handles.
			File[] files = parentFolder.listFiles();
        
			
            // use try-with-resources so it closes the resources after we're
            // done with them
            for (File f : files) {
            	if (!(f.getName().contains("mat"))) {
	            	// The participant number is the second underscore-separated token, so a name
	            	// such as "HR_7_a.csv" gives 7. A name with fewer tokens, or with a
	            	// non-numeric token, throws an unchecked exception that ends the whole run.
	            	String[] splits = f.getName().split("_");
	            	int participantNumber = Integer.parseInt(splits[1]);
	                // An IOException while reading one file is caught inside the loop, so the
	                // remaining files are still processed with the same writer.
	                try (BufferedReader br = new BufferedReader(new FileReader(f.getAbsolutePath()))) {
	                	
	                	double samplingRate = 5; //for the test case
	                	
	                	// Each input file is fed to its own new module instance.
	                	HRVMetricsModule hrvDetector = new HRVMetricsModule(samplingRate);
	                	
	                	
	                	//matlab format to analyse results
	                    String dataValue = "dataHRV_" + Integer.toString(participantNumber);
	                    
	                    // for matlab to process
	                    writer.write(dataValue + "=[");	                    
	                    
	                   while ((line = br.readLine()) != null) {
	                        
	                        // break csv into tokens
	                        String[] data = line.split(csvSplitBy);
	                        
	                        // Column 0 is in milliseconds and is converted to seconds for the
	                        // module, so "1200" is passed as 1.2. The matrix rows written below
	                        // keep the original millisecond text.
	                        double timeStamp = Double.parseDouble(data[0])/1000.0; //time in seconds and hr values are given by the packet in the csv files
	                        double hr = Double.parseDouble(data[1]);
	                        
	                        //send the data and get the response
	                        Object obj = hrvDetector.hrvReactionDetection(hr, timeStamp);
	                        
	                        // A null result is written as -1, so every CSV line yields exactly one
	                        // matrix row.
	                        if (obj == null) {
	                        		writer.write(data[0] + "," + Integer.toString(-1) + ";");
	                        	
	                        }else {
	                        	// The returned Object is unboxed through Double, so any other type
	                        	// throws ClassCastException.
	                        	double hrvreaction = (double)obj;
	                        	
	                        	//for matlab to process
	                           	writer.write(data[0] + "," + Double.toString(hrvreaction) + ";");
	                           	
	                        }
	                        
	                       
	                        
	                    }
	                   
	                   	writer.write("];");
	                	
	                    // Three subplots with linked x axes show hrvResults for this participant,
	                    // the new matrix, and their difference from row 25 on. The difference
	                    // needs both matrices to have the same number of rows.
	                    writer.write("figure("+Integer.toString(participantNumber)+");"+
	                    		"ax1=subplot(3,1,1);"+
	                    		"plot(" + "hrvResults{"+Integer.toString(participantNumber) + "}"+ "(:,1)" + "," + "hrvResults{"+Integer.toString(participantNumber) + "}"+ "(:,2));"
	                    		+ "ax2=subplot(3,1,2);"
	                    		+ "plot(" + dataValue + "(:,1),"+dataValue+"(:,2));"
	                    		+ "ax3=subplot(3,1,3);"
	                    		+ "plot(" + dataValue + "(25:end,1),"+dataValue+ "(25:end,2)" + "-" + "hrvResults{"+Integer.toString(participantNumber) + "}"+ "(25:end,2)" + ");"
	                    		
	                    		
	                    		+ "linkaxes([ax1 ax2 ax3],\'x\');");
	                    writer.newLine();
	                    
	                   
	                    
	                    writer.write("disp(strcat('ParticipantNo'," + "int2str(" + Integer.toString(participantNumber) + ")" + "));");
	                    //write sum of the differences between the data sets
	                    writer.write("disp(sum(" + dataValue + "(25:end,2)" + "-" + "hrvResults{"+Integer.toString(participantNumber) + "}"+ "(25:end,2)" + "));");
	                   
	                    writer.newLine();

	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
            	}
            }
            
		    System.out.println("Finish");
        } catch (IOException e) {
        	
			e.printStackTrace();
		}
    

	}

}
