/*
 * Drives the gait pipeline on a synthetic 12 s walk, then runs the CSV launcher and the module
 * loader end to end. walk() feeds one sample at a time into a GaitProcessing. The first test then
 * calls the processing steps in sequence and reads every result from the map that
 * getFullAccelGyroBuffer returns. The other two tests check, through ProgramRuns, the file that
 * the launcher writes and the host's output.
 */
package com.elvazo.algorithms.gait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

public class GaitTest {

	static final double SAMPLING_RATE = 256;
	/**
	 * One step lasts 1/1.8 ≈ 0.5556 s, about 142.2 samples at 256 Hz; a stride is two steps, ≈
	 * 1.111 s.
	 */
	static final double STEP_TIME = 1 / 1.8;

	/**
	 * 2 s standing, 8 s walking at 1.8 steps a second (a stride at 0.9 Hz), 2 s standing: the
	 * anterior-posterior acceleration peaks at each initial contact, the trunk's yaw rate is
	 * positive when the left foot lands.
	 */
	static GaitProcessing walk() {
		GaitProcessing gait = new GaitProcessing(SAMPLING_RATE);
		// 12 × 256 = 3072 samples; the walking mask is 1 only for t in [2, 10), which is samples
		// 512 to 2559.
		for (int i = 0; i < 12 * SAMPLING_RATE; i++) {
			double t = i / SAMPLING_RATE;
			double walking = t >= 2 && t < 10 ? 1 : 0;
			// X completes one cycle per step, so its peaks fall a quarter into each step. Y rides
			// on gravity with the same cycle shifted by 1 rad. Z, like the gyro's Y, completes one
			// cycle per stride, so its sign flips from one step to the next.
			Vector3d acc = new Vector3d(walking * Math.sin(2 * Math.PI * t / STEP_TIME), 9.81 + walking * 2 * Math.sin(2 * Math.PI * t / STEP_TIME - 1),
					walking * 0.8 * Math.sin(Math.PI * t / STEP_TIME));
			Vector3d gyro = new Vector3d(0, walking * 30 * Math.sin(Math.PI * t / STEP_TIME), 0);
			gait.gaitProcessing(acc, gyro, t);
		}
		return gait;
	}

	@Test
	public void gaitProcessingFindsTheWalkAndItsTemporalMeasures() {
		GaitProcessing gait = walk();
		gait.preProcessAccel();
		// The active-period search is given the BPFAccelZ series from the buffer, so this call
		// comes after preProcessAccel.
		gait.gaitActiveperiods(gait.getFullAccelGyroBuffer().get("BPFAccelZ"));
		gait.setInitialContactPoints();
		gait.setLeftRightFootToIC();
		gait.calculateStepTimes();
		gait.calculateStrideTimes();
		gait.calculateDoubleSupportTimes();
		gait.calculateSwingStanceTimes();
		gait.calculateSymmetryMetrics();
		HashMap<String, List<Double>> results = gait.getFullAccelGyroBuffer();
		// one walking period, from about 2 s to 10 s
		assertEquals(1, gait.getGaitActivePeriods().get("StartSamples").size());
		assertEquals(2, gait.getGaitActivePeriods().get("StartSamples").get(0) / SAMPLING_RATE, 1);
		assertEquals(10, gait.getGaitActivePeriods().get("EndSamples").get(0) / SAMPLING_RATE, 1);
		List<Double> contacts = results.get("InitialContacts");
		// 8 s at 1.8 steps/s gives about 14.4 steps; requiring 13 leaves room for a contact missed
		// at either end of the walk.
		assertTrue("contacts " + contacts.size(), contacts.size() >= 13);
		for (int i = 0; i < contacts.size(); i++) {
			// each at a peak, a quarter into a step, and the feet alternate
			assertEquals(STEP_TIME / 4, (contacts.get(i) / SAMPLING_RATE) % STEP_TIME, 0.02);
			if (i > 0) {
				// LeftFoot holds 0 or 1 per contact, so neighbours summing to exactly 1 means the
				// feet alternate.
				assertEquals(1, results.get("LeftFoot").get(i) + results.get("LeftFoot").get(i - 1), 0);
			}
		}
		for (int i = 2; i < contacts.size() - 3; i++) {
			// Expected: step 0.556 s, stride 1.111 s, double support 0.278 s, stance 0.833 s,
			// swing 0.278 s; stance plus swing equals the stride.
			assertEquals(STEP_TIME, results.get("StepTimes").get(i), 0.01);
			assertEquals(2 * STEP_TIME, results.get("StrideTimes").get(i), 0.01);
			assertEquals(STEP_TIME / 2, results.get("DoubleSupportTimes").get(i), 0.02);
			assertEquals(1.5 * STEP_TIME, results.get("StanceTimes").get(i), 0.02);
			assertEquals(STEP_TIME / 2, results.get("SwingTimes").get(i), 0.02);
		}
		assertEquals(0, results.get("StepTimeSymmetry").get(0), 1);
		assertEquals(results.get("BPFAccelX").size(), results.get("ICDetectLPFAccelX").size());
	}

	@Test
	public void launcherWritesTheFilteredSeriesOfItsRecording() throws Exception {
		String home = System.getProperty("user.home");
		File tempHome = Files.createTempDirectory("home").toFile();
		// user.home points at a fresh temp folder so the launcher's Desktop output lands there;
		// the finally block restores it even if the run throws.
		System.setProperty("user.home", tempHome.getPath());
		try {
			ProgramRuns.run(() -> LauncherGaitFromCSV.main(new String[0]));
		} finally {
			System.setProperty("user.home", home);
		}
		List<String> lines = Files.readAllLines(new File(tempHome, "Desktop/mytext.csv").toPath());
		// a name for each column of the rows
		assertEquals("BPF_AccelX,BPF_AccelY,BPF_AccelZ,Gait_BPF_AccelY,ICDetect_LPF_AccelX", lines.get(0));
		// its recording: 12 s at 256 Hz, standing before and after 8 s of walking
		assertEquals(2 + 12 * 256, lines.size());
		// List index 2 + 256 is the sample at 1 s, still standing; index 2 + 6 × 256 is the one at
		// 6 s, mid-walk.
		double[] standing = Arrays.stream(lines.get(2 + 256).split(",")).mapToDouble(Double::parseDouble).toArray();
		double[] walking = Arrays.stream(lines.get(2 + 6 * 256).split(",")).mapToDouble(Double::parseDouble).toArray();
		assertEquals(5, walking.length);
		// the gait region of the vertical acceleration is 0 while standing, not while walking
		assertEquals(0, standing[3], 0);
		assertTrue(walking[3] != 0);
	}

	@Test
	public void loaderLoadsTheModuleWhereItsSensorsAreAndTheHostGetsMagnitudes() throws Exception {
		GaitModuleLoader loader = new GaitModuleLoader();
		ShimmerDevice device = new ShimmerDevice(new ShimmerVerObject(3, -1, -1, -1, -1, -1), new ExpansionBoardDetails(-1));
		device.setListOfSensorIds(Arrays.asList(31));
		assertEquals(0, loader.getMapOfSupportedAlgorithms(device).size());
		device.setListOfSensorIds(Arrays.asList(30, 31, 2));
		// Only the second sensor list, which adds 30 and 2 to 31, makes the loader offer Gait.
		assertEquals(Arrays.asList("Gait"), Arrays.asList(loader.getMapOfSupportedAlgorithms(device).keySet().toArray()));
		// the host, with gait enabled (bit 28), on a constant accel (3, 4, 0) and gyro (0, 0, 2)
		String[] channels = { Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X, Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y,
				Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z, Configuration.Shimmer3.ObjectClusterSensorName.GYRO_X,
				Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Y, Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Z };
		// Six channels of 20 samples; the rows left unfilled stay 0, so the magnitudes are
		// √(3²+4²+0²) = 5 and √(0²+0²+2²) = 2.
		double[][] signals = new double[6][20];
		Arrays.fill(signals[0], 3);
		Arrays.fill(signals[1], 4);
		Arrays.fill(signals[5], 2);
		String[] rows = ProgramRuns.hostOutput("3 -1 -1 51.2 268435456", 51.2, channels, signals).split("\n");
		assertEquals(20, rows.length);
		assertEquals("Gait_Accel_Magnitude=5.0\tGait_Gyro_Magnitude=2.0\tGait_Gait_Active=-1000000.0", rows[0]);
	}
}
