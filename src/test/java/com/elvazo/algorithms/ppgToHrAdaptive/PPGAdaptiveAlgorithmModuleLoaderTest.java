/*
 * Runs the adaptive PPG-to-HR module through a host for two expansion boards and checks its rate
 * and interval channels. It then builds a module directly and checks its text settings and the
 * null result it gives before initialisation.
 */
package com.elvazo.algorithms.ppgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.ppgToHr.PPGtoHRAlgorithmTest;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;

import com.elvazo.sensors.SensorPPG;

/** The PPG module as a host loads it: through its loader, enabled by the derived-sensor bitmap. */
public class PPGAdaptiveAlgorithmModuleLoaderTest {

	@Test
	public void hostGetsTheRateOfAPpgOnExpansionBoard14() throws Exception {
		// At 66 BPM a beat lasts 909.09 ms, which is 116.36 samples of 7.8125 ms; 116 samples is
		// 906.25 ms, the interval looked for below.
		double[] ppg = PPGtoHRAlgorithmTest.pulseTrain(128, 66, 30);
		// Hardware version 3 with expansion board 14; PPG to HR is bit 32.
		String output = ProgramRuns.hostOutput("3 -1 14 128 32", SensorPPG.ObjectClusterSensorName.PPG_A13, 128, ppg);
		String[] rows = output.split("\n");
		assertEquals(ppg.length, rows.length);
		String last = rows[rows.length - 1];
		assertTrue(last, last.startsWith("PPGtoHRNew="));
		// The rate is the text between the first '=' and the first tab of the last row.
		assertEquals(66, Double.parseDouble(last.substring(last.indexOf('=') + 1, last.indexOf('\t'))), 1);
		assertTrue(output.contains("PPG_IBINew=906.25"));
	}

	@Test
	public void thePpg1VariantNamesItsIntervalChannelApart() throws Exception {
		double[] ppg = PPGtoHRAlgorithmTest.pulseTrain(128, 66, 30);
		// Expansion board 38 carries the PPG1 variant, bit 64.
		String output = ProgramRuns.hostOutput("3 -1 38 128 64", SensorPPG.ObjectClusterSensorName.PPG1_A12, 128, ppg);
		assertTrue(output.contains("PPG_IBINew1=906.25"));
		// The interval value must appear under the PPG1 interval name, not under the rate name.
		assertFalse(output.contains("PPG1toHRNew=906.25"));
	}

	@Test
	public void takesItsTextDefaultsAndGivesNoResultBeforeItIsInitialised() {
		PPGAdaptiveAlgorithmModule module = new PPGAdaptiveAlgorithmModule(PPGAdaptiveAlgorithmModule.algoPPGtoHR);
		module.setSettings(PPGAdaptiveAlgorithmModule.GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE, "3");
		// A setting given as the text "3" reads back as the number 3.
		assertEquals(3, module.getSettings(PPGAdaptiveAlgorithmModule.GuiLabelConfig.NUMBER_OF_BEATS_TO_AVERAGE));
		module.setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
		module.setTimeStampFormat("CAL");
		module.setFiltering(AbstractAlgorithm.FILTERING_OPTION.NONE);
		ObjectCluster ojc = new ObjectCluster();
		ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, "CAL", "ms", 1000);
		ojc.addDataToMap(SensorPPG.ObjectClusterSensorName.PPG_A13, "CAL", "mV", 1500);
		// No initialise call has been made, so processing a sample returns null.
		assertNull(module.processDataRealTime(ojc));
	}
}
