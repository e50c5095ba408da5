/*
 * Holds the shared static base directory for bundle files and checks whether a path exists.
 */
package br.com.bb.android.carteirabb.services.bundle;

import java.io.File;

public class BundleFileManager {

	public static String basePath;

	public boolean fileExists(String filePath) {
		File file = new File(filePath);

		if (file.exists()) {
			return true;
		}
		return false;
	}
}
