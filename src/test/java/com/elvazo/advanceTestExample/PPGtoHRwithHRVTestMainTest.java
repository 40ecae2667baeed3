/*
 * Writes a made-up pulse recording at the fixed path that PPGtoHRwithHRVTest.main opens, runs it,
 * and checks the rows it prints for each beat and the SDNNIDX of the whole recording. The test
 * skips itself when that file is there already and deletes it after the run.
 */
package com.elvazo.advanceTestExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.elvazo.ProgramRuns;

import com.elvazo.algorithms.ppgToHr.PPGtoHRAlgorithmTest;

public class PPGtoHRwithHRVTestMainTest {

	@Test
	public void printsARowPerBeatOfItsDataset2RecordingThenTheWholeRecordingHrv() throws Exception {
		File recording = new File("C:\\LOCAL\\Data\\Resting and Exercise Data Updata\\HR1\\Raw Data\\walking data - 04-08-2015PM 14-52-18.dat");
		ProgramRuns.assumeNew(recording);
		double[] ppg = PPGtoHRAlgorithmTest.pulseTrain(512, 75, 20);
		try (PrintWriter writer = new PrintWriter(recording)) {
			// Four header lines, then tab-separated rows of sample index, time in ms at 512 Hz,
			// five zero columns and the pulse value.
			for (int h = 0; h < 4; h++) {
				writer.println("header");
			}
			for (int i = 0; i < ppg.length; i++) {
				writer.println(i + "\t" + i * 1000 / 512.0 + "\t0\t0\t0\t0\t0\t" + ppg[i]);
			}
		}
		String output;
		try {
			output = ProgramRuns.run(() -> PPGtoHRwithHRVTest.main(new String[0]));
		} finally {
			recording.delete();
		}
		String[] lines = output.split("\n");
		int beats = 0;
		for (String line : lines) {
			String[] fields = line.split("\t");
			// A beat row has 14 tab fields, and its third is neither the header "hr" nor "-1.00".
			if (fields.length == 14 && !fields[2].equals("hr") && !fields[2].equals("-1.00")) {
				beats++;
				assertEquals(75, Double.parseDouble(fields[2]), 1);
				// the intervals are 409 or 410 samples (798.83 or 800.78 ms), which sets the HRV
				assertTrue(line, fields[3].equals("798.83") || fields[3].equals("800.78"));
				assertTrue(line, Double.parseDouble(fields[4]) <= 1.96);
				// 75 beats a minute are 60000 / 75 = 800 ms per beat.
				assertEquals(800, Double.parseDouble(fields[6]), 1.2);
				assertEquals(0, Double.parseDouble(fields[7]), 0);
			}
		}
		assertTrue("beats " + beats, beats > 15);
		// the SD of the whole recording, its one 5 min segment
		Matcher sdnnIndex = Pattern.compile("SDNNIDX = ([0-9.]+)").matcher(output);
		assertTrue(sdnnIndex.find());
		assertEquals(0.98, Double.parseDouble(sdnnIndex.group(1)), 0.05);
	}
}
