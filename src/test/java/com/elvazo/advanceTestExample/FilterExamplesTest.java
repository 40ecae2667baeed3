/*
 * Tests filtering programs by writing a made-up input at the fixed path each program opens,
 * running its main, and reading back the numbers it writes. Each test skips itself when either
 * file is there already, and deletes both in a finally block, so no earlier file is overwritten or
 * removed. Results leave out the first 512 samples (1 s at 512 Hz, 2 s at 256 Hz), where the
 * filter is still settling.
 */
package com.elvazo.advanceTestExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.elvazo.ProgramRuns;

/** Runs each filtering program on a signal made here, from the files it opens in the working folder. */
public class FilterExamplesTest {

	/**
	 * Root mean square of the values from index from to the end; with from equal to the size it is
	 * 0/0, NaN.
	 */
	private static double rms(List<Double> values, int from) {
		double sum = 0;
		for (int i = from; i < values.size(); i++) {
			sum += values.get(i) * values.get(i);
		}
		return Math.sqrt(sum / (values.size() - from));
	}

	/**
	 * Keeps each line that parses as a double and drops the rest, so header or empty lines do not
	 * count in the sizes checked.
	 */
	private static List<Double> readNumbers(File file) throws Exception {
		List<Double> values = new ArrayList<Double>();
		for (String line : Files.readAllLines(file.toPath())) {
			try {
				values.add(Double.parseDouble(line));
			} catch (NumberFormatException e) {
				// the trailing empty slots and the record end
			}
		}
		return values;
	}

	@Test
	public void filtertoCSVRemovesOneHertzAndKeepsTwentyHertz() throws Exception {
		File input = new File("C:\\Users\\jdoe\\Desktop\\EMGData.txt");
		File output = new File("C:\\Users\\jdoe\\Desktop\\example.txt");
		ProgramRuns.assumeNew(input, output);
		StringBuilder sb = new StringBuilder();
		// 2560 samples at 512 Hz make 5 s of a 1 Hz sine of amplitude 1 plus a 20 Hz sine of
		// amplitude 0.5.
		for (int i = 0; i < 2560; i++) {
			double t = i / 512.0;
			sb.append(Math.sin(2 * Math.PI * t) + 0.5 * Math.sin(2 * Math.PI * 20 * t)).append('\n');
		}
		try {
			Files.write(input.toPath(), sb.toString().getBytes());
			FiltertoCSV.main(new String[0]);
			List<Double> filtered = readNumbers(output);
			assertEquals(2560, filtered.size());
			// Only the 20 Hz sine, of RMS 0.5/sqrt(2), is left once the filter has filled.
			assertEquals(0.5 / Math.sqrt(2), rms(filtered, 512), 0.03);
		} finally {
			input.delete();
			output.delete();
		}
	}

	@Test
	public void filtertoCSVWritesTheLinesBeforeABadOne() throws Exception {
		File input = new File("C:\\Users\\jdoe\\Desktop\\EMGData.txt");
		File output = new File("C:\\Users\\jdoe\\Desktop\\example.txt");
		ProgramRuns.assumeNew(input, output);
		try {
			// The third line cannot be parsed; only the two lines before it are expected in the
			// output.
			Files.write(input.toPath(), "1.0\n2.0\nnot a number\n".getBytes());
			try {
				FiltertoCSV.main(new String[0]);
			} catch (NumberFormatException e) {
				// the bad line ends the program
			}
			assertEquals(2, readNumbers(output).size());
		} finally {
			input.delete();
			output.delete();
		}
	}

	@Test
	public void cleanECGFilterRemovesBaselineAndKeepsBeats() throws Exception {
		File input = new File("src/test/resources/UCN2test1_Session3_id5331_Calibrated_PC.csv");
		File output = new File("src/test/resources/resultHPF.csv");
		ProgramRuns.assumeNew(input, output);
		// Makes the resources folder when it is not there.
		input.getParentFile().mkdirs();
		// Two header lines, then rows with the sample index first and the ECG value in the ninth
		// column; Locale.ROOT keeps the decimal sign a dot.
		StringBuilder sb = new StringBuilder("header one\nheader two\n");
		for (int i = 0; i < 2560; i++) {
			double t = i / 256.0;
			double phase = t % 1.0;
			// A 1000 offset, a 0.1 Hz drift of amplitude 50, and once a second, at phase 0.5, a
			// Gaussian beat of height 1 and width 0.01 s.
			double ecg = 1000 + 50 * Math.sin(2 * Math.PI * 0.1 * t) + Math.exp(-Math.pow((phase - 0.5) / 0.01, 2));
			sb.append(String.format(Locale.ROOT, "%d,0,0,0,0,0,0,0,%.6f,0%n", i, ecg));
		}
		try {
			Files.write(input.toPath(), sb.toString().getBytes());
			cleanECGFilter.main(new String[0]);
			List<Double> filtered = readNumbers(output);
			assertEquals(2560, filtered.size());
			double sum = 0;
			double max = 0;
			for (double value : filtered.subList(512, filtered.size())) {
				sum += value;
				max = Math.max(max, value);
			}
			// The 1000 offset and the 0.1 Hz drift are gone; the beats of height 1 stand out.
			assertEquals(0, sum / (filtered.size() - 512), 0.2);
			assertTrue("beats kept: " + max, max > 0.5);
		} finally {
			input.delete();
			output.delete();
		}
	}
}
