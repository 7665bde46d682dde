package com.telvizo.cgh.application.framework;

/**
 * One single-cell sample/channel configuration entry.
 */
public class SingleCellDataStructure {

	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag) {
		// GAP: issue 4
	}

	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag, String externalRef) {
		// GAP: issue 4
	}

	public SingleCellDataStructure(String barcode, String gdn, String referenceName, String arrayName,
			String polarity, String tiffImageName, String channelName, String sampleName, String uniqueSubId,
			boolean flag, String denominatorSample, String numeratorSample, boolean flag2, String extRefId) {
		// GAP: issue 4
	}

	public String getUniqueKey() {
		// GAP: issue 4
		return null;
	}

	public void setExternalReferenceName(String name) {
		// GAP: issue 4
	}
}
