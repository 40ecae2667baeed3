/* Stand-in for the device-driver library: the expansion board fitted to a device. */
package com.elvazo.driverUtilities;

import java.io.Serializable;

public class ExpansionBoardDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mExpansionBoardId;

	public ExpansionBoardDetails(int expansionBoardId) {
		mExpansionBoardId = expansionBoardId;
	}
}
