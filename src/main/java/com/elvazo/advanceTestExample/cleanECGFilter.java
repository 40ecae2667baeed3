/*
 * Reads up to 5000 rows of a CSV file after skipping its first two lines. It high-pass filters the
 * ninth column at 0.5 Hz with a 256 Hz sampling rate and writes all filtered values as a single
 * record whose field separator is a newline.
 */
package com.elvazo.advanceTestExample;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.enums.CSVReaderNullFieldIndicator;
import com.elvazo.algorithms.Filter;

import java.io.FileReader;
import java.io.FileWriter;

public class cleanECGFilter {
	static Filter hpf = null;

	public static void main (String[] args) throws Exception {

	double [] cutoff = {0.5};
	hpf = new Filter(Filter.HIGH_PASS,256,cutoff);

    String csvFilename = "src/test/resources/UCN2test1_Session3_id5331_Calibrated_PC.csv";
	// Empty fields between separators are returned as null; the first two lines are skipped before
	// readNext returns rows.
	CSVReader reader = new CSVReaderBuilder(new FileReader(csvFilename)).withFieldAsNull(CSVReaderNullFieldIndicator.EMPTY_SEPARATORS).withSkipLines(2).build();
	
	String resultHPF = "src/test/resources/resultHPF.csv";
	// newline as field separator: one filtered value per line
	CSVWriter writer = new CSVWriter(new FileWriter(resultHPF), '\n', CSVWriter.NO_QUOTE_CHARACTER,CSVWriter.NO_ESCAPE_CHARACTER,CSVWriter.DEFAULT_LINE_END);
	String[] row;
  		
  	int i=0;
	// Fixed at 5000 entries, which caps how many rows are read.
	double[] data = new double[5000];
	String[] dataStr = new String[5000];

  		while(i<5000) {
			row = reader.readNext();
			if(row!=null) {
		  		// Index 8 is the ninth column of each row.
		  		data[i] = Double.parseDouble(row[8]);
					try {
						data[i] = hpf.filterData(data[i]);
						dataStr[i] = Double.toString(data[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					i++;
	  		} else {
	  			// Stops at end of file when fewer than 5000 rows exist; the rest of dataStr is
	  			// left unfilled.
	  			break;
	  		}
		}
  		writer.writeNext(dataStr);
  		writer.close();
  		System.out.println("Finish");
  	}


}
