package com.elvazo.algorithms.gaitwaist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.algorithms.util.UtilKinematics;

public class GaitWaistTest {

	/** The value printed after the label on its last line. */
	private static double printed(String output, String label) {
		return Double.parseDouble(output.substring(output.lastIndexOf(label) + label.length()).split("\n")[0].trim());
	}

	/** The lines printed under the label, up to the next empty line. */
	private static String[] listed(String output, String label) {
		return output.substring(output.indexOf(label + "\n") + label.length() + 1).split("\n\n")[0].split("\n");
	}

	/**
	 * What the program prints on a recording of the rows made here, after the header if there is
	 * one; the recording and the files that the program writes for up to two chunks are deleted.
	 */
	private static String runOn(String path, String outputs, String[] outputNames, String header, int rows, IntFunction<String> row, ProgramRuns.Program program) throws Exception {
		File recording = new File(path);
		List<File> files = new ArrayList<File>(Arrays.asList(recording));
		for (int chunk = 1; chunk <= 2; chunk++) {
			for (String name : outputNames) {
				files.add(new File(outputs + name + "_" + chunk + ".csv"));
			}
		}
		File[] all = files.toArray(new File[0]);
		ProgramRuns.assumeNew(all);
		List<File> made = ProgramRuns.makeFolderOf(recording);
		made.addAll(0, ProgramRuns.makeFolderOf(all[1]));
		try {
			try (PrintWriter writer = new PrintWriter(recording)) {
				if (header != null) {
					writer.println(header);
				}
				for (int i = 0; i < rows; i++) {
					writer.println(row.apply(i));
				}
			}
			return ProgramRuns.run(program);
		} finally {
			ProgramRuns.delete(made, all);
		}
	}

	/** MainCountSteps on rows at 256 Hz, the vertical acceleration (column 6) rising and falling once a step a second from the first step on. */
	private static String countSteps(int rows, int firstStep) throws Exception {
		return runOn("C:\\Users\\user\\Desktop\\GaitAlgortihm\\Data\\108_21_L3.csv", "C:\\Users\\user\\Desktop\\GaitAlgortihm\\tmp\\\\",
				new String[] { "readedFile", "filteredData", "Max" }, null, rows,
				i -> i + "," + i + ",0,0,0,0," + (9.81 + (i < firstStep ? 0 : Math.sin(2 * Math.PI * i / 256.0))) + ",0", () -> MainCountSteps.main(new String[0]));
	}

	/**
	 * MainDetectGait on rows at 102.4 Hz with two header lines, the time in ms in column 2 and the
	 * accelerometer in columns 9 to 11, walking where walking gives 1, with noise of that size.
	 */
	private static String detectGait(int rows, IntFunction<Integer> walking, double noise) throws Exception {
		Random random = new Random(4);
		return runOn("C:\\Users\\user\\Documents\\MATLAB\\data\\2015_04_30_FT1_1_Session6_Waist_Calibrated.csv", "C:\\Users\\user\\Desktop\\GaitAlgortihm\\detect gait\\\\",
				new String[] { "readedFile", "filteredData", "Results" }, "header\nunits", rows, i -> {
					double t = i / 102.4;
					return i + "\t0\t" + t * 1000 + "\t0\t0\t0\t0\t0\t0\t" + (walking.apply(i) * 1.5 * Math.sin(2 * Math.PI * 2 * t) + noise * random.nextGaussian()) + "\t"
							+ (9.81 + walking.apply(i) * 2 * Math.sin(2 * Math.PI * 2 * t) + noise * random.nextGaussian()) + "\t"
							+ (walking.apply(i) * 0.8 * Math.sin(2 * Math.PI * t) + noise * random.nextGaussian());
				}, () -> MainDetectGait.main(new String[0]));
	}

	@Test
	public void mainCountStepsCountsOneStepASecond() throws Exception {
		String output = countSteps(60 * 256, 0);
		assertEquals(60 * 256, printed(output, "Rows = "), 0);
		assertEquals(60, printed(output, "Steps = "), 1);
	}

	@Test
	public void mainCountStepsReadsEveryRowOfALongRecording() throws Exception {
		// a chunk of rows at rest, then 10 s of steps
		int rows = MainCountSteps.BUFFER_SIZE + 10 * 256;
		String output = countSteps(rows, MainCountSteps.BUFFER_SIZE);
		assertEquals(rows, printed(output, "Rows = "), 0);
		assertEquals(10, printed(output, "Steps = "), 1);
	}

	@Test
	public void mainDetectGaitFindsOneMinuteOfWalkingBetweenRests() throws Exception {
		// 121 s, walking from 30 to 90 s
		String output = detectGait((int) Math.ceil(121 * 102.4), i -> i >= 30 * 102.4 && i < 90 * 102.4 ? 1 : 0, 0.01);
		// 5 s windows: twelve walking, twelve at rest
		assertEquals(60, printed(output, "Active time (s) = "), 0);
		assertEquals(60, printed(output, "Sedentary time (s) = "), 0);
		// one walking period
		assertEquals(1, listed(output, "Gait period start times (s): ").length);
		assertEquals(30, Double.parseDouble(listed(output, "Gait period start times (s): ")[0]), 1);
		assertEquals(90, Double.parseDouble(listed(output, "Gait period end times (s): ")[0]), 1);
	}

	@Test
	public void mainDetectGaitReadsEveryRowOfALongRecording() throws Exception {
		// a chunk of rows at rest, then 30 s of walking
		int rows = MainDetectGait.BUFFER_SIZE + (int) (30 * 102.4);
		String output = detectGait(rows, i -> i < MainDetectGait.BUFFER_SIZE ? 0 : 1, 0);
		assertEquals(rows, printed(output, "Rows = "), 0);
		// the walking period's first sample is in the second chunk
		assertEquals(MainDetectGait.BUFFER_SIZE, Integer.parseInt(listed(output, "Gait period start samples: ")[0]), 5 * 102.4);
	}

	@Test
	public void printsTheRowsThatTheStepCounterFills() throws Exception {
		OutputObject rows = new OutputObject();
		rows.mTimestamp.add(1.0);
		rows.mWRAccY.add(9.81);
		String[] printed = ProgramRuns.run(() -> rows.printNelements(5)).split("\n");
		assertEquals(2, printed.length);
		assertEquals("1.0\t\t\t\t\t\t\t\t\t\t9.81", printed[1].trim());
	}

	@Test
	public void findCrossSearchesEitherWayForEitherSide() {
		List<Double> signal = Arrays.asList(0.0, 1.0, 2.0, 3.0, 2.0, 1.0, 0.0);
		assertEquals(2, UtilKinematics.findCross(signal, 0, 2, true, true));
		assertEquals(5, UtilKinematics.findCross(signal, 3, 1, true, false));
		assertEquals(1, UtilKinematics.findCross(signal, 3, 1, false, false));
		assertEquals(4, UtilKinematics.findCross(signal, 6, 2, false, true));
		// no crossing: the last index searched
		assertEquals(6, UtilKinematics.findCross(signal, 0, 5, true, true));
		assertEquals(0, UtilKinematics.findCross(signal, 3, -1, false, false));
	}
}
