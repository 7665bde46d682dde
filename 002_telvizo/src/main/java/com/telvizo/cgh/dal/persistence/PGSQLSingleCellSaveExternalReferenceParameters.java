/*
 * Carries the details of one single-cell external reference to be saved. Callers anywhere fill it
 * through the public setters, while only code in this package reads it through the package-private
 * getters, as the external reference DAO does when it inserts the row.
 */
package com.telvizo.cgh.dal.persistence;

/**
 * The details of a single-cell external reference to be saved.
 */
public class PGSQLSingleCellSaveExternalReferenceParameters {

	private String parameterId;

	private String barcode;

	private String channelName;

	private String referenceName;

	private String referenceNumber;

	private String savedBy;

	/**
	 * A primitive, so it is false until set.
	 */
	private boolean tiffImage;

	private String referenceFilePath;

	private String globalDisplayName;

	private String tiffImageName;

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setSavedBy(String savedBy) {
		this.savedBy = savedBy;
	}

	public void setTiffImage(boolean tiffImage) {
		this.tiffImage = tiffImage;
	}

	public void setReferenceFilePath(String referenceFilePath) {
		this.referenceFilePath = referenceFilePath;
	}

	public void setGlobalDisplayName(String globalDisplayName) {
		this.globalDisplayName = globalDisplayName;
	}

	public void setTiffImageName(String tiffImageName) {
		this.tiffImageName = tiffImageName;
	}

	/**
	 * Becomes the row's reference_id; getUniqueIdForExRefParameters gives ids for this.
	 */
	String getParameterId() {
		return parameterId;
	}

	/**
	 * Stored as is, and also turned into the AMADID column through CGHUtil.getDesignIdentifier.
	 */
	String getBarcode() {
		return barcode;
	}

	String getChannelName() {
		return channelName;
	}

	String getReferenceName() {
		return referenceName;
	}

	/**
	 * Written to the array_position column.
	 */
	String getReferenceNumber() {
		return referenceNumber;
	}

	String getSavedBy() {
		return savedBy;
	}

	boolean isTiffImage() {
		return tiffImage;
	}

	String getReferenceFilePath() {
		return referenceFilePath;
	}

	String getGlobalDisplayName() {
		return globalDisplayName;
	}

	String getTiffImageName() {
		return tiffImageName;
	}
}
