/*
 * Checks the HRV response module three ways: through the host on a heart-rate stream, through its
 * loader's per-link setup, and through the CSV program that writes a MATLAB script. heartRate()
 * supplies the same 60 s input to the host test and, written as timestamped files, to the CSV
 * test.
 */
package com.elvazo.algorithms.hrv;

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
import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;

public class HRVProgramsTest {

	/** 60 s of heart rate at 5 Hz: 60/65 BPM alternating (no response), then 60/70 (a response). */
	static double[] heartRate() {
		double[] hr = new double[300];
		for (int i = 0; i < hr.length; i++) {
			// Even samples are 60. Odd ones are 65 up to index 149 and 70 from 151, so the swing
			// doubles from 5 to 10 BPM halfway through.
			hr[i] = i % 2 == 0 ? 60 : i < 150 ? 65 : 70;
		}
		return hr;
	}

	@Test
	public void hostGetsTheHrvResponseOfAGqDevice() throws Exception {
		// A device of firmware identifier 9 with HRV response (32768) through its loader, fed the
		// heart rate that its firmware works out.
		String[] rows = ProgramRuns.hostOutput("-1 9 -1 5 32768", Configuration.Shimmer3.ObjectClusterSensorName.ECG_TO_HR_FW, 5, heartRate(),
				HRVMetricsLoader.class.getName()).split("\n");
		assertEquals(300, rows.length);
		// Each host row is one name=value pair; the response stays 0 through the first half and is
		// 1 by the last sample.
		assertEquals("HRV_Response=0.0", rows[10]);
		assertEquals("HRV_Response=0.0", rows[140]);
		assertEquals("HRV_Response=1.0", rows[299]);
	}

	@Test
	public void loaderTakesTheRateAndTimestampOfTheLink() {
		ShimmerDevice gq = new ShimmerDevice(new ShimmerVerObject(-1, 9, -1, -1, -1, -1), new ExpansionBoardDetails(-1));
		gq.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.IEEE802154, 5);
		gq.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.BLUETOOTH, 50);
		gq.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD, 100);
		HRVMetricsLoader loader = new HRVMetricsLoader();
		for (Configuration.COMMUNICATION_TYPE link : new Configuration.COMMUNICATION_TYPE[] { null, Configuration.COMMUNICATION_TYPE.BLUETOOTH, Configuration.COMMUNICATION_TYPE.SD }) {
			// The same loader runs for three links. The null link takes the IEEE802154 rate and
			// the system timestamp, Bluetooth takes its own rate with the system timestamp, and SD
			// takes its rate with the device timestamp.
			loader.initialiseSupportedAlgorithms(gq, link);
		}
		List<AbstractAlgorithm> modules = gq.getListOfAlgorithmModules();
		assertEquals(Arrays.asList(5.0, 50.0, 100.0), modules.stream().map(AbstractAlgorithm::getShimmerSamplingRate).toList());
		assertEquals(Arrays.asList(Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP,
				Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP), modules.stream().map(AbstractAlgorithm::getTimeStampName).toList());
		// A device of hardware version 3 on expansion board 14 gets no algorithm from this loader.
		assertEquals(0, loader.getMapOfSupportedAlgorithms(new ShimmerDevice(new ShimmerVerObject(3, -1, -1, -1, -1, 14), new ExpansionBoardDetails(14))).size());
	}

	@Test
	public void csvReactionProgramWritesAResponsePerLineForEachParticipant() throws Exception {
		File folder = new File("D://Documents//GitHub//SignalProcessing//SampleProject//HRVResponse//");
		File script = new File(folder.getParentFile(), "hrvresponseresults.m");
		File[] files = { new File(folder, "P_1_hr.csv"), new File(folder, "P_2_hr.csv"), script };
		ProgramRuns.assumeNew(files);
		List<File> made = ProgramRuns.makeFolderOf(files[0]);
		double[] hr = heartRate();
		try {
			for (int participant = 1; participant <= 2; participant++) {
				try (PrintWriter writer = new PrintWriter(new File(folder, "P_" + participant + "_hr.csv"))) {
					for (int i = 0; i < hr.length; i++) {
						// Timestamps start at 1000 ms and step by 200 ms, i.e. 5 Hz. Row 14 is
						// 1000 + 14 × 200 = 3800 and row 299 is 60800.
						writer.println((1000 + i * 200) + "," + hr[i]);
					}
				}
			}
			ProgramRuns.run(() -> ADV_API_00021_TestFromCSVHRVReactionDetector.main(new String[0]));
			String results = new String(Files.readAllBytes(script.toPath()));
			for (int participant = 1; participant <= 2; participant++) {
				// The script holds each participant's results as dataHRV_n=[...]; with rows
				// separated by semicolons.
				Matcher data = Pattern.compile("dataHRV_" + participant + "=\\[([^\\]]*)\\];").matcher(results);
				assertTrue(data.find());
				String[] lines = data.group(1).split(";");
				assertEquals(300, lines.length);
				assertEquals("3800,0.0", lines[14]);
				assertEquals("60800,1.0", lines[299]);
			}
		} finally {
			// Removes the folders and files the test made, even when an assertion fails.
			ProgramRuns.delete(made, files);
		}
	}
}
