package com.telvizo.sampleutility.ui;

/**
 * Holds the information about an array design entry so that entries
 * can be checked for duplicates.
 *
 */
class DesignEntryInfo {

	int index;
	String designName;
	String buildName;
	
	public DesignEntryInfo(int index, String designName, String buildName) {
		this.index = index;
		this.designName = designName;
		this.buildName = buildName;
	}
	
	/**
	 * See javadocs for java.lang.Object
	 */
	@Override
	public boolean equals(Object other) {
		// Matches only entries at different indexes with equal design and build names, compared
		// case-sensitively. Null names throw NullPointerException; an entry never equals itself.
		if (other instanceof DesignEntryInfo) {
			DesignEntryInfo that = (DesignEntryInfo) other;
			if (this.index == that.index) return false; // an entry at the same index is never a duplicate
			return (this.designName.equals(that.designName) && this.buildName.equals(that.buildName)); 
		}
		return false;
	}
	
}
