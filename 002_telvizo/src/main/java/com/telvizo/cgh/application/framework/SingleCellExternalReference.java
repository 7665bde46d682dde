package com.telvizo.cgh.application.framework;

/**
 * An external reference sample of a single-cell run: its id, name and channel samples.
 */
public class SingleCellExternalReference {

	public SingleCellExternalReference(String referenceId, String name, String redChannel, String greenChannel) {
		// GAP: issue 4
	}

	public String getId() {
		// GAP: issue 4
		return null;
	}

	public String getName() {
		// GAP: issue 4
		return null;
	}

	public String getRedChannel() {
		// GAP: issue 4
		return null;
	}

	public void setRedChannel(String redChannel) {
		// GAP: issue 4
	}

	public String getGreenChannel() {
		// GAP: issue 4
		return null;
	}

	public void setGreenChannel(String greenChannel) {
		// GAP: issue 4
	}
}
