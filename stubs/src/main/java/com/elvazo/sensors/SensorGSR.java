/* Stand-in for the device-driver library: GSR channel names. */
package com.elvazo.sensors;

public class SensorGSR {
	public static class ObjectClusterSensorName {
		public static final String GSR_RESISTANCE = "GSR_Skin_Resistance";
		public static final String GSR_GQ = "GSR_GQ";
		public static final String GSR_CONDUCTANCE = "GSR_Skin_Conductance";
	}
}
