package com.elvazo.algorithms.gsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.sensors.SensorGSR;

public class GSRMetricsModuleTest {

	static final double SAMPLING_RATE = 5;

	/**
	 * 4 min of skin conductance (uS) at 5 Hz: a rise from 2 to 5 over the first minute, a flat
	 * stretch, then responses of about 0.4 uS at 130, 160, 190 and 215 s that decay with a 6 s
	 * time constant.
	 */
	static double[] conductance() {
		double[] gsr = new double[(int) (240 * SAMPLING_RATE)];
		for (int i = 0; i < gsr.length; i++) {
			double t = i / SAMPLING_RATE;
			gsr[i] = 2 + 3 * Math.min(t, 60) / 60 + 0.002 * Math.sin(7 * t);
			for (double onset : new double[] { 130, 160, 190, 215 }) {
				if (t > onset) {
					gsr[i] += 0.6 * (1 - Math.exp(-(t - onset) / 1.5)) * Math.exp(-(t - onset) / 6);
				}
			}
		}
		return gsr;
	}

	private static String[] column(String row, int index) {
		return row.split("\t")[index].split("=");
	}

	@Test
	public void hostGetsTheTrendAndTheMetricsOfEachResponseInRealTime() throws Exception {
		double[] gsr = conductance();
		// Hardware version 3 with expansion board 14; general channels (0x200) and trend (0x8000000).
		String[] rows = ProgramRuns.hostOutput("3 -1 14 5 134218240", SensorGSR.ObjectClusterSensorName.GSR_CONDUCTANCE, SAMPLING_RATE, gsr).split("\n");
		assertEquals(gsr.length, rows.length);
		// The trend column follows the signal: rising while it rises, none while it is flat.
		assertEquals("GSR_Trend", column(rows[0], 8)[0]);
		assertEquals(-1, Double.parseDouble(column(rows[10], 8)[1]), 0);
		assertTrue(rows[200], Double.parseDouble(column(rows[200], 8)[1]) > 0);
		assertEquals(0, Double.parseDouble(column(rows[500], 8)[1]), 0);
		boolean risingResponse = false;
		for (int i = (int) (130 * SAMPLING_RATE); i < 135 * SAMPLING_RATE; i++) {
			risingResponse |= Double.parseDouble(column(rows[i], 8)[1]) > 0;
		}
		assertTrue(risingResponse);
		// The general metrics stay -1 until the first response has ended, then hold its values.
		assertEquals("Mean_M", column(rows[0], 6)[0]);
		assertEquals(-1, Double.parseDouble(column(rows[(int) (150 * SAMPLING_RATE)], 6)[1]), 0);
		String last = rows[rows.length - 1];
		assertEquals(5.1, Double.parseDouble(column(last, 6)[1]), 0.3);
		assertEquals(1, Double.parseDouble(column(last, 0)[1]), 0);
		assertTrue(last, Double.parseDouble(column(last, 2)[1]) > 1000);
	}

	@Test
	public void postCaptureGivesTheMetricsOfEachWindow() throws Exception {
		double[] gsr = conductance();
		GSRMetricsModule module = new GSRMetricsModule(SAMPLING_RATE);
		module.setIsEnabled(true);
		GSRMetricsModuleOld oldModule = new GSRMetricsModuleOld();
		oldModule.setShimmerSamplingRate(SAMPLING_RATE);
		// both reset before any window
		module.resetAlgorithmBuffers();
		oldModule.resetAlgorithmBuffers();
		List<ObjectCluster> window = new ArrayList<ObjectCluster>();
		List<ObjectCluster> results = new ArrayList<ObjectCluster>();
		// they write their windows under the desktop of a user who has none yet
		String home = System.getProperty("user.home");
		File tempHome = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", tempHome.getPath());
		try {
			for (int i = 0; i < gsr.length; i++) {
				ObjectCluster ojc = new ObjectCluster();
				ojc.addDataToMap("GSR", CHANNEL_TYPE.CAL.toString(), "uS", gsr[i]);
				ojc.addDataToMap("time", CHANNEL_TYPE.CAL.toString(), "s", i / SAMPLING_RATE);
				window.add(ojc);
				if (window.size() == 30 * SAMPLING_RATE) {
					AlgorithmResultObject result = module.processDataPostCapture(window);
					results.add((ObjectCluster) result.mResult);
					oldModule.processDataPostCapture(window);
					window = new ArrayList<ObjectCluster>();
				}
			}
		} finally {
			System.setProperty("user.home", home);
		}
		assertEquals(8, results.size());
		String derived = CHANNEL_TYPE.DERIVED.toString();
		// 60-90 s: flat at 5 uS, no response
		ObjectCluster flat = results.get(2);
		assertEquals(5, flat.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.MEAN, derived), 0.01);
		assertEquals(5 * 29.8, flat.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.AUC, derived), 0.1);
		assertEquals(0, flat.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.PEAK_NUM, derived), 0);
		// 150-180 s: the responses at 160 s and, rising, at the edge
		ObjectCluster responses = results.get(5);
		assertTrue(responses.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.PEAK_NUM, derived) >= 1);
		assertTrue(responses.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.DECAY_CONSTANT, derived) > 1000);
		assertTrue(responses.getFormatClusterValue(GSRMetricsModule.ObjectClusterSensorName.AMPLITUDE_LIM, derived) > 0.2);
		assertEquals(149, ((List<?>) responses.getCollectionOfFormatClusters(GSRMetricsModule.ObjectClusterSensorName.FIRST_DERIVATIVE)
				.iterator().next().getDataObject()).size());
		assertTrue(module.printBatchMetrics().contains("Mean_M"));
		assertTrue(oldModule.printBatchMetrics().contains("Mean_M"));
		assertTrue(new File(tempHome, "Desktop/Start/GSR").list().length > 0);
	}

	@Test
	public void oldModuleRunsThroughItsLoaderInTheHost() throws Exception {
		// the responses as skin resistance (kOhm), with timestamps in s
		double[] conductance = conductance();
		File recording = File.createTempFile("resistance", ".csv");
		try (PrintWriter writer = new PrintWriter(recording)) {
			writer.println("Timestamp," + SensorGSR.ObjectClusterSensorName.GSR_RESISTANCE);
			for (int i = 0; i < conductance.length; i++) {
				writer.println((1 + i / SAMPLING_RATE) + "," + 1000 / conductance[i]);
			}
		}
		String[] rows;
		try {
			rows = ProgramRuns.hostOutput("3 -1 14 5 512", recording, GSRMetricsLoaderOld.class.getName()).split("\n");
		} finally {
			recording.delete();
		}
		assertEquals(conductance.length, rows.length);
		assertEquals(Arrays.asList("Number_of_peaks_P", "Amplitude_-_Lim_method_A", "Decay_Constant_DC", "Rise_Time_RT", "First_Derivative_FD",
				"Area_under_the_curve_AUC", "Area_under_the_curve_of_first_derivative_AUCD", "Mean_M", "Standard_Deviation_SD"),
				Arrays.asList(rows[0].replaceAll("=[^\t]*", "").split("\t")));
		// -1 until a response has ended; the ramp and the response at 130 s only start the detection
		assertEquals(-1, Double.parseDouble(column(rows[(int) (155 * SAMPLING_RATE)], 0)[1]), 0);
		// after the responses at 190 and 215 s, the metrics of each one's samples: the recovery
		// from its trough of about 188 kOhm, in ms, and the fall into it
		for (String row : new String[] { rows[(int) (200 * SAMPLING_RATE)], rows[rows.length - 1] }) {
			assertEquals(row, 1, Double.parseDouble(column(row, 0)[1]), 0);
			assertEquals(row, 11, Double.parseDouble(column(row, 1)[1]), 1.5);
			assertTrue(row, Double.parseDouble(column(row, 2)[1]) > 500 && Double.parseDouble(column(row, 2)[1]) < 5000);
			assertTrue(row, Double.parseDouble(column(row, 3)[1]) > 15000 && Double.parseDouble(column(row, 3)[1]) < 30000);
			assertEquals(row, 195, Double.parseDouble(column(row, 7)[1]), 3);
		}
		assertTrue(!rows[(int) (200 * SAMPLING_RATE)].equals(rows[rows.length - 1]));
	}

	@Test
	public void decayFitRecoversAKnownTimeConstant() {
		List<Double> time = new ArrayList<Double>();
		List<Double> data = new ArrayList<Double>();
		for (int i = 0; i < 100; i++) {
			time.add(100 + i / SAMPLING_RATE);
			data.add(5 + 2 * Math.exp(-i / SAMPLING_RATE / 4));
		}
		GSRUpdateMetrics metrics = new GSRUpdateMetrics(30, SAMPLING_RATE);
		metrics.lmFitting(null, null, time, data, true, null, false);
		assertTrue(metrics.getHasPeaks());
		assertEquals(4000, metrics.getDecay(), 1);
		assertEquals(Arrays.asList(2.0, 0.25, 5.0).toString(), metrics.getFit().stream().map(p -> Math.round(p * 1e6) / 1e6).toList().toString());
	}
}
