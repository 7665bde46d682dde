package com.telvizo.cgh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the application's protected configuration files. They are kept as plain properties
 * files, which is what this program reads.
 */
public class EncryptDecryptConfigFile {

	private static Logger logger = Logger.getLogger(EncryptDecryptConfigFile.class.getName());

	/**
	 * @param fileName the configuration file
	 * @return its properties, empty when it cannot be read
	 */
	public static Properties decryptPropertiesFile(String fileName) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			logger.error("Cannot read the configuration file " + fileName, e);
		}
		return properties;
	}
}
