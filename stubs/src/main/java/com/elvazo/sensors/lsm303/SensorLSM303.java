/* Stand-in for the device-driver library: wide-range accelerometer channel names. */
package com.elvazo.sensors.lsm303;

import com.elvazo.driver.Configuration;

public class SensorLSM303 {
	public static class ObjectClusterSensorName {
		public static final String ACCEL_WR_X = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_X;
		public static final String ACCEL_WR_Y = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Y;
		public static final String ACCEL_WR_Z = Configuration.Shimmer3.ObjectClusterSensorName.ACCEL_WR_Z;
	}
}
