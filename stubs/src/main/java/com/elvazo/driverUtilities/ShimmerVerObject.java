/* Stand-in for the device-driver library: the hardware, firmware and expansion board of a device; -1 means any. */
package com.elvazo.driverUtilities;

import java.io.Serializable;

public class ShimmerVerObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int HW_ID_SHIMMER_GEN4 = 58;
	public static final int FW_ID_SHIMMER_GQ = 9;

	private final int mHardwareVersion;
	private final int mFirmwareIdentifier;

	/**
	 * The firmware version numbers and the board id are dropped; the library class keeps them.
	 */
	public ShimmerVerObject(int hardwareVersion, int firmwareIdentifier, int firmwareVersionMajor,
			int firmwareVersionMinor, int firmwareVersionInternal, int expansionBoardId) {
		mHardwareVersion = hardwareVersion;
		mFirmwareIdentifier = firmwareIdentifier;
	}

	public int getHardwareVersion() {
		return mHardwareVersion;
	}

	public boolean isShimmerGen4() {
		return mHardwareVersion == HW_ID_SHIMMER_GEN4;
	}

	public boolean isShimmerGenGq() {
		return mFirmwareIdentifier == FW_ID_SHIMMER_GQ;
	}
}
