/* Stand-in for the device-driver library: the name, units and formats of one channel. */
package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

public class ChannelDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum CHANNEL_TYPE {
		CAL,
		UNCAL,
		DERIVED
	}

	public String mObjectClusterName;
	public String mGuiName;
	public String mDefaultCalUnits;
	public List<CHANNEL_TYPE> mListOfChannelTypes;

	public ChannelDetails(String objectClusterName, String guiName, String defaultCalUnits, List<CHANNEL_TYPE> listOfChannelTypes) {
		mObjectClusterName = objectClusterName;
		mGuiName = guiName;
		mDefaultCalUnits = defaultCalUnits;
		mListOfChannelTypes = listOfChannelTypes;
	}

	/**
	 * This and the next constructor drop the streaming, storage and database-handle arguments,
	 * which the library class keeps as fields.
	 */
	public ChannelDetails(String objectClusterName, String guiName, String defaultCalUnits, List<CHANNEL_TYPE> listOfChannelTypes,
			boolean showWhileStreaming, boolean storeToDatabase) {
		this(objectClusterName, guiName, defaultCalUnits, listOfChannelTypes);
	}

	public ChannelDetails(String objectClusterName, String guiName, String databaseChannelHandle, String defaultCalUnits,
			List<CHANNEL_TYPE> listOfChannelTypes, boolean showWhileStreaming, boolean storeToDatabase) {
		this(objectClusterName, guiName, defaultCalUnits, listOfChannelTypes);
	}
}
