/*
 * Holds the fixed identifying fields of one single-cell entry, set once by the ten-argument
 * constructor, plus optional reference data. The longer constructors chain to it, the
 * eleven-argument one adding the external reference and the fourteen-argument one adding the
 * FE-file fields after that. getUniqueKey joins barcode and sub-id into one key.
 */
package com.telvizo.cgh.application.framework;

/**
 * One single-cell sample/channel configuration entry.
 */
public class SingleCellDataStructure {

	private final String barcode;

	private final String gdn;

	private final String referenceName;

	private final String arrayName;

	private final String polarity;

	private final String tiffImageName;

	private final String channelName;

	private final String sampleName;

	private final String uniqueSubId;

	private final boolean configured;

	/**
	 * Null unless one of the two longer constructors sets it.
	 */
	private String externalRef;

	private String denominatorSample;

	private String numeratorSample;

	private boolean feFile;

	private String externalReferenceName;

	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean configured) {
		this.barcode = barcode;
		this.gdn = gdn;
		this.referenceName = referenceName;
		this.arrayName = arrayName;
		this.polarity = polarity;
		this.tiffImageName = tiffImageName;
		this.channelName = channelName;
		this.sampleName = sampleName;
		this.uniqueSubId = uniqueSubId;
		this.configured = configured;
	}

	/** an entry that uses a stored external reference (its location) */
	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean configured, String externalRef) {
		this(barcode, gdn, referenceName, arrayName, polarity, tiffImageName, channelName, sampleName, uniqueSubId,
				configured);
		// Set after the chained call, which leaves it null.
		this.externalRef = externalRef;
	}

	/** an entry of FE files: the FE files of the two samples and the external reference's id */
	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean configured, String denominatorSample, String numeratorSample, boolean feFile, String extRefId) {
		// extRefId is passed on as externalRef, so that field holds an id here but a location in
		// the eleven-argument form.
		this(barcode, gdn, referenceName, arrayName, polarity, tiffImageName, channelName, sampleName, uniqueSubId,
				configured, extRefId);
		this.denominatorSample = denominatorSample;
		this.numeratorSample = numeratorSample;
		this.feFile = feFile;
	}

	/** @return the key of the image's configuration: barcode and the configuration's id */
	public String getUniqueKey() {
		// Joined with an underscore: barcode "B1" and sub-id "2" give "B1_2"; a null part becomes
		// the text "null".
		return barcode + "_" + uniqueSubId;
	}

	/**
	 * Kept apart from externalRef and never set by a constructor, so it stays null until this is
	 * called.
	 */
	public void setExternalReferenceName(String name) {
		this.externalReferenceName = name;
	}
}
