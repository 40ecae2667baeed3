/* Stand-in for the device-driver library: PPG channel names. */
package com.elvazo.sensors;

public class SensorPPG {
	public static class ObjectClusterSensorName {
		public static final String PPG_A12 = "PPG_A12";
		public static final String PPG_A13 = "PPG_A13";
		public static final String PPG1_A12 = "PPG1_A12";
		public static final String PPG1_A13 = "PPG1_A13";
		public static final String PPG2_A1 = "PPG2_A1";
		public static final String PPG2_A14 = "PPG2_A14";
	}
}
