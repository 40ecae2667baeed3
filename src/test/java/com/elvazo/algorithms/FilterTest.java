/*
 * Checks Filter in three ways. It refuses corners at or above half the sampling rate. A band-pass
 * keeps its band and blocks both sides. Filtering a whole array is aligned with its input and
 * leaves the per-sample stream state untouched. The sine and rms helpers build the signals and
 * measure them after the start-up transient.
 */
package com.elvazo.algorithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class FilterTest {

	/**
	 * Sample i is sin(2π·frequency·i/samplingRate), so the signal has unit amplitude and an RMS of
	 * 1/√2.
	 */
	private static double[] sine(double frequency, double samplingRate, int length) {
		double[] data = new double[length];
		for (int i = 0; i < length; i++) {
			data[i] = Math.sin(2 * Math.PI * frequency * i / samplingRate);
		}
		return data;
	}

	/**
	 * Starting at from skips the filter's transient. If from equals the length, this divides zero
	 * by zero and returns NaN.
	 */
	private static double rms(double[] data, int from) {
		double sum = 0;
		for (int i = from; i < data.length; i++) {
			sum += data[i] * data[i];
		}
		return Math.sqrt(sum / (data.length - from));
	}

	@Test
	public void cornerAtOrAboveHalfTheSamplingRateIsRefused() {
		// 256 Hz is exactly half of 512 Hz, so the boundary itself must be refused. In the second
		// case only the upper corner, 300 Hz, is too high.
		for (double[] corners : new double[][] { { 256 }, { 10, 300 } }) {
			try {
				new Filter(Filter.BAND_PASS, 512, corners);
				// fail throws an AssertionError, which is not an Exception, so the empty catch
				// below does not swallow it.
				fail("accepted " + corners[corners.length - 1] + " Hz at 512 Hz");
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void bandPassKeepsItsBandAndBlocksBothSides() throws Exception {
		Filter filter = new Filter(Filter.BAND_PASS, 512, new double[] { 20, 100 }, 201);
		double inBand = 1 / Math.sqrt(2);
		// A 50 Hz sine lies inside 20–100 Hz and keeps its RMS of about 0.707. The 2 Hz and 200 Hz
		// sines fall outside and drop to about 0.
		assertEquals(inBand, rms(filter.filterData(sine(50, 512, 2048)), 256), 0.02);
		assertEquals(0, rms(filter.filterData(sine(2, 512, 2048)), 256), 0.02);
		assertEquals(0, rms(filter.filterData(sine(200, 512, 2048)), 256), 0.02);
	}

	@Test
	public void arrayFilteringIsAlignedWithItsInputAndLeavesTheStreamAlone() throws Exception {
		double[] data = sine(7, 128, 600);
		Filter streaming = new Filter(Filter.LOW_PASS, 128, new double[] { 5 });
		double[] streamed = new double[data.length];
		for (int i = 0; i < 300; i++) {
			streamed[i] = streaming.filterData(data[i]);
		}
		// In the middle of a stream, the array's output is the stream's without its delay of 100
		// samples, and the stream goes on where it was.
		double[] filtered = streaming.filterData(data);
		for (int i = 300; i < data.length; i++) {
			streamed[i] = streaming.filterData(data[i]);
		}
		// Clearing the state lets streamOf replay the data from scratch. Equality then shows that
		// the array call in the middle of the stream did not change the streamed values.
		streaming.resetBuffer();
		assertArrayEquals(streamOf(streaming, data), streamed, 1e-12);
		// Stopping at 500 keeps i + 100 inside the 600 samples.
		for (int i = 200; i < 500; i++) {
			assertEquals(streamed[i + 100], filtered[i], 1e-9);
		}
		// Beyond its ends the array goes on with its end values: a constant passes a low-pass whole.
		double[] constant = new double[50];
		Arrays.fill(constant, 3);
		assertArrayEquals(constant, streaming.filterData(constant), 1e-9);
	}

	private static double[] streamOf(Filter filter, double[] data) {
		double[] result = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = filter.filterData(data[i]);
		}
		return result;
	}
}
