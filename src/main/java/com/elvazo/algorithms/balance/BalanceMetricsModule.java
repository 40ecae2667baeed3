package com.elvazo.algorithms.balance;

import com.elvazo.algorithms.AbstractAlgorithm;
import com.elvazo.algorithms.AlgorithmResultObject;
import com.elvazo.algorithms.Filter;
import com.elvazo.driver.Configuration;
import com.elvazo.driver.ObjectCluster;
import com.elvazo.driver.ShimmerMsg;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Postural sway of a standing trial from a lower-trunk accelerometer (X anterior-posterior, Y
 * vertical, Z medio-lateral), worked out after capture over the whole trial.
 *
 * The horizontal accelerations, less their means and low-passed at 3.5 Hz, give the RMS sway
 * acceleration and the jerk. Taking the body as an inverted pendulum, the sensor tilts by an angle
 * whose sine is the horizontal acceleration over g, so the sway at the sensor height is that
 * height times the acceleration over g. The sensor height is the height set when it was measured,
 * else 0.56 of the subject's height (the lower trunk). The sway gives the RMS displacement, the
 * mean velocity and the area of the 95 % confidence ellipse.
 */
public class BalanceMetricsModule extends AbstractAlgorithm {

	private static final long serialVersionUID = 1L;

	public static final String GENERAL_ALGORITHM_NAME = "Balance Metrics";
	public static final String WIDE_RANGE_ACCELEROMETER = "Wide-Range Accelerometer";

	private static final double GRAVITY = 9.81;
	private static final double SENSOR_TO_SUBJECT_HEIGHT = 0.56;
	private static final double[] LOW_PASS_HZ = { 3.5 };
	/** The chi-square value of two degrees of freedom at 95 %. */
	private static final double CHI_SQUARE_95 = 5.991;

	public static class ObjectClusterSensorName {
		public static final String RMS_ACCELERATION_AP = "RMS_Acceleration_AP";
		public static final String RMS_ACCELERATION_ML = "RMS_Acceleration_ML";
		public static final String JERK = "Jerk";
		public static final String RMS_DISPLACEMENT_AP = "RMS_Displacement_AP";
		public static final String RMS_DISPLACEMENT_ML = "RMS_Displacement_ML";
		public static final String MEAN_VELOCITY = "Mean_Velocity";
		public static final String SWAY_AREA = "Sway_Area";
	}

	private static final Map<String, String> UNITS = new LinkedHashMap<String, String>();
	static {
		UNITS.put(ObjectClusterSensorName.RMS_ACCELERATION_AP, "m/(s^2)");
		UNITS.put(ObjectClusterSensorName.RMS_ACCELERATION_ML, "m/(s^2)");
		UNITS.put(ObjectClusterSensorName.JERK, "m^2/s^6");
		UNITS.put(ObjectClusterSensorName.RMS_DISPLACEMENT_AP, "cm");
		UNITS.put(ObjectClusterSensorName.RMS_DISPLACEMENT_ML, "cm");
		UNITS.put(ObjectClusterSensorName.MEAN_VELOCITY, "cm/s");
		UNITS.put(ObjectClusterSensorName.SWAY_AREA, "cm^2");
	}

	private String mAccelUsed = WIDE_RANGE_ACCELEROMETER;
	private final String[] mAccelSignalNames = new String[3];
	private double mSubjectHeight;
	private boolean mIsSensorHeightMeasured;

	public BalanceMetricsModule() {
		super();
		setupAlgorithm();
	}

	public void setAccelUsed(String accelUsed) {
		mAccelUsed = accelUsed;
	}

	public String getAccelUsed() {
		return mAccelUsed;
	}

	/** In m: the subject's height, or the sensor's if its height was measured. */
	public void setSubjectHeight(double subjectHeight) {
		mSubjectHeight = subjectHeight;
	}

	public void setMeasuredSensorHeight(boolean isSensorHeightMeasured) {
		mIsSensorHeightMeasured = isSensorHeightMeasured;
	}

	@Override
	public void setupAlgorithm() {
		super.setupAlgorithm();
		mAlgorithmType = ALGORITHM_TYPE.ALGORITHM_TYPE_ONE_SHOT;
		setInputSignals(mAccelUsed);
	}

	/** Only the wide-range accelerometer is known; it takes its X, Y and Z channels. */
	@Override
	public void setInputSignals(String accelUsed) {
		if (!WIDE_RANGE_ACCELEROMETER.equals(accelUsed)) {
			throw new Error("Cannot set balance algorithm input signals with " + accelUsed + ".");
		}
		mAccelSignalNames[0] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X;
		mAccelSignalNames[1] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y;
		mAccelSignalNames[2] = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z;
		setTimeStampName(Configuration.Shimmer3.ObjectClusterSensorName.TIMESTAMP);
		setTimeStampFormat(CHANNEL_TYPE.CAL.toString());
	}

	@Override
	public void initialize() throws Exception {
		mInitialized = true;
	}

	/** Horizontal acceleration less its mean, low-passed; the sampling rate comes from the timestamps (s). */
	private double[] sway(List<?> samples, String signalName, double samplingRate) throws Exception {
		double[] values = new double[samples.size()];
		double mean = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = ((ObjectCluster) samples.get(i)).getFormatClusterValue(signalName, CHANNEL_TYPE.CAL.toString());
			mean += values[i] / values.length;
		}
		for (int i = 0; i < values.length; i++) {
			values[i] -= mean;
		}
		return new Filter(Filter.LOW_PASS, samplingRate, LOW_PASS_HZ).filterData(values);
	}

	private static double rms(double[] values) {
		double sumOfSquares = 0;
		for (double value : values) {
			sumOfSquares += value * value;
		}
		return Math.sqrt(sumOfSquares / values.length);
	}

	@Override
	public AlgorithmResultObject processDataPostCapture(Object object) throws Exception {
		List<?> samples = (List<?>) object;
		int n = samples.size();
		double duration = ((ObjectCluster) samples.get(n - 1)).getFormatClusterValue(mTimeStampName, mTimeStampFormat)
				- ((ObjectCluster) samples.get(0)).getFormatClusterValue(mTimeStampName, mTimeStampFormat);
		double samplingRate = (n - 1) / duration;
		double[] ap = sway(samples, mAccelSignalNames[0], samplingRate);
		double[] ml = sway(samples, mAccelSignalNames[2], samplingRate);

		double sensorHeightCm = 100 * (mIsSensorHeightMeasured ? mSubjectHeight : SENSOR_TO_SUBJECT_HEIGHT * mSubjectHeight);
		double jerk = 0;
		double path = 0;
		double sumApMl = 0;
		for (int i = 1; i < n; i++) {
			double dAp = ap[i] - ap[i - 1];
			double dMl = ml[i] - ml[i - 1];
			jerk += 0.5 * (dAp * dAp + dMl * dMl) * samplingRate * samplingRate / (n - 1);
			path += Math.hypot(dAp, dMl) * sensorHeightCm / GRAVITY;
		}
		for (int i = 0; i < n; i++) {
			sumApMl += ap[i] * ml[i] / n;
		}
		double rmsAp = rms(ap);
		double rmsMl = rms(ml);
		double displacementAp = sensorHeightCm * rmsAp / GRAVITY;
		double displacementMl = sensorHeightCm * rmsMl / GRAVITY;
		double covariance = sensorHeightCm * sensorHeightCm * sumApMl / (GRAVITY * GRAVITY);

		LinkedHashMap<String, Double> metrics = new LinkedHashMap<String, Double>();
		metrics.put(ObjectClusterSensorName.RMS_ACCELERATION_AP, rmsAp);
		metrics.put(ObjectClusterSensorName.RMS_ACCELERATION_ML, rmsMl);
		metrics.put(ObjectClusterSensorName.JERK, jerk);
		metrics.put(ObjectClusterSensorName.RMS_DISPLACEMENT_AP, displacementAp);
		metrics.put(ObjectClusterSensorName.RMS_DISPLACEMENT_ML, displacementMl);
		metrics.put(ObjectClusterSensorName.MEAN_VELOCITY, path / duration);
		metrics.put(ObjectClusterSensorName.SWAY_AREA, Math.PI * CHI_SQUARE_95
				* Math.sqrt(Math.max(0, displacementAp * displacementAp * displacementMl * displacementMl - covariance * covariance)));

		ObjectCluster outputObjectCluster = new ObjectCluster(((ObjectCluster) samples.get(0)).getShimmerName(), ((ObjectCluster) samples.get(0)).getMacAddress());
		mOutputChannels = new ArrayList<String>(metrics.keySet());
		for (Map.Entry<String, Double> metric : metrics.entrySet()) {
			outputObjectCluster.addDataToMap(metric.getKey(), CHANNEL_TYPE.DERIVED.toString(), UNITS.get(metric.getKey()), metric.getValue());
		}
		return new AlgorithmResultObject(mAlgorithmResultType, outputObjectCluster, mTrialName);
	}

	@Override
	public AlgorithmResultObject processDataRealTime(ObjectCluster ojc) throws Exception {
		throw new Error("Method: Object processDataRealTime(ObjectCluster ojc) is not valid for the Balance Metrics Module. Use: Object processDataPostCapture(Object object).");
	}

	@Override
	public void setGeneralAlgorithmName() {
		setGeneralAlgorithmName(GENERAL_ALGORITHM_NAME);
	}

	@Override
	public void setFilteringOption() {
		mFilteringOptions = FILTERING_OPTION.NONE;
	}

	@Override
	public void setMinSamplingRateForAlgorithm() {
	}

	@Override
	public void setSupportedVerInfo() {
	}

	@Override
	public void generateConfigOptionsMap() {
	}

	@Override
	public void generateAlgorithmGroupingMap() {
	}

	@Override
	public String printBatchMetrics() {
		return "";
	}

	@Override
	public Object getSettings(String componentName) {
		return null;
	}

	@Override
	public Object getDefaultSettings(String componentName) {
		return null;
	}

	@Override
	public void setSettings(String componentName, Object valueToSet) {
	}

	@Override
	public void eventDataReceived(ShimmerMsg shimmerMSG) {
	}

	@Override
	public LinkedHashMap<String, Object> generateConfigMap() {
		return null;
	}

	@Override
	public void parseConfigMapFromDb(LinkedHashMap<String, Object> mapOfConfigPerShimmer) {
	}
}
