package com.elvazo.advanceTestExample;

import com.elvazo.algorithms.Filter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads one number per line, high-pass filters it at 5 Hz for 512 Hz sampling, and writes each
 * result on its own output line.
 */
public class FiltertoCSV {
	static Filter f;
	
	public static void main(String[] args) {
		File file = new File("C:\\Users\\jdoe\\Desktop\\EMGData.txt");
		double DefaultSamplingRate = 512;
		double [] mHPFc = {5.000};
		BufferedWriter output = null;
		
		try {
			File fileout = new File("C:\\Users\\jdoe\\Desktop\\example.txt");
			output = new BufferedWriter(new FileWriter(fileout));
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			f = new Filter(Filter.HIGH_PASS,DefaultSamplingRate,mHPFc);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		    String line;
		    while ((line = br.readLine()) != null) {
		    	// Each line must parse as a single double; otherwise NumberFormatException leaves
		    	// main, since no catch here handles it, once the lines before it are written.
		    	double data = Double.parseDouble(line);
		    	try {
					// All samples pass through one shared filter instance in file order.
					double filtereddata = f.filterData(data);
					output.write(Double.toString(filtereddata));
					output.newLine();
		    	}catch(Exception e1) {
		               e1.printStackTrace();
		        }
		    }
		}catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
