package com.elvazo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;

import com.elvazo.driver.Configuration;
import com.elvazo.driver.HostExample;

/** Runs a program, or the host example on a recording, and gives what it prints. */
public class ProgramRuns {

	/** A program's main, or any code, that may throw. */
	public interface Program {
		void run() throws Exception;
	}

	/** What the program prints. */
	public static String run(Program program) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output));
		try {
			program.run();
		} finally {
			System.setOut(console);
		}
		return output.toString();
	}

	/**
	 * What the host example prints for the device arguments (hardware version, firmware
	 * identifier, expansion board, sampling rate, bitmap) and a recording of a channel with
	 * timestamps and system timestamps in ms from 1 s on; loaders, if given, replace the host's
	 * own. Lines that modules print themselves, which hold no channel=value pair, are left out.
	 */
	public static String hostOutput(String device, String channel, double samplingRate, double[] signal, String... loaders) throws Exception {
		return hostOutput(device, samplingRate, new String[] { channel }, new double[][] { signal }, loaders);
	}

	/** The same with several channels, each signal as long as the first. */
	public static String hostOutput(String device, double samplingRate, String[] channels, double[][] signals, String... loaders) throws Exception {
		File recording = File.createTempFile("recording", ".csv");
		try (PrintWriter writer = new PrintWriter(recording)) {
			writer.println(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP + "," + Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP + "," + String.join(",", channels));
			for (int i = 0; i < signals[0].length; i++) {
				double timeStamp = 1000 + i * 1000 / samplingRate;
				StringBuilder row = new StringBuilder(timeStamp + "," + timeStamp);
				for (double[] signal : signals) {
					row.append(',').append(signal[i]);
				}
				writer.println(row);
			}
		}
		try {
			return hostOutput(device, recording, loaders);
		} finally {
			recording.delete();
		}
	}

	/** The same on a recording file. */
	public static String hostOutput(String device, File recording, String... loaders) throws Exception {
		String output = run(() -> HostExample.main((device + " " + recording.getPath() + " " + String.join(",", loaders)).trim().split(" ")));
		return output.replaceAll("(?m)^[^=\\n]*\\n", "");
	}

	/** Skips the test where one of the files that it makes and deletes is there already. */
	public static void assumeNew(File... files) {
		for (File file : files) {
			Assume.assumeFalse(file.getPath() + " is there already", file.exists());
		}
	}

	/**
	 * Makes the folder that the file goes in, and gives the folders that it made, innermost
	 * first, so that a test can delete what it made and nothing that was there before.
	 */
	public static List<File> makeFolderOf(File file) {
		List<File> made = new ArrayList<File>();
		File folder = file.getAbsoluteFile().getParentFile();
		for (File missing = folder; !missing.exists(); missing = missing.getParentFile()) {
			made.add(missing);
		}
		folder.mkdirs();
		return made;
	}

	/** Deletes the files, then the folders in their order, each only if it is empty by then. */
	public static void delete(List<File> folders, File... files) {
		for (File file : files) {
			file.delete();
		}
		for (File folder : folders) {
			folder.delete();
		}
	}
}
