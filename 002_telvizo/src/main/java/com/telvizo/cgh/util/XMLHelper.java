package com.telvizo.cgh.util;

import org.jdom2.Element;

/**
 * XML helpers.
 */
public class XMLHelper {

	public static Element getRootElement(String path) {
		// GAP: issue 5
		return null;
	}
}
