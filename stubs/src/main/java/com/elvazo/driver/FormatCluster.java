/* Stand-in for the device-driver library: one value of a channel in one format. */
package com.elvazo.driver;

import java.io.Serializable;
import java.util.List;

public class FormatCluster implements Serializable {
	private static final long serialVersionUID = 1L;

	String mFormat;
	String mUnits;
	public double mData;
	List<Double> mDataList;

	FormatCluster(String format, String units, double data, List<Double> dataList) {
		mFormat = format;
		mUnits = units;
		mData = data;
		mDataList = dataList;
	}

	/** The list for list entries, else the boxed value. */
	public Object getDataObject() {
		return mDataList != null ? mDataList : (Object) mData;
	}
}
