package com.telvizo.cgh.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The genome builds known to the application and their species.
 */
public class GenomeBuildReader {

	private Map<String, String> species = new HashMap<String, String>();

	public GenomeBuildReader() {
		species.put("hg18", "Homo sapiens");
		species.put("hg19", "Homo sapiens");
		species.put("hg38", "Homo sapiens");
		species.put("mm9", "Mus musculus");
		species.put("mm10", "Mus musculus");
	}

	/** @return the species of the genome build, null for a build it does not know */
	public String getSpecieName(String genomeBuild) {
		return species.get(genomeBuild);
	}
}
