/*
 * Holds one stored single-cell external reference as read by the external reference DAO. Every
 * field except the favourite flag is fixed at construction, and compareTo puts favourites before
 * the rest, then orders by name ignoring case.
 */
package com.telvizo.cgh.dal.persistence;

import java.util.Date;

/**
 * A stored single-cell external reference; favourites sort first, then by name.
 */
public class PGSQLSingleCellExternalReferenceMaster implements Comparable<PGSQLSingleCellExternalReferenceMaster> {

	private final String referenceId;

	private final String name;

	private final String channelName;

	private final String arrayPosition;

	private final String savedBy;

	private final Date creationDate;

	private final int noOfTimeUsed;

	private Boolean isFavorite;

	PGSQLSingleCellExternalReferenceMaster(String referenceId, String name, String channelName, String arrayPosition,
			String savedBy, Date creationDate, int noOfTimeUsed, Boolean isFavorite) {
		this.referenceId = referenceId;
		this.name = name;
		this.channelName = channelName;
		this.arrayPosition = arrayPosition;
		this.savedBy = savedBy;
		this.creationDate = creationDate;
		this.noOfTimeUsed = noOfTimeUsed;
		this.isFavorite = isFavorite;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getName() {
		return name;
	}

	/** @return the red and green channel samples, "red/green" */
	public String getChannelName() {
		return channelName;
	}

	public String getArrayPosition() {
		return arrayPosition;
	}

	public String getSavedBy() {
		return savedBy;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public int getNoOfTimeUsed() {
		return noOfTimeUsed;
	}

	public Boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	@Override
	public int compareTo(PGSQLSingleCellExternalReferenceMaster other) {
		// Comparing other against this reverses Boolean's false-before-true order. For example,
		// this favourite against a non-favourite other gives false.compareTo(true) = -1, so this
		// sorts first.
		int favoriteFirst = other.isFavorite.compareTo(isFavorite);
		return favoriteFirst != 0 ? favoriteFirst : name.compareToIgnoreCase(other.name);
	}
}
