package com.elvazo.algorithms.gaitwaist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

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

	@Test
	public void mainCountStepsCountsOneStepASecond() throws Exception {
		// 60 s at 256 Hz, the vertical acceleration (column 6) rising and falling once a step
		File recording = new File("C:\\Users\\user\\Desktop\\GaitAlgortihm\\Data\\108_21_L3.csv");
		String outputs = "C:\\Users\\user\\Desktop\\GaitAlgortihm\\tmp\\\\";
		File[] files = { recording, new File(outputs + "readedFile_1.csv"), new File(outputs + "filteredData_1.csv"), new File(outputs + "Max_1.csv") };
		ProgramRuns.assumeNew(files);
		List<File> made = ProgramRuns.makeFolderOf(recording);
		made.addAll(0, ProgramRuns.makeFolderOf(files[1]));
		String output;
		try {
			try (PrintWriter writer = new PrintWriter(recording)) {
				for (int i = 0; i < 60 * 256; i++) {
					writer.println(i + "," + i + ",0,0,0,0," + (9.81 + Math.sin(2 * Math.PI * i / 256.0)) + ",0");
				}
			}
			output = ProgramRuns.run(() -> MainCountSteps.main(new String[0]));
		} finally {
			ProgramRuns.delete(made, files);
		}
		assertEquals(60 * 256, printed(output, "Rows = "), 0);
		assertEquals(60, printed(output, "Steps = "), 1);
	}

	@Test
	public void mainDetectGaitFindsOneMinuteOfWalkingBetweenRests() throws Exception {
		// 121 s at 102.4 Hz, walking from 30 to 90 s: the time in ms in column 2, the
		// accelerometer in columns 9 to 11
		File recording = new File("C:\\Users\\user\\Documents\\MATLAB\\data\\2015_04_30_FT1_1_Session6_Waist_Calibrated.csv");
		String outputs = "C:\\Users\\user\\Desktop\\GaitAlgortihm\\detect gait\\\\";
		File[] files = { recording, new File(outputs + "readedFile_1.csv"), new File(outputs + "filteredData_1.csv"), new File(outputs + "Results_1.csv") };
		ProgramRuns.assumeNew(files);
		List<File> made = ProgramRuns.makeFolderOf(recording);
		made.addAll(0, ProgramRuns.makeFolderOf(files[1]));
		double samplingRate = 102.4;
		Random random = new Random(4);
		String output;
		try {
			try (PrintWriter writer = new PrintWriter(recording)) {
				writer.println("header\nunits");
				for (int i = 0; i < 121 * samplingRate; i++) {
					double t = i / samplingRate;
					double walking = t >= 30 && t < 90 ? 1 : 0;
					writer.println(i + "\t0\t" + t * 1000 + "\t0\t0\t0\t0\t0\t0\t" + (walking * 1.5 * Math.sin(2 * Math.PI * 2 * t) + 0.01 * random.nextGaussian()) + "\t"
							+ (9.81 + walking * 2 * Math.sin(2 * Math.PI * 2 * t) + 0.01 * random.nextGaussian()) + "\t"
							+ (walking * 0.8 * Math.sin(2 * Math.PI * t) + 0.01 * random.nextGaussian()));
				}
			}
			output = ProgramRuns.run(() -> MainDetectGait.main(new String[0]));
		} finally {
			ProgramRuns.delete(made, files);
		}
		// 5 s windows: twelve walking, twelve at rest
		assertEquals(60, printed(output, "Active time (s) = "), 0);
		assertEquals(60, printed(output, "Sedentary time (s) = "), 0);
		// one walking period
		assertEquals(1, listed(output, "Gait period start times (s): ").length);
		assertEquals(30, Double.parseDouble(listed(output, "Gait period start times (s): ")[0]), 1);
		assertEquals(90, Double.parseDouble(listed(output, "Gait period end times (s): ")[0]), 1);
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
