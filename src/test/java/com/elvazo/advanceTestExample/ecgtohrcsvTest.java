/*
 * Runs ecgtohrcsv's main against a synthesized recording written at the path it reads. It checks
 * that the output ends with "Done" and that the rate printed four lines from the end is within 5
 * of 90 BPM. The recording is deleted even when the run throws.
 */
package com.elvazo.advanceTestExample;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.elvazo.ProgramRuns;

import com.elvazo.algorithms.ecgToHrAdaptive.EcgRecordingSynthesizer;

public class ecgtohrcsvTest {

	@Test
	public void printsTheRateOfItsDataset16Recording() throws Exception {
		File recording = new File("S:\\archive\\Apps Team\\Resources\\Data Repository\\Shimmer Data\\Shimmer3\\ECG Data"
				+ "\\Test only - not for customers\\ECG_OuterWristBoth_Long_Working_ArmStraps.csv");
		ProgramRuns.assumeNew(recording);
		// Sampled at 256 Hz, comma-delimited, ECG in column 11, time in column 1, four header
		// lines, 90 BPM for 30 s, seed 6.
		EcgRecordingSynthesizer.writeRecording(recording.getPath(), 256, ",", 11, 1, 4, 90, 30, 6);
		String output;
		try {
			output = ProgramRuns.run(() -> ecgtohrcsv.main(new String[0]));
		} finally {
			recording.delete();
		}
		String[] lines = output.trim().split("\n");
		assertEquals("Done", lines[lines.length - 1]);
		// The second tab-separated field of this line holds the rate.
		String lastRate = lines[lines.length - 4];
		assertEquals(90, Double.parseDouble(lastRate.split("\t")[1]), 5);
	}
}
