/* Stand-in for the device-driver library: one setting that a module offers, by its GUI name. */
package com.elvazo.driverUtilities;

import java.io.Serializable;
import java.util.List;

public class ConfigOptionDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum GUI_COMPONENT_TYPE {
		TEXTFIELD,
		CHECKBOX,
		COMBOBOX
	}

	/**
	 * Only the name is kept; the library class also stores the other arguments.
	 */
	private final String mGuiFriendlyName;

	public ConfigOptionDetails(String guiFriendlyName, String dbHandle, GUI_COMPONENT_TYPE guiComponentType,
			List<ShimmerVerObject> listOfCompatibleVersionInfo) {
		mGuiFriendlyName = guiFriendlyName;
	}

	public ConfigOptionDetails(String guiFriendlyName, String dbHandle, String[] guiValues, GUI_COMPONENT_TYPE guiComponentType,
			List<ShimmerVerObject> listOfCompatibleVersionInfo) {
		mGuiFriendlyName = guiFriendlyName;
	}

	public String getGuiFriendlyName() {
		return mGuiFriendlyName;
	}
}
