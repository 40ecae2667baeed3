/* Stand-in for the device-driver library: the data of one sample, by channel name and format. */
package com.elvazo.driver;

import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.ChannelDetails.CHANNEL_TYPE;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectCluster implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mShimmerName;
	private String mMacAddress;
	private double mTimeStampMilliSecs;
	private final Map<String, Map<String, FormatCluster>> mMapOfFormatClusters = new LinkedHashMap<String, Map<String, FormatCluster>>();

	public ObjectCluster() {
	}

	public ObjectCluster(String shimmerName) {
		mShimmerName = shimmerName;
	}

	public ObjectCluster(String shimmerName, String macAddress) {
		mShimmerName = shimmerName;
		mMacAddress = macAddress;
	}

	public String getShimmerName() {
		return mShimmerName;
	}

	public void setShimmerName(String shimmerName) {
		mShimmerName = shimmerName;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	public void setTimeStampMilliSecs(double timeStampMilliSecs) {
		mTimeStampMilliSecs = timeStampMilliSecs;
	}

	public boolean isValidObjectCluster() {
		return true;
	}

	/** Values live in the map only, so there is no array to size or index. */
	public void createArrayData(int length) {
	}

	public void incrementIndexKeeper() {
	}

	public Collection<String> getChannelNames() {
		return mMapOfFormatClusters.keySet();
	}

	/** Null when the channel is absent. */
	public Collection<FormatCluster> getCollectionOfFormatClusters(String channelName) {
		Map<String, FormatCluster> formats = mMapOfFormatClusters.get(channelName);
		return formats == null ? null : formats.values();
	}

	/** The element in the given format, or null (also for a null collection). */
	public static FormatCluster returnFormatCluster(Collection<FormatCluster> collection, String format) {
		if (collection != null) {
			for (FormatCluster formatCluster : collection) {
				if (formatCluster.mFormat.equals(format)) {
					return formatCluster;
				}
			}
		}
		return null;
	}

	/** NaN when absent. */
	public double getFormatClusterValue(String channelName, String format) {
		FormatCluster formatCluster = returnFormatCluster(getCollectionOfFormatClusters(channelName), format);
		return formatCluster == null ? Double.NaN : formatCluster.mData;
	}

	public double getFormatClusterValue(ChannelDetails channelDetails, CHANNEL_TYPE channelType) {
		return getFormatClusterValue(channelDetails.mObjectClusterName, channelType.toString());
	}

	public double getFormatClusterValueDefaultFormat(ChannelDetails channelDetails) {
		return getFormatClusterValue(channelDetails, CHANNEL_TYPE.CAL);
	}

	private void put(String channelName, String format, String units, double value, List<Double> values) {
		if (!mMapOfFormatClusters.containsKey(channelName)) {
			mMapOfFormatClusters.put(channelName, new LinkedHashMap<String, FormatCluster>());
		}
		mMapOfFormatClusters.get(channelName).put(format, new FormatCluster(format, units, value, values));
	}

	public void addData(String channelName, CHANNEL_TYPE channelType, String units, double value) {
		put(channelName, channelType.toString(), units, value, null);
	}

	public void addDataToMap(String channelName, String format, String units, double value) {
		put(channelName, format, units, value, null);
	}

	/**
	 * The calibration flag is dropped, so this call stores exactly what the four-argument call
	 * stores; the library class keeps the flag with the value.
	 */
	public void addDataToMap(String channelName, String format, String units, double value, boolean isUsingDefaultCalib) {
		put(channelName, format, units, value, null);
	}

	public void addDataToMap(String channelName, String format, String units, List<Double> values) {
		put(channelName, format, units, Double.NaN, values);
	}

	public void addCalData(ChannelDetails channelDetails, double value) {
		addCalDataToMap(channelDetails, value);
	}

	public void addCalDataToMap(ChannelDetails channelDetails, double value) {
		put(channelDetails.mObjectClusterName, CHANNEL_TYPE.CAL.toString(), channelDetails.mDefaultCalUnits, value, null);
	}
}
