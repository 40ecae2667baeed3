/* Stand-in for the device-driver library: ExG channel names and the lead-off setting. */
package com.elvazo.sensors;

import com.elvazo.driverUtilities.ConfigOptionDetails;

public class SensorEXG {
	public static class ObjectClusterSensorName {
		public static final String ECG_GQ = "ECG_GQ";
	}

	public static ConfigOptionDetails configOptionExgLeadOffDetection = new ConfigOptionDetails(
			"Lead-Off Detection", null, ConfigOptionDetails.GUI_COMPONENT_TYPE.COMBOBOX, null);
}
