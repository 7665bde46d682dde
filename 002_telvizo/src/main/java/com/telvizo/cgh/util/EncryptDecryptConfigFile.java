package com.telvizo.cgh.util;

import java.util.Properties;

/**
 * Reads the application's protected configuration files.
 */
public class EncryptDecryptConfigFile {

	public static Properties decryptPropertiesFile(String fileName) {
		// GAP: issue 5
		return null;
	}
}
