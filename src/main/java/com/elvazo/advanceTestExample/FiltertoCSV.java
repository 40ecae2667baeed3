/*
 * Reads a text file holding one number per line, runs each value through a 5 Hz high-pass filter
 * at a 512 Hz sampling rate, and writes each result on its own line of an output file. The writer
 * is opened first, so if that fails main returns before the input file is read. One filter
 * instance receives every sample in file order.
 */
package com.elvazo.advanceTestExample;

import com.elvazo.algorithms.Filter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FiltertoCSV {
	/**
	 * Built once in main and fed every sample in file order.
	 */
	static Filter hpf;
	
	public static void main(String[] args) {
		File file = new File("C:\\Users\\jdoe\\Desktop\\EMGData.txt");
		double samplingRate = 512;
		double [] cornerFrequency = {5.000};
		BufferedWriter output = null;
		
		try {
			File fileout = new File("C:\\Users\\jdoe\\Desktop\\example.txt");
			output = new BufferedWriter(new FileWriter(fileout));
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			// If construction throws, hpf stays null, so each later filterData call throws
			// NullPointerException. That is caught per line, the error is printed and nothing is
			// written for that line.
			hpf = new Filter(Filter.HIGH_PASS,samplingRate,cornerFrequency);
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
					double filtereddata = hpf.filterData(data);
					output.write(Double.toString(filtereddata));
					output.newLine();
		    	}catch(Exception e1) {
		               e1.printStackTrace();
		        }
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
			try {
				// Closing flushes the buffered writer; lines still in the buffer reach the file
				// only here.
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
