package com.telvizo.cgh.dal.persistence;

import java.util.Date;

/**
 * A stored single-cell external reference.
 */
public class PGSQLSingleCellExternalReferenceMaster implements Comparable<PGSQLSingleCellExternalReferenceMaster> {

	public String getReferenceId() {
		// GAP: issue 4
		return null;
	}

	public String getName() {
		// GAP: issue 4
		return null;
	}

	public String getChannelName() {
		// GAP: issue 4
		return null;
	}

	public String getArrayPosition() {
		// GAP: issue 4
		return null;
	}

	public String getSavedBy() {
		// GAP: issue 4
		return null;
	}

	public Date getCreationDate() {
		// GAP: issue 4
		return null;
	}

	public int getNoOfTimeUsed() {
		// GAP: issue 4
		return 0;
	}

	public Boolean getIsFavorite() {
		// GAP: issue 4
		return null;
	}

	public void setIsFavorite(Boolean isFavorite) {
		// GAP: issue 4
	}

	@Override
	public int compareTo(PGSQLSingleCellExternalReferenceMaster other) {
		// GAP: issue 4
		return 0;
	}
}
