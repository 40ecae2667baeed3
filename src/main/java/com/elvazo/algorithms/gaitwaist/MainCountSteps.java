/*
 * Counts steps in a comma-separated accelerometer recording by reading it in chunks of at most
 * BUFFER_SIZE rows. Each chunk's field-6 values (stored as mWRAccY) go to one shared CountSteps
 * instance, and the counts it returns are added to a running total. After each countSteps call,
 * the same instance is asked for its filtered data and its Peakdet maxima, so those getters must
 * follow countSteps for the chunk they describe. Each chunk then writes three tab-separated files,
 * numbered by chunk, holding the raw values, the filtered values and the peak value/position
 * pairs.
 */
package com.elvazo.algorithms.gaitwaist;

import com.elvazo.algorithms.util.Peakdet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class MainCountSteps {
	
	/**
	 * Row limit per chunk: a chunk ends at this many rows or at end of file, so every chunk but
	 * the last is full.
	 */
	static final int BUFFER_SIZE = 500000;
	
	public static void main(String[] args) throws Exception{
		
		double fs_resample = 256;
		double[] passband = {0.2, 1.3};
		CountSteps steps = null;
		OutputObject output = new OutputObject();
		try {
			//  Create new step counter
			steps = new CountSteps(fs_resample, passband);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		
		//For writing data
		String path = "C:\\Users\\user\\Desktop\\GaitAlgortihm\\tmp\\";
		String readFile = "readedFile";
		String filteredData = "filteredData";
		String maxFile = "Max";
		String fileextension = ".csv";
		String delim = "\t";
		// Separator header used by excel or csv openers
		String delimiterFile = "\"sep="+delim+"\"";
		
		//Path to the accelerometer data
		String filePath = "C:\\Users\\user\\Desktop\\GaitAlgortihm\\Data\\108_21_L3.csv";
		String delimiter = ",";
		int nSteps = 0;
		
		BufferedReader br = new BufferedReader(new FileReader(filePath));
		String line = "";
		
		int cont = 0;
		int rows = 0;
		int chunks = 1;
		
		// The outer loop stops only after readLine has returned null, so a file whose row count is
		// an exact multiple of BUFFER_SIZE ends with one more pass over an empty chunk.
		while(line != null){
			output = new OutputObject();
			while (cont < BUFFER_SIZE && (line = br.readLine()) != null){
			// use comma as separator
				String[] data = line.split(delimiter);
				
				// Only fields 0, 1, 5, 6 and 7 are kept; a row with fewer than eight
				// comma-separated fields throws ArrayIndexOutOfBoundsException and a non-numeric
				// field throws NumberFormatException, and either one ends main.
				output.mTimestamp.add(Double.parseDouble(data[0]));
				output.mRTCSyn.add(Double.parseDouble(data[1]));
				output.mWRAccX.add(Double.parseDouble(data[5]));
				output.mWRAccY.add(Double.parseDouble(data[6]));
				output.mWRAccZ.add(Double.parseDouble(data[7]));
				cont++;
				rows++;
			}
			cont = 0;
			System.out.println("Chunk = " + chunks);
			System.out.println("Rows = " + rows);
			//  Get steps and total number of steps
			nSteps += steps.countSteps(output.mWRAccY);
			
			System.out.println("Steps = "+nSteps);
			
			//			To write		
			String pathReadFile = path+"\\"+readFile+"_"+chunks+fileextension;
			String pathFilteredFile = path+"\\"+filteredData+"_"+chunks+fileextension;
			String pathMaxFile = path+"\\"+maxFile+"_"+chunks+fileextension;
			chunks++;
		     
			
			// Save read file
			File file = new File(pathReadFile);
			// The writer appends, so running again into the same output folder adds a second sep
			// header and another copy of the rows to each existing chunk file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(delimiterFile);
			writer.newLine();
			String content;

			for(int i=0; i<output.mWRAccY.size(); i++) {
				content = "";
				content += output.mWRAccY.get(i) + delim;
				writer.write(content);
			    writer.newLine();
			}

			writer.close();
			
			//Save filtered data
			file = new File(pathFilteredFile);
		    writer = new BufferedWriter(new FileWriter(file, true));
		    writer.write(delimiterFile);
			writer.newLine();
		    
			List<Double> filteredD = steps.getFilteredData();
			
			for(int i=0; i<filteredD.size(); i++) {
				content = "";
				content += filteredD.get(i) + delim;
				writer.write(content);
			    writer.newLine();
			}
			writer.close();
			
			//Save Max Peaks Detector data
			file = new File(pathMaxFile);
			writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(delimiterFile);
		    writer.newLine();
			Peakdet pd = steps.getPeakDetect();
		    List<Double> maxValues = pd.getMaxTabData();
		    List<Double> maxPos = pd.getMaxTabPos();
		    for(int i=0; i<maxValues.size(); i++) {
				content = "";
				content += maxValues.get(i) + delim;
				content += maxPos.get(i) + delim;
				writer.write(content);
			    writer.newLine();
			}

		    writer.close();
		    
		}
		br.close();
		System.out.println("Steps = "+nSteps);
	}


}
