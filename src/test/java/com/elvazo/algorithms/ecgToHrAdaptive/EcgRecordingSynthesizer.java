package com.elvazo.algorithms.ecgToHrAdaptive;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.elvazo.algorithms.ecgToHrAdaptive.ECGtoHRAdaptiveTest.EcgDatasets;

/**
 * Deterministic ECG synthesizer. Its main writes the recording of every EcgDatasets constant, at
 * the constant's path, rate, delimiter, columns and header lines, before the tests run.
 */
public class EcgRecordingSynthesizer {

	static final double RECORDING_SECONDS = 15;
	static final double DEFAULT_BPM = 72;

	/**
	 * R peaks at the given times (s), each with its P, Q, S and T waves, over a slow baseline and a
	 * little noise, on an electrode offset of 100 mV, sampled at samplingRate; in mV.
	 */
	public static double[] ecg(double samplingRate, double[] rPeakTimes, int numberOfSamples, long seed) {
		Random random = new Random(seed);
		double[] ecg = new double[numberOfSamples];
		for (int i = 0; i < numberOfSamples; i++) {
			double t = i / samplingRate;
			double value = 100 + 0.05 * Math.sin(2 * Math.PI * 0.2 * t) + 0.01 * random.nextGaussian();
			for (int b = 0; b < rPeakTimes.length; b++) {
				double rr = b + 1 < rPeakTimes.length ? rPeakTimes[b + 1] - rPeakTimes[b] : rPeakTimes[b] - rPeakTimes[Math.max(0, b - 1)];
				double d = t - rPeakTimes[b];
				if (Math.abs(d) < 1) {
					value += wave(d, -0.16, 0.025, 0.1) + wave(d, -0.025, 0.008, -0.1) + wave(d, 0, 0.01, 1)
							+ wave(d, 0.025, 0.008, -0.15) + wave(d, 0.25 * Math.sqrt(rr > 0 ? rr : 1), 0.04, 0.25);
				}
			}
			ecg[i] = value;
		}
		return ecg;
	}

	private static double wave(double d, double centre, double width, double amplitude) {
		return amplitude * Math.exp(-(d - centre) * (d - centre) / (2 * width * width));
	}

	/** Beat times from 0.5 s on, at bpm with a slow (0.1 Hz) and a breathing (0.25 Hz) swing of the interval. */
	public static double[] beatTimes(double bpm, double seconds) {
		double[] times = new double[(int) (seconds * bpm / 60) + 2];
		int count = 0;
		for (double t = 0.5; t < seconds && count < times.length; count++) {
			times[count] = t;
			t += 60 / bpm * (1 + 0.03 * Math.sin(2 * Math.PI * 0.1 * t) + 0.02 * Math.sin(2 * Math.PI * 0.25 * t));
		}
		return Arrays.copyOf(times, count);
	}

	/** A recording of bpm beats for seconds, in the layout that ECGtoHRAdaptiveTest and ecgtohrcsv read. */
	public static void writeRecording(String path, double samplingRate, String delimiter, int ecgColumn, int timeColumn,
			int headerLines, double bpm, double seconds, long seed) throws IOException {
		int numberOfSamples = (int) (seconds * samplingRate);
		double[] ecg = ecg(samplingRate, beatTimes(bpm, seconds), numberOfSamples, seed);
		int columns = Math.max(ecgColumn, timeColumn) + 1;
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (PrintWriter writer = new PrintWriter(file)) {
			for (int h = 0; h < headerLines; h++) {
				writer.println("header " + h);
			}
			for (int i = 0; i < numberOfSamples; i++) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < columns; c++) {
					if (c > 0) {
						row.append(delimiter);
					}
					row.append(c == ecgColumn ? ecg[i] : c == timeColumn ? i * 1000 / samplingRate : 0);
				}
				writer.println(row);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		for (EcgDatasets dataset : EcgDatasets.values()) {
			Matcher bpmInName = Pattern.compile("(\\d+)BPM").matcher(new File(dataset.csvFilePath).getName());
			double bpm = bpmInName.find() ? Double.parseDouble(bpmInName.group(1)) : DEFAULT_BPM;
			writeRecording(dataset.csvFilePath, dataset.samplingRate, dataset.csvDelimiter, dataset.ecgColumn,
					dataset.timeColumn, dataset.headerLines, bpm, RECORDING_SECONDS, dataset.ordinal());
		}
	}
}
