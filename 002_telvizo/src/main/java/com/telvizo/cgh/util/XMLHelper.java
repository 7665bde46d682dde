package com.telvizo.cgh.util;

import java.io.File;

import org.apache.log4j.Logger;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * XML helpers.
 */
public class XMLHelper {

	private static Logger logger = Logger.getLogger(XMLHelper.class.getName());

	/**
	 * @param path the XML file
	 * @return its root element, null when the file cannot be read as XML
	 */
	public static Element getRootElement(String path) {
		try {
			// Any failure, a missing file included, is logged and gives null, so callers must
			// check the result.
			return new SAXBuilder().build(new File(path)).getRootElement();
		} catch (Exception e) {
			logger.error("Cannot read the XML file " + path, e);
			return null;
		}
	}
}
