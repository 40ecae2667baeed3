/* Stand-in for the device-driver library: gyroscope channel names. */
package com.elvazo.sensors.mpu9x50;

import com.elvazo.driver.Configuration;

public class SensorMPU9X50 {
	public static class ObjectClusterSensorName {
		public static final String GYRO_X = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_X;
		public static final String GYRO_Y = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Y;
		public static final String GYRO_Z = Configuration.Shimmer3.ObjectClusterSensorName.GYRO_Z;
	}
}
