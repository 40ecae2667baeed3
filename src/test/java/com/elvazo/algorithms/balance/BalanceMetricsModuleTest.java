/*
 * Checks BalanceMetricsModule on a synthetic standing trunk whose X and Z accelerations trace a
 * 0.25 Hz circle, with gravity on Y. One test checks RMS acceleration, displacement, sway area,
 * mean velocity and jerk ordering, with an estimated and then a measured sensor height. The other
 * writes the same sway as the CSV that balanceTest reads, runs its main and checks the printed
 * displacement.
 */
package com.elvazo.algorithms.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.balanceExamples.balanceTest;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

public class BalanceMetricsModuleTest {

	/** 30 s at 102.4 Hz of a trunk swaying by amplitude (m/s^2) at 0.25 Hz both ways. */
	private static List<ObjectCluster> standing(double amplitude) {
		// 30 × 102.4 gives 3072 samples, with t in seconds.
		List<ObjectCluster> samples = new ArrayList<ObjectCluster>();
		for (int i = 0; i < 30 * 102.4; i++) {
			double t = i / 102.4;
			ObjectCluster ojc = new ObjectCluster();
			ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, "CAL", "s", t);
			ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X, "CAL", "m/(s^2)", amplitude * Math.sin(2 * Math.PI * 0.25 * t));
			ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y, "CAL", "m/(s^2)", 9.81);
			ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z, "CAL", "m/(s^2)", amplitude * Math.cos(2 * Math.PI * 0.25 * t));
			samples.add(ojc);
		}
		return samples;
	}

	/**
	 * Each call runs the post-capture processing over the whole list and reads one derived channel
	 * from the resulting cluster.
	 */
	private static double metric(BalanceMetricsModule module, List<ObjectCluster> samples, String name) throws Exception {
		ObjectCluster output = (ObjectCluster) module.processDataPostCapture(samples).mResult;
		return output.getFormatClusterValue(name, CHANNEL_TYPE.DERIVED.toString());
	}

	@Test
	public void swayFollowsTheAccelerationAndTheSensorHeight() throws Exception {
		BalanceMetricsModule module = new BalanceMetricsModule();
		module.setSubjectHeight(1.76);
		module.setMeasuredSensorHeight(false);
		module.initialize();
		List<ObjectCluster> swaying = standing(0.1);
		// A sine of amplitude 0.1 has an RMS of 0.1/sqrt(2); at 0.56 x 176 cm it sways by
		// 98.56 cm x 0.0707 / 9.81 in each direction, on a circle.
		assertEquals(0.1 / Math.sqrt(2), metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.RMS_ACCELERATION_AP), 0.002);
		// 98.56 × 0.0707 / 9.81 ≈ 0.710 cm.
		double displacement = 98.56 * 0.1 / Math.sqrt(2) / 9.81;
		assertEquals(displacement, metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.RMS_DISPLACEMENT_ML), 0.02);
		// π × 5.991 × 0.710² ≈ 9.50.
		assertEquals(Math.PI * 5.991 * displacement * displacement, metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.SWAY_AREA), 0.2);
		// one turn of radius 98.56 x 0.1 / 9.81 cm every 4 s
		assertEquals(2 * Math.PI * 98.56 * 0.1 / 9.81 / 4, metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.MEAN_VELOCITY), 0.02);
		// With a tenth of the amplitude, the jerk must be smaller.
		assertTrue(metric(module, standing(0.01), BalanceMetricsModule.ObjectClusterSensorName.JERK) < metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.JERK));
		// A measured sensor height is taken as it is.
		module.setSubjectHeight(0.9856);
		module.setMeasuredSensorHeight(true);
		assertEquals(displacement, metric(module, swaying, BalanceMetricsModule.ObjectClusterSensorName.RMS_DISPLACEMENT_AP), 0.02);
	}

	@Test
	public void balanceTestPrintsEachMetricOfItsRecording() throws Exception {
		File recording = new File("C:\\LOCAL\\MATLAB\\Projects - Temp\\Balance\\15-09-08 Code Conversion\\data\\inertialBalanceData\\126_Balance1_L3.csv");
		ProgramRuns.assumeNew(recording);
		try (PrintWriter writer = new PrintWriter(recording)) {
			// Accel Y holds gravity, gyro and Sync are filler, and the magnetometer columns hold
			// constants.
			writer.println("Timestamp,Sync,GyroX,GyroY,GyroZ,AccelX,AccelY,AccelZ,MagX,MagY,MagZ");
			for (ObjectCluster sample : standing(0.1)) {
				double t = sample.getFormatClusterValue(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, "CAL");
				writer.println(t + "," + (t + 1000) + ",0,0,0," + sample.getFormatClusterValue(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X, "CAL")
						+ ",9.81," + sample.getFormatClusterValue(Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z, "CAL") + ",0.3,0.1,-0.4");
			}
		}
		String output;
		try {
			output = ProgramRuns.run(() -> balanceTest.main(new String[0]));
		} finally {
			recording.delete();
		}
		String[] lines = output.split("\n");
		// balanceTest is expected to print seven lines. The fourth one carries the AP
		// displacement, 0.710…, which the pattern matches as 0.7 followed by digits.
		assertEquals(7, lines.length);
		assertTrue(lines[3], lines[3].matches(" *RMS_Displacement_AP:\t 0\\.7\\d+"));
	}
}
