package com.elvazo.algorithms.ppgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

import com.elvazo.algorithms.ecgToHrAdaptive.ECGAdaptiveModuleLoaderTest;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.HostExample;
import com.elvazo.sensors.SensorPPG;

/** The PPG module as a host loads it: through its loader, enabled by the derived-sensor bitmap. */
public class PPGAdaptiveAlgorithmModuleLoaderTest {

	@Test
	public void hostGetsTheRateOfAPpgOnExpansionBoard14() throws Exception {
		File recording = File.createTempFile("ppg66", ".csv");
		double[] ppg = PPGtoHRwithHRVPulseTrainTest.pulseTrain(128, 66, 30);
		try (PrintWriter writer = new PrintWriter(recording)) {
			writer.println(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP + "," + SensorPPG.ObjectClusterSensorName.PPG_A13);
			for (int i = 0; i < ppg.length; i++) {
				writer.println(i * 1000 / 128.0 + "," + ppg[i]);
			}
		}
		// A Shimmer3 with the GSR+ board (14); PPG to HR is bit 32.
		String output = ECGAdaptiveModuleLoaderTest.run(() -> {
			try {
				HostExample.main(new String[] { "3", "-1", "14", "128", "32", recording.getPath() });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		recording.delete();
		String[] rows = output.split("\n");
		assertEquals(ppg.length, rows.length);
		String last = rows[rows.length - 1];
		assertTrue(last, last.startsWith("PPGtoHRNew="));
		assertEquals(66, Double.parseDouble(last.substring(last.indexOf('=') + 1, last.indexOf('\t'))), 1);
		assertTrue(output.contains("PPG_IBINew=906.25"));
	}
}
