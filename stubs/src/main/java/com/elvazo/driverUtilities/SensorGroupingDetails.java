/* Stand-in for the device-driver library: a named group of algorithms shown together. */
package com.elvazo.driverUtilities;

import com.elvazo.algorithms.AlgorithmDetails;

import java.io.Serializable;
import java.util.List;

public class SensorGroupingDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public SensorGroupingDetails(String groupName, List<AlgorithmDetails> listOfAlgorithmDetails,
			List<String> listOfConfigOptionKeysAssociated, int numberOfColumns) {
	}
}
