package com.elvazo.algorithms.gsr;

import com.elvazo.algorithms.util.ListStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer.Optimum;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/**
 * The metrics of a window of GSR samples (timestamps in s): mean, area under the curve, standard
 * deviation, first derivative and the area under its absolute value, the skin conductance
 * responses (peaks and minima found with a hysteresis of 1 % of the mean level), their rise times
 * and amplitudes, and the time constant of their exponential decay.
 *
 * After capture the decay and rise segments come from decaySplit; in real time they are the
 * buffers of one response that the caller hands in.
 */
public class GSRUpdateMetrics {

	private static final double PEAK_DELTA_OF_MEAN = 0.01;
	private static final int MAX_FIT_EVALUATIONS = 1000;

	private final double mSamplingRate;

	private final ListStatistics mListStats = new ListStatistics();
	private double mMean;
	private double mAuc;
	private double mStd;
	private List<Double> mFirstDerivative = new ArrayList<Double>();
	private double mAucDerivative;
	private final List<Integer> mPeakIndexes = new ArrayList<Integer>();
	private final List<Integer> mMinIndexes = new ArrayList<Integer>();
	private double mAvRiseTime;
	private double mAmp;
	private double mDecay;
	private boolean mHasPeaks;
	private List<Double> mFit;
	private final ArrayList<ArrayList<Double>> mDecayData = new ArrayList<ArrayList<Double>>();
	private final ArrayList<ArrayList<Double>> mDecayTime = new ArrayList<ArrayList<Double>>();
	private final ArrayList<ArrayList<Double>> mRiseData = new ArrayList<ArrayList<Double>>();
	private final ArrayList<ArrayList<Double>> mRiseTime = new ArrayList<ArrayList<Double>>();

	public GSRUpdateMetrics(double windowLength, double samplingRate) {
		mSamplingRate = samplingRate;
	}

	/**
	 * Centred moving average over span samples (an even span is cut to the odd one below it); near
	 * the ends the span shrinks to stay centred, so the result has the input's length.
	 */
	public List<Double> smooth(int span, double[] raw) {
		int halfSpan = (span % 2 == 0 ? span - 1 : span) / 2;
		List<Double> smoothed = new ArrayList<Double>(raw.length);
		for (int i = 0; i < raw.length; i++) {
			int half = Math.min(halfSpan, Math.min(i, raw.length - 1 - i));
			double sum = 0;
			for (int j = i - half; j <= i + half; j++) {
				sum += raw[j];
			}
			smoothed.add(sum / (2 * half + 1));
		}
		return smoothed;
	}

	/** Mean, and area under the curve by the trapezoid rule over the timestamps. */
	public void metricOne(List<Double> data, List<Double> timeStamps, boolean isRealTime) {
		mAuc = 0;
		for (int i = 1; i < data.size(); i++) {
			mAuc += (data.get(i) + data.get(i - 1)) / 2 * (timeStamps.get(i) - timeStamps.get(i - 1));
		}
		mMean = mListStats.ListMean(data);
	}

	/**
	 * Sample standard deviation, first derivative (per s, at the sampling rate), the area under its
	 * absolute value, and the peaks and minima.
	 */
	public void metricTwo(List<Double> data, boolean isRealTime) {
		double mean = mListStats.ListMean(data);
		double sumOfSquares = 0;
		for (double value : data) {
			sumOfSquares += (value - mean) * (value - mean);
		}
		mStd = data.size() > 1 ? Math.sqrt(sumOfSquares / (data.size() - 1)) : 0;
		mFirstDerivative = new ArrayList<Double>();
		mAucDerivative = 0;
		for (int i = 1; i < data.size(); i++) {
			double derivative = (data.get(i) - data.get(i - 1)) * mSamplingRate;
			mFirstDerivative.add(derivative);
			mAucDerivative += Math.abs(derivative) / mSamplingRate;
		}
		findPeaksAndMinima(data, PEAK_DELTA_OF_MEAN * Math.abs(mean));
	}

	/** Hysteresis extrema: a peak once a value falls delta below the running max, a minimum once one rises delta above the running min. */
	private void findPeaksAndMinima(List<Double> data, double delta) {
		mPeakIndexes.clear();
		mMinIndexes.clear();
		int maxIndex = 0;
		int minIndex = 0;
		boolean lookForMax = false;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) > data.get(maxIndex)) {
				maxIndex = i;
			}
			if (data.get(i) < data.get(minIndex)) {
				minIndex = i;
			}
			if (lookForMax && data.get(i) < data.get(maxIndex) - delta) {
				mPeakIndexes.add(maxIndex);
				minIndex = i;
				lookForMax = false;
			} else if (!lookForMax && data.get(i) > data.get(minIndex) + delta) {
				mMinIndexes.add(minIndex);
				maxIndex = i;
				lookForMax = true;
			}
		}
		// A window that ends while falling from its last peak ends at a minimum.
		if (!lookForMax && !mPeakIndexes.isEmpty() && minIndex > mPeakIndexes.get(mPeakIndexes.size() - 1)) {
			mMinIndexes.add(minIndex);
		}
	}

	public double getPeak() {
		return mPeakIndexes.size();
	}

	public int getMin() {
		return mMinIndexes.size();
	}

	/** Cuts the window, at its peaks and minima, into rises (minimum to peak) and decays (peak to the next minimum). */
	public void decaySplit(List<Double> data, List<Double> timeStamps) {
		for (int peak : mPeakIndexes) {
			int before = -1;
			int after = -1;
			for (int min : mMinIndexes) {
				if (min < peak) {
					before = min;
				} else if (after < 0) {
					after = min;
				}
			}
			if (before >= 0) {
				mRiseData.add(new ArrayList<Double>(data.subList(before, peak + 1)));
				mRiseTime.add(new ArrayList<Double>(timeStamps.subList(before, peak + 1)));
			}
			if (after >= 0) {
				mDecayData.add(new ArrayList<Double>(data.subList(peak, after + 1)));
				mDecayTime.add(new ArrayList<Double>(timeStamps.subList(peak, after + 1)));
			}
		}
	}

	/** The segments after capture, or the one buffer in real time. */
	private static List<List<Double>> segments(boolean isRealTime, ArrayList<ArrayList<Double>> segments, List<Double> buffer) {
		List<List<Double>> result = new ArrayList<List<Double>>();
		if (isRealTime) {
			result.add(buffer);
		} else {
			result.addAll(segments);
		}
		return result;
	}

	/**
	 * Fits value = a*exp(-k*(t - t0)) + c to each decay, t0 being its first timestamp, by
	 * Levenberg-Marquardt, starting from the previous window's fit when that had peaks, and from
	 * the decay's own ends when that start finds no decay. The decay constant is the mean of
	 * 1000/k, in ms. In real time the decay is the buffer handed in.
	 */
	public void lmFitting(ArrayList<ArrayList<Double>> decayData, ArrayList<ArrayList<Double>> decayTime, List<Double> bufferTime,
			List<Double> bufferData, boolean isRealTime, List<Double> pastFit, boolean hasPeaks) {
		List<List<Double>> data = segments(isRealTime, decayData, bufferData);
		List<List<Double>> time = segments(isRealTime, decayTime, bufferTime);
		double sumOfTimeConstants = 0;
		int fits = 0;
		for (int s = 0; s < data.size(); s++) {
			List<Double> fit = fitDecay(time.get(s), data.get(s), hasPeaks ? pastFit : null);
			if (fit == null && hasPeaks && pastFit != null) {
				fit = fitDecay(time.get(s), data.get(s), null);
			}
			if (fit != null) {
				mFit = fit;
				sumOfTimeConstants += 1000 / fit.get(1);
				fits++;
			}
		}
		mHasPeaks = fits > 0;
		mDecay = fits > 0 ? sumOfTimeConstants / fits : 0;
	}

	/** [a, k, c], or null when the decay has fewer than three samples or does not fit a decay. */
	static List<Double> fitDecay(List<Double> time, List<Double> data, List<Double> start) {
		int n = data.size();
		if (n < 3) {
			return null;
		}
		double t0 = time.get(0);
		double duration = time.get(n - 1) - t0;
		double[] startPoint = start != null ? new double[] { start.get(0), start.get(1), start.get(2) }
				: new double[] { data.get(0) - data.get(n - 1), 3 / duration, data.get(n - 1) };
		double[] observed = new double[n];
		for (int i = 0; i < n; i++) {
			observed[i] = data.get(i);
		}
		MultivariateJacobianFunction model = new MultivariateJacobianFunction() {
			@Override
			public Pair<RealVector, RealMatrix> value(RealVector parameters) {
				double a = parameters.getEntry(0);
				double k = parameters.getEntry(1);
				RealVector value = new ArrayRealVector(n);
				RealMatrix jacobian = new Array2DRowRealMatrix(n, 3);
				for (int i = 0; i < n; i++) {
					double dt = time.get(i) - t0;
					double e = Math.exp(-k * dt);
					value.setEntry(i, a * e + parameters.getEntry(2));
					jacobian.setEntry(i, 0, e);
					jacobian.setEntry(i, 1, -a * dt * e);
					jacobian.setEntry(i, 2, 1);
				}
				return new Pair<RealVector, RealMatrix>(value, jacobian);
			}
		};
		try {
			Optimum optimum = new LevenbergMarquardtOptimizer().optimize(new LeastSquaresBuilder().model(model)
					.target(observed).start(startPoint).maxEvaluations(MAX_FIT_EVALUATIONS).maxIterations(MAX_FIT_EVALUATIONS).build());
			RealVector point = optimum.getPoint();
			if (!(point.getEntry(1) > 0)) {
				return null;
			}
			List<Double> fit = new ArrayList<Double>();
			for (double parameter : point.toArray()) {
				fit.add(parameter);
			}
			return fit;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Rise time (ms, from the lowest point before the peak to the peak) averaged over the rises,
	 * and their amplitudes (peak less that lowest point) summed. In real time the rise is the
	 * buffer handed in.
	 */
	public void riseTimes(ArrayList<ArrayList<Double>> riseData, ArrayList<ArrayList<Double>> riseTime, List<Double> bufferTime,
			List<Double> bufferData, boolean isRealTime) {
		List<List<Double>> data = segments(isRealTime, riseData, bufferData);
		List<List<Double>> time = segments(isRealTime, riseTime, bufferTime);
		double sumOfRiseTimes = 0;
		mAmp = 0;
		for (int s = 0; s < data.size(); s++) {
			List<Double> rise = data.get(s);
			int peak = rise.indexOf(Collections.max(rise));
			int low = rise.subList(0, peak + 1).indexOf(Collections.min(rise.subList(0, peak + 1)));
			sumOfRiseTimes += (time.get(s).get(peak) - time.get(s).get(low)) * 1000;
			mAmp += rise.get(peak) - rise.get(low);
		}
		mAvRiseTime = data.isEmpty() ? 0 : sumOfRiseTimes / data.size();
	}

	public double getMean() {
		return mMean;
	}

	public double getAuc() {
		return mAuc;
	}

	public double getStd() {
		return mStd;
	}

	public List<Double> getFirstDerivative() {
		return mFirstDerivative;
	}

	public double getAucDerivative() {
		return mAucDerivative;
	}

	public double getAvRiseTime() {
		return mAvRiseTime;
	}

	public double getAmp() {
		return mAmp;
	}

	public double getDecay() {
		return mDecay;
	}

	public boolean getHasPeaks() {
		return mHasPeaks;
	}

	public List<Double> getFit() {
		return mFit;
	}

	public ArrayList<ArrayList<Double>> getDecayData() {
		return mDecayData;
	}

	public ArrayList<ArrayList<Double>> getDecayTime() {
		return mDecayTime;
	}

	public ArrayList<ArrayList<Double>> getRiseData() {
		return mRiseData;
	}

	public ArrayList<ArrayList<Double>> getRiseTimeData() {
		return mRiseTime;
	}
}
