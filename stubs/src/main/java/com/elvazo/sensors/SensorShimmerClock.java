/* Stand-in for the device-driver library: the system clock channels. */
package com.elvazo.sensors;

import com.elvazo.driver.Configuration;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.util.Arrays;

public class SensorShimmerClock {
	public static final ChannelDetails channelSystemTimestamp = new ChannelDetails(
			Configuration.Shimmer3.ObjectClusterSensorName.SYSTEM_TIMESTAMP, "System Timestamp", "ms", Arrays.asList(CHANNEL_TYPE.CAL));
	public static final ChannelDetails channelSystemTimestampPlot = new ChannelDetails(
			"System_Timestamp_plot", "System Timestamp Plot", "ms", Arrays.asList(CHANNEL_TYPE.CAL));
}
