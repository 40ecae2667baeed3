/*
 * JUnit 4 tests that run ECGtoHRAdaptiveTest.runTest on a series of ECG datasets and take its
 * boolean result as the verdict. The constructor switches off console output, file output and
 * timing, and switches on the baseline test flag before any test runs. The last test checks the
 * failing path by truncating one dataset's baseline file and restoring it afterwards.
 */
package com.elvazo.algorithms.ecgToHrAdaptive;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import com.elvazo.algorithms.ecgToHrAdaptive.ECGtoHRAdaptiveTest.EcgDatasets;

public class ADV_API_00001_ECGtoHRAdaptive{

	/**
	 * JUnit 4 creates a new instance of this class for each test method, so every test gets its
	 * own ECGtoHRAdaptiveTest and the constructor runs again before it.
	 */
	ECGtoHRAdaptiveTest ecgtoHRAdaptiveTest = new ECGtoHRAdaptiveTest();

	public ADV_API_00001_ECGtoHRAdaptive() {
		// These flags are static, so they stay set for every ECGtoHRAdaptiveTest in the same JVM,
		// including ones created later by other test classes.
		ECGtoHRAdaptiveTest.PRINT_OUTPUT_HR_TO_CONSOLE = false; 	// Print final HR output to console
		ECGtoHRAdaptiveTest.SAVE_OUTPUT_HR_TO_FILE = false; 	// Print final HR output to file
		ECGtoHRAdaptiveTest.DO_BASELINE_TEST = true;	
		ECGtoHRAdaptiveTest.DISPLAY_TIME_TAKEN = false;
	}

	@Test
	public void ecgToHrDataset000() {
		// This dataset's baseline file is also the one the last test truncates, so that test must
		// leave the file as it found it.
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG128Hz_106BPM);
		Assert.assertTrue(testResult);
	}
		
	@Test
	public void ecgToHrDataset001() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG256Hz_82BPM);
		Assert.assertTrue(testResult);
	}
		
	@Test
	public void ecgToHrDataset002() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG512Hz_200BPM);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset003() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG512Hz_36BPM);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset004() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG512Hz_62BPM);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset005() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.Ambulatory_Walking);
		Assert.assertTrue(testResult);
	}

	@Test
	public void ecgToHrDataset006() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ShimmerDataECG256Hz);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset007() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ShimmerDataECG128Hz);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset008() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG128BPM);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset009() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG200BPM);
		Assert.assertTrue(testResult);
	}
		
	
	@Test
	public void ecgToHrDataset010() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECGWristChestData);
		Assert.assertTrue(testResult);
	}
		
	@Test
	public void ecgToHrDataset011() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECGWristRLChestDataVx);
		Assert.assertTrue(testResult);
	}
		
	@Test
	public void ecgToHrDataset012() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG_WristVx_Short_ChestRL_Long);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset013() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG_InnerWristVx_Short_ChestRL_Long_Working);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset014() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG_OuterWristVx_Short_ChestRL_Long_Working3straps);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset015() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECG_OuterWristBoth_Long_Working_ArmStraps);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset016() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECGWristData);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void ecgToHrDataset017() {
		boolean testResult = ecgtoHRAdaptiveTest.runTest(EcgDatasets.ECGSample_Session1_Shimmer_B68F_Calibrated_PC);
		Assert.assertTrue(testResult);
	}
	
	@Test
	public void failsWhereTheBaselineHasFewerRowsThanThePeaks() throws Exception {
		// The baseline path is the dataset path with ".csv" replaced, e.g. data.csv becomes
		// data_Baseline.csv; replace changes every occurrence of ".csv" in the path.
		File baseline = new File(EcgDatasets.Simulator_ShimmerDataECG128Hz_106BPM.csvFilePath.replace(".csv", "_Baseline.csv"));
		// All lines are read before the file is changed, so the finally block can write them back.
		List<String> rows = Files.readAllLines(baseline.toPath());
		try {
			// Keeps only the first three lines; subList throws if the file has fewer than three,
			// and the finally block still rewrites the original rows.
			Files.write(baseline.toPath(), rows.subList(0, 3));
			Assert.assertFalse(ecgtoHRAdaptiveTest.runTest(EcgDatasets.Simulator_ShimmerDataECG128Hz_106BPM));
		} finally {
			// Runs whether the assertion passes or fails, so the baseline is restored for
			// dataset000 and for later runs; Files.write ends each restored line with the platform
			// line separator.
			Files.write(baseline.toPath(), rows);
		}
	}
}
