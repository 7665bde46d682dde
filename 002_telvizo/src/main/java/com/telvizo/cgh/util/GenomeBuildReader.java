package com.telvizo.cgh.util;

/**
 * The genome builds known to the application and their species.
 */
public class GenomeBuildReader {

	public String getSpecieName(String genomeBuild) {
		// GAP: issue 4
		return null;
	}
}
