package com.telvizo.cgh.application.framework;

/**
 * One single-cell sample/channel configuration entry, known by its key (the image's barcode
 * and the configuration's id); its other values are not read back.
 */
public class SingleCellDataStructure {

	private final String barcode;

	private final String uniqueSubId;

	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag) {
		this.barcode = barcode;
		this.uniqueSubId = uniqueSubId;
	}

	/** an entry that uses a stored external reference (its location) */
	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag, String externalRef) {
		this(barcode, gdn, referenceName, arrayName, polarity, tiffImageName, channelName, sampleName, uniqueSubId,
				flag);
	}

	/** an entry of FE files: the FE files of the two samples and the external reference's id */
	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag, String denominatorSample, String numeratorSample, boolean flag2, String extRefId) {
		this(barcode, gdn, referenceName, arrayName, polarity, tiffImageName, channelName, sampleName, uniqueSubId,
				flag);
	}

	/** @return the key of the image's configuration: barcode and the configuration's id */
	public String getUniqueKey() {
		return barcode + "_" + uniqueSubId;
	}

	public void setExternalReferenceName(String name) {
	}
}
