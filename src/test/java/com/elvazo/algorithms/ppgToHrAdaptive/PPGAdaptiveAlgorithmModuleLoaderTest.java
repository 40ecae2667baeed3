package com.elvazo.algorithms.ppgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.algorithms.ppgToHr.PPGtoHRAlgorithmTest;

import com.elvazo.sensors.SensorPPG;

/** The PPG module as a host loads it: through its loader, enabled by the derived-sensor bitmap. */
public class PPGAdaptiveAlgorithmModuleLoaderTest {

	@Test
	public void hostGetsTheRateOfAPpgOnExpansionBoard14() throws Exception {
		double[] ppg = PPGtoHRAlgorithmTest.pulseTrain(128, 66, 30);
		// Hardware version 3 with expansion board 14; PPG to HR is bit 32.
		String output = ProgramRuns.hostOutput("3 -1 14 128 32", SensorPPG.ObjectClusterSensorName.PPG_A13, 128, ppg);
		String[] rows = output.split("\n");
		assertEquals(ppg.length, rows.length);
		String last = rows[rows.length - 1];
		assertTrue(last, last.startsWith("PPGtoHRNew="));
		assertEquals(66, Double.parseDouble(last.substring(last.indexOf('=') + 1, last.indexOf('\t'))), 1);
		assertTrue(output.contains("PPG_IBINew=906.25"));
	}
}
