/*
 * Drives the adaptive ECG module the way a host loads it. One test runs 60 s of 72 BPM ECG through
 * the host and checks per-sample rate, inter-beat interval and HRV fields. The other checks which
 * algorithms the loader offers for different device versions. It then loads the GQ module with
 * lead-off detection on and shows that an UNCAL value above the threshold stops the rate. The
 * helpers here are shared with AdvanceECGAdaptiveModuleTest.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.elvazo.ProgramRuns;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;
import com.elvazo.driverUtilities.ExpansionBoardDetails;
import com.elvazo.driverUtilities.ShimmerVerObject;
import com.elvazo.sensors.SensorEXG;

/** The ECG module as a host loads it: through its loader, enabled by the derived-sensor bitmap. */
public class ECGAdaptiveModuleLoaderTest {

	public static final double SAMPLING_RATE = 256;

	public static double[] ecg72Bpm(double seconds) {
		// Uses seed 5 and seconds × 256 samples, so 20 s gives 5120 samples.
		return EcgRecordingSynthesizer.ecg(SAMPLING_RATE, EcgRecordingSynthesizer.beatTimes(72, seconds), (int) (seconds * SAMPLING_RATE), 5);
	}

	@Test
	public void hostGetsHeartRateIntervalAndHrvFromTheLaRaLead() throws Exception {
		double[] ecg = ecg72Bpm(60);
		// Hardware version 58; LA-RA (16384) with HRV time (2048) and frequency (1024) domain.
		String output = ProgramRuns.hostOutput("58 -1 -1 256 19456", Configuration.Shimmer3.ObjectClusterSensorName.ECG_LA_RA_24BIT, SAMPLING_RATE, ecg);
		String[] rows = output.split("\n");
		// The host prints one row for every sample it is given.
		assertEquals(ecg.length, rows.length);
		int beats = 0;
		for (String row : rows) {
			assertTrue(row, row.startsWith("ECGtoHR_LA_RA="));
			String ibi = row.split("\t")[1];
			// An interval of -1.0 marks a sample with no new beat.
			if (!ibi.equals("ECG_IBI_LA_RA=-1.0")) {
				beats++;
				// 60000 / 72 ≈ 833 ms per beat.
				assertEquals(833, Double.parseDouble(ibi.substring(ibi.indexOf('=') + 1)), 60);
			}
		}
		assertEquals(66, beats, 3);
		String last = rows[rows.length - 1];
		// The rate is the value between the first '=' and the first tab.
		assertEquals(72, Double.parseDouble(last.substring(last.indexOf('=') + 1, last.indexOf('\t'))), 5);
		for (String hrv : new String[] { "HRV_RMSSD", "HRV_SDNN", "HRV_AVNN", "HRV_pNN20", "HRV_Low_Freq_Power", "HRV_Total_Power" }) {
			assertTrue(hrv, last.contains("ECGtoHR_LA_RA_" + hrv + "="));
			// Each HRV field must be present on the last row and hold a value other than -1.0.
			assertTrue(hrv, !last.contains("ECGtoHR_LA_RA_" + hrv + "=-1.0"));
		}
	}

	@Test
	public void loaderChoosesLeadsByDeviceAndLeadOffStopsTheRate() throws Exception {
		ECGAdaptiveModuleLoader loader = new ECGAdaptiveModuleLoader();
		// Hardware 3 with expansion board 37 offers four ECG algorithms. Board 14 offers none.
		assertEquals(4, loader.getMapOfSupportedAlgorithms(new ShimmerDevice(new ShimmerVerObject(3, -1, -1, -1, -1, 37), new ExpansionBoardDetails(37))).size());
		assertEquals(0, loader.getMapOfSupportedAlgorithms(new ShimmerDevice(new ShimmerVerObject(3, -1, -1, -1, -1, 14), new ExpansionBoardDetails(14))).size());
		// Firmware identifier 9 with no board offers exactly one algorithm: the GQ lead.
		ShimmerDevice gq = new ShimmerDevice(new ShimmerVerObject(-1, 9, -1, -1, -1, -1), new ExpansionBoardDetails(-1));
		assertEquals(Arrays.asList(ECGAdaptiveModule.algoECGtoHR_LA_RA_GQ.mAlgorithmName), Arrays.asList(loader.getMapOfSupportedAlgorithms(gq).keySet().toArray()));

		// A device of firmware identifier 9 takes its SD rate; with lead-off detection on, an UNCAL value above the
		// threshold gives no rate.
		gq.setSamplingRateShimmer(Configuration.COMMUNICATION_TYPE.SD, SAMPLING_RATE);
		gq.setConfigValueUsingConfigLabel("", SensorEXG.configOptionExgLeadOffDetection.getGuiFriendlyName(), 1);
		loader.initialiseSupportedAlgorithms(gq, null);
		ECGAdaptiveModule module = (ECGAdaptiveModule) gq.getListOfAlgorithmModules().get(0);
		assertEquals(SAMPLING_RATE, module.getShimmerSamplingRate(), 0);
		module.initialize();
		double[] ecg = ecg72Bpm(20);
		double hr = 0;
		for (int i = 0; i < ecg.length; i++) {
			ObjectCluster ojc = new ObjectCluster();
			ojc.addDataToMap(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP, CHANNEL_TYPE.CAL.toString(), "ms", i * 1000 / SAMPLING_RATE);
			ojc.addDataToMap(SensorEXG.ObjectClusterSensorName.ECG_GQ, CHANNEL_TYPE.CAL.toString(), "mV", ecg[i]);
			// UNCAL is 0 for the first 15 s (3840 samples) and 8e6 afterwards.
			ojc.addDataToMap(SensorEXG.ObjectClusterSensorName.ECG_GQ, CHANNEL_TYPE.UNCAL.toString(), "", i < 15 * SAMPLING_RATE ? 0 : 8e6);
			module.processDataRealTime(ojc);
			hr = ojc.getFormatClusterValue(ECGAdaptiveModule.algoECGtoHR_LA_RA_GQ.mAlgorithmName, CHANNEL_TYPE.CAL.toString());
			// Sample 3839 is the last one before the UNCAL jump, so a valid rate near 72 is
			// expected here.
			if (i == (int) (15 * SAMPLING_RATE) - 1) {
				assertEquals(72, hr, 5);
			}
		}
		// After 5 s of UNCAL above the threshold, the final output is the invalid value.
		assertEquals(ECGtoHRAdaptive.INVALID_RESULT, hr, 0);
	}
}
