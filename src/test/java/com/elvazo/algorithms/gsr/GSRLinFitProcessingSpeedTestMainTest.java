/*
 * Runs the GSR linear-fit speed program and checks the line that each of its 30 tasks prints.
 */
package com.elvazo.algorithms.gsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.elvazo.ProgramRuns;

public class GSRLinFitProcessingSpeedTestMainTest {

	@Test
	public void eachOfThirtyTasksFindsTheRisingHalfOfItsStream() throws Exception {
		String output = ProgramRuns.run(() -> {
			GSRLinFitProcessingSpeedTest.main(new String[0]);
			// Every live SplitWindowRunnableTest thread is joined inside the run, so all of their
			// output is captured.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof SplitWindowRunnableTest) {
					thread.join();
				}
			}
		});
		String[] lines = output.split("\n");
		assertEquals(30, lines.length);
		for (String line : lines) {
			// 10 min at 15.38 Hz of a GSR rising for 100 s of every 200 s
			Matcher task = Pattern.compile("Thread-\\d+: 9228 samples, (\\d+) with a rising trend, in [0-9.]+ ms since the start").matcher(line);
			assertTrue(line, task.matches());
			// About half of 9228 samples, 4614, must be rising, give or take 461.
			assertEquals(9228 / 2, Integer.parseInt(task.group(1)), 9228 / 20);
		}
	}
}
