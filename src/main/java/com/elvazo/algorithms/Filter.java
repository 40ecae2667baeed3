package com.elvazo.algorithms;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Windowed-sinc FIR filter (Hamming window). A low-pass or high-pass filter uses the first corner
 * frequency, a band-pass or band-stop filter the first two. filterData(double) streams one sample
 * at a time and keeps its history between calls; filterData(double[]) filters a whole array
 * offline.
 */
public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int LOW_PASS = 0;
	public static final int HIGH_PASS = 1;
	public static final int BAND_PASS = 2;
	public static final int BAND_STOP = 3;

	private static final int DEFAULT_NUMBER_OF_TAPS = 200;

	private final double[] mCoefficients;
	private final double[] mBuffer;
	private int mBufferIndex = 0;

	public Filter(int filterType, double samplingRate, double[] cornerFrequency) throws Exception {
		this(filterType, samplingRate, cornerFrequency, DEFAULT_NUMBER_OF_TAPS);
	}

	/**
	 * @param numberOfTaps rounded up to an odd number, so that the high-pass and band-pass
	 *            kernels are symmetric about a whole sample
	 * @throws Exception when a corner frequency is not between 0 and half the sampling rate
	 */
	public Filter(int filterType, double samplingRate, double[] cornerFrequency, int numberOfTaps) throws Exception {
		int nCorners = filterType == BAND_PASS || filterType == BAND_STOP ? 2 : 1;
		if (cornerFrequency == null || cornerFrequency.length < nCorners) {
			throw new Exception("Filter needs " + nCorners + " corner frequencies");
		}
		for (int i = 0; i < nCorners; i++) {
			if (cornerFrequency[i] <= 0 || cornerFrequency[i] >= samplingRate / 2) {
				throw new Exception("Corner frequency " + cornerFrequency[i] + " Hz is not below half the sampling rate " + samplingRate + " Hz");
			}
		}
		int nTaps = numberOfTaps % 2 == 0 ? numberOfTaps + 1 : numberOfTaps;
		double[] lowPass = lowPassKernel(nTaps, cornerFrequency[0] / samplingRate);
		switch (filterType) {
		case LOW_PASS:
			mCoefficients = lowPass;
			break;
		case HIGH_PASS:
			mCoefficients = negate(lowPass);
			mCoefficients[nTaps / 2] += 1;
			break;
		case BAND_PASS:
		case BAND_STOP:
			mCoefficients = lowPassKernel(nTaps, cornerFrequency[1] / samplingRate);
			for (int i = 0; i < nTaps; i++) {
				mCoefficients[i] = filterType == BAND_PASS ? mCoefficients[i] - lowPass[i] : lowPass[i] - mCoefficients[i];
			}
			if (filterType == BAND_STOP) {
				mCoefficients[nTaps / 2] += 1;
			}
			break;
		default:
			throw new Exception("Unknown filter type " + filterType);
		}
		mBuffer = new double[nTaps];
	}

	/** Hamming-windowed sinc with unity gain at 0 Hz; fc is the cut-off over the sampling rate. */
	private static double[] lowPassKernel(int nTaps, double fc) {
		double[] h = new double[nTaps];
		double sum = 0;
		int m = nTaps / 2;
		for (int i = 0; i < nTaps; i++) {
			double x = i - m;
			double sinc = x == 0 ? 2 * fc : Math.sin(2 * Math.PI * fc * x) / (Math.PI * x);
			h[i] = sinc * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (nTaps - 1)));
			sum += h[i];
		}
		for (int i = 0; i < nTaps; i++) {
			h[i] /= sum;
		}
		return h;
	}

	private static double[] negate(double[] h) {
		double[] result = new double[h.length];
		for (int i = 0; i < h.length; i++) {
			result[i] = -h[i];
		}
		return result;
	}

	public double filterData(double data) {
		mBuffer[mBufferIndex] = data;
		double result = 0;
		int index = mBufferIndex;
		for (double coefficient : mCoefficients) {
			result += coefficient * mBuffer[index];
			index = index == 0 ? mBuffer.length - 1 : index - 1;
		}
		mBufferIndex = (mBufferIndex + 1) % mBuffer.length;
		return result;
	}

	/**
	 * Filters a whole array offline, from a clean state and leaving the streaming history alone.
	 * The output lines up with the input (the filter's delay of half its length is taken off), and
	 * the array is taken to go on with its first and last values beyond its ends.
	 */
	public double[] filterData(double[] data) {
		double[] result = new double[data.length];
		int delay = mCoefficients.length / 2;
		for (int n = 0; n < data.length; n++) {
			for (int k = 0; k < mCoefficients.length; k++) {
				result[n] += mCoefficients[k] * data[Math.min(Math.max(n + delay - k, 0), data.length - 1)];
			}
		}
		return result;
	}

	/** The next sample is treated as the start of a stream. */
	public void resetBuffer() {
		Arrays.fill(mBuffer, 0);
		mBufferIndex = 0;
	}
}
