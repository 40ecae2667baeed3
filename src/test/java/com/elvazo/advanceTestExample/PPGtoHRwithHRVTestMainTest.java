package com.elvazo.advanceTestExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

import com.elvazo.ProgramRuns;

import com.elvazo.algorithms.ppgToHrAdaptive.PPGtoHRwithHRVPulseTrainTest;

public class PPGtoHRwithHRVTestMainTest {

	@Test
	public void printsARowPerBeatOfItsDataset2RecordingThenTheWholeRecordingHrv() throws Exception {
		File recording = new File("C:\\LOCAL\\Data\\Resting and Exercise Data Updata\\HR1\\Raw Data\\walking data - 04-08-2015PM 14-52-18.dat");
		double[] ppg = PPGtoHRwithHRVPulseTrainTest.pulseTrain(512, 75, 20);
		try (PrintWriter writer = new PrintWriter(recording)) {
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
			if (fields.length == 14 && !fields[2].equals("hr") && !fields[2].equals("-1.00")) {
				beats++;
				assertEquals(75, Double.parseDouble(fields[2]), 1);
				assertEquals(800, Double.parseDouble(fields[6]), 5);
			}
		}
		assertTrue("beats " + beats, beats > 15);
		assertTrue(output.contains("SDANN = 0.000000"));
		assertTrue(output.contains("SDNNIDX = "));
	}
}
