/* Stand-in for the device-driver library: settings of an FFT; nothing here reads them. */
package com.elvazo.driverUtilities;

import java.io.Serializable;

public class FftCalculateDetails implements Serializable {
	private static final long serialVersionUID = 1L;
}
