/*
 * Runs three fusion programs and checks what they produce. The demo's printed decisions must end
 * with its two output clusters. The MATLAB comparison program must write GSR-only and GSR-plus-HRV
 * decisions for each participant file. The multi-device system test aggregates three devices'
 * responses into a matrix in a MATLAB script. The two file-based tests write their inputs at the
 * fixed paths those programs read. In finally, they delete the files along with the folders
 * makeFolderOf reported.
 */
package com.elvazo.algorithms.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.algorithms.util.AlgorithmsSystemTestMultipleDeviceFusion;

public class FusionProgramsTest {

	@Test
	public void demoPrintsItsDecisionsAndBothOutputClusters() throws Exception {
		// run returns what the program printed.
		String output = ProgramRuns.run(() -> GSRHRVFusionAlgorithm.main(new String[0]));
		// At 1000 ms the high response (2, 1) is held; at 2000 ms (2, 0) gives medium.
		assertTrue(output, output.endsWith("Output Cluster: 2.0\nOutput Cluster: 1.0\n"));
		// The demo prints five "For SC" decisions.
		assertEquals(5, output.split("For SC").length - 1);
	}

	@Test
	public void comparisonProgramWritesTheGsrOnlyAndGsrHrvDecisionsOfEachFile() throws Exception {
		String folder = "C:\\Users\\exampleuser\\Desktop\\2019-01-30_10.06.58_Wed10h06m51s_MultiSessionFusion";
		File[] files = { new File(folder, "P1_PC.csv"), new File(folder, "P2_PC.csv"), new File(folder, "P1_PC_JavaFusionOutput.csv"),
				new File(folder, "P2_PC_JavaFusionOutput.csv") };
		ProgramRuns.assumeNew(files);
		List<File> made = ProgramRuns.makeFolderOf(files[0]);
		try {
			for (String name : new String[] { "P1_PC.csv", "P2_PC.csv" }) {
				try (PrintWriter writer = new PrintWriter(new File(folder, name))) {
					// Three header lines come first: channel names, units, then an empty line.
					writer.println("Timestamp\tA\tB\tGSR_Trend_CAL\tHRV_Response_CAL");
					writer.println("ms\t\t\tno_units\tno_units");
					writer.println("");
					// (GSR trend, HRV response) at 0, 2000, 4000 and 6000 ms
					int[][] rows = { { 2, 0 }, { 0, 1 }, { 3, 1 }, { 1, 0 } };
					for (int i = 0; i < rows.length; i++) {
						// Columns are timestamp, two zero filler columns, GSR trend, and HRV
						// response.
						writer.println((i * 2000) + "\t0\t0\t" + rows[i][0] + "\t" + rows[i][1]);
					}
				}
			}
			ProgramRuns.run(() -> FusionAlgorithmTestComparisonWithMatlab.main(new String[0]));
			for (String name : new String[] { "P1_PC_JavaFusionOutput.csv", "P2_PC_JavaFusionOutput.csv" }) {
				// At 0 ms the start-up hold keeps both at 2; then GSR 0 gives 0, GSR 3 gives 2 and
				// 2 with the HRV, and GSR 1 gives 1.
				assertEquals(Arrays.asList("2.0,2.0", "0.0,0.0", "2.0,2.0", "1.0,1.0"), Files.readAllLines(new File(folder, name).toPath()));
			}
		} finally {
			ProgramRuns.delete(made, files);
		}
	}

	@Test
	public void multipleDeviceSystemTestAggregatesTheFusionOfEachDevice() throws Exception {
		String root = "C:/Users/User/Documents/GitHub/SignalProcessing/";
		File data = new File(root + "NeuroLynQ/2018-01-19_00.04.27_ClientStudy_PC_Session2/");
		File script = new File(root + "NeurolynQ/algosystemtestmultipledevicefusion.m");
		File[] files = { new File(data, "Device1_PC.csv"), new File(data, "Device2_PC.csv"), new File(data, "Device3_PC.csv"), new File(data, "Session_Aggregator.csv"),
				script };
		ProgramRuns.assumeNew(files);
		List<File> made = ProgramRuns.makeFolderOf(files[0]);
		// Both folders are collected into made so that the finally block removes them along with
		// the files.
		made.addAll(0, ProgramRuns.makeFolderOf(script));
		try {
			// Three devices at 5 Hz for 120 s; from 60 s on, device 1's GSR rises fast with a
			// varying heart rate, device 2's slowly with a steady one; device 3 stays flat.
			double[] slopes = { 0.1, 0.02, 0 };
			for (int device = 0; device < 3; device++) {
				try (PrintWriter writer = new PrintWriter(new File(data, "Device" + (device + 1) + "_PC.csv"))) {
					writer.println("Timestamp\tECGtoHR\tGSR_CAL\tGSR_TREND\tHRV_RESPONSE");
					writer.println("ms\tBPM\tuS\t\t");
					writer.println("");
					for (int i = 0; i < 600; i++) {
						double t = i / 5.0;
						// Device 1's heart rate swings between 60 and 70, while the others only
						// reach 62.
						double hr = i % 2 == 0 ? 60 : device == 0 ? 70 : 62;
						// Timestamps start at 1000 ms with a 200 ms step, i.e. 5 Hz. GSR sits at 5
						// µS and then rises by the device's slope per second after 60 s.
						writer.println((1000 + i * 200) + "\t" + hr + "\t" + (5 + slopes[device] * Math.max(0, t - 60)) + "\t0\t0");
					}
				}
			}
			try (PrintWriter writer = new PrintWriter(new File(data, "Session_Aggregator.csv"))) {
				// The three header lines (name, unit, empty) go out in one println.
				writer.println("Timestamp\nms\n");
				// 2000 to 120000 ms in 1 s steps gives 119 timestamps, matching the 119 matrix
				// rows checked below.
				for (int ts = 2000; ts <= 120000; ts += 1000) {
					writer.println(ts);
				}
			}
			ProgramRuns.run(() -> AlgorithmsSystemTestMultipleDeviceFusion.main(new String[0]));
			Matcher matrix = Pattern.compile("datajava = \\[([^\\]]*)\\];").matcher(new String(Files.readAllBytes(script.toPath())));
			assertTrue(matrix.find());
			List<String> rows = Arrays.asList(matrix.group(1).split(";"));
			assertEquals(119, rows.size());
			// ts, any, high, medium and no response (%): none respond before 60 s; at 100 s device
			// 1 responds high and device 2 medium.
			assertEquals("50000.0,0.0,0.0,0.0,100.0", rows.get(48));
			// Row 98 is 2000 + 98 × 1000 = 100000 ms.
			String[] at100s = rows.get(98).split(",");
			assertEquals("100000.0", at100s[0]);
			// Two of three devices respond (≈66.7%), split as one high and one medium (≈33.3%
			// each).
			assertEquals(200.0 / 3, Double.parseDouble(at100s[1]), 1e-9);
			assertEquals(100.0 / 3, Double.parseDouble(at100s[2]), 1e-9);
			assertEquals(100.0 / 3, Double.parseDouble(at100s[3]), 1e-9);
		} finally {
			ProgramRuns.delete(made, files);
		}
	}
}
