/* Stand-in for the device-driver library: file helpers. */
package com.elvazo.driverUtilities;

import java.io.File;
import java.io.IOException;

public class UtilShimmer {

	/** A new empty file at path, replacing any file there. */
	public static File createFileAndDeleteIfExists(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.delete();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
